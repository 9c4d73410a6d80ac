/*
 * Lists the coach's potential students and filters them by name. The list is fetched with a
 * two-step exchange: a key request returns a signature, nonce and timestamp, which sign a second
 * request together with Constans.teacherNo as the user ID. Each returned record becomes a map of
 * six string fields in list. Typing in the search box rebuilds the adapter over newlist, the
 * records whose Name contains the text, or over list when the box is empty. Tapping a row or the
 * add icon opens another screen for a result, and a GET_UPDATE_DATA result reloads the list.
 */
package com.brasadex.activity.coach;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;
import com.brasadex.adapter.PotentalStudentListAdapter;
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

public class CoachPotentialStudentsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private PullToRefreshListView lv_studentlist;// 学生列表
	private PotentalStudentListAdapter adapter;// 列表适配器
	/**
	 * Full list from the server. It is created once, then cleared and refilled on each successful
	 * reload.
	 */
	private ArrayList<HashMap<String, String>> list;// 初始数据
	/**
	 * Filtered rows. getNewData clears and refills this same object, so it must exist before any
	 * text change.
	 */
	private ArrayList<HashMap<String, String>> newlist;// 根据搜索结果筛选的列表
	/**
	 * Result code a child screen must return for the list to reload; the request code is not
	 * checked.
	 */
	public static final int GET_UPDATE_DATA = 1;
	private ImageView iv_back;
	private ImageView iv_add_potential;// 添加

	private Intent intent;

	private LinearLayout ll_img;// 搜索时显示图片
	private EditText etSearch;// 搜索框
	private TextView tv_num;// 搜索结果人数
	private boolean loaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With ADJUST_PAN the layout keeps its size when the keyboard opens, and the window pans
		// to keep the focused field visible.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_coach_potential_student);
		ActivityCollector.addActivity(this);
		intView();
		intDate();
	}

	/**
	 * 初始化布局
	 */
	private void intView() {
		lv_studentlist = (PullToRefreshListView) findViewById(R.id.lv_studentlist);
		ll_img = (LinearLayout) findViewById(R.id.ll_img);
		etSearch = (EditText) findViewById(R.id.etSearch);
		tv_num = (TextView) findViewById(R.id.tv_num);
		iv_add_potential = (ImageView) findViewById(R.id.iv_add_potential);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_add_potential.setOnClickListener(this);
		iv_back.setOnClickListener(this);

	}

	private void intDate() {
		setHeader(true, "我的推荐");
		lv_studentlist.setOnItemClickListener(this);
		// getMyStudentsList runs before the watcher is added, so list already exists when the
		// first keystroke arrives.
		newlist = new ArrayList<HashMap<String, String>>();
		getMyStudentsList();

		// 搜索框输入字符后改变相应数据
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every text change builds a new adapter: non-empty text shows newlist, and empty
				// text shows the full list again.
				if (!etSearch.getText().toString().isEmpty()) {
					newlist = getNewData(etSearch.getText().toString());
					adapter = new PotentalStudentListAdapter(
							CoachPotentialStudentsActivity.this, newlist);
					lv_studentlist.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
					adapter = new PotentalStudentListAdapter(
							CoachPotentialStudentsActivity.this, list);
					lv_studentlist.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 对筛选当前结果进行操作
	 */
	private ArrayList<HashMap<String, String>> getNewData(String input_info) {
		// Case-sensitive substring match on Name that keeps list order; e.g. the input ab keeps
		// cab but not AB.
		newlist.clear();
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, String> domain = list.get(i);
			if (domain.get("Name").contains(input_info)) {
				newlist.add(domain);
			}
		}
		return newlist;
	}

	/**
	 * 获取学生列表
	 */
	private void getMyStudentsList() {
		// list is created only on the first call; reloads reuse the same object.
		if (list == null) {
			list = new ArrayList<HashMap<String, String>>();
		}
		showWait();
		// 请求授权密钥
		String url = URLForm.geturl(65537, null);
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;

					@Override
					public void onResponse(String s) {
						// Both replies are cut from the first '{' to the last '}' inclusive before
						// parsing.
						Log.i("s", s);
						// 处理字符串
						String subSequence = s.subSequence(
								s.indexOf("{", 0), s.lastIndexOf("}") + 1)
								.toString();
						Log.i("s", subSequence);
						apiCodeEntity = GsonParseJson
								.fastParseJson(subSequence);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						// 通过密钥拼装请求url
						CommandBuilder command = new CommandBuilder();
						command.setSignature(apiCodeEntity.getSignature());
						command.setNonce(String.valueOf(apiCodeEntity
								.getNonce()));
						command.setTimestamp(String.valueOf(apiCodeEntity
								.getTimestamp()));
						// Unlike the main screen's version request, the signed parameters here
						// carry the coach's number as the user ID.
						command.setUserID(Constans.teacherNo);
						String loginUrl = URLForm.geturl(
								65652,
								command.getParams());
						Log.i("loginUrl", loginUrl);

						// Sent only after the key reply. It uses a 120000 ms timeout and one retry
						// with multiplier 1.0, so the retry may wait 240000 ms. The outer request
						// sets no policy and keeps Volley's default.
						StringRequest stringRequest = new StringRequest(
								Request.Method.GET, loginUrl,
								new Response.Listener<String>() {

									@Override
									public void onResponse(String s) {
										dismissWait();
										Log.i("s", s);
										// 处理json字符串
										String subSequence = s.subSequence(
												s.indexOf("{", 0),
												s.lastIndexOf("}") + 1)
												.toString();
										try {
											JSONObject json = new JSONObject(
													subSequence);
											// 判断是否验证成功
											if ("true".equals(json.getString("IsSuccessed"))) {
												// Cleared only on success, so an unsuccessful reply
												// keeps the earlier rows.
												list.clear();
												JSONArray jrry = json
														.getJSONArray("Data");
												if (jrry != null) {
													// getString throws if any of the six keys is
													// missing; rows parsed before that record stay in
													// list, and the catch below shows 数据解析失败.
													for (int i = 0; i < jrry
															.length(); i++) {
														HashMap<String, String> map = new HashMap<String, String>();
														JSONObject jsonObject = jrry
																.getJSONObject(i);
														map.put("RecordID",
																jsonObject
																		.getString("RecordID"));
														map.put("Name",
																jsonObject
																		.getString("Name"));
														map.put("Tel",
																jsonObject
																		.getString("Tel"));
														map.put("IdentityCard",
																jsonObject
																		.getString("IdentityCard"));
														map.put("InputNum",
																jsonObject
																		.getString("InputNum"));
														map.put("ExpiredOn",
																jsonObject
																		.getString("ExpiredOn"));
														list.add(map);
													}
												}
											} else {
												// 提示错误信息
												setErrorHintMsg(json
														.getString("Message"));
											}
											// 判断获取到的数据是否为空
											if(!list.isEmpty()){
												// Runs after every parsed reply. If search text is
												// present, the fresh data is filtered at once.
												// tv_num shows the full list size, not the filtered
												// count.
												lv_studentlist.setVisibility(View.VISIBLE);
												ll_img.setVisibility(View.GONE);
												adapter = new PotentalStudentListAdapter(
														CoachPotentialStudentsActivity.this,
														etSearch.getText().toString().isEmpty() ? list
																: getNewData(etSearch.getText().toString()));
												lv_studentlist.setAdapter(adapter);

												adapter.notifyDataSetChanged();
												tv_num.setVisibility(View.VISIBLE);
												tv_num.setText(String.valueOf(list.size())+"个结果");
											}else{
												// An empty result shows the placeholder image and
												// hides the list; tv_num keeps its previous text and
												// visibility.
												ll_img.setVisibility(View.VISIBLE);
												lv_studentlist.setVisibility(View.GONE);
											}
											// Ends the refreshing state of the
											// PullToRefreshListView whether or not rows came back.
											lv_studentlist.onRefreshComplete();
										} catch (JSONException e) {
											e.printStackTrace();
											if (adapter != null) {
												adapter.notifyDataSetChanged();
											}
											lv_studentlist.onRefreshComplete();
											setErrorHintMsg("数据解析失败！");
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(
											VolleyError volleyError) {
										dismissWait();
										// 错误处理部分 根据错误类型提示用户响应错误
										setErrorHintMsg("请求未响应！");
										VolleyLog.d("volleyerror",
												volleyError.getMessage());
									}
								});
						// 设置超时的时间以及超时时重复的次数
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(
								120000, 1, 1.0F));
						// 将StringRequest对象添加到RequestQueue里面
						VolleySingleton
								.getVolleySingleton(getApplicationContext())
								.addToRequestQueue(stringRequest);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissWait();
						// 错误处理部分 根据错误类型提示用户响应错误
						setErrorHintMsg("请求未响应！");
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}
				});
		// 将StringRequest对象添加到RequestQueue里面
		VolleySingleton.getVolleySingleton(getApplicationContext())
				.addToRequestQueue(stringRequest);
	}

	/**
	 * 点击列表跳转
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is one higher than the row index because PullToRefreshListView counts its
		// header as position 0, so the first record arrives as 1. The list read must match the
		// adapter: newlist while the search box has text, otherwise list.
		intent = new Intent(this, MyPotentialStudentInfoActivity.class);
		if (!etSearch.getText().toString().isEmpty()) {
			intent.putExtra("RecordID",
					newlist.get(position - 1).get("RecordID"));
			intent.putExtra("InputNum",
					newlist.get(position - 1).get("InputNum"));
		} else {
			intent.putExtra("RecordID", list.get(position - 1).get("RecordID"));
			intent.putExtra("InputNum", list.get(position - 1).get("InputNum"));
		}
		// Request code 1; on return, only the result code is examined.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 顶部点击效果
		case R.id.iv_back:
			CoachPotentialStudentsActivity.this.finish();
			break;
		case R.id.iv_add_potential:
			// Opened for a result as well, so adding a record can trigger a reload through
			// GET_UPDATE_DATA.
			intent = new Intent(this, CoachQuickAddPotentialActivity.class);
			startActivityForResult(intent, 1);
			break;
		}
	}

	/**
	 * 更新数据通知
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, so a return from either screen with GET_UPDATE_DATA (1) re-runs
		// the whole two-step fetch.
		switch (resultCode) {
		case GET_UPDATE_DATA:
			getMyStudentsList();
			break;

		default:
			break;
		}
	}
}
