/*
 * Wraps a string-array spinner adapter so that building the closed spinner's view also posts that
 * entry's number to the supplied Handler.
 */
package com.brasadex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brasadex.R;

/**
 * 推荐人下拉框适配器（布局 referees_spinner_item）。每项是"编号   姓名"，
 * 下拉框显示所选项时把其编号以 what=1、Bundle 键 inputString 发给界面的 Handler
 */
public class RefereesSpinnerArrayAdapter extends ArrayAdapter<String> {

	private final Handler handler;

	public RefereesSpinnerArrayAdapter(Context context, String[] items, Handler handler) {
		super(context, R.layout.referees_spinner_item, R.id.text1, items);
		this.handler = handler;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Message message = handler.obtainMessage(1);
		Bundle data = new Bundle();
		// split(" ") keeps the text before the first space, so "007   name" sends "007"; a message
		// goes out on every getView call, including repeated redraws of the same item.
		data.putString("inputString", getItem(position).split(" ")[0]);
		message.setData(data);
		handler.sendMessage(message);
		return view;
	}
}
