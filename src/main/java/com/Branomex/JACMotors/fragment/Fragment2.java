/*
 * Hosts a two-page pager of local video and image lists and passes the host's select, cancel,
 * select-all, delete and download commands to the child that currPageIndex points at. Three flags
 * record which children are in selection mode, so a page switch or initSelct can cancel selection
 * on the children left behind. On a page switch each cancelled child also sends message 1 to the
 * host handler. currPageIndex is static, so every instance shares it.
 */
package com.Branomex.JACMotors.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Branomex.JACMotors.R;
import com.Branomex.JACMotors.util.Commend;
import com.Branomex.JACMotors.view.PagerSlidingTabStrip;

public class Fragment2 extends Fragment {

	private Context context;

	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;

	/**
	 * 0 video, 1 image, 2 locked, matching the pager positions; it changes only in onPageSelected.
	 */
	public static int currPageIndex = 0;//标识

	/**
	 * Created up front so the command methods can reach them before the pager shows them; the
	 * adapter returns these same video and image instances.
	 */
	private LocalImageFrag imageFragment = new LocalImageFrag();
	private LocalVideoFrag videoFragment = new LocalVideoFrag();
	private LocalLockedFrag lockedFragment = new LocalLockedFrag();
	/**
	 * Selection flags: frag1Select for image, frag2Select for video, frag3Select for locked; the
	 * numbering differs from the page indexes.
	 */
	private boolean frag1Select = false;
	private boolean frag2Select = false;
	private boolean frag3Select = false;

	/**
	 * Gets message 1 whenever a page switch cancels another child's selection.
	 */
	private Handler mainHander;
	public Fragment2(){}

	@SuppressLint("ValidFragment")
	public Fragment2(Handler hander) {
		mainHander = hander;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.i("Fragment2","onCreateView");
		View view = inflater.inflate(R.layout.localfile_layout, container,
				false);
		context = view.getContext();
		pager = view.findViewById(R.id.pagersssss);
		tabs = view.findViewById(R.id.tabsssssssssssss);
		dm = getResources().getDisplayMetrics();
		// Uses the activity's fragment manager, so the page fragments are attached to the
		// activity.
		pager.setAdapter(new MyPagerAdapter(((FragmentActivity) view.getContext()).getSupportFragmentManager()));

		// Keeps up to two pages on each side of the current one, so with two pages neither is torn
		// down on a switch.
		pager.setOffscreenPageLimit(2);
		tabs.setViewPager(pager);

		tabs.setOnPageChangeListener(new pageChangeListener());

		setTabsValue();
		return view;
	}

	/**
	 * 进入本地文件界面选择时调用
	 */
	public void setSelect() {
		// Turns on selection in the visible child and sets that child's flag so a page switch or
		// initSelct can undo it later.
		if (currPageIndex == 0) {//video
			videoFragment.setSelect();
			frag2Select = true;
		} else if (currPageIndex == 1) {//image
			imageFragment.setSelect();
			frag1Select = true;
		} else if (currPageIndex == 2) {//locked
			lockedFragment.setSelect();
			frag3Select = true;
		}
	}

	/**
	 * 删除图片和视频（不包含加锁文件）
	 */
	public void setDelete() {
		// Page 2 is skipped, so nothing is deleted from the locked list here.
		if (currPageIndex == 0) {
			videoFragment.deletefunc();
		} else if (currPageIndex == 1) {
			imageFragment.deletefunc();
		}
	}

	/**
	 * 下载文件
	 */
	public void setDownload() {
		// As in setDelete, only pages 0 and 1 act.
		if (currPageIndex == 0) {
			videoFragment.downloadFunc();
		} else if (currPageIndex == 1) {
			imageFragment.downloadFunc();
		}
	}

	/**
	 * 刷新列表
	 */
	public void refreshImgeList(){
		// Refreshes the image child whatever page is visible.
		if (imageFragment != null) {
			imageFragment.refreshList();
		}	
	}

	
	/**
	 * 底部栏消失，取消按钮点击后调用
	 */
	public void setCancel() {
		// Reverse of setSelect: clears the visible child's selection and its flag.
		if (currPageIndex == 0) {
			videoFragment.setCancel();
			frag2Select = false;
		} else if (currPageIndex == 1) {
			imageFragment.setCancel();
			frag1Select = false;
		} else if (currPageIndex == 2) {
			lockedFragment.setCancel();
			frag3Select = false;
		}
	}

	/**
	 * 全选状态
	 */
	public void selectAll() {
		if (currPageIndex == 0) {
			videoFragment.setSelectAll();
			frag2Select = true;
		} else if (currPageIndex == 1) {
			imageFragment.setSelectAll();
			frag1Select = true;
		} else if (currPageIndex == 2) {
			lockedFragment.setSelectAll();
			frag3Select = true;
		}
	}

	public void deleteAfterNotify() {
		// Lets the visible child update after a delete, then empties the shared
		// Commend.deleteFileList so the next selection starts empty.
		if (currPageIndex == 0) {
			videoFragment.deleteUpdate();
		} else if (currPageIndex == 1) {
			imageFragment.deleteUpdate();
		} else if (currPageIndex == 2) {
			lockedFragment.deleteUpdate();
		}
		Commend.deleteFileList.clear();
	}

	public void initSelct() {
		// Cancels every child whose flag is set, whatever page is visible, and unlike
		// onPageSelected sends nothing to mainHander.
		if (frag1Select) {
			imageFragment.setCancel();
			frag1Select = false;
		}
		if (frag2Select) {
			videoFragment.setCancel();
			frag2Select = false;
		}
		if (frag3Select) {
			lockedFragment.setCancel();
			frag3Select = false;
		}
	}

	/**
	 * dp and sp values become pixels through dm from onCreateView; on a density-2.0 screen the
	 * underline is 2 px and the indicator 4 px.
	 */
	private void setTabsValue() {
		// 设置List间隔线的颜色
		tabs.setDividerColor(0);
		// 设置List底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 14, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(ContextCompat.getColor(context, R.color.loginbg));
		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColor(ContextCompat.getColor(context,R.color.loginbg));
		// 设置Tab的背景色(这里是透明色)
		tabs.setTabBackground(0);
		// 设置Tab是自动填充屏幕的
		tabs.setShouldExpand(true);
	}

	class pageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Stores the new index first, then cancels each other flagged child and posts message
			// 1 per cancel. Example: image in selection mode, swipe to page 0: the host gets
			// message 1 and image selection is cleared.
			currPageIndex = position;
			switch (position) {
			case 0:
				if ((imageFragment != null) && (frag1Select == true)) {
					mainHander.sendEmptyMessage(1);
					imageFragment.setCancel();
					frag1Select = false;
				}
				if ((lockedFragment != null) && (frag3Select == true)) {
					mainHander.sendEmptyMessage(1);
					lockedFragment.setCancel();
					frag3Select = false;
				}
				break;
			case 1:
				if ((videoFragment != null) && (frag2Select == true)) {
					mainHander.sendEmptyMessage(1);
					videoFragment.setCancel();
					frag2Select = false;
				}
				if ((lockedFragment != null) && (frag3Select == true)) {
					mainHander.sendEmptyMessage(1);
					lockedFragment.setCancel();
					frag3Select = false;
				}
				break;
			case 2:
				if ((imageFragment != null) && (frag1Select == true)) {
					mainHander.sendEmptyMessage(1);
					imageFragment.setCancel();
					frag1Select = false;
				}
				if ((videoFragment != null) && (frag2Select == true)) {
					mainHander.sendEmptyMessage(1);
					videoFragment.setCancel();
					frag2Select = false;
				}
				break;
			}

		}

	}

	private class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Two titles make getCount 2; reading context here needs onCreateView to set it before
		 * building the adapter, which it does.
		 */
		private final String[] titles = {context.getResources().getString(R.string.video_library), context.getResources().getString(R.string.image_library)};

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				// Returns the instance the command methods already use and creates one only when
				// the field is null.
				if (videoFragment == null) {
					videoFragment = new LocalVideoFrag();
				}
				fragment = videoFragment;
				break;
			case 1:
				if (imageFragment == null) {
					imageFragment = new LocalImageFrag();
				}
				fragment = imageFragment;
				break;
			}
			return fragment;
		}

	}

}
