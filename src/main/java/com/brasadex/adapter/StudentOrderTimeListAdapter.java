/*
 * Lists students' booking records from string maps. Each row shows the name, class name, absence
 * count and completed-booking count. getView reuses recycled rows through a holder kept in the
 * view's tag.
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

public class StudentOrderTimeListAdapter extends BaseAdapter{
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater;
	private int wh ;
	private Activity activity;

	public StudentOrderTimeListAdapter(Activity context,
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
		// Returns the position rather than the row's map.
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
			// Inflated without a parent, so the parent-dependent layout attributes on the layout's
			// root are not applied.
			convertView = inflater.inflate(R.layout.item_student_order_time_info_list,
					null);
			hodler.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			hodler.tv_absent_time = (TextView) convertView.findViewById(R.id.tv_absent_time);
			hodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			hodler.tv_classtype = (TextView) convertView.findViewById(R.id.tv_classtype);
			hodler.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
 			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = data
				.get(position);
		hodler.tv_name.setText(map.get("Name"));
		// Counts are shown between a label and a unit. A missing AbsentNumber or CompleteNumber
		// prints as "null" through string concatenation.
		hodler.tv_absent_time.setText("缺席次数："+map.get("AbsentNumber")+"次");
		hodler.tv_order_time.setText("约车次数："+map.get("CompleteNumber")+"次");
		hodler.tv_classtype.setText(map.get("ClassName"));
		
		return convertView;

	}
	
	class ViewHolder {
		ImageView iv_pic;
		TextView tv_absent_time, tv_order_time, tv_name,
				 tv_classtype;
	}


}
