/*
 * Lists orders, with one map of strings per row, showing the state name, user name, course label,
 * order time and reserved hours. getView reuses the ViewHolder tagged on a recycled row. It maps
 * the numeric Course code to a fixed label and fills the other fields straight from the map.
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

public class OrderListAdapter extends BaseAdapter {

	// declare variable
	private LayoutInflater inflater;
	private Activity activity;
    private ArrayList<HashMap<String, String>> data;

	public OrderListAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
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
			convertView = inflater.inflate(R.layout.item_myorder, null);
			hodler.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			hodler.tv_coach = (TextView) convertView.findViewById(R.id.tv_coach);
			hodler.tv_sub = (TextView) convertView.findViewById(R.id.tv_sub);
			hodler.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			hodler.tv_length = (TextView) convertView.findViewById(R.id.tv_length);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = data.get(position);
		hodler.tv_state.setText(map.get("stateName"));
		hodler.tv_coach.setText(map.get("UserName"));
		// Course "1" shows the subject-two label, "0" the long-training label and "3" the
		// subject-three label; other codes set no text here.
		if(map.get("Course").equals("1")){
		 hodler.tv_sub.setText("科目二");
		}else if(map.get("Course").equals("0")){
			 hodler.tv_sub.setText("长训");
		}else if(map.get("Course").equals("3")){
			 hodler.tv_sub.setText("科目三");
		}
		hodler.tv_time.setText(map.get("OrderDateTime"));
		// The hours get the "小时" suffix, so "2" shows as "2小时".
		hodler.tv_length.setText(map.get("ReservedHours")+"小时");
		return convertView;
	}

	class ViewHolder {
		TextView tv_state ;
		TextView tv_coach ;
		TextView tv_sub;
		TextView tv_time ;
		TextView tv_length ;
	}
}
