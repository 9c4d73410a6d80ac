/*
 * Lists feedback entries with their state, time, optional attached image and optional reply, with
 * one map of strings per row. getView reuses the ViewHolder tagged on a recycled row and rebuilds
 * its contents from the map. When an image is attached, it appends a picture marker to the content
 * and makes the text open showDialog, which loads the image into a dialog that can be dismissed.
 * The answer block is shown only for rows that carry a reply.
 */
package com.brasadex.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasadex.R;
import com.brasadex.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class FeedBackListAdapter extends BaseAdapter {

	// declare variable
	private LayoutInflater inflater;
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	 private int wh;

	public FeedBackListAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		ViewHolder hodler;
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_feedbacklist, null);
			hodler.ll_answer = (LinearLayout) convertView.findViewById(R.id.ll_answer);
			hodler.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			hodler.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			hodler.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			hodler.tv_answer = (TextView) convertView.findViewById(R.id.tv_answer);
			hodler.tv_time_answer = (TextView) convertView.findViewById(R.id.tv_time_answer);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		final HashMap<String, String> map = data.get(position);
		// Setting the text first clears any picture marker appended while this recycled view
		// showed another row, so markers never pile up.
		hodler.tv_content.setText(map.get("Content"));
		hodler.tv_state.setText(map.get("StateName"));
		// State "1" is shown in red and every other state value in green.
		if (map.get("State").equals("1")) {
			hodler.tv_state.setTextColor(Color.parseColor("#cd0000"));
		} else {
			hodler.tv_state.setTextColor(Color.parseColor("#19cf00"));
		}
		// Each "T" in the timestamp becomes two spaces.
		hodler.tv_time.setText(map.get("CreatedOn").replace("T", "  "));
		// An attachment counts only when ImgFile is non-empty and is not the text "null".
		if(!map.get("ImgFile").isEmpty()&&!map.get("ImgFile").equals("null")){
		// append a picture marker to the content; tapping it opens the attached image
		SpannableString spanString = new SpannableString(" ");
		Drawable d = activity.getResources().getDrawable(R.drawable.pict);
		// ImageSpan needs the drawable to have bounds, so the drawable's own intrinsic size is
		// used.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		spanString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		hodler.tv_content.append(spanString);
		hodler.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
		// map is final so the listener captures this row's data, and a recycled view gets a fresh
		// listener on each bind.
		hodler.tv_content.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// "&amp;" in the stored URL is unescaped to "&" before the image is loaded.
				showDialog(map.get("ImgFile").replace("&amp;", "&"));
			}
		});
		} else {
		// Rows without an image clear the listener and clickability, so a recycled view stops
		// opening the previous row's image.
		hodler.tv_content.setOnClickListener(null);
		hodler.tv_content.setClickable(false);
		}
		// Only the literal "null" hides the reply block; any other value, including an empty one,
		// shows the block with its reply time.
		if (map.get("ReplyContent").equals("null")) {
			hodler.ll_answer.setVisibility(View.GONE);
		} else {
			hodler.tv_answer.setText(map.get("ReplyContent"));
			hodler.ll_answer.setVisibility(View.VISIBLE);
			hodler.tv_time_answer.setText(map.get("ReplyDatedOn").replace("T", "  "));
		}
		return convertView;
	}

	/**
	 * Builds a new dialog on each call, and a tap outside the dialog or on the image dismisses it.
	 */
	private void showDialog(String img_url) {
		final Dialog dialog = new Dialog(activity, R.style.Dialog);
		View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_feedback_img, null);
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(true);
		final ImageView iv_coach_ewm = (ImageView) contentView.findViewById(R.id.iv_coach_ewm);
		// Loads the URL into the dialog image with a loading placeholder, passing 720 and 1280 as
		// the last two arguments.
		BitmapUtils.ImagLodergetIMG(iv_coach_ewm, img_url, activity, R.drawable.loading_img, 720,1280);
		iv_coach_ewm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	class ViewHolder {
		LinearLayout ll_answer;
		TextView tv_content;
		TextView tv_time;
		TextView tv_state;
		TextView tv_answer;
		TextView tv_time_answer;
	}
}
