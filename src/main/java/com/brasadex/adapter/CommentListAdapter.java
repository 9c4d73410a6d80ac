/*
 * Binds comment rows into a layout with a picture, five star images, a name, a date and the
 * comment text, with one map of strings per row. getView reuses a recycled row through the
 * ViewHolder stored as its tag, then fills the row from its map. The date is cut at its first "T",
 * the name is always the anonymous label "匿名", and the Grade value decides how many of the five
 * stars stay visible.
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

import java.util.ArrayList;
import java.util.HashMap;

public class CommentListAdapter extends BaseAdapter{

	// declare variable
	private LayoutInflater inflater;
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Rebuilt on every getView call with the bound row's five star views in order, so index i
	 * holds star i+1.
	 */
	private ArrayList<ImageView>  list;

	public CommentListAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater  = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row's map, so callers read the map from their own
        // list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder hodler;
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_commentlist_pic, null);
			hodler.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			hodler.iv_star1 = (ImageView) convertView.findViewById(R.id.iv_star1);
			hodler.iv_star2 = (ImageView) convertView.findViewById(R.id.iv_star2);
			hodler.iv_star3 = (ImageView) convertView.findViewById(R.id.iv_star3);
			hodler.iv_star4 = (ImageView) convertView.findViewById(R.id.iv_star4);
			hodler.iv_star5 = (ImageView) convertView.findViewById(R.id.iv_star5);
			hodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			hodler.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			hodler.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		
		list = new ArrayList<ImageView>();
		list.add(hodler.iv_star1);
		list.add(hodler.iv_star2);
		list.add(hodler.iv_star3);
		list.add(hodler.iv_star4);
		list.add(hodler.iv_star5);
		
		final HashMap<String, String> map = data.get(position);
		// A date is shown only when the field is non-empty and is not the text "null"; otherwise
		// the field is blanked so a recycled row drops its old date.
		if (!map.get("ReviewDate").isEmpty() && !map.get("ReviewDate").equals("null")) {
		    // Keeps only the text before the first "T", which drops the time portion.
		    hodler.tv_time.setText(map.get("ReviewDate").subSequence(0, map.get("ReviewDate").indexOf("T")));
		} else {
		    hodler.tv_time.setText("");
		}
		hodler.tv_comment.setText(map.get("GradeContent"));
        hodler.tv_name.setText("匿名");
		if(!map.get("Grade").equals("null")){
			// Grade is parsed as a decimal and truncated, so "3.7" gives 3: stars one to three are
			// shown and stars four and five are hidden.
			int counts = (int) Double.parseDouble(map.get("Grade"));
			// Every star's visibility is set because a recycled row may still carry the shown or
			// hidden stars of the row it displayed before.
			if(counts!=5){
				for(int i=0;i<counts;i++){
					list.get(i).setVisibility(View.VISIBLE);
				}
				for(int i=counts;i<5;i++){
				  list.get(i).setVisibility(View.GONE);
				}
				
			}
			if(counts==5){
				for(int i=0;i<counts;i++){
					list.get(i).setVisibility(View.VISIBLE);
				}
			}
		
		} else {
			// A grade of "null" hides all five stars.
			for(int i=0;i<5;i++){
				list.get(i).setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	class ViewHolder {
		ImageView iv_pic;
		ImageView iv_star1;
		ImageView iv_star2;
		ImageView iv_star3;
		ImageView iv_star4;
		ImageView iv_star5;
		TextView tv_name;
		TextView tv_time;
		TextView tv_comment;
	}
}
