/*
 * Lists reviews from string maps. Each row shows a shortened review timestamp, the comment text,
 * and a row of five star images, with as many stars visible as the whole part of Grade. The
 * current row's star views are gathered into the list field so the grade can index them from zero
 * to four.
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

import java.util.ArrayList;
import java.util.HashMap;

public class TopCommentListAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater;
	private Activity activity;
	private ArrayList<ImageView> list;

	public TopCommentListAdapter(Activity context,
								 ArrayList<HashMap<String, String>> dataList) {
		this.activity = context;
		this.data = dataList;
		inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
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
	public View getView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder hodler;
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_commentlist,
					null);
			hodler.iv_star1 = (ImageView) convertView.findViewById(R.id.iv_star1);
			hodler.iv_star2 = (ImageView) convertView.findViewById(R.id.iv_star2);
			hodler.iv_star3 = (ImageView) convertView.findViewById(R.id.iv_star3);
			hodler.iv_star4 = (ImageView) convertView.findViewById(R.id.iv_star4);
			hodler.iv_star5 = (ImageView) convertView.findViewById(R.id.iv_star5);
			hodler.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			hodler.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
 			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}

		// Rebuilt on every call because the holder, and so the five star views, differs from row
		// to row.
		list = new ArrayList<ImageView>();
		list.add(hodler.iv_star1);
		list.add(hodler.iv_star2);
		list.add(hodler.iv_star3);
		list.add(hodler.iv_star4);
		list.add(hodler.iv_star5);

		HashMap<String, String> map = data
				.get(position);
		// Takes characters 5-9 and 11-15 of ReviewDate. For a "yyyy-MM-ddTHH:mm:ss" value this
		// gives "MM-dd  HH:mm", with two spaces between the parts.
		hodler.tv_time.setText(map.get("ReviewDate").subSequence(5, 10).toString()+"  "+map.get("ReviewDate").subSequence(11, 16).toString());
		hodler.tv_comment.setText(map.get("GradeContent"));

		// The cast drops any fraction, so "3.5" counts as 3.
		int counts=(int)Double.parseDouble(map.get("Grade"));//传过来是1.0 2.0类似  强行转换成1、2
		// A grade of 0 hides every star and returns.
		if(counts==0){
			for(int i = 0;i < 5;i++){
				list.get(i).setVisibility(View.GONE);
			}
			return convertView;
		}else {

			// For "3.0", stars one to three become visible and stars four and five are hidden.
			// Both loops run, so a recycled row loses the stars of its previous grade.
			for(int i = 0;i < counts;i++){
				list.get(i).setVisibility(View.VISIBLE);
			}

			for(int i = counts;i < 5;i++){
				list.get(i).setVisibility(View.GONE);
			}
		}
		
		
		return convertView;

	}
	
	class ViewHolder {
		ImageView iv_star1, iv_star2,iv_star3,iv_star4,iv_star5,iv_pic;
		TextView tv_time, tv_comment;
	}


}
