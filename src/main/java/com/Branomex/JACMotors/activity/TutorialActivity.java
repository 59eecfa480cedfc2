/*
 * Shows the first-run tutorial pages in a pager, with a sign-up button that opens
 * RegisterActivity. The screen keeps a static reference to itself so that another screen can
 * finish it.
 */
package com.Branomex.JACMotors.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.Branomex.JACMotors.R;
import com.Branomex.JACMotors.adapter.MyAdapter1;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * First-run tutorial: swipeable pages, then the way on to RegisterActivity, which closes this
 * screen through tutorialact once the user has signed up.
 */
public class TutorialActivity extends FragmentActivity {
	/**
	 * Holds the last created instance. It is overwritten by each onCreate and is never cleared
	 * here.
	 */
	public static TutorialActivity tutorialact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tutorialact = this;
		setContentView(R.layout.activity_tutorial);
		// Page drawables and captions are given in the same page order.
		ArrayList<Integer> pictures = new ArrayList<Integer>(Arrays.asList(R.drawable.tutorial_page1,
				R.drawable.tutorial_page2, R.drawable.tutorial_page3));
		ArrayList<String> captions = new ArrayList<String>(Arrays.asList(getString(R.string.tutorial_page1),
				getString(R.string.tutorial_page2), getString(R.string.tutorial_page3)));
		ViewPager pager = findViewById(R.id.tutorial_pager);
		pager.setAdapter(new MyAdapter1(getSupportFragmentManager(), 0, pictures, captions));
		findViewById(R.id.tutorial_signup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tutorial is not finished here, so Back from registration returns to it.
				startActivity(new Intent(TutorialActivity.this, RegisterActivity.class));
			}
		});
	}
}
