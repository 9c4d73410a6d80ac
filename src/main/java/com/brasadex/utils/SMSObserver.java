/*
 * On each inbox change, reads the newest SMS body and sends its first run of four to six digits to
 * the handler as message what 1. Passing the handler to super makes onChange run on that handler's
 * thread.
 */
package com.brasadex.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听收到的短信，取出验证码交给界面的 Handler（what=1, obj=验证码）
 */
public class SMSObserver extends ContentObserver {

	/**
	 * Unanchored and greedy: in "code 1234567", find() yields "123456", and in "12 3456" the
	 * two-digit run is skipped and "3456" is taken.
	 */
	private static final Pattern CODE = Pattern.compile("(\\d{4,6})");
	private final Context context;
	private final Handler handler;

	public SMSObserver(Context context, Handler handler) {
		super(handler);
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		Cursor cursor = context.getContentResolver().query(
				Uri.parse("content://sms/inbox"), new String[] { "body" },
				null, null, "date desc");
		if (cursor == null) {
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				Matcher matcher = CODE.matcher(cursor.getString(0));
				if (matcher.find()) {
					handler.obtainMessage(1, matcher.group(1)).sendToTarget();
				}
			}
		} finally {
			cursor.close();
		}
	}
}
