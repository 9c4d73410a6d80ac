/*
 * Lists notification categories, with one map of strings per row. Each row shows its category
 * name, latest time, latest content and an unread-count badge. getView reuses the ViewHolder
 * tagged on a recycled row and rebinds every shown field from the map. It substitutes placeholder
 * text when there is no content and hides the badge when the count is "0".
 */
package com.brasadex.adapter;

import android.app.Activity;
import android.content.Context;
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

public class NotificationListAdapter extends BaseAdapter {

	// declare variable
	private LayoutInflater inflater;
	private Activity activity;
	
	private ArrayList<HashMap<String, String>> data;
	private int wh;

	public NotificationListAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		wh = BitmapUtils.dip2px(activity, 100);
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
			convertView = inflater.inflate(R.layout.item_notificationlist, null);
			hodler.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			hodler.tv_codeName = (TextView) convertView.findViewById(R.id.tv_codeName);
			hodler.tv_newDateTime = (TextView) convertView.findViewById(R.id.tv_newDateTime);
			hodler.tv_newContent = (TextView) convertView.findViewById(R.id.tv_newContent);
			hodler.iv_unread = (TextView) convertView.findViewById(R.id.iv_unread);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = data.get(position);
		hodler.tv_codeName.setText(map.get("CodeName"));
		// The time string is shown exactly as stored.
		hodler.tv_newDateTime.setText(map.get("NewDateTime"));
		// Empty content or the text "null" falls back to the fixed "暂未收到消息！" (no message received
		// yet) text.
		if(!map.get("NewContent").isEmpty()&&!map.get("NewContent").equals("null")){
			hodler.tv_newContent.setText(map.get("NewContent"));
		}else{
			hodler.tv_newContent.setText("暂未收到消息！");
		}
		
		// Only the exact string "0" hides the badge; any other value, such as "3", shows the badge
		// with that text.
		if(map.get("NewCount").equals("0")){
			hodler.iv_unread.setVisibility(View.GONE);
		}else{
			hodler.iv_unread.setVisibility(View.VISIBLE);
			hodler.iv_unread.setText(map.get("NewCount"));
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_pic;
		TextView tv_codeName;
		
		TextView tv_newDateTime;
		TextView tv_newContent;
		
		TextView iv_unread;

	}
}
