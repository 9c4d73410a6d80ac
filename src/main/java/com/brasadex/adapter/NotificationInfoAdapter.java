/*
 * Lists messages from maps keyed Title, Content and PushDateTime, recycling rows through a
 * ViewHolder tag. Checkbox state lives in a static map from row index to Boolean that each
 * constructor rebuilds with every row false, so all instances share it and it reflects only the
 * newest one. showCheckBox and closeCheckBox only set a flag; the caller must refresh the list for
 * them to take effect.
 */
package com.brasadex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brasadex.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 某类消息的列表；编辑时每行显示勾选框，勾选状态按行号记在 isSelected 中
 */
public class NotificationInfoAdapter extends BaseAdapter {

	private static HashMap<Integer, Boolean> isSelected;
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> data;
	private boolean showCheck = false;

	public NotificationInfoAdapter(Activity activity, ArrayList<HashMap<String, String>> d) {
		data = d;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < data.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public void showCheckBox() {
		showCheck = true;
	}

	public void closeCheckBox() {
		showCheck = false;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_notificationinfo, null);
			holder.iv_check = (CheckBox) convertView.findViewById(R.id.iv_check);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = data.get(position);
		holder.tv_title.setText(map.get("Title"));
		holder.tv_content.setText(map.get("Content"));
		holder.tv_time.setText(map.get("PushDateTime"));
		holder.iv_check.setVisibility(showCheck ? View.VISIBLE : View.GONE);
		// isSelected must hold an entry for each row: a position added after construction returns
		// null, and unboxing it throws. Visibility and checked state are set on every bind so a
		// recycled row does not keep another row's values.
		holder.iv_check.setChecked(isSelected.get(position));
		return convertView;
	}

	public static class ViewHolder {
		/**
		 * Public so code outside the adapter can reach a row's checkbox through the view's tag.
		 */
		public CheckBox iv_check;
		TextView tv_title;
		TextView tv_content;
		TextView tv_time;
	}
}
