/*
 * Pages a fixed list of fragments through FragmentPagerAdapter, with optional tab titles. The page
 * count follows the fragment list, and titles are read at the same index once set.
 */
package com.quamevio.dejiaassistant.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.Arrays;
import java.util.List;

public class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
	private List<Fragment> fragments;
	private List<String> titles;

	public TabPagerAdapter(List<Fragment> fragments, FragmentManager fm) {
		super(fm);

		this.fragments = fragments;

	}

	public void setTitles(List<String> titles) {
		this.titles = titles;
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
		// Without titles, every page title is null; once titles are set, the title list must be at
		// least as long as the fragment list.
		return titles != null ? titles.get(position) : null;
	}

	public void setTitles(String[] titles) {
		// Arrays.asList gives a fixed-size list backed by the given array.
		this.titles = Arrays.asList(titles);
	}
}
