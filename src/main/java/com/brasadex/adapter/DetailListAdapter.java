/*
 * Binds payment records into rows that show the payment mode, the trade time and the amount, with
 * one map of strings per row. getView reuses the ViewHolder tagged on a recycled row. It writes
 * the amount with a plus sign in green when the mode name contains the top-up word, and with a
 * minus sign in dark grey otherwise.
 */
package com.brasadex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasadex.R;
import com.brasadex.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DetailListAdapter extends BaseAdapter {

	// declare variable
	private LayoutInflater inflater;
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private int wh;

	public DetailListAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater  = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		wh = BitmapUtils.dip2px(activity, 100);
	}

	@Override
	public int getCount() {
		return data.size();
	}

    @Override
    public Object getItem(int position) {
        // Returns the position, not the row's map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder hodler;
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_detail, null);
			hodler.tv_paycontent = (TextView) convertView.findViewById(R.id.tv_paycontent);
			hodler.tv_paytime = (TextView) convertView.findViewById(R.id.tv_paytime);
			hodler.tv_paymoney = (TextView) convertView.findViewById(R.id.tv_paymoney);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		HashMap<String,String> map = data.get(position);
		hodler.tv_paycontent.setText(map.get("PayModeName"));
		// Every "T" in the timestamp is replaced by two spaces, which splits the date from the
		// time.
		hodler.tv_paytime.setText(map.get("TradeTime").replace("T", "  "));
		// lastIndexOf serves only as a contains test: any occurrence of "充值" (top-up) in the mode
		// name counts as incoming money. For a TradeNum of "50" the row shows "+50元", and for
		// other modes it shows "-50元".
		if (map.get("PayModeName").lastIndexOf("充值") != -1) {
			hodler.tv_paymoney.setText("+" + map.get("TradeNum") + "元");
			hodler.tv_paymoney.setTextColor(Color.parseColor("#16d000"));
		} else {
			hodler.tv_paymoney.setText("-" + map.get("TradeNum") + "元");
			hodler.tv_paymoney.setTextColor(Color.parseColor("#333333"));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_paycontent;
		TextView tv_paytime;
		TextView tv_paymoney;
	}
}
