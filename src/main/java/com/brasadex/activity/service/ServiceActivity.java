/*
 * Shows the terms layout under a title bar whose back button closes the screen.
 */
package com.brasadex.activity.service;

import android.os.Bundle;

import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;

/**
 * 学车须知：显示驾校的服务条款（R.string.service_content）
 */
public class ServiceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service);
		setHeader(true, "学车须知");
	}
}
