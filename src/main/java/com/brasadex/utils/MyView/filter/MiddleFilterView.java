/*
 * A two-column filter panel: tapping a left row fills the right list with that row's children, and
 * tapping a right row reports the text, the left row's value and the index to the listener.
 * Subclasses change only the data, through createGroups, createChildren and getGroupValue.
 * groupPosition tracks the row being browsed. chosenGroup and chosenChild keep the last pick, so
 * the shown group and the checkmark return to it when the panel reopens.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 两级筛选面板。本类是时间筛选：左边“当前时间”及各年份，右边对应的时间段或月份
 */
public class MiddleFilterView extends LinearLayout implements ViewBaseAction {

	private ListView listView;
	private ListView listView2;
	private List<String> groups;
	/**
	 * The same list object backs childAdapter, so showGroup refills it in place and then notifies
	 * the adapter.
	 */
	private List<String> children = new ArrayList<String>();
	private ArrayAdapter<String> childAdapter;
	/** 左边正在浏览的行 */
	private int groupPosition = 0;
	/** 最近一次选择的左边行和右边行 */
	private int chosenGroup = 0;
	/**
	 * -1 means nothing has been picked yet, so no right row is checked at first.
	 */
	private int chosenChild = -1;
	private OnItemSelectListener mOnSelectListener;

	public MiddleFilterView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_region, this, true);
		listView = (ListView) findViewById(R.id.listView);
		listView2 = (ListView) findViewById(R.id.listView2);
		// createGroups runs inside the constructor, so an override cannot use its own instance
		// fields, which are not yet assigned; its data must come from static sources.
		groups = createGroups();
		listView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_single_choice, groups));
		childAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_single_choice, children);
		listView2.setAdapter(childAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showGroup(position);
			}
		});
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chosenGroup = groupPosition;
				chosenChild = position;
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(children.get(position), getGroupValue(groupPosition), position);
				}
			}
		});
		// With no groups, the right list starts empty and no left row is checked.
		if (!groups.isEmpty()) {
			showGroup(0);
		}
	}

	/** 左边的列表：“当前时间”及2017年至今的年份 */
	protected List<String> createGroups() {
		return FilterDataSource.createDataTimeFilterItems();
	}

	/** 左边第group行的子项：“当前时间”下是时间段，年份下是十二个月 */
	protected List<String> createChildren(int group) {
		if (group == 0) {
			return FilterDataSource.createCurrentTimeFilterItems();
		}
		return Arrays.asList(FilterDataSource.createMonthFilterItems());
	}

	/** 回调中的year：“当前时间”为空串，否则为年份 */
	protected String getGroupValue(int group) {
		return group == 0 ? "" : groups.get(group);
	}

	/** 左边选中第position行，右边换成它的子项 */
	private void showGroup(int position) {
		groupPosition = position;
		listView.setItemChecked(position, true);
		children.clear();
		children.addAll(createChildren(position));
		listView2.clearChoices();
		// The checkmark comes back only under the group where the pick was made: after picking row
		// 2 under group 1, browsing group 3 shows no check, and returning to group 1 checks row 2
		// again.
		if (position == chosenGroup && chosenChild >= 0) {
			listView2.setItemChecked(chosenChild, true);
		}
		childAdapter.notifyDataSetChanged();
	}

	/** 打开时回到最近一次选择所在的左边行 */
	@Override
	public void showMenu() {
		// Browsing another left row and closing without a pick leaves groupPosition behind;
		// reopening moves back to chosenGroup.
		if (groupPosition != chosenGroup) {
			showGroup(chosenGroup);
		}
	}

	@Override
	public void hideMenu() {
		// 收起时无需处理
	}

	public void setOnSelectListener(OnItemSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	/**
	 * showText为右边选中的文字，year为左边行的取值，position为右边选中的下标
	 */
	public interface OnItemSelectListener {
		void getValue(String showText, String year, int position);
	}
}
