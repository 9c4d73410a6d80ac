/*
 * Lists exam results from string maps. Each row shows the score, the time used as mm:ss, a result
 * title and the exam date, and colours the score and title by a pass threshold.
 */
package com.brasadex.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasadex.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ScoreListAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater;
	private int wh;
	private Activity activity;

	public ScoreListAdapter(Activity context,
							ArrayList<HashMap<String, String>> list) {
		this.activity = context;
		this.data = list;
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
			// Each new row is inflated once and its four text views are cached in a holder kept in
			// the view's tag.
			convertView = inflater.inflate(R.layout.item_score,
					null);
			hodler.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			hodler.tv_use = (TextView) convertView.findViewById(R.id.tv_use);
			hodler.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			hodler.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
 			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = data
				.get(position);
		hodler.tv_score.setText(map.get("Score"));

		String minute,secound;
		// ExaminLongTime is a count of seconds. Integer.parseInt throws NumberFormatException when
		// the value is missing or not an integer.
		int time=Integer.parseInt(map.get("ExaminLongTime"));
		// Minutes and seconds are each padded to two digits: 125 seconds gives "02:05" and 615
		// gives "10:15". Minutes above 99 print in full, so 6000 gives "100:00".
		if((time/60)>=10){
			minute=String.valueOf(time/60);
		}else{
			minute="0"+String.valueOf(time/60);
		}
		if((time%60)>=10){
			secound=String.valueOf(time%60);
		}else{
			secound="0"+String.valueOf(time%60);
		}
		hodler.tv_use.setText(minute+":"+secound);
		hodler.tv_title.setText(map.get("ScoreResult"));
		hodler.tv_time.setText(map.get("ExaminDate"));
		// Scores below 90 turn the score and title red, and 90 or above turns them green. Both
		// colours are set on every call, so a recycled row never keeps the previous row's colour.
		if(Integer.parseInt(map.get("Score"))<90){
			hodler.tv_score.setTextColor(Color.RED);
			hodler.tv_title.setTextColor(Color.RED);
		}else{
			hodler.tv_score.setTextColor(Color.parseColor("#00e238"));
			hodler.tv_title.setTextColor(Color.parseColor("#00e238"));
		}
		return convertView;

	}
	
	class ViewHolder {
		TextView tv_score,  tv_use,tv_title
				 ,tv_time;
	}


}
