/*
 * Lists potential students as rows built from string maps, showing each student's name, phone,
 * expiry date and entry count. The list passed to the constructor is the live data source. getView
 * fills a recycled or newly inflated row from the map at that position.
 */
package com.brasadex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasadex.R;
import com.brasadex.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PotentalStudentListAdapter extends BaseAdapter{
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater;
	private int wh ;
	private Activity activity;

	public PotentalStudentListAdapter(Activity context,
			ArrayList<HashMap<String, String>> list) {
		this.activity = context;
		this.data = list;
		inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		// 100 dp converted to pixels for this activity's screen density.
		wh= BitmapUtils.dip2px(activity, 100.0F);// 头像显示尺寸
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the map at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder hodler;
		if (convertView == null) {
			hodler = new ViewHolder();
			// Each row is inflated once and its views are cached in a holder stored as the view's
			// tag, so recycled rows skip the lookups.
			convertView = inflater.inflate(R.layout.item_potental_studentlist,
					null);
			hodler.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			hodler.tv_endDateTime = (TextView) convertView.findViewById(R.id.tv_endDateTime);
			hodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			hodler.tv_tel = (TextView) convertView.findViewById(R.id.tv_tel);
			hodler.tv_regist_times = (TextView) convertView.findViewById(R.id.tv_regist_times);
 			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = data
				.get(position);
		hodler.tv_name.setText(map.get("Name"));
		// String concatenation turns a missing ExpiredOn or InputNum value into the text "null"
		// after the label.
		hodler.tv_endDateTime.setText("截止日期"+map.get("ExpiredOn"));
		hodler.tv_regist_times.setText("已录次数"+map.get("InputNum"));
		hodler.tv_tel.setText(map.get("Tel"));
		
		return convertView;

	}
	
	class ViewHolder {
		ImageView iv_pic;
		TextView tv_endDateTime, tv_name,
				 tv_tel,tv_regist_times;
	}


}
