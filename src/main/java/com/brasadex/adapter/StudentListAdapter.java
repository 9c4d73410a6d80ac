/*
 * Binds student maps keyed Name, ExaminName and HourNumber to list rows, recycling row views
 * through a ViewHolder stored as the view's tag.
 */
package com.brasadex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasadex.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 教练的学员列表：姓名、科目与已学学时
 */
public class StudentListAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater;

	public StudentListAdapter(Activity activity, ArrayList<HashMap<String, String>> list) {
		this.data = list;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the map; callers index data themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hodler;
		// A new row is inflated only when there is no view to recycle; otherwise its holder comes
		// from the tag, saving the findViewById lookups.
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_studentlist, null);
			hodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			hodler.tv_examinName = (TextView) convertView.findViewById(R.id.tv_examinName);
			hodler.tv_keshi = (TextView) convertView.findViewById(R.id.tv_keshi);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = data.get(position);
		hodler.tv_name.setText(map.get("Name"));
		hodler.tv_examinName.setText(map.get("ExaminName"));
		// The hour count sits between fixed text: HourNumber "12" shows 已学12学时, while a missing
		// key shows the text null in its place.
		hodler.tv_keshi.setText("已学" + map.get("HourNumber") + "学时");
		return convertView;
	}

	class ViewHolder {
		TextView tv_name, tv_examinName, tv_keshi;
	}
}
