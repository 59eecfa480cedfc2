/*
 * Builds one TextView tab for each page of the attached ViewPager's adapter inside a horizontal
 * LinearLayout, and draws the underline, dividers and indicator itself in onDraw. setViewPager
 * replaces the pager's page-change listener, so other code must register through
 * setOnPageChangeListener, whose delegate gets every event passed on. currentPosition is shared by
 * the tab colours set in updateTabStyles and the indicator drawn in onDraw, and a page selection
 * refreshes both. notifyDataSetChanged rebuilds all tabs, so it needs the pager and its adapter
 * set first.
 */
package com.Branomex.JACMotors.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one for each page of a ViewPager, titled by the adapter's page titles. The
 * current tab is marked with the indicator colour; a tap on a tab opens its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint();
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegate;
	/**
	 * Index of the selected tab, read by updateTabStyles for text colour and by onDraw for the
	 * indicator.
	 */
	private int currentPosition = 0;
	private int indicatorColor = 0xFF0AB2FB;
	/**
	 * Colours are ARGB: 0x1A000000 is black at alpha 26 of 255, a faint line.
	 */
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	/**
	 * Heights are in pixels, drawn up from the bottom edge.
	 */
	private int indicatorHeight = 4;
	private int underlineHeight = 2;
	/**
	 * Applied with COMPLEX_UNIT_PX, so 28 means 28 pixels and is not scaled for density or font
	 * size.
	 */
	private int textSize = 28;
	private int textColor = 0xFF666666;
	private int selectedTextColor = 0xFF0AB2FB;
	/**
	 * 0 leaves the tabs with no background resource.
	 */
	private int tabBackground = 0;
	/**
	 * When true, each tab gets width 0 and weight 1, so all tabs share the strip's width equally.
	 */
	private boolean shouldExpand = false;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setFillViewport lets narrow tab rows stretch to the strip's width, and
		// setWillNotDraw(false) is needed for this container's onDraw to run.
		setFillViewport(true);
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// The strip updates itself first in onPageSelected, then forwards the event to the
		// delegate.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				if (delegate != null) {
					delegate.onPageScrolled(position, offset, offsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				updateTabStyles();
				invalidate();
				if (delegate != null) {
					delegate.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (delegate != null) {
					delegate.onPageScrollStateChanged(state);
				}
			}
		});
		// Builds the tabs at once, so the pager must already have its adapter.
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegate = listener;
	}

	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// A final copy for each tab, so each click listener opens its own page.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(24, 0, 24, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			LinearLayout.LayoutParams params = shouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			tabsContainer.addView(tab, params);
		}
		// Keeps the highlighted tab in step with the pager after a rebuild.
		currentPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setBackgroundResource(tabBackground);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setTextColor(i == currentPosition ? selectedTextColor : textColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		paint.setColor(underlineColor);
		// The underline spans the whole tab row, including tabs scrolled out of view.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		paint.setColor(dividerColor);
		// Dividers go only between tabs: three tabs give two lines, inset 12 px from the top and
		// bottom.
		for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), 12, tab.getRight(), height - 12, paint);
		}
		// getChildAt gives null when currentPosition is out of range, as with no tabs, and then no
		// indicator is drawn.
		View current = tabsContainer.getChildAt(currentPosition);
		if (current != null) {
			paint.setColor(indicatorColor);
			canvas.drawRect(current.getLeft(), height - indicatorHeight, current.getRight(), height, paint);
		}
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	public void setIndicatorHeight(int px) {
		indicatorHeight = px;
		invalidate();
	}

	public void setUnderlineHeight(int px) {
		underlineHeight = px;
		invalidate();
	}

	public void setDividerColor(int color) {
		dividerColor = color;
		invalidate();
	}

	/**
	 * Text settings change the tab views, so they go through updateTabStyles instead of
	 * invalidate.
	 */
	public void setTextSize(int px) {
		textSize = px;
		updateTabStyles();
	}

	public void setSelectedTextColor(int color) {
		selectedTextColor = color;
		updateTabStyles();
	}

	public void setTabBackground(int resId) {
		tabBackground = resId;
		updateTabStyles();
	}

	public void setShouldExpand(boolean expand) {
		shouldExpand = expand;
		// Before a pager is set, the flag waits until setViewPager builds the tabs.
		if (pager != null) {
			notifyDataSetChanged();
		}
	}
}
