/*
 * Binds date entities to grid cells, recycling cell views through a ViewHolder tag, and draws a
 * border on the one cell whose position equals clickTemp.
 */
package com.brasadex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasadex.R;
import com.brasadex.entity.DateGridItemEntity;

import java.util.List;

/**
 * 可预约日期的横排格子：日期与星期，选中的格子加框
 */
public class CoachWorkSpaceGridViewDateAdapter extends BaseAdapter {

	private List<DateGridItemEntity> dateList;
	private LayoutInflater inflater;
	/**
	 * -1 表示没有选中的格子
	 */
	private int clickTemp = -1;

	public CoachWorkSpaceGridViewDateAdapter(Context context, List<DateGridItemEntity> dateList) {
		this.dateList = dateList;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 只记下选中位置，由调用方刷新表格
	 */
	public void setSeclection(int position) {
		// No redraw happens here; until notifyDataSetChanged is called the old border stays.
		clickTemp = position;
	}

	@Override
	public int getCount() {
		return dateList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the entity; callers read dateList themselves.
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
			convertView = inflater.inflate(R.layout.coach_gridview_date_item, null);
			hodler.date = (TextView) convertView.findViewById(R.id.date);
			hodler.week = (TextView) convertView.findViewById(R.id.week);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		DateGridItemEntity entity = dateList.get(position);
		hodler.date.setText(entity.getReservedTime());
		hodler.week.setText(entity.getWeekName());
		// Set on every bind because a recycled cell may still carry the border of its old
		// position: after setSeclection(2), cell 2 gets xzborder and every other cell wxzborder.
		convertView.setBackgroundResource(clickTemp == position ? R.drawable.xzborder : R.drawable.wxzborder);
		return convertView;
	}

	class ViewHolder {
		TextView date, week;
	}
}
