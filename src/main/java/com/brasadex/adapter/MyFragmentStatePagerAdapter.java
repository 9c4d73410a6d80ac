/*
 * Builds one question page per list entry on demand: type picks the fragment class, and the
 * entry's fields are copied into the fragment's arguments, which the fragment manager restores
 * when it recreates a page. Pages outside the pager's offscreen range are destroyed with their
 * state saved, so getItem may be called again for the same position.
 */
package com.brasadex.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brasadex.entity.TestEntity;
import com.brasadex.fragment.students.CollectedTestFragment;
import com.brasadex.fragment.students.ErrorReviewFragment;
import com.brasadex.fragment.students.ErrorTestFragment;
import com.brasadex.fragment.students.OrderTestFragment;
import com.brasadex.fragment.students.TestFragment;

import java.util.ArrayList;

/**
 * 试题分页适配器：每页一道题，type 决定题目页的类型，题目数据作为参数交给页面
 */
public class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	private final ArrayList<TestEntity> list;
	private final String type;

	public MyFragmentStatePagerAdapter(FragmentManager fm, ArrayList<TestEntity> list, String type) {
		super(fm);
		this.list = list;
		this.type = type;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		// Matching is exact and case-sensitive; a null or unrecognised type falls back to
		// CollectedTestFragment.
		if ("TEST".equals(type)) {
			fragment = new TestFragment();
		} else if ("ORDERTEST".equals(type)) {
			fragment = new OrderTestFragment();
		} else if ("ERRORTEST".equals(type)) {
			fragment = new ErrorTestFragment();
		} else if ("ERRORREVIEWTEST".equals(type)) {
			fragment = new ErrorReviewFragment();
		} else {
			fragment = new CollectedTestFragment();
		}
		TestEntity test = list.get(position);
		Bundle bundle = new Bundle();
		bundle.putString("sub", String.valueOf(test.getSub()));
		// Count is the 1-based question number: position 0 gives "1".
		bundle.putString("Count", String.valueOf(position + 1));
		bundle.putString("ID", test.getiD());
		bundle.putString("OldId", test.getOldId());
		bundle.putString("TName", test.gettName());
		bundle.putString("ImgUrl", test.getImgUrl());
		bundle.putString("TiMuType", test.getTiMuType());
		bundle.putString("TDaAn", test.gettDaAn());
		bundle.putString("DaAnId", test.getDaAnId());
		bundle.putString("Bestanswer", test.getBestanswer());
		bundle.putString("optionA", test.getOptionA());
		bundle.putString("optionB", test.getOptionB());
		bundle.putString("optionC", test.getOptionC());
		bundle.putString("optionD", test.getOptionD());
		bundle.putString("falseOption", test.getFalseOption());
		// A null flag gives false here rather than an unboxing error.
		bundle.putBoolean("isChoosed", Boolean.TRUE.equals(test.getIsChoosed()));
		bundle.putBoolean("isRight", Boolean.TRUE.equals(test.getIsRight()));
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getCount() {
		// The list is held by reference, so after changing it the caller must call
		// notifyDataSetChanged for the pager to see the new count.
		return list.size();
	}
}
