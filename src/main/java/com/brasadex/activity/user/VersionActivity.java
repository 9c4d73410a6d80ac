/*
 * Shows this app's installed version name and the version held in Constans.versionName, under a
 * header. onCreate sets the layout, then initView looks up the text views, then initData fills
 * them. That order matters: initData would hit null fields if it ran before initView. If the
 * package lookup fails, the error is printed and both text views stay unset.
 */
package com.brasadex.activity.user;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;
import com.brasadex.constans.Constans;

public class VersionActivity extends BaseActivity implements View.OnClickListener {

	
	private TextView tv_versioncode;
	private LinearLayout ll_newversion;
	private TextView tv_newversion;
	TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version);
		initView();
		initData();

	}

	@Override
	protected void initData() {
		setHeader(true, "版本介绍");
		// 获取App的版本号
		try {
			// getVersionName throws if the package lookup fails, and the catch below handles it.
			// In that case the next line never runs, so the newest-version text is not set either.
			tv_versioncode.setText("当前版本:V" + getVersionName(this));
			tv_newversion.setText("最新版本:V"+ Constans.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void initView() {
		tv_versioncode = ((TextView) this.findViewById(R.id.tv_versioncode));
		ll_newversion = (LinearLayout) findViewById(R.id.ll_newversion);
		tv_newversion = (TextView) findViewById(R.id.tv_newversion);
	}


	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * 获取当前程序的版本号
	 */
	public String getVersionName(Context context) throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是当前应用的包名，0表示不附加额外的标志
		PackageInfo packInfo = packageManager.getPackageInfo(
				context.getPackageName(), 0);
		// This is the manifest's version name string, such as "1.2", not the numeric version code.
		String version = packInfo.versionName;
		return version;
	}

}
