/*
 * Lists areas from string maps. Each row shows the Name text and an image fetched from AreaImgUrl
 * through BitmapUtils, with R.drawable.are_mrt and the sizes 240 and 160 passed as further
 * arguments.
 */
package com.brasadex.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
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

public class StoreLocationAdapter extends BaseAdapter {

	/**
	 * Static, so every instance shares it and each constructor call reassigns it.
	 */
	private static LayoutInflater inflater = null;
	private ArrayList<HashMap<String, String>> data;

	private int wh;
	private Activity activity;
	private TextView tv_area;
	private HashMap<String, String> shopinfo;
	private Bitmap bt;
	private String shopID;


	public StoreLocationAdapter(Activity context,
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
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder hodler;
		if (convertView == null) {
			hodler = new ViewHolder();
			// A new row is inflated and its two views are cached in a holder in the view's tag;
			// recycled rows take the holder back from the tag.
			convertView = inflater.inflate(R.layout.item_storelocation,
					null);

			hodler.tv_area = (TextView) convertView.findViewById(R.id.tv_area);
			hodler.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);

			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = data
				.get(position);
		hodler.tv_area.setText(map.get("Name"));
		String imguil = map.get("AreaImgUrl");
		// The image view is tagged with the URL of the row it now shows before the load call. This
		// way a recycled view always carries the URL that matches its current position.
		hodler.iv_img.setTag(imguil);
    	BitmapUtils.ImagLodergetIMGList(hodler.iv_img, imguil, activity,
    			R.drawable.are_mrt, 240, 160);
		return convertView;
	}

	 class ViewHolder {
		 TextView tv_area;

		 ImageView iv_img;
	 }


}
