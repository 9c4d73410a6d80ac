/*
 * A single-list filter panel that passes the tapped item's text to its listener as both arguments
 * of getValue. Taps before a listener is set do nothing. The items array feeds the adapter and
 * also supplies the reported text, so each row index maps to the same string.
 */
package com.brasadex.utils.MyView.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brasadex.R;

/**
 * 单列筛选面板（科目、档次、排序等）
 */
public class RightFilterView extends LinearLayout {

	/**
	 * Kept so that a tap's position can be turned back into the text the row shows.
	 */
	private String[] items;
	private OnSelectListener mOnSelectListener;

	public RightFilterView(Context context, String[] items) {
		super(context);
		this.items = items;
		LayoutInflater.from(context).inflate(R.layout.view_distance, this, true);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_single_choice, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnSelectListener != null) {
					// 选项本身即是取值，也是显示的文字
					mOnSelectListener.getValue(RightFilterView.this.items[position],
							RightFilterView.this.items[position]);
				}
			}
		});
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		void getValue(String distance, String showText);
	}
}
