/*
 * A two-level panel of areas and their sign-up points that reuses all of MiddleFilterView's list
 * handling and swaps only its data. createChildren picks the point list by the area's row index,
 * so the two arrays from FilterDataSource must be in the same order.
 */
package com.brasadex.utils.MyView.filter;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * 报名点筛选面板：左边片区，右边该片区的报名点。
 * 数据取自FilterDataSource，须在构造前设置好；回调中year为片区名，showText为报名点
 */
public class AreaListMiddleFilterView extends MiddleFilterView {

	public AreaListMiddleFilterView(Context context) {
		super(context);
	}

	@Override
	protected List<String> createGroups() {
		return Arrays.asList(FilterDataSource.getCreateAreaListItems());
	}

	@Override
	protected List<String> createChildren(int group) {
		return Arrays.asList(FilterDataSource.getCreateAreaPointListFilterItems().get(group));
	}

	@Override
	protected String getGroupValue(int group) {
		return FilterDataSource.getCreateAreaListItems()[group];
	}
}
