/*
 * Shows a coach's time slots in a grid, one GridItemEntity per cell, each with a time range, an
 * hourly price and a status line. setData replaces the list and refreshes the grid. setSeclection
 * only stores a position, and the highlight appears when that cell is next bound, so the grid must
 * be redrawn for it to move. Each bind sets the background and status in three steps, where each
 * step can override the one before: validity first, then booked state, then selection.
 */
package com.brasadex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasadex.R;
import com.brasadex.entity.GridItemEntity;

import java.util.ArrayList;
import java.util.List;

public class CoachWorkSpaceGridViewAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount is 0 until setData runs. setData then keeps the caller's list by
	 * reference.
	 */
	List<GridItemEntity> gridItemEntities = new ArrayList<GridItemEntity>();// 成员变量
	LayoutInflater inflater;
	/**
	 * -1 matches no position, so no cell is highlighted until setSeclection is called.
	 */
	private int clickTemp = -1;
	private Context context;
	
	public CoachWorkSpaceGridViewAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setData(List<GridItemEntity> gridItemEntities) {
		this.gridItemEntities = gridItemEntities;
		notifyDataSetChanged();
	}
	
	public void setSeclection(int position) {
		clickTemp = position;
	}
	
	@Override
	public int getCount() {
		return gridItemEntities.size();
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
			convertView = inflater.inflate(R.layout.coach_gridview_item, null);
			hodler.ll_time_period = (LinearLayout) convertView.findViewById(R.id.ll_time_period);
			hodler.tv_time_period = (TextView) convertView.findViewById(R.id.tv_time_period);
			hodler.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			hodler.tv_isordered = (TextView) convertView.findViewById(R.id.tv_isordered);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		
		
		final GridItemEntity gridItemEntity = gridItemEntities.get(position);
		hodler.tv_price.setText(gridItemEntity.getHoursPrice() + "元/学时");
		// Joins the first five characters of the start and end times. For example, "08:00:00" and
		// "09:00:00" give "08:00-09:00". A null or shorter value throws.
		hodler.tv_time_period.setText(gridItemEntity.getStartTime().subSequence(0, 5).toString() + "-" + gridItemEntity.getEndTime().subSequence(0, 5).toString());
		// Only the exact string "1" counts as valid; any other value, such as "0" or "true", takes
		// the closed branch. A null IsValid throws.
		Boolean IsValid = gridItemEntity.getIsValid().equals("1");
		if (IsValid==false) {
			hodler.ll_time_period.setBackgroundResource(R.drawable.jl_border);
			// A memo equal to the four-letter text "null" gets the default closed label; any other
			// memo is shown as it is. A real null memo throws.
			if (gridItemEntity.getValidMemo().equals("null")) {
				hodler.tv_isordered.setText("已关闭");
			}else {
				hodler.tv_isordered.setText(gridItemEntity.getValidMemo());
			}
			hodler.tv_isordered.setTextColor(Color.RED);
			hodler.tv_isordered.setVisibility(View.VISIBLE);
		}else {
			// For a valid slot, IsCloseApprove "true" shows the close-request label and any other
			// value shows the bookable label. Both labels are green.
			if (gridItemEntity.getIsCloseApprove().equals("true")) {
				hodler.tv_isordered.setText("申请关闭");
			}else {
				hodler.tv_isordered.setText("可约");
			}
			hodler.ll_time_period.setBackgroundResource(R.drawable.wxzborder);
			hodler.tv_isordered.setTextColor(Color.parseColor("#0ad200"));
			hodler.tv_isordered.setVisibility(View.VISIBLE);
		}
		
		// Runs after the validity branch, so a UsedNumber of "1" replaces that branch's label,
		// colour and background with the booker's name. This happens for valid and closed slots
		// alike.
		if (gridItemEntity.getUsedNumber().equals("1")) {
			hodler.tv_isordered.setText(gridItemEntity.getName() + "已预约");
			hodler.tv_isordered.setTextColor(Color.RED);
			hodler.tv_isordered.setVisibility(View.VISIBLE);
			hodler.ll_time_period.setBackgroundResource(R.drawable.jl_border);
		}
		
		// Runs last, so the selected cell gets the selected border even when it is booked or
		// closed. Its status text stays as set above.
		if (clickTemp == position) {
			hodler.ll_time_period.setBackgroundResource(R.drawable.xzborder);
		}
		return convertView;
	}

	class ViewHolder {
		LinearLayout ll_time_period;
		TextView tv_time_period, tv_price, tv_isordered;
	}
}
