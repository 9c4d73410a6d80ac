/*
 * Gives fragment-hosting screens the wait dialog, toast and title-bar calls of BaseActivity by
 * passing itself to its static helpers, keeping the returned dialog per activity for reuse.
 */
package com.brasadex.activity.base;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * 带 Fragment 的界面的基类，成员同 BaseActivity，供其中的 Fragment 调用
 */
public class BaseFragmentActivity extends FragmentActivity {

	private Dialog waitDialog;

	public void showWait() {
		waitDialog = BaseActivity.showWait(this, waitDialog);
	}

	public void dismissWait() {
		BaseActivity.dismissWait(waitDialog);
	}

	public void setErrorHintMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void setHeader(boolean showBack, String title) {
		BaseActivity.setHeader(this, showBack, title);
	}
}
