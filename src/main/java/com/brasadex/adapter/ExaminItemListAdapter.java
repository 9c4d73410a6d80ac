/*
 * Shows selectable items as single text lines, with one map of strings per row. Each row shows its
 * DisplayMember text, coloured grey when its isChoosed value is "0" and green for any other value.
 * setDate swaps in a new list and asks the list view to redraw.
 */
package com.brasadex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasadex.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ExaminItemListAdapter extends BaseAdapter {

	// declare variable
	private LayoutInflater inflater;
	private Activity activity;

	private ArrayList<HashMap<String, String>> data;

	public ExaminItemListAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the row's map.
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
			convertView = inflater.inflate(R.layout.item_simple_list, null);
			hodler.text1 = (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = data.get(position);
		// The text is set only when the DisplayMember key has a value.
		if (map.get("DisplayMember") != null) {
			hodler.text1.setText(map.get("DisplayMember").toString());
		}
		// Each map must carry isChoosed: "0" means not chosen, and every other value is drawn as
		// chosen.
		if (map.get("isChoosed").equals("0")) {
			hodler.text1.setTextColor(Color.parseColor("#686868"));
		} else {
			hodler.text1.setTextColor(Color.parseColor("#17cc00"));
		}
		return convertView;
	}

	/**
	 * Replaces the backing list reference, then calls notifyDataSetChanged so the attached list
	 * view reads getCount and getView again.
	 */
	public void setDate(ArrayList<HashMap<String, String>> date) {
		this.data = date;
		this.notifyDataSetChanged();

	}

	class ViewHolder {
		TextView text1;

	}
}
