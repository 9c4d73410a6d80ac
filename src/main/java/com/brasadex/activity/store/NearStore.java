/*
 * Loads every sign-up point into a list through two chained GET requests: the first returns a
 * signature, nonce and timestamp, which are packed into the parameters of the second, and the
 * second returns the points. One wait dialog spans both requests and is closed by the second
 * response or by the shared error listener.
 */
package com.brasadex.activity.store;

import android.os.Bundle;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;
import com.brasadex.adapter.AreaStoreAdapter;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 附近报名点：列出驾校全部报名点（不限地区的 GetAreaDeptList），可直接拨打电话
 */
public class NearStore extends BaseActivity {

	private ListView lv_areastore;
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearstore);
		setHeader(true, "附近报名点");
		lv_areastore = (ListView) findViewById(R.id.lv_areastore);
		getDeptList();
	}

	private void getDeptList() {
		showWait();
		StringRequest stringRequest = new StringRequest(Request.Method.GET, URLForm.geturl(65537, null),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						ApiCodeEntity apiCodeEntity = GsonParseJson.fastParseJson(
								s.substring(s.indexOf("{"), s.lastIndexOf("}") + 1));
						CommandBuilder builder = new CommandBuilder();
						builder.setSignature(apiCodeEntity.getSignature());
						builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
						StringRequest deptRequest = new StringRequest(Request.Method.GET,
								URLForm.geturl(65553, builder.getParams()), new Response.Listener<String>() {
									@Override
									public void onResponse(String s) {
										dismissWait();
										showDeptList(s.substring(s.indexOf("{"), s.lastIndexOf("}") + 1));
									}
								}, errorListener);
						// Timeout 120 s with one retry; with backoff multiplier 1.0 Volley adds
						// the timeout to itself, so the retry waits up to 240 s.
						deptRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
						VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(deptRequest);
					}
				}, errorListener);
		VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
	}

	private void showDeptList(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// A failed result shows the server's Message and leaves the list empty.
			if (!"true".equals(obj.getString("IsSuccessed"))) {
				setErrorHintMsg(obj.getString("Message"));
				return;
			}
			JSONArray arr = obj.getJSONArray("Data");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject data = arr.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("CodeName", data.getString("CodeName"));
				map.put("Addr", data.getString("Addr"));
				map.put("Tel", data.getString("Tel"));
				// Each point becomes one map keyed CodeName, Addr and Tel for AreaStoreAdapter; a
				// point missing any key throws JSONException, and then no adapter is set, so rows
				// already collected are never shown.
				list.add(map);
			}
			lv_areastore.setAdapter(new AreaStoreAdapter(this, list));
		} catch (JSONException e) {
			e.printStackTrace();
			setErrorHintMsg("数据解析失败！");
		}
	}

	/**
	 * Assigned during construction, before onCreate runs, so it is ready when getDeptList passes
	 * it to both requests; it closes the dialog so a failure at either step does not leave the
	 * screen blocked.
	 */
	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			dismissWait();
			setErrorHintMsg("请求未响应！");
		}
	};
}
