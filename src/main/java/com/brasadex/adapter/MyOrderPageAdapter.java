/*
 * Serves a fixed, caller-built list of fragments as pager pages; the fragment manager keeps
 * created pages, so getItem runs only when the manager holds no page for that position.
 */
package com.brasadex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 分页卡适配器：每页一个 Fragment。显示中的页收到 setUserVisibleHint(true)，由它加载列表
 */
public class MyOrderPageAdapter extends FragmentPagerAdapter {

	private final ArrayList<Fragment> fragments;

	public MyOrderPageAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
