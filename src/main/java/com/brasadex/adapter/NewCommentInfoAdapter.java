/*
 * Shows one row per comment category, each with its number, name and a spinner of that category's
 * codes, and records the code picked in each row. codeList holds the chosen CodeNo for each row
 * index. setData replaces the list and allocates a fresh, empty codeList of the same size, getView
 * restores a row's earlier pick when its code is found, the spinner listener stores new picks, and
 * getCodeNo joins them all. setData must run before rows are drawn or getCodeNo is called, because
 * codeList is created only there.
 */
package com.brasadex.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.brasadex.R;
import com.brasadex.entity.CommentCodeEntity;
import com.brasadex.model.CommentStarCodeModle;

import java.util.ArrayList;
import java.util.List;

public class NewCommentInfoAdapter extends BaseAdapter {

	// declare variable
	private LayoutInflater inflater;
	private Activity activity;
	/**
	 * Replaced on every getView call, so it refers to the spinner adapter of the last row bound.
	 */
	private CommentSpinnerArrayAdapter spinnerAdapter;

	private List<CommentStarCodeModle> Data;
	/**
	 * Indexed by row position, and an entry stays null until a code is picked in that row.
	 */
	private String[] codeList;

	public NewCommentInfoAdapter(Activity a, ArrayList<CommentStarCodeModle> d) {

		activity = a;
		Data = d;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(List<CommentStarCodeModle> CommentStarCodes) {

		this.Data = CommentStarCodes;
		this.notifyDataSetChanged();
		// The new array drops every earlier pick.
		codeList = new String[Data.size()];
	}

	@Override
	public int getCount() {
		return Data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hodler;
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_new_comment_info, null);
			hodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			hodler.tv_num = (TextView) convertView.findViewById(R.id.tv_num);

			hodler.spinner = (Spinner) convertView.findViewById(R.id.sp_comment);

			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		final CommentStarCodeModle modle = Data.get(position);
		final ArrayList<CommentCodeEntity> commentCodeEntity = modle.getCommentCodes();
		String[] stringArray = new String[commentCodeEntity.size()];
		hodler.tv_name.setText(modle.getCodeName());
		// Rows are numbered from 1.
		hodler.tv_num.setText(String.valueOf(position + 1));
		// A final copy of the row position for the listener, whose own position parameter is the
		// spinner item index.
		final int index = position;
		for (int i = 0; i < commentCodeEntity.size(); i++) {
			stringArray[i] = commentCodeEntity.get(i).getCodeName();
		}
		// Each bind builds a new spinner adapter from the category's code names in the same order
		// as commentCodeEntity, so spinner item i matches code i.
		spinnerAdapter = new CommentSpinnerArrayAdapter(activity, stringArray);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		hodler.spinner.setAdapter(spinnerAdapter);
		// Restores a stored pick by matching CodeNo; when nothing matches or nothing was picked,
		// the spinner selection is left to the new adapter.
		for (int i = 0; i < commentCodeEntity.size(); i++) {
			if (codeList[index] != null && codeList[index].equals(commentCodeEntity.get(i).getCodeNo())) {
				hodler.spinner.setSelection(i);
				break;
			}
		}

		// remember the chosen code for this row
		hodler.spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				Log.i("select", commentCodeEntity.get(position).getCodeNo().toString());
				// Stores the CodeNo of the chosen spinner item under this row's index.
				codeList[index] = commentCodeEntity.get(position).getCodeNo();
				Log.i("index", String.valueOf(index));
				Log.i("codeList", codeList[index]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		return convertView;
	}

	/**
	 * Joins the codeList entries in row order with "|" between them, so picks "A", "B" and "C"
	 * give "A|B|C".
	 */
	public String getCodeNo() {

		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < codeList.length; i++) {
			// The separator is added only once the buffer holds text, so the string never starts
			// with one.
			if (buf.length() != 0) {
				buf.append("|" + codeList[i]);
			} else {
				buf.append(codeList[i]);
			}

		}
		Log.i("buf", buf.toString());
		return buf.toString();
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_num;
		TextView tv_comment;
		Spinner spinner;

	}
}
