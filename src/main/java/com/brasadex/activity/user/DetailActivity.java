/*
 * Shows the transactions of the record whose ID arrives in the "recordID" intent extra. On create,
 * the list view is bound to an adapter over detailList, and then two chained Volley GET requests
 * run. The first returns a signature, nonce and timestamp. The second sends those together with
 * the user and record IDs and returns a Data array. Each array element becomes one map of nine
 * string fields appended to detailList, and the adapter is then notified so the list redraws.
 */
package com.brasadex.activity.user;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;
import com.brasadex.adapter.DetailListAdapter;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.constans.Constans;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.utils.ActivityCollector;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends BaseActivity implements View.OnClickListener {

	private ListView lv_detail;
	private DetailListAdapter adapter;
	/**
	 * Shared by reference with the adapter, so rows are added in place and then announced with
	 * notifyDataSetChanged. It is never cleared, so rows accumulate with each getDetailList call;
	 * intDate makes the only call.
	 */
	private ArrayList<HashMap<String, String>> detailList;
	private String recordID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		// Registers this screen with ActivityCollector as soon as its layout is set.
		ActivityCollector.addActivity(this);
		intView();
		intDate();
	}

	private void intView() {
		lv_detail = (ListView) findViewById(R.id.lv_detail);
	}

	private void intDate() {
		setHeader(true, "交易明细");

		detailList = new ArrayList<HashMap<String, String>>();

		// A missing extra gives null, which is passed unchanged to setRecordID.
		recordID = getIntent().getStringExtra("recordID");
		// The adapter is attached before the request starts, so the list shows empty until data
		// arrives.
		adapter = new DetailListAdapter(this, detailList);
		lv_detail.setAdapter(adapter);

		getDetailList();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 获取交易明细
	 */
	private void getDetailList() {
		showWait();
		String url = URLForm.geturl(0x00010001, null);
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;

					@Override
					public void onResponse(String s) {
						Log.i("s", s);
						String loginUrl = null;
						// Protects the brace slicing below. With no '{', indexOf returns -1. With
						// text like }{, the last '}' (index 0) comes before the first '{' (index
						// 1). Both cases show the no-response message instead of slicing.
						if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
							dismissWait();
							setErrorHintMsg("请求未响应！");
							return;
						}
						String json = s.subSequence(s.indexOf("{", 0),s.lastIndexOf("}") + 1).toString();// 接收返回的值并且截取
						Log.i("s", json);
						apiCodeEntity = GsonParseJson.fastParseJson(json);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder builder = new CommandBuilder();
						builder.setSignature(apiCodeEntity.getSignature());
						builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
						builder.setAppRecordID(Constans.userID);
						builder.setRecordID(recordID);

						loginUrl = URLForm.geturl(0x00010109, builder.getParams());
						Log.i("loginUrl", loginUrl);
						StringRequest stringRequest = new StringRequest(
								Request.Method.GET, loginUrl,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String s) {
										// Dismissing first means every outcome of this reply
										// closes the wait dialog: a bad body, success, server
										// failure or a parse error.
										dismissWait();
										Log.i("s", s);
										if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
											setErrorHintMsg("请求未响应！");
											return;
										}
										String json = s.subSequence(
												s.indexOf("{", 0),
												s.lastIndexOf("}") + 1)
												.toString();// 接收返回的值并且截取
										JSONObject loginJson;
										try {
											loginJson = new JSONObject(json);
											String flag = loginJson.getString("IsSuccessed");// 获取请求状态
											if ("true".equals(flag)) {
												JSONArray dataJson = loginJson.getJSONArray("Data");
												// An empty Data array adds no rows, but the adapter
												// is still notified.
												for (int i = 0; i < dataJson.length(); i++) {
													HashMap<String, String> map = new HashMap<String, String>();
													JSONObject data = dataJson.getJSONObject(i);
													// getString throws if any of the nine keys is
													// missing, which ends the loop at that element.
													map.put("TradeNum", data.getString("TradeNum"));
													map.put("RealNum", data.getString("RealNum"));
													map.put("DiscountRate", data.getString("DiscountRate"));
													map.put("TradeType", data.getString("TradeType"));
													map.put("TradeObjID", data.getString("TradeObjID"));
													map.put("TradeTime", data.getString("TradeTime"));
													map.put("State", data.getString("State"));
													map.put("PayModeNO", data.getString("PayModeNO"));
													map.put("PayModeName", data.getString("PayModeName"));
													detailList.add(map);
												}
												adapter.notifyDataSetChanged();
											} else {
												setErrorHintMsg(loginJson.getString("Message"));// 接收错误信息并弹出提示框
											}

										} catch (JSONException e) {
											e.printStackTrace();
											// Rows added before the failing element remain in
											// detailList, so the adapter is notified to show them
											// before the parse-failure message appears.
											adapter.notifyDataSetChanged();
											setErrorHintMsg("数据解析失败！");
										}

									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError volleyError) {
										dismissWait();
										setErrorHintMsg("请求未响应！");
										VolleyLog.d("volleyerror",volleyError.getMessage());
									}
								});
						// 设置请求超时时间为120秒
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(
								20 * 6 * 1000,
								DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
								DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
						// Both requests use an initial timeout of 20 * 6 * 1000 = 120000 ms, with
						// Volley's default retry count and backoff multiplier.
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
		// 设置请求超时时间为120秒
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				20 * 6 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
	}
}
