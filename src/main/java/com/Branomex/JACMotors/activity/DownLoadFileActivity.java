/*
 * Shows the camera's SD-card files in three swipeable tabs: videos, photos and locked files.
 * onCreate fetches and parses the card's file list on a worker thread, then hands the parsed map
 * to showFiles on the UI thread. showFiles builds one fragment per list and binds the tab strip to
 * the pager. With "isRecord", onDestroy sends RecordStart off the UI thread.
 */
package com.Branomex.JACMotors.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.Branomex.JACMotors.R;
import com.Branomex.JACMotors.fragment.DownLoadImageFrag;
import com.Branomex.JACMotors.fragment.DownLoadLockedFrag;
import com.Branomex.JACMotors.fragment.DownLoadVideoFrag;
import com.Branomex.JACMotors.service.ServiceOperationThread;
import com.Branomex.JACMotors.util.HttpUtils;
import com.Branomex.JACMotors.view.PagerSlidingTabStrip;
import com.Branomex.JACMotors.vo.SDCardFileEntity;

import java.util.ArrayList;
import java.util.Map;

import x1.Studio.Xml.ParseXml;

/**
 * The camera's files ("currSSIDddd" names its Wi-Fi): the card's list (3015) in three pages,
 * videos, photos and locked files. With "isRecord", recording was stopped on the way in and starts
 * again on the way out.
 */
public class DownLoadFileActivity extends FragmentActivity {
	/**
	 * Set in onCreate before the fetch starts, so showFiles can rely on it.
	 */
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are built anew from the card's list, so none is restored without it.
		super.onCreate(null);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionBarColor));
		// Double quotes are stripped from the extra, so a value of "\"Cam\"" shows as Cam.
		actionBar.setTitle(getIntent().getStringExtra("currSSIDddd").replace("\"", ""));
		setContentView(R.layout.localfile_layout);
		pager = findViewById(R.id.pagersssss);
		tabs = findViewById(R.id.tabsssssssssssss);
		// The list request is a network call, which Android does not allow on the main thread.
		new Thread() {
			@Override
			public void run() {
				String xml = HttpUtils.submitGetData(HttpUtils.FileList);
				// The map is keyed by "videoList", "imageList" and "lockedList"; showFiles reads
				// those three keys.
				final Map<String, ArrayList<SDCardFileEntity>> files = new ParseXml().readDownLoadFileFromXml(xml);
				// Fragments and views may only be touched on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showFiles(files);
					}
				});
			}
		}.start();
	}

	private void showFiles(Map<String, ArrayList<SDCardFileEntity>> files) {
		// A key absent from the map gives that page null.
		final Fragment[] pages = { new DownLoadVideoFrag(files.get("videoList")),
				new DownLoadImageFrag(files.get("imageList")), new DownLoadLockedFrag(files.get("lockedList")) };
		final String[] titles = { getString(R.string.video_library), getString(R.string.image_library),
				getString(R.string.locked_library) };
		// The adapter hands out the fragments built above rather than creating them on demand.
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
		// With three pages, every page is at most two away, so all three stay alive and switching
		// tabs does not rebuild them.
		pager.setOffscreenPageLimit(2);
		tabs.setViewPager(pager);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		if (getIntent().getBooleanExtra("isRecord", false)) {
			new Thread(new ServiceOperationThread(HttpUtils.RecordStart)).start();
		}
		super.onDestroy();
	}
}
