/*
 * Drives the password-reset screen: the user requests an SMS code for a phone number, then submits
 * a new password twice along with the code. Both server actions use the same two-step chain: a GET
 * built from URLForm.geturl(65537) returns signature, nonce and timestamp, which CommandBuilder
 * joins with form values to build a second GET. The tel, pwd and checkcode fields are set in
 * onClick and read later by those asynchronous callbacks, so they hold what was typed at click
 * time. A successful code request starts the 120-second button countdown and registers an SMS
 * content observer, whose messages reach handler and fill the code field; onDestroy unregisters
 * it.
 */
package com.brasadex.activity.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.PhoneCheck;
import com.brasadex.utils.SMSObserver;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetpswActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_tel, et_yzm, et_pwd, et_pwd_two;
	private Button bt_yzm, bt_submit;
	private CountDownTimer time;
	private SMSObserver myObserver;
	/**
	 * The msg.what value handler reacts to; messages with any other what value are ignored.
	 */
	private static final int SMS_RECEIVED_CODE = 1;
	/**
	 * Captured in onClick and read later inside the network callbacks, so a new click overwrites
	 * what a pending request will send.
	 */
	private String res, pwd_two, tel, pwd, code, checkcode;
	private Button bt_reg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpsw);
		setView();
		setDate();
	}

	private void setView() {
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_pwd_two = (EditText) findViewById(R.id.et_pwd_two);
		bt_yzm = (Button) findViewById(R.id.bt_yzm);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_yzm.setOnClickListener(this);
		bt_submit.setOnClickListener(this);
	}

	private void setDate() {
		setHeader(true, "忘记密码");
		// 120000 ms total with 1000 ms ticks; onTick truncates by integer division, so 119600 ms
		// left shows as "119秒".
		time = new TimeCount(120000, 1000);
	}

	private void registSMSObserver(Context context, Handler handler) {
		// Unregistering the previous observer keeps repeated code requests from leaving several
		// observers attached to the SMS store.
		if (myObserver != null) {
			getContentResolver().unregisterContentObserver(myObserver);
		}
		myObserver = new SMSObserver(context, handler);
		Uri uri = Uri.parse("content://sms");
		// 注册监听短信数据库的变化
		getContentResolver().registerContentObserver(uri, true, myObserver);
	}

	/* 短信成功后，更新UI线程，更新短信内容文本 */
	private Handler handler = new Handler() {
		// The Handler is built in a field initializer while the activity is created on the main
		// thread, so this runs on that thread and may touch et_yzm directly.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SMS_RECEIVED_CODE:
				String msmcode = (String) msg.obj;
				et_yzm.setText(msmcode);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Read on every click, whichever button was pressed, so a submit always sends the current
		// text.
		tel = et_tel.getText().toString();
		pwd = et_pwd.getText().toString();
		pwd_two = et_pwd_two.getText().toString();
		switch (v.getId()) {
		case R.id.bt_yzm:
			// The empty check runs first, so an empty field never reaches the length or PhoneCheck
			// tests; exactly 11 characters are required.
			if (TextUtils.isEmpty(tel) || tel.length() != 11
					|| !PhoneCheck.isMobileNO(tel)) {
				setErrorHintMsg("请输入正确的手机号");
				return;
			} else {
				// Math.random() is in [0,1), so (r*9+1)*100000 lies in [100000,1000000) and always
				// gives six digits; for example r=0.5 gives 550000.
				int numcode = (int) ((Math.random() * 9 + 1) * 100000);
				code = String.valueOf(numcode);
				getSMS();
			}
			break;
		case R.id.bt_submit:
			checkcode = et_yzm.getText().toString();
			// check returns null when every rule passes, otherwise the message of the first rule
			// that failed.
			String result = check(pwd, pwd_two, checkcode);
			if (result == null) {
				changepsd();
			} else {
				setErrorHintMsg(result);
				return;
			}
			break;
		}
	}

	/**
	 * Rules are tested in order: password at least 6 characters, confirmation equal to it, code
	 * not empty. For example "abc12" stops at the first rule, and "abc123" with confirm "abc124"
	 * stops at the second.
	 */
	private String check(String pwd, String pwd_two, String checkcode) {
		String msg = null;
		if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
			msg = "请输入6~32位密码";
			return msg;
		}
		if (!pwd.equals(pwd_two)) {
			msg = "请确认密码";
			return msg;
		}
		if (TextUtils.isEmpty(checkcode)) {
			msg = "请输入手机验证码";
			return msg;
		}
		return msg;
	}

	/**
	 * 页面销毁时取消内容观察者
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myObserver != null) {
			getContentResolver().unregisterContentObserver(myObserver); // 取消内容观察者
		}
	}

	/**
	 * 验证码按钮计时器
	 * 
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			bt_yzm.setText("获取验证码");
			bt_yzm.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			bt_yzm.setClickable(false);
			bt_yzm.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * 请求短信验证码
	 */
	private void getSMS() {
		// The wait indicator opened here is closed by dismissWait in every response and error path
		// of both requests.
		showWait();
		String url = URLForm.
				geturl(65537, null);
		StringRequest stringRequest = new StringRequest(Request.
				Method.GET, url,
				new Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;

					@Override
					public void onResponse(String s) {
						Log.i("s", s);
						// Keeps the text from the first '{' through the last '}' so anything
						// wrapped around the JSON is dropped; a reply with no braces makes indexOf
						// return -1 and subSequence throw.
						String subSequence = s.subSequence(s.indexOf("{", 0),
								s.lastIndexOf("}") + 1).toString();
						Log.i("s", subSequence);
						apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder builder = new CommandBuilder();
						builder.setSignature(apiCodeEntity.getSignature());
						builder.setNonce
								(String.valueOf(apiCodeEntity.getNonce()));
						builder.setTimestamp(String.valueOf(apiCodeEntity
								.getTimestamp()));
						// Sends the phone number captured at click time, not the field's current
						// text.
						builder.setphone
								(tel);
						String loginUrl = URLForm.
								geturl(65542, builder.getParams());
						Log.i("loginUrl", loginUrl);
						StringRequest stringRequest = new StringRequest
								(Request.Method.GET, loginUrl,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String s) {
										dismissWait();
										Log.i("s", s);
										String subSequence = s.subSequence(s
												.indexOf("{", 0), s.lastIndexOf ("}") + 1).toString();
										try {
											JSONObject obj = new JSONObject
													(subSequence);
											// Only the exact string "true" starts the countdown
											// and the SMS observer; the server Message is shown on
											// success and on failure.
											if (obj.getString("IsSuccessed")
													.equals("true")) {
												time.start();
												registSMSObserver
														(ForgetpswActivity.this,
																handler);
											}
											setErrorHintMsg(obj.getString
													("Message"));

										} catch (JSONException e) {
											e.printStackTrace();
										}

									}
								}, new Response.ErrorListener() {
									@Override
									public void
									onErrorResponse(VolleyError volleyError)
									{
										dismissWait();
										setErrorHintMsg
												("请求未响应！");
										VolleyLog.d
												("volleyerror",
												volleyError.getMessage ());
									}
								});
						// 120 s initial timeout, one retry and a backoff multiplier of 1.0, so the
						// retry gets the same 120 s.
						stringRequest.setRetryPolicy(new DefaultRetryPolicy
								(120 * 1000, 1, 1.0f));
						VolleySingleton.getVolleySingleton
								(getApplicationContext())
								.addToRequestQueue(stringRequest);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissWait();
				setErrorHintMsg
						("请求未响应！");
				VolleyLog.d
						("volleyerror",
								volleyError.getMessage());
			}
		});
		stringRequest.setRetryPolicy(new DefaultRetryPolicy
				(120 * 1000, 1, 1.0f));
		VolleySingleton.getVolleySingleton(getApplicationContext
				()).addToRequestQueue(stringRequest);
	}
	/**
	 * Same two-step chain as getSMS; the second request uses id 65541 and carries phone, new
	 * password and the typed code besides the signature fields.
	 */
	private void changepsd(){
		showWait();
		String url = URLForm.
				geturl(65537, null);
		StringRequest stringRequest = new StringRequest
				(Request.Method.GET, url,
				new Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;

					@Override
					public void onResponse(String s) {
						Log.i("s", s);
						String subSequence = s.subSequence(s.indexOf("{", 0),
								s.lastIndexOf("}") + 1).toString();
						Log.i("s", subSequence);
						apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder builder = new CommandBuilder();
						builder.setAPPphone
								(tel);
						builder.setAppPassword (pwd);
						builder.setAPPCode
								(checkcode);
						builder.setSignature(apiCodeEntity.getSignature());
						builder.setNonce
								(String.valueOf(apiCodeEntity
										.getNonce()));
						builder.setTimestamp
								(String.valueOf(apiCodeEntity
										.getTimestamp()));
						String loginUrl = URLForm.
								geturl(65541, builder.getParams());
						StringRequest stringRequest = new StringRequest
								(Request.Method.GET, loginUrl,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String s) {
										dismissWait();
										Log.i("s", s);
										String subSequence = s.subSequence(s
												.indexOf("{", 0), s.lastIndexOf
												("}") + 1).toString();
										try {
											JSONObject obj = new JSONObject
													(subSequence);
											// Writing "true".equals(...) avoids calling equals on
											// the returned value; a missing IsSuccessed key still
											// throws JSONException and is only logged.
											if ("true".equals(obj.getString("IsSuccessed"))) {
												Intent dataintent
														= new Intent();
												dataintent.putExtra
														("tel", tel);
												dataintent.putExtra
														("pwd", pwd);
												// Result code 1 matches GET_LOGININFO_FROM_REGIST in
												// LoginActivity.onActivityResult, which copies the
												// tel and pwd extras into its login form.
												setResult(1, dataintent);
												setErrorHintMsg(obj
														.getString("Message"));
												finish();
											}else {
												setErrorHintMsg
														(obj.getString
																("Message"));
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}
								}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse
									(VolleyError volleyError) {
								// Network failure or timeout after the retry lands here; the wait
								// indicator is closed before the hint is shown.
								dismissWait();
								setErrorHintMsg
										("请求未响应！");
								VolleyLog.d
										("volleyerror",
												volleyError.getMessage
														());
							}
						});
						stringRequest.setRetryPolicy
								(new DefaultRetryPolicy
										(120 * 1000, 1, 1.0f));
						VolleySingleton.getVolleySingleton
								(getApplicationContext())
								.addToRequestQueue(stringRequest);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse
					(VolleyError volleyError) {
				dismissWait();
				setErrorHintMsg
						("请求未响应！");
				VolleyLog.d
						("volleyerror",
								volleyError.getMessage
										());
			}
		});
		// Same policy as the inner request: 120 s timeout, one retry.
		stringRequest.setRetryPolicy
				(new DefaultRetryPolicy
						(120 * 1000, 1, 1.0f));
		VolleySingleton.getVolleySingleton
				(getApplicationContext())
				.addToRequestQueue(stringRequest);

	}
}
