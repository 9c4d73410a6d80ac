/*
 * Shows the coach's students for one state, given as the "StateName" argument, in a
 * pull-to-refresh list with a name filter. Each load is a chain of two Volley GETs: the first
 * reply supplies signature, nonce and timestamp, which go with the user id and state name into the
 * second request, whose reply holds the student array. A load starts the first time the fragment
 * becomes visible, and again on pull-down or on an "update_studentlist" broadcast. Typing filters
 * list into newlist by name, and item taps read from whichever of the two lists matches the search
 * box. The receiver registered in onCreateView is removed in onDestroyView.
 */
package com.brasadex.fragment.coach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brasadex.R;
import com.brasadex.activity.coach.CoachMainActivity;
import com.brasadex.activity.coach.MyStudentActivity;
import com.brasadex.adapter.StudentListAdapter;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.constans.Constans;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentListFragment extends Fragment implements AdapterView.OnItemClickListener {
	private PullToRefreshListView lv_studentlist;
	private StudentListAdapter adapter;
	/**
	 * Full result of the last load; replaced with a new list at the start of each load.
	 */
	private ArrayList<HashMap<String, String>> list;
	/**
	 * Name-filtered view of list; getNewData refills this same object in place.
	 */
	private ArrayList<HashMap<String, String>> newlist;
	private LinearLayout ll_img;
	private EditText etSearch;
	private Intent intent;
	private TextView tv_num;
	/**
	 * Makes the first visible moment trigger exactly one load; later loads come from
	 * pull-to-refresh or the broadcast.
	 */
	private boolean loaded = false;
	private String stateName;

	private static final String UPDATE_STUDENTLIST = "update_studentlist";
	private static final int UPDETE_CODE = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_studentlist, null);
		intView(view);
		intDate();
		initIndicator();
		registerBoradcastReceiver();
		return view;
	}

	private void intView(View view) {
		lv_studentlist = (PullToRefreshListView) view
				.findViewById(R.id.lv_studentlist);
		ll_img = (LinearLayout) view.findViewById(R.id.ll_img);
		etSearch = (EditText) view.findViewById(R.id.etSearch);
		tv_num= (TextView) view.findViewById(R.id.tv_num);
	}

	private void intDate() {
		// Arguments holding "StateName" must be set before the view is created; getArguments()
		// returns null otherwise and this line throws.
		stateName=getArguments().getString("StateName");
		lv_studentlist.setOnItemClickListener(this);
		newlist = new ArrayList<HashMap<String, String>>();
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A new adapter is built on every text change; clearing the box shows the full
				// list again.
				if (!etSearch.getText().toString().isEmpty()) {
					newlist = getNewData(etSearch.getText().toString());
					adapter = new StudentListAdapter(getActivity(), newlist);
					lv_studentlist.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
					adapter = new StudentListAdapter(getActivity(), list);
					lv_studentlist.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			if(!loaded){
				getMyStudentsList();
				loaded=true;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration made in onCreateView, so each created view holds one
		// registration on the Activity.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	// 查询当前身份、用户下的我的学员列表
	private void getMyStudentsList() {
		// A fresh list per load: adapters built earlier keep the previous list until the response
		// rebuilds them, and on a failed reply this list stays empty.
		list = new ArrayList<HashMap<String, String>>();
		((CoachMainActivity)getActivity()).showWait();
		String url = URLForm.geturl(65537, null);
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;

					@Override
					public void onResponse(String s) {
						// The fragment may be detached while the request is in flight; the reply
						// is then dropped.
						if (getActivity() == null) {
							return;
						}
						Log.i("s", s);
						// Keeps only the text from the first "{" to the last "}". A body without
						// such a pair is reported as an error.
						if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
							((CoachMainActivity)getActivity()).dismissWait();
							((CoachMainActivity)getActivity()).setErrorHintMsg("请求未响应！");
							lv_studentlist.onRefreshComplete();
							return;
						}
						// Example: a body of callback({"a":1}); becomes {"a":1}.
						s = s.subSequence(s.indexOf("{", 0),
								s.lastIndexOf("}") + 1).toString();
						Log.i("s", s);

						// Signature, nonce and timestamp from this reply are copied into the
						// second request below.
						apiCodeEntity = GsonParseJson.fastParseJson(s);
						Log.i("apiCodeEntity", apiCodeEntity.toString());

						CommandBuilder builder = new CommandBuilder();
						builder.setSignature(apiCodeEntity.getSignature());
						builder.setNonce(apiCodeEntity.getNonce() + "");
						builder.setTimestamp(apiCodeEntity.getTimestamp() + "");
						builder.setAppRecordID(Constans.userID);
						builder.setStateName(stateName);
						String loginUrl = URLForm.geturl(
								65568,
								builder.getParams());
						Log.i("loginUrl", loginUrl);
						// Second step of the chain; the wait dialog shown at the start stays up
						// until this request answers or fails.
						StringRequest stringRequest = new StringRequest(
								Request.Method.GET, loginUrl, new Response.Listener<String>() {
									@Override
									public void onResponse(String s) {
										if (getActivity() == null) {
											return;
										}
										((CoachMainActivity)getActivity()).dismissWait();
										Log.i("s", s);
										if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
											((CoachMainActivity)getActivity()).setErrorHintMsg("请求未响应！");
											lv_studentlist.onRefreshComplete();
											return;
										}
										s = s.subSequence(s.indexOf("{", 0),
												s.lastIndexOf("}") + 1)
												.toString();
										try {
											JSONObject obj = new JSONObject(s);
											// org.json getString turns a JSON boolean into text,
											// so both true and "true" count as success.
											if ("true".equals(obj.getString("IsSuccessed"))) {
												list.clear();
												JSONArray arr = obj
														.getJSONArray("Data");
												for (int i = 0; i < arr.length(); i++) {
													HashMap<String, String> map = new HashMap<String, String>();
													JSONObject data = arr
															.getJSONObject(i);
													// Every entry must carry these four keys. A missing
													// key throws JSONException, and the catch shows the
													// empty-state image.
													map.put("StudentNO",
															data.getString("StudentNO"));
													map.put("Name", data.getString("Name"));
													map.put("ExaminName",data.getString("ExaminName"));
													map.put("HourNumber",data.getString("HourNumber"));

													list.add(map);
												}
											} else {
												((CoachMainActivity)getActivity()).setErrorHintMsg(obj.getString("Message"));
											}

											// After a failed reply list is still the empty one
											// made in getMyStudentsList, so the server message
											// appears together with the empty-state image.
											if (!(list.isEmpty())) {

												lv_studentlist
														.setVisibility(View.VISIBLE);
												ll_img.setVisibility(View.GONE);
												adapter = new StudentListAdapter(
														getActivity(), etSearch.getText().toString().isEmpty() ? list : getNewData(etSearch.getText().toString()));
												lv_studentlist.setAdapter(adapter);
												adapter.notifyDataSetChanged();
												tv_num.setVisibility(View.VISIBLE);
												tv_num.setText("共"+String.valueOf(list.size())+"名学员");
											} else {
												ll_img.setVisibility(View.VISIBLE);
												lv_studentlist.setVisibility(View.GONE);
											}
											lv_studentlist.onRefreshComplete();
										} catch (JSONException e) {
											e.printStackTrace();
											ll_img.setVisibility(View.VISIBLE);
											lv_studentlist.setVisibility(View.GONE);
											lv_studentlist.onRefreshComplete();
										}

									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(
											VolleyError volleyError) {
										if (getActivity() == null) {
											return;
										}
										lv_studentlist.onRefreshComplete();
										((CoachMainActivity)getActivity()).dismissWait();
										((CoachMainActivity)getActivity()).setErrorHintMsg("请求未响应！");
										VolleyLog.d("volleyerror", volleyError
												.getMessage());
									}
								});
						// Only this second request sets a policy: 120000 ms timeout and one retry;
						// with multiplier 1.0 Volley doubles the timeout, so the retry waits up to
						// 240000 ms. The first request uses Volley's default policy.
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,1,1.0f)); //设置请求超时和重发次数
						VolleySingleton.getVolleySingleton(
								getActivity().getApplicationContext()).addToRequestQueue(
								stringRequest);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (getActivity() == null) {
							return;
						}
						lv_studentlist.onRefreshComplete();
						((CoachMainActivity)getActivity()).dismissWait();
						((CoachMainActivity)getActivity()).setErrorHintMsg("请求未响应！");
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}
				});
		VolleySingleton.getVolleySingleton(getActivity().getApplicationContext())
				.addToRequestQueue(stringRequest);
	}

	private void initIndicator() {
		lv_studentlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Runs the whole two-request chain; each error and result branch of its callbacks
				// ends with onRefreshComplete, which stops the pull spinner.
				getMyStudentsList();
			}
		});
		ILoadingLayout startLabels = lv_studentlist.getLoadingLayoutProxy();
		startLabels.setPullLabel("你可劲拉，拉...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("好嘞，正在刷新...");// 刷新时
		startLabels.setReleaseLabel("你敢放，我就敢刷新...");// 下来达到一定距离时，显示的提示
	}

	// 搜索输入框绑定字符串
	private ArrayList<HashMap<String, String>> getNewData(String input_info) {
		// Matching uses String.contains on Name, so it is case-sensitive: "an" matches "Dan" but
		// not "Ann". The same newlist object is returned each time.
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
	 * 选中某一项的相应操作
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		intent = new Intent(getActivity().getApplicationContext(),
				MyStudentActivity.class);
		if (!etSearch.getText().toString().isEmpty()) {
			// Positions run one ahead of list indices because the pull-to-refresh header takes
			// position 0, so a tap at position 1 reads entry 0. The list chosen follows the same
			// search-text test as the adapter.
			intent.putExtra("StudentNO", newlist.get(position-1).get("StudentNO"));
			intent.putExtra("ExaminName", newlist.get(position-1).get("ExaminName"));
		} else {
			intent.putExtra("StudentNO", list.get(position-1).get("StudentNO"));
			intent.putExtra("ExaminName", list.get(position-1).get("ExaminName"));
		}
		startActivity(intent);
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Repeats the action check although the filter already limits delivery to this action.
			if (intent.getAction().equals(UPDATE_STUDENTLIST)) {
				Log.i("TAG", "接受到广播");
				getMyStudentsList();
			} 
		}
	};
	/**
	 * Registers on the host Activity, so onDestroyView must unregister through that same Activity.
	 */
	public void registerBoradcastReceiver() {  
	    IntentFilter myIntentFilter = new IntentFilter();  
	    myIntentFilter.addAction(UPDATE_STUDENTLIST);  
	    // 注册广播        
	    getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);  
	}

}
