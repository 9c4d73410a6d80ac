/*
 * Registers a phone user through two chained server calls. Tapping the code button first validates
 * the number. A request built from code 65537 then returns a signature, nonce and timestamp, and
 * these are sent with the phone number under code 65540 to ask for an SMS code. On a "true" reply,
 * a 120-second countdown blocks the code button, and an SMS content observer is registered whose
 * handler writes the code into the code field. Tapping the register button checks password and
 * code, then runs the same fetch-then-sign chain under code 65539; success hands phone and
 * password back to the caller and closes the page.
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

/**
 * 用户注册页面
 * 
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {
	private Button bt_yzm;
	private Button bt_reg;
	private EditText et_tel;
	private EditText et_yzm;
	private EditText et_pwd;
	/**
	 * Observer currently watching the SMS provider; it is replaced on each accepted code request
	 * and removed in onDestroy.
	 */
	private SMSObserver myObserver;
	/**
	 * Only messages carrying this what value are written into the code field.
	 */
	private static final int SMS_RECEIVED_CODE = 1;
	private String res;
	/**
	 * Text of the IsSuccessed field from the last SMS-code reply, compared against "true".
	 */
	private String isSuccess;
	/**
	 * Inputs copied from the edit fields in onClick; the request callbacks read these shared
	 * fields when they run rather than capturing their own copies.
	 */
	private String tel;
	private String checkcode;
	private String pwd;
	private Intent intent;
	private CountDownTimer time;// 获取验证码计时器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		setView();
		// Builds the header and the 120 s timer up front; nothing starts the timer until the
		// server accepts a code request.
		setDate();
	}

	// ------------------初始化数据-------------调用方法-------------------------------------------
	private void setView() {
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		bt_yzm = (Button) findViewById(R.id.bt_yzm);
		bt_reg = (Button) findViewById(R.id.bt_reg);
		bt_yzm.setOnClickListener(this);
		bt_reg.setOnClickListener(this);
	}

	private void setDate() {
		setHeader(true, "注册");
		// 120000 ms in total with a tick every 1000 ms, so the button is locked for two minutes
		// and relabelled once per second.
		time = new TimeCount(120000, 1000);
	}

	@Override
	public void onClick(View v) {
		// tel and pwd are refreshed on every tap, so regist() later sends the values read at the
		// register tap.
		tel = et_tel.getText().toString();
		pwd = et_pwd.getText().toString();
		switch (v.getId()) {
		case R.id.bt_yzm:
			tel = et_tel.getText().toString();
			// The number must be non-empty, exactly 11 characters long and pass
			// PhoneCheck.isMobileNO; otherwise only a hint is shown and no request is sent.
			if (TextUtils.isEmpty(tel) || tel.length() != 11
					|| !PhoneCheck.isMobileNO(tel)) {
				setErrorHintMsg("请输入正确的手机号");
				return;
			}
			getSMS();
			break;
		case R.id.bt_reg:
			checkcode = et_yzm.getText().toString();
			// check returns null when the inputs pass, or else the hint text to display.
			String result = check(pwd, checkcode);
			if (result == null) {
				regist();
			} else {
				setErrorHintMsg(result);
			}
			break;
		default:
			break;
		}
	}

	// 自动填入验证码
	private Handler handler = new Handler() {
		// 该方法运行在主线程中
		// 接收到handler发送的消息，将接收到的短信内容填写到验证码一栏中。
		public void handleMessage(android.os.Message msg) {
			// Messages with any other what value are ignored.
			if (msg.what == SMS_RECEIVED_CODE) {
				// msg.obj is cast to String, so whoever sends this message must put the code text
				// there.
				String msmcode = (String) msg.obj;
				et_yzm.setText(msmcode);
			}
		}
	};

	// 注册一个内容观察者来实现自动填入验证码
	private void registSMSObserver(Context context, Handler handler) {
		// Dropping the previous observer first keeps repeated code requests from stacking several
		// observers on the SMS provider.
		if (myObserver != null) {
			getContentResolver().unregisterContentObserver(myObserver);
		}
		// The new observer is given the handler that fills the code field.
		myObserver = new SMSObserver(context, handler);
		// 定义一个Uri的内容提供者
		Uri uri = Uri.parse("content://sms");
		// 注册观察内容的改变
		getContentResolver().registerContentObserver(uri, true, myObserver);
	}

	/*
	 * 数据校验
	 */
	private String check(String psd, String checkCode) {
		// The password is checked before the code, so with both fields empty the password hint is
		// the one returned; only the lower bound of 6 characters is tested here.
		if (TextUtils.isEmpty(psd) || psd.length() < 6) {
			return "请输入6~32位密码";
		}
		if (TextUtils.isEmpty(checkCode)) {
			return "请输入手机验证码";
		}

		// null means every check passed and regist() may run.
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The observer is removed when the page is destroyed.
		if (myObserver != null) {
			getContentResolver().unregisterContentObserver(myObserver);
		}
	}

	/**
	 * Locks bt_yzm and shows the remaining seconds on each tick, then restores the label and
	 * clickability when the time runs out.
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
			// Integer division drops the fraction: 45600 ms left shows "45秒".
			bt_yzm.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	// -----------接口调用
	// 1.获取验证码
	private void getSMS() {
		// The wait dialog stays up across both requests; it is closed by the inner reply handler
		// or by any of the error branches.
		showWait();
		// First call, built from code 65537 with no parameters; its reply supplies the signature,
		// nonce and timestamp that sign the next call.
		String url = URLForm.geturl(65537, null);
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {
						Log.i("s", s);
						// Keeps the text from the first '{' to the last '}' inclusive. A body
						// without both braces closes the wait dialog and shows an error hint.
						if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
							dismissWait();
							setErrorHintMsg("请求未响应！");
							return;
						}
						// subSequence's end is exclusive, hence lastIndexOf + 1: for "ab{x}c" this
						// yields "{x}", dropping any text around the JSON.
						String jsonText = s.subSequence(s.indexOf("{", 0),
								s.lastIndexOf("}") + 1).toString();
						Log.i("s", jsonText);

						ApiCodeEntity apiCodeEntity;
						apiCodeEntity = GsonParseJson.fastParseJson(jsonText);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder builder = new CommandBuilder();
						// The phone number is the only user input sent with this request.
						builder.setphone(tel);
						builder.setSignature(apiCodeEntity.getSignature());
						builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						builder.setTimestamp(String.valueOf(apiCodeEntity
								.getTimestamp()));
						// Second call under code 65540 with the signed parameters collected in the
						// builder.
						String loginUrl = URLForm.geturl(
								65540,
								builder.getParams());
						Log.i("loginUrl", loginUrl);
						StringRequest stringRequest = new StringRequest(
								Request.Method.GET, loginUrl,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String s) {
										Log.i("s", s);
										dismissWait();
										// Same brace check as the outer reply; the wait dialog is
										// already closed just above.
										if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
											setErrorHintMsg("请求未响应！");
											return;
										}
										String jsonText = s.subSequence(
												s.indexOf("{", 0),
												s.lastIndexOf("}") + 1)
												.toString();
										try {
											JSONObject jsonObject = new JSONObject(
													jsonText);
											// getString throws JSONException if IsSuccessed or
											// Message is missing, which skips the hint and only
											// prints the trace.
											isSuccess = jsonObject
													.getString("IsSuccessed");
											// 设置getSMSCOde按钮正在计时
											if (isSuccess.equals("true")) {
												// The countdown and the SMS observer start only on a
												// "true" reply.
												time.start();
												registSMSObserver(
														RegistActivity.this,
														handler);
											}
											// The server's Message is shown for success and
											// failure alike.
											setErrorHintMsg(jsonObject
													.getString("Message"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(
											VolleyError volleyError) {
										dismissWait();
										setErrorHintMsg("请求未响应！");
										VolleyLog.d("volleyerror",
												volleyError.getMessage());
									}

								});
						// 120000 ms timeout, one retry and a backoff multiplier of 1.0, the same
						// policy as the outer request.
						stringRequest
								.setRetryPolicy(new DefaultRetryPolicy(120000,
										1, 1.0f));
						VolleySingleton
								.getVolleySingleton(getApplicationContext())
								.addToRequestQueue(stringRequest);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissWait();
						setErrorHintMsg("请求未响应！");
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}

				});
		// Queued on the shared Volley queue; the response listeners run on the main thread, so
		// they may touch views directly.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
		VolleySingleton.getVolleySingleton(getApplicationContext())
				.addToRequestQueue(stringRequest);
	}

	// 2.注册密码
	private void regist() {
		// Unlike getSMS, no wait dialog is shown or dismissed along this chain.
		String url = URLForm.geturl(65537, null);
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {
						Log.i("s", s);
						if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
							setErrorHintMsg("请求未响应！");
							return;
						}
						String jsonText = s.subSequence(s.indexOf("{", 0),
								s.lastIndexOf("}") + 1).toString();
						Log.i("s", jsonText);

						ApiCodeEntity apiCodeEntity;
						apiCodeEntity = GsonParseJson.fastParseJson(jsonText);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder builder = new CommandBuilder();
						// Phone, password and the typed code all come from the fields filled in
						// onClick.
						builder.setAPPphone(tel);
						builder.setAppPassword(pwd);
						builder.setAPPCode(checkcode);
						builder.setSignature(apiCodeEntity.getSignature());
						builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						builder.setTimestamp(String.valueOf(apiCodeEntity
								.getTimestamp()));
						// Registration call under code 65539, signed with the values from the
						// first reply.
						String loginUrl = URLForm.geturl(65539,
								builder.getParams());
						StringRequest stringRequest = new StringRequest(
								Request.Method.GET, loginUrl,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String s) {
										Log.i("s", s);
										if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
											setErrorHintMsg("请求未响应！");
											return;
										}
										String jsonText = s.subSequence(
												s.indexOf("{", 0),
												s.lastIndexOf("}") + 1)
												.toString();
										try {
											JSONObject jsonObject = new JSONObject(jsonText);
											// On "true" the caller receives tel and pwd as extras
											// with result code 1 and the page finishes; any other
											// value only shows the server Message.
											if ("true".equals(jsonObject
													.getString("IsSuccessed"))) {
												Intent data = new Intent();
												data.putExtra("tel", tel);
												data.putExtra("pwd", pwd);
												setResult(1, data);
												setErrorHintMsg(jsonObject.getString("Message"));
												finish();
											} else {
												setErrorHintMsg(jsonObject.getString("Message"));
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(
											VolleyError volleyError) {
										setErrorHintMsg("请求未响应！");
										VolleyLog.d("volleyerror",
												volleyError.getMessage());
									}

								});
						stringRequest
								.setRetryPolicy(new DefaultRetryPolicy(120000,
										1, 1.0f));
						VolleySingleton
								.getVolleySingleton(getApplicationContext())
								.addToRequestQueue(stringRequest);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						setErrorHintMsg("请求未响应！");
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}

				});
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
		VolleySingleton.getVolleySingleton(getApplicationContext())
				.addToRequestQueue(stringRequest);
	}
}
