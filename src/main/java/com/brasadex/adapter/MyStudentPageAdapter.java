/*
 * Pages a caller-built fragment list exactly as MyOrderPageAdapter does, adding no behaviour.
 */
package com.brasadex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * 我的学员分页卡适配器
 */
public class MyStudentPageAdapter extends MyOrderPageAdapter {

	public MyStudentPageAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm, fragments);
	}
}
