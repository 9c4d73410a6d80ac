/*
 * Same one-line spinner items as SpinnerArrayAdapter, with the activity as context.
 */
package com.brasadex.adapter;

import android.app.Activity;

/**
 * 评价项的下拉框适配器
 */
public class CommentSpinnerArrayAdapter extends SpinnerArrayAdapter {

	public CommentSpinnerArrayAdapter(Activity activity, String[] items) {
		super(activity, items);
	}
}
