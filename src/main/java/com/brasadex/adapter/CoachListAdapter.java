/*
 * Binds coach rows to list items showing the coach's name, subjects, learner count, level, point,
 * price, pass rate, photo and a five-star grade; each row is a string map. On every getView call,
 * the one list field is refilled with the current row's five star views. The code then indexes
 * that list to show the first N stars and hide the rest, so its contents only hold for the
 * duration of that call. The photo loads through BitmapUtils unless the address is empty. PassRate
 * and Grade must parse as numbers, or getView throws.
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class CoachListAdapter extends BaseAdapter {

	private Activity activity;

	private ArrayList<HashMap<String, String>> data;

	private LayoutInflater inflater;

	private int wh;

	private ArrayList<ImageView> list = new ArrayList<ImageView>();

	public CoachListAdapter(Activity act,
			ArrayList<HashMap<String, String>> items) {
		activity = act;
		data = items;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		wh = BitmapUtils.dip2px(activity, 80);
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
			convertView = inflater.inflate(R.layout.item_coachlist, null);

			hodler.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			hodler.iv_star1 = (ImageView) convertView.findViewById(R.id.iv_star1);
			hodler.iv_star2 = (ImageView) convertView.findViewById(R.id.iv_star2);
			hodler.iv_star3 = (ImageView) convertView.findViewById(R.id.iv_star3);
			hodler.iv_star4 = (ImageView) convertView.findViewById(R.id.iv_star4);
			hodler.iv_star5 = (ImageView) convertView.findViewById(R.id.iv_star5);
			hodler.tv_coachName = (TextView) convertView.findViewById(R.id.tv_coachName);
			hodler.tv_subjects = (TextView) convertView.findViewById(R.id.tv_subjects);
			hodler.tv_counts = (TextView) convertView.findViewById(R.id.tv_counts);
			hodler.tv_percent = (TextView) convertView.findViewById(R.id.tv_percent);
			hodler.tv_level = (TextView) convertView.findViewById(R.id.tv_level);
			hodler.tv_point = (TextView) convertView.findViewById(R.id.tv_point);
			hodler.tv_price = (TextView) convertView.findViewById(R.id.tv_price);

			convertView.setTag(hodler);

		} else {
			hodler = (ViewHolder) convertView.getTag();
		}

		// 将当前条目的星级放到集合中
		list.clear();
		// Clearing the list first keeps indices 0 to 4 mapped to star1 through star5 of this row.
		// Without the clear, the previous row's stars would stay at the front of the list.
		list.add(hodler.iv_star1);
		list.add(hodler.iv_star2);
		list.add(hodler.iv_star3);
		list.add(hodler.iv_star4);
		list.add(hodler.iv_star5);

		final HashMap<String, String> map = data.get(position);
		
		hodler.tv_coachName.setText(map.get("UserName"));
		hodler.tv_subjects.setText(map.get("TeachType"));
		hodler.tv_counts.setText(map.get("Total") + "人学过");
		hodler.tv_level.setText(map.get("LevelName"));
		hodler.tv_point.setText(map.get("DeptCodeName"));
		hodler.tv_price.setText("价格：" + map.get("Price") + "元/学时");
		// The pattern "0" rounds to a whole number with DecimalFormat's default half-even
		// rounding. For example, PassRate "92.5" becomes "92" and "93.5" becomes "94".
		DecimalFormat decimalFormat = new java.text.DecimalFormat("0");
		// Double.valueOf throws on a null or non-numeric PassRate. The pass through parseInt and
		// String.valueOf turns a formatted "-0" into "0".
		hodler.tv_percent.setText("合格率：" + String.valueOf(Integer.parseInt((decimalFormat.format(Double.valueOf(map.get("PassRate")))))) + "%");

		String img = map.get("PhotoAddress");
		// Tags the image view with this row's address before any load starts, the same way the
		// other adapters do.
		hodler.iv_pic.setTag(img);
		// PhotoAddress must be non-null. An empty string skips the image load and shows the default picture.
		if (!img.isEmpty()) {
			// Requests a 160 by 160 image, with coach_tx as the fallback drawable.
			BitmapUtils.ImagLodergetIMGList(hodler.iv_pic,img,activity,R.drawable.coach_tx,160,160);
		} else {
			hodler.iv_pic.setImageResource(R.drawable.coach_tx);
		}
		
		// 设置教练的等级星级
		int starcounts = (int) Double.parseDouble(map.get("Grade"));

		// Grades 0 to 5 change star visibility; grade 0 hides all stars. Grade 3 shows star1 to star3 and hides star4
		// and star5.
		if (starcounts != 0) {
			// For a negative grade the first loop is skipped and the second starts at index -1, so
			// list.get throws.
			if (starcounts < 5) {
				for (int i = 0; i < starcounts; i++) {
					list.get(i).setVisibility(View.VISIBLE);
				}
				for (int i = starcounts; i < 5; i++) {
					list.get(i).setVisibility(View.GONE);
				}
			}
			// A grade of 5 shows all five stars. A grade above 5 matches neither branch, so a
			// recycled row keeps the stars it last showed.
			if (starcounts == 5) {
				for (int i = 0; i < starcounts; i++) {
					list.get(i).setVisibility(View.VISIBLE);
				}
			}
		} else {
			for (int i = 0; i < 5; i++) {
				list.get(i).setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	class ViewHolder {
		ImageView iv_pic, iv_star1, iv_star2, iv_star3, iv_star4, iv_star5;
		TextView tv_coachName, tv_subjects, tv_counts, tv_percent, tv_point,
				tv_level, tv_price;
	}

}
