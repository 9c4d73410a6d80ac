/*
 * Shows a list of coaches loaded from the server and lets the user narrow it with a three-tab
 * filter bar (entry point, subject, level) and a name search box. Three requests run at the same
 * time. Each first fetches a signature, nonce and timestamp, then uses them to request coaches,
 * levels or entry points. The filter bar and every listener are set up only after both the level
 * list and the entry-point list have arrived, whichever comes second. The full list stays in
 * coachlist. The filters refill newlist, which the list adapter shows, and the search fills
 * searchlist. Tapping a row opens OrderActivity with that coach's fields.
 */
package com.brasadex.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;
import com.brasadex.adapter.CoachListAdapter;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.constans.Constans;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.utils.ActivityCollector;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.MyView.filter.AreaListMiddleFilterView;
import com.brasadex.utils.MyView.filter.ExpandTabView;
import com.brasadex.utils.MyView.filter.FilterDataSource;
import com.brasadex.utils.MyView.filter.RightFilterView;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the activity's lists and views. Volley delivers its responses on the main thread, so the
 * callbacks and the UI handlers do not run at the same time.
 */
public class CoachList extends BaseActivity implements View.OnClickListener {
	private EditText etSearch;
	private ExpandTabView expandtab_view;
	private ListView lv_coachlist;	
	private CoachListAdapter adapter;
	private ImageView iv_back;
	/**
	 * Every coach downloaded, in server order. It is never filtered in place, so both the filter
	 * and the search always start from the full data.
	 */
	private ArrayList<HashMap<String,String>> coachlist;
	/**
	 * Coaches that pass the current point, sub and level filters. The adapter built in intDate
	 * wraps this same list object, so refilling it and then notifying is enough to update the
	 * view.
	 */
	private ArrayList<HashMap<String,String>>newlist;
	/**
	 * Coaches whose UserName contains the search text. getNewData clears and refills this list in
	 * place.
	 */
	private ArrayList<HashMap<String,String>>searchlist;
	private Intent intent;
	/**
	 * One array of CodeName values per area, added in the same order as arealist, so index i lines
	 * up with arealist[i].
	 */
	private ArrayList<String[]>deptArrList;
	/**
	 * Filled in step with deptArrList and holds the RegistDeptNO values at the same indexes.
	 */
	private ArrayList<String[]>areaIDArrList;
	private String[]deptList;
	private String[]areaIDlist;
	private String[]arealist;
	/**
	 * Stays null until the level response is parsed. Together with arealist it tells each callback
	 * whether the other list has already arrived.
	 */
	private String[]levels;
	private AreaListMiddleFilterView point_view;
	private RightFilterView sub_view;
	private RightFilterView order_view;
	/**
	 * The order here sets the tab index: 0 is point_view, 1 is sub_view, 2 is order_view.
	 * getPositon relies on this order to find which tab title to change.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	/**
	 * Current filter values passed to searchNewList. point starts at Constans.deptCodeName and sub
	 * at "科目二". An empty level means no level filter is applied.
	 */
	private String point=Constans.deptCodeName;
	private String sub="科目二";
	private String level = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coachlist);
		//添加到Activity管理器  
	    ActivityCollector.addActivity(this);
		// intView must run before intDate, because intDate attaches the adapter to lv_coachlist.
		intView();
		intDate();
	}
	/**
	 * 初始化控件
	 * */
	private void intView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		etSearch = (EditText) findViewById(R.id.etSearch);
		expandtab_view = (ExpandTabView) findViewById(R.id.expandtab_view);
		lv_coachlist = (ListView) findViewById(R.id.lv_coachlist);
		// The subject filter is built at once from local items. The point and level views can only
		// be built once their server lists arrive.
		sub_view = new RightFilterView(this,FilterDataSource.createSubFilterItems());
		iv_back.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 * */
	private void intDate() {
		coachlist = new ArrayList<HashMap<String,String>>();
		newlist = new ArrayList<HashMap<String,String>>();
		searchlist = new ArrayList<HashMap<String,String>>();
		deptArrList = new ArrayList<String[]>();
		areaIDArrList = new ArrayList<String[]>();
		// The list starts empty and fills in when the coach response calls searchNewList.
		adapter = new CoachListAdapter(this,newlist);
		lv_coachlist.setAdapter(adapter);		
		// The three requests are queued together and may finish in any order. That is why the
		// point and level callbacks each check whether the other list is already loaded before
		// calling initVaule.
		getEntrypoint();
		getTeacherLevelList();
		getCoachList();	
	}

	/**
	 * 加载过滤数据 
	 */
	private void initVaule() {
		// Runs only from the second of the two list callbacks, so point_view and order_view have
		// both been assigned by this point.
		mViewArray.add(point_view);
		mViewArray.add(sub_view);
		mViewArray.add(order_view);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("报名点");
		mTextArray.add("科目二");
		mTextArray.add("档次");

		if (!mViewArray.isEmpty()) {
			expandtab_view.setValue(mTextArray, mViewArray);
			expandtab_view.setTitle(mTextArray.get(0), 0);
			expandtab_view.setTitle(mTextArray.get(1), 1);
			expandtab_view.setTitle(mTextArray.get(2), 2);
			// Because listeners are attached only here, the search box, filters and row taps do
			// nothing until both filter lists have loaded.
			initListener();
		}
	}

	/**
	 * 添加过滤监听
	 */
	private void initListener() {

		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// With text present, the search runs over the full coachlist and ignores the three
				// filters. When the box is cleared, a new adapter over newlist brings back the
				// filtered view. Either way the adapter field is replaced, and searchNewList later
				// reattaches whatever adapter the field holds.
				if(!etSearch.getText().toString().isEmpty()){
					searchlist = getNewData(etSearch.getText().toString());
					adapter = new CoachListAdapter(CoachList.this, searchlist);
					lv_coachlist.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else{
					adapter = new CoachListAdapter(CoachList.this,newlist);				
					lv_coachlist.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}		
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Each selection closes the dropdown and updates the tab title through onRefresh. It
		// stores the new value and reruns the filter with the other two values unchanged.
		point_view.setOnSelectListener(new AreaListMiddleFilterView.OnItemSelectListener() {

			@Override
			public void getValue(String showText, String year, int position) {
				onRefresh(point_view, showText);
				point = showText;
				searchNewList(point,sub,level);
				adapter.notifyDataSetChanged();
			}
			
		});
		
		sub_view.setOnSelectListener(new RightFilterView.OnSelectListener() {
			
			@Override
			public void getValue(String distance, String showText) {
				onRefresh(sub_view, showText);
				sub = showText;
				searchNewList(point,sub,level);
				adapter.notifyDataSetChanged();
			}
		});
		order_view.setOnSelectListener(new RightFilterView.OnSelectListener() {
			
			@Override
			public void getValue(String distance, String showText) {
				onRefresh(order_view, showText);
				level = showText;
				searchNewList(point,sub,level);
				adapter.notifyDataSetChanged();
			}
		});
		
		lv_coachlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The tapped position is looked up in searchlist when the search box has text, and
				// in newlist otherwise. This matches the list the shown adapter was built from.
				// UserID is passed under the key "TeachID".
				intent = new Intent(CoachList.this,OrderActivity.class);
				if(!etSearch.getText().toString().isEmpty()){
					intent.putExtra("TeachID",searchlist.get(position).get("UserID").toString());
					intent.putExtra("PhotoAddress",searchlist.get(position).get("PhotoAddress").toString());
					intent.putExtra("UserName",searchlist.get(position).get("UserName").toString());
					intent.putExtra("Phone",searchlist.get(position).get("Phone").toString());
					intent.putExtra("Grade",searchlist.get(position).get("Grade").toString());
					intent.putExtra("Total",searchlist.get(position).get("Total").toString());
					intent.putExtra("Introduction",searchlist.get(position).get("Introduction").toString());
					intent.putExtra("ApplyDriverLicenseType",searchlist.get(position).get("ApplyDriverLicenseType").toString());
					intent.putExtra("TeachType",searchlist.get(position).get("TeachType").toString());
				}else{
					intent.putExtra("TeachID",newlist.get(position).get("UserID").toString());
					intent.putExtra("PhotoAddress",newlist.get(position).get("PhotoAddress").toString());
					intent.putExtra("UserName",newlist.get(position).get("UserName").toString());
					intent.putExtra("Phone",newlist.get(position).get("Phone").toString());
					intent.putExtra("Grade",newlist.get(position).get("Grade").toString());
					intent.putExtra("Total",newlist.get(position).get("Total").toString());
					intent.putExtra("Introduction",newlist.get(position).get("Introduction").toString());
					intent.putExtra("ApplyDriverLicenseType",newlist.get(position).get("ApplyDriverLicenseType").toString());
					intent.putExtra("TeachType",newlist.get(position).get("TeachType").toString());
				}	
				
				startActivity(intent);				
			}
		});
	}
	
	/*刷新列表方法*/
	protected void searchNewList(String point,String sub,String level) {
		// Rebuilds newlist from coachlist. Every test is a suffix match with endsWith. With point
		// "" or the literal "null", the entry-point test is skipped. For example, with sub "科目二"
		// and level "", a coach whose TeachType ends in "科目二" is kept whatever its DeptCodeName or
		// LevelName.
		newlist.clear();
		for(int i=0;i<coachlist.size();i++){
			if(point.isEmpty()||point.equals("null")){
				if(coachlist.get(i).get("TeachType").endsWith(sub)){
					if(!level.isEmpty()){
						if(coachlist.get(i).get("LevelName").endsWith(level)){
							newlist.add(coachlist.get(i));
						}
					}else{
						newlist.add(coachlist.get(i));
					}
				}
			}else{
				// With a real point, DeptCodeName and TeachType must both end with the chosen
				// values. A non-empty level also requires LevelName to end with it.
				if(coachlist.get(i).get("DeptCodeName").endsWith(point)&&coachlist.get(i).get("TeachType").endsWith(sub)){
					if(!level.isEmpty()){
						if(coachlist.get(i).get("LevelName").endsWith(level)){
							newlist.add(coachlist.get(i));
						}
					}else{
						newlist.add(coachlist.get(i));
					}
				}
			}			
		}
		// Setting the adapter again makes the ListView rebuild its rows from the refilled list.
		lv_coachlist.setAdapter(adapter);
	}
	
	/**过滤查询方法*/
	private ArrayList<HashMap<String, String>> getNewData(String input_info) {
		// A case-sensitive substring match on UserName. It returns the same searchlist object it
		// filled, so the caller's assignment leaves the field unchanged.
		searchlist.clear();
		for (int i=0;i<coachlist.size();i++) {
			HashMap<String,String> domain = coachlist.get(i);
			if (domain.get("UserName").contains(input_info)) {
				searchlist.add(domain);
			}
		}
		return searchlist;
	}
	
	/**
	 * 刷新方法
	 * @param showText 显示文字
	 * */
	private void onRefresh(View view, String showText) {
		// onPressBack closes the open dropdown before the title is changed.
		expandtab_view.onPressBack();
		int position = getPositon(view);
		// position is -1 when the view is not in mViewArray, and then nothing is changed. The
		// title is written only when it differs from showText.
		if(position>=0&&!expandtab_view.getTitle(position).equals(showText)){
			expandtab_view.setTitle(showText, position);
		}
	}
	
	private int getPositon(View tView){
		for (int i=0;i<mViewArray.size();i++) {
			// Compares by reference, so only the exact view instances added in initVaule are
			// found.
			if(mViewArray.get(i)==tView){
				return i;
			}
		}
		return -1;
	}
	
	/**获取教练基本信息URL指令*/
	private void getCoachList() {
		// The wait indicator is closed in the error handler of either request or when the second
		// response arrives. After a first step that succeeds, it stays up until the coach data
		// answers.
		showWait();
		String url = URLForm.geturl(0x00010001, null);
		StringRequest stringRequest = new StringRequest(
				Request.Method.GET, url, new Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;
					@Override
					public void onResponse(String s) {
						Log.i("s", s);
						// Keeps only the text from the first '{' to the last '}', which drops
						// anything around the JSON. If the body has no '{', indexOf gives -1 and
						// subSequence throws.
						String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
						Log.i("s", subSequence);							
						apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder builder = new CommandBuilder();
						builder.setSignature(apiCodeEntity.getSignature());
						builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
						// Only the coach request adds Constans.userID as AppRecordID to the signed
						// parameters.
						builder.setAppRecordID(Constans.userID);
						String loginUrl = URLForm.geturl(0x00010102, builder.getParams());
						Log.i("loginUrl", loginUrl);
						StringRequest stringRequest = new StringRequest(
								Request.Method.GET, loginUrl, new Response.Listener<String>() {
									@Override
									public void onResponse(String s) {
										dismissWait();
										Log.i("s", s);
										String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
										try {
											JSONObject obj = new JSONObject(subSequence);
											// Success is tested by comparing IsSuccessed as text
											// with "true". Any other value shows the server's
											// Message instead.
											if("true".equals(obj.getString("IsSuccessed"))){
												JSONArray arr = obj.getJSONArray("Data");
												for (int i = 0; i < arr.length(); i++) {
													// getString throws JSONException when a key is
													// missing. That skips the remaining rows and the
													// searchNewList call, but rows already added stay in
													// coachlist.
													HashMap<String, String> map = new HashMap<String,String>();
													JSONObject data = arr.getJSONObject(i);
													map.put("UserID", data.getString("UserID"));
													map.put("UserName", data.getString("UserName"));
													map.put("Phone", data.getString("Phone"));
													map.put("NickName", data.getString("NickName"));
													map.put("Introduction", data.getString("Introduction"));
													map.put("Seniority", data.getString("Seniority"));
													map.put("ApplyDriverLicenseType", data.getString("ApplyDriverLicenseType"));
													map.put("TeachType", data.getString("TeachType"));
													map.put("Total", data.getString("Total"));
													map.put("PassRate", data.getString("PassRate"));
													map.put("Grade", data.getString("Grade"));
													map.put("LevelName", data.getString("LevelName"));
													map.put("DeptCodeName", data.getString("DeptCodeName"));
													map.put("Price", data.getString("Price"));
													// The photo URL arrives with "&amp;" escapes and is
													// unescaped before use.
													map.put("PhotoAddress",data.getString("PhotoAddress").replace("&amp;","&"));
													// Rows are appended and the list is never cleared.
													// coachlist is filled only by this one request
													// started from onCreate.
													coachlist.add(map);		
												}
												// Applies the starting filters
												// (Constans.deptCodeName, "科目二", no level) so the
												// first display is already filtered.
												searchNewList(point,sub,level);
												adapter.notifyDataSetChanged();
											}else{
												setErrorHintMsg(obj.getString("Message"));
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
						// Sets a 120-second timeout with one retry. A backoff multiplier of 1.0
						// keeps the retry's timeout at 120 seconds too.
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(120*1000, 1, 1.0f));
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
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(120*1000, 1, 1.0f));
		VolleySingleton.getVolleySingleton(getApplicationContext())							
				.addToRequestQueue(stringRequest);				
	}
	
	/**获取教练水平列表*/
	private void getTeacherLevelList() {
		String url = URLForm.geturl(0x00010001, null);
		StringRequest stringRequest = new StringRequest(
				Request.Method.GET, url, new Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;
					@Override
					public void onResponse(String s) {
						Log.i("s", s);
						String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
						Log.i("s", subSequence);							
						apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder builder = new CommandBuilder();
						builder.setSignature(apiCodeEntity.getSignature());
						builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
						// Same signed two-step pattern as getCoachList, but without a user ID and
						// without a wait indicator.
						String loginUrl = URLForm.geturl(0x00010101, builder.getParams());
						Log.i("loginUrl", loginUrl);
						StringRequest stringRequest = new StringRequest(
								Request.Method.GET, loginUrl, new Response.Listener<String>() {
									@Override
									public void onResponse(String s) {
										Log.i("s", s);
										String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
										try {
											JSONObject obj = new JSONObject(subSequence);
											if("true".equals(obj.getString("IsSuccessed"))){
												JSONArray arr = obj.getJSONArray("Data");
												levels = new String[arr.length()];
												for (int i = 0; i < arr.length(); i++) {					
													JSONObject data = arr.getJSONObject(i);
													// The dropdown shows LevelName2. The chosen text
													// becomes level, which searchNewList matches as a
													// suffix of each coach's LevelName.
													levels[i] = data.getString("LevelName2");
												}												
												// order_view must exist before initVaule runs,
												// because initVaule adds it to mViewArray and
												// attaches its listener.
												order_view = new RightFilterView(CoachList.this, levels);
												// 报名点与档次都加载完成后才初始化过滤栏
												if(arealist!=null){
													initVaule();
												}
											}else{
												setErrorHintMsg(obj.getString("Message"));
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}		
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError volleyError) {
										setErrorHintMsg("请求未响应！");
										VolleyLog.d("volleyerror", volleyError.getMessage());
									}
								});	
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(120*1000, 1, 1.0f));
						VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);	
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						setErrorHintMsg("请求未响应！");
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}
				});
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(120*1000, 1, 1.0f));
		VolleySingleton.getVolleySingleton(getApplicationContext())							
				.addToRequestQueue(stringRequest);				
	
	}
	
	/**获取报名点列表*/
	private void getEntrypoint() {
		String url = URLForm.geturl(0x00010001, null);
		StringRequest stringRequest = new StringRequest(
				Request.Method.GET, url, new Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;
					@Override
					public void onResponse(String s) {
						Log.i("s", s);
						String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
						Log.i("s", subSequence);							
						apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder builder = new CommandBuilder();
						builder.setSignature(apiCodeEntity.getSignature());
						builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
						String loginUrl = URLForm.geturl(0x00010013, builder.getParams());
						Log.i("loginUrl", loginUrl);
						StringRequest stringRequest = new StringRequest(
								Request.Method.GET, loginUrl, new Response.Listener<String>() {
									@Override
									public void onResponse(String s) {
										Log.i("s", s);
										String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
										try {
											JSONObject obj = new JSONObject(subSequence);
											String isSuccess = obj.getString("IsSuccessed");
											// The server's Message is shown before the success
											// check, so it appears whether the request succeeded
											// or failed.
											setErrorHintMsg(obj.getString("Message"));
											if("true".equals(isSuccess)){
												JSONArray arr = obj.getJSONArray("Data");
												// arealist is assigned before its items are parsed.
												// If parsing throws partway, arealist is already
												// non-null, but point_view is never built.
												arealist = new String[arr.length()];
												for (int i = 0; i < arr.length(); i++) {					
													JSONObject data = arr.getJSONObject(i);
													arealist[i] = data.getString("Name");

													JSONArray deptarr = data.getJSONArray("DeptList");
													// Fresh arrays are made for each area, so each entry
													// added to deptArrList is its own array and not a
													// shared buffer.
													deptList = new String[deptarr.length()];
													areaIDlist = new String[deptarr.length()];
													for(int j=0;j<deptarr.length();j++){
														if(deptarr.getJSONObject(j).getString("CodeName")!=null){
															deptList[j]=deptarr.getJSONObject(j).getString("CodeName");
															areaIDlist[j]=deptarr.getJSONObject(j).getString("RegistDeptNO");
														}else{
															deptList[j]="";
															areaIDlist[j]="";
														}		
													}
													// Added once per area, in area order, so
													// deptArrList.get(i) holds the entry points of
													// arealist[i].
													deptArrList.add(deptList);
													areaIDArrList.add(areaIDlist);
												}
												// The area names and per-area entry-point lists are
												// stored in FilterDataSource before the
												// AreaListMiddleFilterView is built.
												FilterDataSource.setCreateAreaListItems(arealist);
												FilterDataSource.setCreateAreaPointListFilterItems(deptArrList);							
												point_view = new AreaListMiddleFilterView(CoachList.this);
												// 报名点与档次都加载完成后才初始化过滤栏
												if(levels!=null){
													initVaule();
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}		
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError volleyError) {
										setErrorHintMsg("请求未响应！");
										VolleyLog.d("volleyerror", volleyError.getMessage());
									}
								});	
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(120*1000, 1, 1.0f));
						VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);	
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						setErrorHintMsg("请求未响应！");
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}
				});
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(120*1000, 1, 1.0f));
		VolleySingleton.getVolleySingleton(getApplicationContext())							
				.addToRequestQueue(stringRequest);				
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// The back icon closes this screen.
			finish();
			break;

		default:
			break;
		}
	}
	
	
}
