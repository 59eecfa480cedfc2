/*
 * Shows the photos whose addresses arrive in "dataArray" full screen, one per page of a ViewPager
 * built in code, opening at "dataPosition". Each page's ImageView is created when the pager asks
 * for it and removed when it leaves the pager's window.
 */
package com.Branomex.JACMotors.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The gallery's photos full screen: those of "dataArray" (file:// addresses), swiped, from
 * "dataPosition".
 */
public class ImagePagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String[] images = getIntent().getStringArrayExtra("dataArray");
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// A missing "dataArray" extra leaves images null, and this call would throw.
				return images.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself, so identity is the test.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImagePagerActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setImageBitmap(BitmapFactory.decodeFile(Uri.parse(images[position]).getPath()));
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Called after setAdapter; the pager clamps the position to the photo count, and without
		// an adapter it would not apply it.
		pager.setCurrentItem(getIntent().getIntExtra("dataPosition", 0));
		setContentView(pager);
	}
}
