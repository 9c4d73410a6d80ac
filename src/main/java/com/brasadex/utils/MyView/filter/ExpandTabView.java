/*
 * A horizontal filter bar: setValue builds one toggle button per panel, and a tap shows that panel
 * in a single shared PopupWindow anchored under the bar. mSelectPosition holds the open tab, or -1
 * when none is open. onDismiss clears it and unchecks the button, whether the popup closed by a
 * pick, the back key or an outside tap. Panels that implement ViewBaseAction get showMenu before
 * showing and hideMenu on dismiss.
 */
package com.brasadex.utils.MyView.filter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.brasadex.R;

import java.util.ArrayList;

/**
 * 筛选栏：每个标题一个按钮，点击按钮在其下方弹出对应的筛选面板，再次点击或选择后收起
 */
public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener {

	private ArrayList<ToggleButton> mToggleButtons = new ArrayList<ToggleButton>();
	/**
	 * Holds the caller's list itself, indexed the same way as mToggleButtons.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private FrameLayout mContainer;
	private PopupWindow mPopupWindow;
	private int mSelectPosition = -1;

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * 设置标题及对应的筛选面板，两个列表按下标一一对应
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		removeAllViews();
		mToggleButtons.clear();
		mViewArray = viewArray;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// textArray must have at least as many entries as viewArray, since each title is read by
		// the same index.
		for (int i = 0; i < viewArray.size(); i++) {
			ToggleButton tButton = (ToggleButton) inflater.inflate(R.layout.toggle_button, this, false);
			final int position = i;
			tButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onTabClick(position);
				}
			});
			mToggleButtons.add(tButton);
			addView(tButton);
			setTitle(textArray.get(i), i);
		}
	}

	/** 设置第position个按钮的标题 */
	public void setTitle(String valueText, int position) {
		// Out-of-range positions are ignored here and read back as "" by getTitle, so a title set
		// before setValue is dropped without failing.
		if (position < mToggleButtons.size()) {
			ToggleButton tButton = mToggleButtons.get(position);
			// ToggleButton切换状态时会改用textOn/textOff，所以三者一起设置
			tButton.setTextOn(valueText);
			tButton.setTextOff(valueText);
			tButton.setText(valueText);
		}
	}

	/** 取第position个按钮的标题 */
	public String getTitle(int position) {
		if (position < mToggleButtons.size()) {
			return mToggleButtons.get(position).getText().toString();
		}
		return "";
	}

	/**
	 * 收起打开的筛选面板
	 * @return 有面板被收起时返回true
	 */
	public boolean onPressBack() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			return true;
		}
		return false;
	}

	/** 点击按钮：已打开的面板再点一次收起，否则换成该按钮的面板 */
	private void onTabClick(int position) {
		// Taken before onPressBack, because dismissing runs onDismiss, which resets
		// mSelectPosition to -1. Example: with tab 1 open, tapping tab 1 only closes it, while
		// tapping tab 2 closes tab 1 and goes on to open tab 2.
		boolean sameTab = mSelectPosition == position;
		if (onPressBack() && sameTab) {
			return;
		}
		// The popup and its container are made on the first tap and reused afterwards; being
		// focusable and outside-touchable lets the back key and taps outside close it.
		if (mPopupWindow == null) {
			mContainer = new FrameLayout(getContext());
			mPopupWindow = new PopupWindow(mContainer, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setOnDismissListener(this);
		}
		View view = mViewArray.get(position);
		// A view can have only one parent, so the previous panel is removed before this one is
		// added.
		mContainer.removeAllViews();
		mContainer.addView(view);
		mSelectPosition = position;
		mToggleButtons.get(position).setChecked(true);
		if (view instanceof ViewBaseAction) {
			((ViewBaseAction) view).showMenu();
		}
		mPopupWindow.showAsDropDown(this);
	}

	/** 面板收起（选择、返回键或点击外部）后复原按钮状态 */
	@Override
	public void onDismiss() {
		if (mSelectPosition >= 0) {
			mToggleButtons.get(mSelectPosition).setChecked(false);
			View view = mViewArray.get(mSelectPosition);
			if (view instanceof ViewBaseAction) {
				((ViewBaseAction) view).hideMenu();
			}
		}
		mSelectPosition = -1;
	}
}
