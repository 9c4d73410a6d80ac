/*
 * Gives screens a shared wait dialog, a short error toast and title-bar setup; the static helpers
 * hold the logic so BaseFragmentActivity can call them with itself, while each instance keeps its
 * own dialog in waitDialog.
 */
package com.brasadex.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brasadex.R;

/**
 * 所有界面的基类：标题栏（布局 activity_title）、等待框（布局 prodialog_default）和提示
 */
public class BaseActivity extends Activity {

	/**
	 * Created by the first showWait and then reused, so repeated calls never stack dialogs.
	 */
	private Dialog waitDialog;

	protected void initView() {
	}

	protected void initData() {
	}

	public void showWait() {
		waitDialog = showWait(this, waitDialog);
	}

	public void dismissWait() {
		dismissWait(waitDialog);
	}

	public void setErrorHintMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void setHeader(boolean showBack, String title) {
		setHeader(this, showBack, title);
	}

	static Dialog showWait(Activity activity, Dialog dialog) {
		if (dialog == null) {
			dialog = new Dialog(activity, R.style.Dialog);
			dialog.setContentView(R.layout.prodialog_default);
			dialog.setCancelable(false);
		}
		// A dialog already on screen is left as it is, and none is shown for a finishing activity,
		// whose window may be gone.
		if (!dialog.isShowing() && !activity.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}

	static void dismissWait(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Views missing from the layout are skipped, so screens without the title bar can call this;
	 * INVISIBLE keeps the back button's space so the title does not shift.
	 */
	static void setHeader(final Activity activity, boolean showBack, String title) {
		View back = activity.findViewById(R.id.button_back);
		if (back != null) {
			back.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
		TextView titleView = (TextView) activity.findViewById(R.id.textview_title);
		if (titleView != null) {
			titleView.setText(title);
		}
	}
}
