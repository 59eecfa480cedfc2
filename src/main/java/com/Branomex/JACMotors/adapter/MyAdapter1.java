/*
 * Pages a Basefragmentforphotoopen per title, giving each page its index, its own title and the
 * full titles and numbers lists.
 */
package com.Branomex.JACMotors.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.Branomex.JACMotors.fragment.Basefragmentforphotoopen;

import java.util.ArrayList;

public class MyAdapter1 extends FragmentPagerAdapter {
	int position;
	ArrayList<Integer> numbers; 
	ArrayList<String> titles;

	public MyAdapter1(FragmentManager fm,int position,ArrayList<Integer> numbers,ArrayList<String> titles) {
		super(fm);
		this.position = position;
		this.titles=titles;
		this.numbers=numbers;
	}

	
	@Override
	public Fragment getItem(int position) {
		return Basefragmentforphotoopen.newInstance(position,titles.get(position),titles,numbers);
	}

	@Override
	public int getCount() {
		// The page count follows titles, so numbers is never indexed here.
		return titles.size();
	}

}
