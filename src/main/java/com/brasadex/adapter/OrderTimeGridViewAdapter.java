/*
 * Renders one grid cell for each GridItemEntity in a booking schedule. Each cell shows a start-end
 * time range, an optional per-hour price, and a status label whose text, colour and border come
 * from the entity's string flags. setData replaces the list and refreshes the grid. setSeclection
 * records one highlighted position, which getView paints last, so its border overrides every
 * status border.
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
import com.brasadex.constans.Constans;
import com.brasadex.entity.GridItemEntity;

import java.util.ArrayList;
import java.util.List;

public class OrderTimeGridViewAdapter extends BaseAdapter {
	List<GridItemEntity> gridItemEntities = new ArrayList<GridItemEntity>();
	LayoutInflater inflater;
	/**
	 * Index of the highlighted cell. The value -1 matches no position, so nothing is highlighted
	 * until setSeclection is called.
	 */
	private int clickTemp = -1;
	private Context context;
	public OrderTimeGridViewAdapter(Context context) {
		inflater=LayoutInflater.from(context);
		this.context = context;
	}
	
	public void setData(List<GridItemEntity> gridItemEntities){
		this.gridItemEntities = gridItemEntities;
		notifyDataSetChanged();
	}
	//标记选择位置
	public void setSeclection(int position) {
		// Only stores the index. The grid must be redrawn, for example through setData or
		// notifyDataSetChanged, before the highlight appears.
		clickTemp = position;
	}
	
	@Override
	public int getCount() {
		return gridItemEntities.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entity, so callers that need the entity must read
		// the list they passed to setData.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hodler;
		if(convertView==null){
			hodler=new ViewHolder();
			// Views are inflated and looked up only for a new cell; a recycled cell reuses the
			// holder stored in its tag.
			convertView=inflater.inflate(R.layout.gridview_item,null);
			hodler.ll_time_period=(LinearLayout) convertView.findViewById(R.id.ll_time_period);
			hodler.tv_time_period=(TextView) convertView.findViewById(R.id.tv_time_period);
			hodler.tv_isordered=(TextView) convertView.findViewById(R.id.tv_isordered);
			hodler.tv_price=(TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(hodler);
		}else{
			hodler=(ViewHolder) convertView.getTag();
		}
		GridItemEntity gridItemEntity=gridItemEntities.get(position);
		
		//若是学时模式、则不隐藏 预约费用 界面、否则隐藏
		if(!Constans.isHoursModel){
			hodler.tv_price.setVisibility(View.GONE);
		}
		
		hodler.tv_price.setText(gridItemEntity.getHoursPrice()+"元/学时");
		// Keeps the first five characters of each time, so a start of "08:00:00" and an end of
		// "10:00:00" show as "08:00-10:00".
		hodler.tv_time_period.setText(gridItemEntity.getStartTime().subSequence(0, 5).toString()
				+"-"+gridItemEntity.getEndTime().subSequence(0, 5).toString());

		//日程详细
		Boolean IsMyUsed=!gridItemEntity.getIsMyUsed().equals("0");//学员
		Boolean IsValid=gridItemEntity.getIsValid().equals("1");//车位

		// The status blocks below run in order, and each later match overwrites the border, colour
		// and text. Closed or available is set first, then booked by someone, then booked by this
		// user, then the selection border.
		if (!IsValid){//车位如果关闭
			hodler.ll_time_period.setBackgroundResource(R.drawable.jl_border);
			hodler.tv_isordered.setTextColor(0xffff0000);
			// A memo equal to the text "null" counts as absent, and the fixed "已关闭" label is shown
			// instead.
			if(gridItemEntity.getValidMemo().equals("null")){
				hodler.tv_isordered.setText("已关闭");
			}else{
				hodler.tv_isordered.setText(gridItemEntity.getValidMemo().toString());
			}
		}else{
			hodler.ll_time_period.setBackgroundResource(R.drawable.wxzborder);
			if(gridItemEntity.getUsedNumber().equals("0")){
				hodler.tv_isordered.setTextColor(Color.parseColor("#0ad200"));
				hodler.tv_isordered.setText("可约");
			}

		}

		if(!gridItemEntity.getUsedNumber().equals("0")){//已预约
			hodler.ll_time_period.setBackgroundResource(R.drawable.jl_border);
			hodler.tv_isordered.setTextColor(0xffff0000);
			if(!gridItemEntity.getName().toString().equals("null")){
				// Shows the first two characters of the name followed by "xx已预约", so the name
				// "ABCD" gives "ABxx已预约". A name equal to the text "null" falls back to the plain
				// label.
				hodler.tv_isordered.setText(gridItemEntity.getName().toString().subSequence(0, 2)+"xx已预约");
			}else{
				hodler.tv_isordered.setText("已预约");
			}
		}
	
		if(IsMyUsed){//此为我预约的学时
			hodler.ll_time_period.setBackgroundResource(R.drawable.jl_border);
			hodler.tv_isordered.setTextColor(0xffff0000);
			hodler.tv_isordered.setText("您已预约");
		}
		
		if (clickTemp == position) {//设置背景
			hodler.ll_time_period.setBackgroundResource(R.drawable.xzborder);
		}
		return convertView;
	}
	
	class ViewHolder{
		LinearLayout ll_time_period;
		TextView tv_time_period,tv_isordered,tv_price;
	}

}
