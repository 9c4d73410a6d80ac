/*
 * Binds a coach's reservation rows to list items showing the student name, time slot, reservation
 * date, hours and course; each row is a string map. getView reuses recycled rows through a
 * ViewHolder kept in the view's tag. It cuts fixed-length prefixes from the time strings, so every
 * row must carry StartTime, EndTime and ReservedTime values at least that long. getItem and
 * getItemId return the position.
 */
package com.brasadex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasadex.R;
import com.brasadex.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CoachOrderListAdapter extends BaseAdapter {

	private Activity activity;

	private ArrayList<HashMap<String, String>> data;

	private LayoutInflater inflater;
	private int wh;
	private String state;
	private int index;
	private String recordID;

	public CoachOrderListAdapter(Activity act,
			ArrayList<HashMap<String, String>> items) {
		activity = act;
		data = items;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		wh = BitmapUtils.dip2px(activity, 100);
	}

	@Override
	public int getCount() {
		return data.size();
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

		ViewHolder hodler = null;

		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_coachorderlist, null);

			hodler.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			hodler.orderdatetime = (TextView) convertView
					.findViewById(R.id.orderdatetime);
			hodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			hodler.tv_course = (TextView) convertView
					.findViewById(R.id.tv_course);
			hodler.tv_length = (TextView) convertView
					.findViewById(R.id.tv_length);
			hodler.tv_reservedTime = (TextView) convertView
					.findViewById(R.id.tv_reservedTime);
			hodler.ll_time = ((LinearLayout) convertView
					.findViewById(R.id.ll_time));
			hodler.ll_sub = ((LinearLayout) convertView
					.findViewById(R.id.ll_sub));

			hodler.bt_lose = ((Button) convertView.findViewById(R.id.bt_lose));
			hodler.bt_cancle = ((Button) convertView
					.findViewById(R.id.bt_cancle));
			convertView.setTag(hodler);

		} else {
			hodler = (ViewHolder) convertView.getTag();
			convertView.setTag(hodler);
		}

		final HashMap<String, String> map = data.get(position);
		hodler.tv_name.setText(map.get("UserName"));
		// Joins the first five characters of StartTime and EndTime with a dash. For example,
		// "08:00:00" and "10:00:00" give "08:00-10:00". A null or shorter value throws.
		hodler.orderdatetime.setText(map.get("StartTime").subSequence(0, 5)
				.toString()
				+ "-"
				+ map.get("EndTime").subSequence(0, 5).toString());
		// Keeps the first ten characters of ReservedTime, so a value shaped like yyyy-MM-dd
		// HH:mm:ss shows only its yyyy-MM-dd part.
		hodler.tv_reservedTime.setText(map.get("ReservedTime").subSequence(0,
				10).toString());
		hodler.tv_length.setText(map.get("ReservedHours") + "小时");
		hodler.tv_course.setText(map.get("Course"));
		// Holds the RecordID of whichever row getView bound most recently, not the ID of any row
		// the user picked.
		recordID = map.get("RecordID");
		return convertView;
	}

	public static class ViewHolder {
		ImageView iv_pic;
		TextView orderdatetime, tv_name, tv_course, tv_length, tv_reservedTime;
		public LinearLayout ll_button,ll_sub,ll_time;
		Button bt_lose, bt_test, bt_over, bt_cancle;

	}

}
