/*
 * Binds a list of store rows to list items showing the store name, phone and address; each row is
 * a string map. Tapping the call view opens the dialer for that row's number. getView reuses
 * recycled rows through a ViewHolder kept in the view's tag, so the id lookups run only once per
 * inflated row. The Activity passed in supplies the inflater and also starts the dial intent. The
 * list is kept by reference, so edits to it appear once the adapter is notified.
 */
package com.brasadex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasadex.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AreaStoreAdapter extends BaseAdapter implements View.OnClickListener {

	private Activity activity;

	private ArrayList<HashMap<String, String>> data;

	private LayoutInflater inflater;

	private Intent intent;

	public AreaStoreAdapter(Activity act,
			ArrayList<HashMap<String, String>> items) {
		activity = act;
		data = items;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself, not the row map, so callers that need the data must index
		// the list.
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
			convertView = inflater.inflate(R.layout.item_areastore, null);
			hodler.tv_storeName = (TextView) convertView
					.findViewById(R.id.tv_storeName);
			hodler.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			hodler.tv_call = (TextView) convertView.findViewById(R.id.tv_call);
			hodler.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);

			convertView.setTag(hodler);

		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		// The map is final so that the anonymous click listener below can read this row's phone
		// number.
		final HashMap<String, String> map = data.get(position);
		
		hodler.tv_storeName.setText(map.get("CodeName"));
		hodler.tv_phone.setText(map.get("Tel"));
		hodler.tv_address.setText(map.get("Addr"));

		hodler.tv_storeName.setOnClickListener(this);
		// A new listener is set on every bind, so a recycled row dials the number of the row it
		// now shows, not the row it was first built for.
		hodler.tv_call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The intent field is shared by all rows and replaced on each tap. ACTION_DIAL
				// opens the dialer with the number filled in but does not place the call; for
				// example, Tel "12345" gives the URI "tel:12345".
				intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + map.get("Tel")));
				activity.startActivity(intent);
				
			}
		});

		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				return;
		}
	}
	class ViewHolder {
		TextView tv_storeName, tv_phone, tv_call, tv_address;
	}

}
