/*
 * A settings screen that opens a separate activity for each menu row. Its back-to-login text sends
 * a broadcast with the action "backtologin" and then closes this page.
 */
package com.brasadex.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;

public class SetUserInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_backtologin;
	// 悬浮菜单
	private LinearLayout ll_myinfo;
	private LinearLayout ll_myversion;
	private LinearLayout ll_bindUserInfo;
	private LinearLayout ll_myfeedbackList;
	private Intent intent;
	/**
	 * Must match the action string that UserActivity's receiver filters on, or that screen will
	 * not close on logout.
	 */
	private String BACK_TO_LOGIN = "backtologin";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setuserinfo);
		intView();
		intDate();
	}

	private void intDate() {
		setHeader(true, "设置");
	}

	private void intView() {
		tv_backtologin = (TextView) findViewById(R.id.tv_backtologin);
		ll_myinfo = (LinearLayout) findViewById(R.id.ll_myinfo);
		ll_myversion = (LinearLayout) findViewById(R.id.ll_myversion);
		ll_bindUserInfo = (LinearLayout) findViewById(R.id.ll_bindUserInfo);
		ll_myfeedbackList = (LinearLayout) findViewById(R.id.ll_myfeedbackList);
		tv_backtologin.setOnClickListener(this);
		ll_myinfo.setOnClickListener(this);
		ll_myversion.setOnClickListener(this);
		ll_bindUserInfo.setOnClickListener(this);
		ll_myfeedbackList.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_myinfo:
			intent = new Intent(SetUserInfoActivity.this, MyInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_bindUserInfo:
			intent = new Intent(SetUserInfoActivity.this,
					BindUserInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_myversion:
			intent = new Intent(SetUserInfoActivity.this, VersionActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_myfeedbackList:
			intent = new Intent(SetUserInfoActivity.this,
					FeedbackListActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_backtologin:
			// An Intent carrying only an action; any receiver registered for it in this app, such
			// as UserActivity's, gets it and finishes.
			intent = new Intent(BACK_TO_LOGIN);
			sendBroadcast(intent);
			finish();
			break;
		default:
			break;
		}
	}
}
