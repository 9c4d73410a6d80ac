/*
 * A personal-centre screen that shows the user name from Constans, loads learning progress and
 * mileage, and opens another activity for each menu row. Loading is two chained calls. The first,
 * under code 65537, returns a signature, nonce and timestamp; the second, under code 65634, sends
 * them with Constans.userID. The first Data entry of that reply decides whether the hours row and
 * the mileage row are visible. A receiver registered in onCreate and removed in onDestroy reloads
 * progress on "updateprogress" and closes the page on "backtologin".
 */
package com.brasadex.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;
import com.brasadex.activity.enter.ConfirmInfoActivity;
import com.brasadex.activity.enter.MyIntentionActivity;
import com.brasadex.activity.order.CoachList;
import com.brasadex.activity.order.MyOrderActivity;
import com.brasadex.adapter.ClassAdapter;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.constans.Constans;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends BaseActivity implements View.OnClickListener {
	private Intent intent;
	private ImageView iv_back;
	private TextView tv_name;
	private TextView tv_setting;
	private TextView tv_finish_hours;
	private LinearLayout ll_myorder;
	private LinearLayout ll_learn;
	private LinearLayout ll_order_progress;
	private LinearLayout ll_preferential;
	private LinearLayout ll_myintention;
	private LinearLayout ll_teacherlist;
	private LinearLayout ll_balance;
	private ProgressBar progressBar;
	private ListView lv_classlist;
	private ArrayList<HashMap<String, String>> list;
	private ClassAdapter adapter;
	private LinearLayout ll_mileage;
	private TextView tv_mileage;
	/**
	 * Action strings the receiver filters on; senders must use exactly this text.
	 */
	private String BACK_TO_LOGIN = "backtologin";
	private String UPDATE_PROGRESS = "updateprogress";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		intView();
		intDate();
		registerBoradcastReceiver();
	}

	private void intView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_setting = (TextView) findViewById(R.id.tv_setting);
		tv_finish_hours = (TextView) findViewById(R.id.tv_finish_hours);
		ll_myorder = (LinearLayout) findViewById(R.id.ll_myorder);
		ll_learn = (LinearLayout) findViewById(R.id.ll_learn);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		ll_order_progress = (LinearLayout) findViewById(R.id.ll_order_progress);
		ll_preferential = (LinearLayout) findViewById(R.id.ll_preferential);
		ll_myintention = (LinearLayout) findViewById(R.id.ll_myintention);
		ll_teacherlist = (LinearLayout) findViewById(R.id.ll_teacherlist);
		ll_mileage = (LinearLayout) findViewById(R.id.ll_mileage);
		ll_balance = (LinearLayout) findViewById(R.id.ll_balance);
		tv_mileage = (TextView) findViewById(R.id.tv_mileage);
		ll_myorder.setOnClickListener(this);
		ll_learn.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_setting.setOnClickListener(this);
		ll_preferential.setOnClickListener(this);
		ll_myintention.setOnClickListener(this);
		ll_teacherlist.setOnClickListener(this);
		ll_balance.setOnClickListener(this);
	}

	private void intDate() {
		setHeader(true, "个人中心");
		// Falls back to Constans.login when no user name is available.
		if (Constans.userName != null && Constans.userName != "null") {
			Log.i("userName", Constans.userName);
			tv_name.setText(Constans.userName);
		} else {
			tv_name.setText(Constans.login);
		}
		// Starts the progress load as soon as the views are bound.
		getOrderProgress();
	}

	/**
	 * 获取学习进度
	 */
	private void getOrderProgress() {
		// The wait dialog is closed by the inner reply handler or by either error branch.
		showWait();
		String url = URLForm.geturl(65537, null);
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {
						Log.i("s", s);
						String jsonText = s.subSequence(s.indexOf("{", 0),
								s.lastIndexOf("}") + 1).toString();
						Log.i("s", jsonText);

						ApiCodeEntity apiCodeEntity;
						apiCodeEntity = GsonParseJson.fastParseJson(jsonText);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder builder = new CommandBuilder();
						builder.setSignature(apiCodeEntity.getSignature());
						builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
						// Progress is looked up by the logged-in user's ID held in Constans.
						builder.setAppRecordID(Constans.userID);
						String loginUrl = URLForm.geturl(65634, builder.getParams());
						Log.i("loginUrl", loginUrl);
						StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl, new Response.Listener<String>() {
							@Override
							public void onResponse(String s) {
								dismissWait();
								Log.i("s", s);
								String jsonText = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
								try {
									JSONObject jsonObject = new JSONObject(jsonText);
									if ("true".equals(jsonObject.getString("IsSuccessed"))) {//用于给我的页面设置是否可见
										// Only the first element of the Data array is read;
										// getJSONArray and getJSONObject throw JSONException if it
										// is absent.
										JSONObject data = jsonObject.getJSONArray("Data").getJSONObject(0);
										String totalHours = data.getString("TotalHours");
										String finishHours = data.getString("FinishHours");
										String mileage = data.getString("Mileage");
										// Both hour values must be present for the row to appear;
										// for example, FinishHours "12.5" and TotalHours "40" show
										// "12.5/40", and the cast truncates the bar progress to
										// 12.
										if (!totalHours.isEmpty() && !finishHours.isEmpty() &&
												totalHours != "null" && finishHours != "null") {
											ll_order_progress.setVisibility(View.VISIBLE);
											tv_finish_hours.setText(finishHours + "/" + totalHours);
											progressBar.setProgress((int) Double.parseDouble(finishHours));
										} else {
											ll_order_progress.setVisibility(View.GONE);
										}
										// Mileage gets a Km suffix, e.g. "35" becomes "35Km".
										if (mileage != "null" && !mileage.isEmpty()) {
											ll_mileage.setVisibility(View.VISIBLE);
											tv_mileage.setText(mileage + "Km");
										} else {
											ll_mileage.setVisibility(View.GONE);
										}
										
									} else {
										// A reply other than "true" hides both rows and shows the
										// server Message.
										ll_order_progress.setVisibility(View.GONE);
										ll_mileage.setVisibility(View.GONE);
										setErrorHintMsg(jsonObject.getString("Message"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError volleyError) {
								dismissWait();
								setErrorHintMsg("请求未响应！");
								VolleyLog.d("volleyerror", volleyError.getMessage());
							}

						});
						// 120000 ms timeout, one retry and no backoff growth, matching the outer
						// request.
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
						VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissWait();
						setErrorHintMsg("请求未响应！");
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}

				});
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
		VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_learn:
			intent = new Intent(this, MyLearnOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_myorder:
			intent = new Intent(this, MyOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_setting:
			intent = new Intent(this, SetUserInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_balance:
			intent = new Intent(this, BalanceActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_teacherlist:
			intent = new Intent(UserActivity.this, CoachList.class);
			startActivity(intent);
			break;
		case R.id.ll_myintention:
			intent = new Intent(this, MyIntentionActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_preferential:
			intent = new Intent(this, ConfirmInfoActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Dynamically registered without a handler, so onReceive runs on the main thread and
	 * getOrderProgress can show the wait dialog directly.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// UPDATE_PROGRESS reloads the rows in place; BACK_TO_LOGIN closes the page.
			if (action.equals(UPDATE_PROGRESS)) {
				Log.i("TAG", "接受到广播");
				getOrderProgress();
			} else if (action.equals(BACK_TO_LOGIN)) {
				finish();
			}
		}
	};

	/**
	 * The receiver handles broadcasts only after this has run (onCreate calls it).
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(BACK_TO_LOGIN);
		myIntentFilter.addAction(UPDATE_PROGRESS);
		// 注册广播
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			// From API 33 an export flag is passed; RECEIVER_NOT_EXPORTED limits delivery to
			// broadcasts from this app, which includes SetUserInfoActivity's logout broadcast.
			registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, myIntentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, pairing with the registration made in onCreate so
		// the receiver does not outlive the page.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
}
