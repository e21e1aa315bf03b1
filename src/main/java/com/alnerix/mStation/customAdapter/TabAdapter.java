/*
 * Keeps two parallel lists, pages and titles, which addFragment fills together so that index i of
 * one matches index i of the other. The pager asks for the page count, each page's fragment and
 * each tab title by index. addFragment does not call notifyDataSetChanged, so pages should be
 * added before the adapter is attached.
 */
package com.alnerix.mStation.customAdapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager pages: the fragments in the order added, each with the title its tab shows.
 */
public class TabAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments = new ArrayList<Fragment>();
	private final List<String> titles = new ArrayList<String>();

	public TabAdapter(FragmentManager fm) {
		super(fm);
	}

	public void addFragment(Fragment fragment, String title) {
		// Adding to both lists in one call keeps their sizes equal, so getPageTitle stays in range
		// for any valid page position.
		fragments.add(fragment);
		titles.add(title);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
