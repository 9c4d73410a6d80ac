/*
 * Binds a string array to spinner rows, putting each string into the text1 view of spinner_item.
 */
package com.brasadex.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.brasadex.R;

/**
 * 下拉框适配器，每项一行文字（布局 spinner_item）
 */
public class SpinnerArrayAdapter extends ArrayAdapter<String> {

	public SpinnerArrayAdapter(Context context, String[] items) {
		super(context, R.layout.spinner_item, R.id.text1, items);
	}
}
