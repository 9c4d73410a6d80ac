/*
 * Binds a list of class rows to list items with a name, slogan, fee, exam cycle, training hours
 * and a picture; each row is a string map. getView reuses recycled rows through a ViewHolder kept
 * in the view's tag. It fills each text view with a label prefix followed by the map value. The
 * picture URL goes to BitmapUtils together with a default drawable and a size. getItem and
 * getItemId both return the position.
 */
package com.brasadex.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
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

public class ClassAdapter extends BaseAdapter {

	private Activity activity;

	private ArrayList<HashMap<String, String>> data;

	private LayoutInflater inflater;
	private int wh;

	public ClassAdapter(Activity act,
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
			convertView = inflater.inflate(R.layout.item_classlist, null);
			
			hodler.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			hodler.iv_recommend = (ImageView) convertView.findViewById(R.id.iv_recommend);
			hodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			hodler.tv_slogan = (TextView) convertView.findViewById(R.id.tv_slogan);
			hodler.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			hodler.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			hodler.tv_benefits = (TextView) convertView.findViewById(R.id.tv_benefits);

			convertView.setTag(hodler);

		} else {
			hodler = (ViewHolder) convertView.getTag();
		}

		final HashMap<String, String> map = data.get(position);
		
		hodler.tv_name.setText(map.get("ClassName"));
		hodler.tv_slogan.setText(map.get("ClassTitle"));
		// A missing key shows as the text "null" after the label, because string concatenation
		// turns a null value into "null". For example, PriceC1 "3000" shows as the label followed
		// by 3000.
		hodler.tv_price.setText("报名费用:" + map.get("PriceC1"));
		hodler.tv_time.setText("考试周期:" + map.get("ExaminCycle"));
		hodler.tv_benefits.setText("练车学时:" + map.get("ExaminHour"));

		String img = map.get("ClassImgUrl");
		// The URL is stored in the image view's tag before loading starts, so the tag always names
		// the picture of the row currently bound.
		hodler.iv_pic.setTag(img);
		// String.valueOf logs "null" when the row has no ClassImgUrl, rather than passing null to
		// Log.i.
		Log.i("img", String.valueOf(img));
		// Loads the picture into iv_pic at a requested 200 by 200 size, with class_default_image
		// as the fallback drawable.
		BitmapUtils.ImagLodergetIMGList(hodler.iv_pic,img,activity,R.drawable.class_default_image,200,200);
		return convertView;
	}

	class ViewHolder {
		ImageView iv_pic, iv_recommend;
		TextView tv_name, tv_slogan, tv_price, tv_time, tv_benefits;
	}

}
