/*
 * Holds one Volley request queue for the app. It is created lazily from the application context,
 * so no Activity is retained, and every URL passes through encodeUnsafe before it is sent.
 */
package com.brasadex.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.nio.charset.StandardCharsets;

public class VolleySingleton {

	/**
	 * AppTest stops this instance's queue and clears this field by reflection, so the names of
	 * this field and of requestQueue must stay as they are.
	 */
	private static VolleySingleton volleySingleton;
	private RequestQueue requestQueue;

	private VolleySingleton(Context context) {
		// 与 Android 的 HTTP 客户端一样，把地址中的中文、空格、单独的 % 等字符编码后再发送
		requestQueue = Volley.newRequestQueue(context.getApplicationContext(),
				new HurlStack(new HurlStack.UrlRewriter() {
					@Override
					public String rewriteUrl(String originalUrl) {
						return encodeUnsafe(originalUrl);
					}
				}));
	}

	public static synchronized VolleySingleton getVolleySingleton(Context context) {
		if (volleySingleton == null) {
			volleySingleton = new VolleySingleton(context);
		}
		return volleySingleton;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		requestQueue.add(req);
	}

	/**
	 * Works on UTF-8 bytes and percent-encodes spaces, control bytes, non-ASCII bytes, the listed
	 * symbols and any % not followed by two hex digits. Valid escapes pass unchanged, so nothing
	 * is encoded twice. Example: "a b%zz%41中" becomes "a%20b%25zz%41%E4%B8%AD".
	 */
	static String encodeUnsafe(String url) {
		StringBuilder out = new StringBuilder();
		byte[] bytes = url.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++) {
			int c = bytes[i] & 0xff;
			boolean escape = c == '%' && (i + 2 >= bytes.length || !isHex(bytes[i + 1]) || !isHex(bytes[i + 2]));
			if (escape || c <= 0x20 || c >= 0x7f || "\"<>`{}|\\^".indexOf(c) >= 0) {
				out.append('%').append(String.format("%02X", c));
			} else {
				out.append((char) c);
			}
		}
		return out.toString();
	}

	private static boolean isHex(byte b) {
		return Character.digit(b, 16) >= 0;
	}
}
