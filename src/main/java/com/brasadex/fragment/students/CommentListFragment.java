/*
 * Shows a teacher's review list in a pull-to-refresh list, filled by two chained Volley GET
 * requests. The first response yields a signature, nonce and timestamp, which are copied into a
 * CommandBuilder along with the teacher number and grade type from the fragment arguments. The
 * builder's params then form the URL of the second request. Each element of that response's "Data"
 * array becomes one map rendered by CommentListAdapter, or the ll_img placeholder is shown when
 * none arrive. Loading starts the first time the page becomes visible and again on every pull. The
 * host activity must be a CommentListActivity, which owns the wait indicator and the error hint.
 */
package com.brasadex.fragment.students;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import com.brasadex.activity.order.CommentListActivity;
import com.brasadex.adapter.CommentListAdapter;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListFragment extends Fragment {
	public CommentListFragment() {
	}
	private String teacherNo;
	private String gradeType;
	private PullToRefreshListView lv_studentlist;
	private String gradeTypeName;
	private String stateName;
	private CommentListAdapter adapter;
	private ArrayList<HashMap<String,String>> list;	
	private LinearLayout ll_img;
	/**
	 * Becomes true once the first visible-page load has been queued, so later visibility changes
	 * do not reload; from then on only a pull reloads.
	 */
	private boolean loaded=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =inflater.inflate(R.layout.fragment_studentlist, null);
		intView(view);
		// Reads the arguments Bundle, so the fragment must be created with one holding TeacherNo,
		// GradeType and GradeTypeName.
		intDate();
		initIndicator();
		return view;
	}
	private void intView(View view) {
		lv_studentlist = (PullToRefreshListView) view.findViewById(R.id.lv_studentlist);
		ll_img = (LinearLayout) view.findViewById(R.id.ll_img);
	}
	private void intDate() {
		teacherNo=this.getArguments().getString("TeacherNo");
		gradeType=this.getArguments().getString("GradeType");
		gradeTypeName=this.getArguments().getString("GradeTypeName");

	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// loaded is set as soon as the request is queued, not when it succeeds, so a failed first
		// load is retried only by pulling the list.
		if (isVisibleToUser&&!loaded) {
			getMyStudentsList();
			loaded=true;
		}
		
	}
	/**
	 * Each call starts with a new empty list. If the second request reports failure, that list
	 * stays empty and the placeholder replaces the old rows.
	 */
	private void getMyStudentsList() {
		list = new ArrayList<HashMap<String, String>>();
		((CommentListActivity) getActivity()).showWait();
		// The first response carries the signing fields that the second request needs, so the two
		// calls must run in this order.
		String url = URLForm.geturl(0x00010001,null);
		
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			private ApiCodeEntity apiCodeEntity;
			@Override
			public void onResponse(String s) {
				Log.i("s", s);
				// Keeps the text from the first "{" to the last "}", so "xx{...}yy" becomes
				// "{...}". A body without a "{" before a "}" is handled like a failed request.
				if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
					((CommentListActivity) getActivity()).dismissWait();
					((CommentListActivity) getActivity()).setErrorHintMsg("请求未响应！");
					lv_studentlist.onRefreshComplete();
					return;
				}
				s=s.subSequence(s.indexOf("{",0), s.lastIndexOf("}")+1).toString();
				Log.i("s", s);
				// Signature, nonce and timestamp are passed to the builder as strings, with the
				// fragment's own teacherNo and gradeType added.
				apiCodeEntity = GsonParseJson.fastParseJson(s);
				Log.i("apiCodeEntity", apiCodeEntity.toString());
				CommandBuilder commandBuilder = new CommandBuilder();
				commandBuilder.setSignature(apiCodeEntity.getSignature());
				commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
				commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
				commandBuilder.setTeacherNo(teacherNo);
				commandBuilder.setGradeType(gradeType);
				
				
				String loginUrl = URLForm.geturl(0x00010031, commandBuilder.getParams());
				Log.i("loginUrl", loginUrl);
				StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						// A response that arrives after the fragment has been detached is dropped,
						// because every step below needs the activity.
						if (getActivity() == null) {
							return;
						}
						((CommentListActivity) getActivity()).dismissWait();
						Log.i("s", s);
						if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
							((CommentListActivity) getActivity()).setErrorHintMsg("请求未响应！");
							lv_studentlist.onRefreshComplete();
							return;
						}
						s = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
						try {
							JSONObject object = new JSONObject(s);
							// JSONObject.getString turns a JSON boolean true into "true", so both
							// a boolean and a string value pass this test.
							if ("true".equals(object.getString("IsSuccessed"))) {
								list.clear();
								JSONArray array = object.getJSONArray("Data");
								// Every element must hold all four keys; a missing one throws
								// JSONException, and the catch block shows the placeholder even if
								// earlier rows parsed.
								for (int i = 0; i < array.length(); i++) {
									HashMap<String, String> hashMap = new HashMap<String, String>();
									JSONObject jsonObject=array.getJSONObject(i);
									hashMap.put("GradeContent", jsonObject.getString("GradeContent"));
									hashMap.put("ReviewDate", jsonObject.getString("ReviewDate"));
									hashMap.put("username", jsonObject.getString("username"));
									hashMap.put("Grade", jsonObject.getString("Grade"));
									list.add(hashMap);
								}
								
							}else{
								((CommentListActivity) getActivity()).setErrorHintMsg(object.getString("Message"));
							}
							if (!list.isEmpty()) {
								lv_studentlist.setVisibility(View.VISIBLE);
								ll_img.setVisibility(View.GONE);
								// A new adapter is built around the freshly filled list on every
								// successful load.
								adapter = new CommentListAdapter(getActivity(), list);
								lv_studentlist.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}else{
								ll_img.setVisibility(View.VISIBLE);
								lv_studentlist.setVisibility(View.GONE);
							}
							// Ends the pull-to-refresh animation in both branches. A JSONException
							// shows the placeholder and ends the animation in the catch block.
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
					public void onErrorResponse(VolleyError volleyError) {
						if (getActivity() == null) {
							return;
						}
						((CommentListActivity) getActivity()).dismissWait();
						((CommentListActivity) getActivity()).setErrorHintMsg("请求未响应！");
						lv_studentlist.onRefreshComplete();
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}
				});
				// Allows 120000 ms for the first attempt and one retry.
				stringRequest.setRetryPolicy(new DefaultRetryPolicy(
						120000,
						1,
						1.0f));
				VolleySingleton.getVolleySingleton(getActivity().getApplicationContext()).addToRequestQueue(stringRequest);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// No-op once detached; otherwise clears the wait indicator and ends any pull
				// animation so the list can be pulled again.
				if (getActivity() == null) {
					return;
				}
				((CommentListActivity) getActivity()).dismissWait();
				((CommentListActivity) getActivity()).setErrorHintMsg("请求未响应！");
				lv_studentlist.onRefreshComplete();
				VolleyLog.d("volleyerror", volleyError.getMessage());
			}
		});
		// The first request keeps Volley's default retry policy, unlike the second.
		VolleySingleton.getVolleySingleton(getActivity().getApplicationContext()).addToRequestQueue(request);
		
	}

	/**
	 * Wires a pull gesture to a full reload and sets the labels shown while pulling, refreshing
	 * and after release.
	 */
	private void initIndicator() {
		lv_studentlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getMyStudentsList();
			}
		});
		ILoadingLayout startLabels = lv_studentlist.getLoadingLayoutProxy();
		startLabels.setPullLabel("你可劲拉，拉...");
		startLabels.setRefreshingLabel("好嘞，正在刷新...");
		startLabels.setReleaseLabel("你敢放，我就敢刷新...");
	}
}
