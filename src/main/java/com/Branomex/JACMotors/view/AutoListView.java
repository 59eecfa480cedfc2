/*
 * Turns a downward drag from the list's top into a refresh by watching touch events. The header
 * view grows by half the finger's travel, and its text changes once that height reaches the
 * threshold. A release past the threshold fixes the header at threshold height and calls the
 * listener. The refreshing flag blocks a new pull until onRefreshComplete clears it.
 */
package com.Branomex.JACMotors.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.Branomex.JACMotors.R;

/**
 * A ListView that refreshes when pulled down from its top: past the threshold, letting go calls
 * OnRefreshListener.onRefresh(), and onRefreshComplete() puts the header back.
 */
public class AutoListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener onRefreshListener;
	private final TextView header;
	private final int threshold;
	private float startY = -1;
	private boolean refreshing = false;

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText(R.string.pull_to_refresh);
		// 60 dp in pixels: at a density of 2.0 the threshold is 120 px.
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		header.setHeight(0);
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/** Loading more rows at the list's end: this list has no such footer, so it stays off. */
	public void setLoadEnable(boolean enable) {
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setText(R.string.pull_to_refresh);
		header.setHeight(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull starts only when the first row shows and no refresh is pending; -1 marks no
			// pull.
			startY = getFirstVisiblePosition() == 0 && !refreshing ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY >= 0) {
				// Half the finger's travel, never negative: a 301 px drag gives a 150 px header.
				int pulled = (int) Math.max(0, ev.getY() - startY) / 2;
				header.setHeight(pulled);
				header.setText(pulled >= threshold ? R.string.release_to_refresh : R.string.pull_to_refresh);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Measured again at the release point, so a finger moved back up before lifting does
			// not refresh.
			if (startY >= 0 && (ev.getY() - startY) / 2 >= threshold && onRefreshListener != null) {
				refreshing = true;
				header.setText(R.string.refresh_ing);
				header.setHeight(threshold);
				onRefreshListener.onRefresh();
			} else if (!refreshing) {
				header.setHeight(0);
			}
			startY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
