/*
 * Android screen where a user picks a date, a phase tab and one or more time slots, then submits
 * them as a reservation. Every server call is two chained Volley GETs: the 65537 request returns a
 * signature, nonce and timestamp, which CommandBuilder packs with the user and other parameters
 * into the URL of the second request. onCreate loads a notice text and the date list, and the date
 * response selects the first date and loads its slots. Date taps and tab taps change reservedDate
 * or phase and reload the slots. The choose button joins the chosen slot record IDs into orderID,
 * and after the dialog is confirmed they are submitted and the slots are reloaded.
 */
package com.brasadex.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;
import com.brasadex.adapter.CoachWorkSpaceGridViewDateAdapter;
import com.brasadex.adapter.OrderTimeGridViewAdapter;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.constans.Constans;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.entity.DateGridItemEntity;
import com.brasadex.entity.GridItemEntity;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the selected date, the phase, the loaded slots and the pending record IDs as fields, all
 * read and written on the main thread by click handlers and Volley callbacks.
 */
public class OrderTimeNewActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * tv_namelist shows the names from the ExaminList of the slot response; tv_notice shows the
	 * memo text from getReservedMemo.
	 */
	private TextView tv_first, tv_second, tv_third, tv_namelist, tv_notice;
	private GridView gv_order_time;
	private Button bt_choosed;

	// 选择日期
	private GridView gv_date;
	private List<DateGridItemEntity> datelist;
	private CoachWorkSpaceGridViewDateAdapter dategridAdapter;
	/**
	 * First ten characters of the selected entry's ReservedDate; sent with phase on every slot
	 * request, and read when the signature response arrives rather than when the request is
	 * queued.
	 */
	private String reservedDate; // DateGridItem传值过来
	private Intent intent;

	private int code = 0;
	private OrderTimeGridViewAdapter gridAdapter;
	/**
	 * Slots for the current date and phase; cleared at the start of each GetReservedTimeList and
	 * refilled by its response, then read by slot taps and by the choose button.
	 */
	private List<GridItemEntity> gridItemEntities;
	private  ArrayList<HashMap<String, String>> nameList;
	/**
	 * Record IDs to submit, joined by "|"; sent as the ReservedID parameter by GetAddCarOrderInfo.
	 */
	private StringBuffer orderID = new StringBuffer();
	/**
	 * Length of the prefix that a single slot tap writes into orderID; the choose button truncates
	 * orderID back to this length before appending, so pressing it twice does not append the
	 * chosen IDs twice.
	 */
	private int orderIDBase = 0;

	private View underline;
	/**
	 * Left margin that centres the underline within one third of the screen width.
	 */
	private int offset = 0; // 动画图片偏移量
	/**
	 * Index of the highlighted tab; translateLine animates from this position and then updates it.
	 */
	private int current_index = 0;// 当前页卡编号
	private final static int TAB_0 = 0, TAB_1 = 1, TAB_2 = 2;
	private final static int TAB_COUNT = 3;

	/**
	 * Phase sent with slot requests, "1" to "3", matching tabs 0 to 2.
	 */
	private String phase = "1";
	/**
	 * Recounted from zero on each press of the choose button.
	 */
	private int choosedNUM = 0;
	private int lineWidth;
	private TextView[] titles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordertime_new);
		// Views must be looked up first, because the other setup steps attach listeners to them
		// and read their sizes.
		intView();
		initUnderLineView();
		intDate();
	}

	private void intView() {
		tv_first = (TextView) findViewById(R.id.tv_first);
		tv_second = (TextView) findViewById(R.id.tv_second);
		tv_third = (TextView) findViewById(R.id.tv_third);
		tv_namelist = (TextView) findViewById(R.id.tv_namelist);
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		gv_order_time = (GridView) findViewById(R.id.gv_order_time);
		underline = findViewById(R.id.underline);
		gv_date = (GridView) findViewById(R.id.gv_date);
		bt_choosed = (Button) findViewById(R.id.bt_choosed);
		tv_first.setOnClickListener(this);
		tv_second.setOnClickListener(this);
		tv_third.setOnClickListener(this);
		bt_choosed.setOnClickListener(this);
		titles = new TextView[] { tv_first, tv_second, tv_third };
	}

	private void intDate() {

		// datelist must exist before getReservedDateList queues its request, because the response
		// appends to it. gridItemEntities is created after the requests are queued, which still
		// works because Volley delivers responses on the main thread only after this method
		// returns.
		setHeader(true, "预约时段");
		datelist = new ArrayList<DateGridItemEntity>();
		getReservedMemo();
		getReservedDateList();
		gridItemEntities = new ArrayList<GridItemEntity>();
		gridAdapter = new OrderTimeGridViewAdapter(this);
		gv_order_time.setAdapter(gridAdapter);

		dateGridViewItemClick();
		gridViewItemClick();
	}

	private void gridViewItemClick() {
		
		// A transparent selector hides the default press highlight, so only the adapter's own
		// selection marking shows.
		gv_order_time.setSelector(new ColorDrawable(0));
		gv_order_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LinearLayout ll = (LinearLayout) view;
				LinearLayout ll_inner = (LinearLayout) ll.getChildAt(0);
				// 是否被预约
				if (gridItemEntities.get(position).getIsValid().equals("1")
						&& gridItemEntities.get(position).getUsedNumber()
								.equals("0")) {
					orderID = new StringBuffer();
					orderID.append(gridItemEntities.get(position)
							.getRecordID());
					orderIDBase = orderID.length();
					gridAdapter.setSeclection(position);
					gridAdapter.notifyDataSetChanged();
				}

			}

		});
	}

	private void initUnderLineView() {
		// underline width and screen width together give the underline's start offset and the step
		// between tabs.
		lineWidth = underline.getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenW = dm.widthPixels;// 获取分辨率宽度

		// Example: a 1080 px screen and a 120 px line give ((360 - 120) / 2) = 120 px on each side
		// of the line.
		offset = ((screenW / 3) - lineWidth) / 2;// 计算偏移量

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
	}

	private void translateLine(int position) {

		// One tab step is the line plus both margins, a third of the screen: with the numbers
		// above, 120 * 2 + 120 = 360 px.
		int one = offset * 2 + lineWidth;// 页卡1 -> 页卡2 偏移量
		// The animation runs from the old tab's x to the new one's, and setFillAfter keeps the
		// line at the end position after the 500 ms animation.
		Animation animation = new TranslateAnimation(current_index * one, one
				* position, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(500);
		underline.startAnimation(animation);
		// The new title is coloured before the old one is reset to black; onClick only calls this
		// when the phase changes, so the two indexes differ.
		titles[position].setTextColor(Color.parseColor("#f8c77f"));
		titles[current_index].setTextColor(Color.BLACK);
		current_index = position;

	}

	/**
	 * Lays the dates out in one row of size columns, sized in dp so the row can be wider than the
	 * screen. Example: 7 dates at density 2 give a width of 7 * 104 * 2 = 1456 px and columns of
	 * 200 px. It is only called when datelist is not empty.
	 */
	private void setGridView() {
		int size = datelist.size();
		int length = 100;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int gridviewWidth = (int) (size * (length + 4) * density);
		int itemWidth = (int) (length * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		gv_date.setLayoutParams(params);
		gv_date.setColumnWidth(itemWidth);
		gv_date.setHorizontalSpacing(5);
		gv_date.setStretchMode(GridView.NO_STRETCH);
		gv_date.setNumColumns(size);
		// A new adapter is created on each call, wrapping the datelist field.
		dategridAdapter = new CoachWorkSpaceGridViewDateAdapter(
				OrderTimeNewActivity.this, datelist);
		gv_date.setAdapter(dategridAdapter);
		dategridAdapter.notifyDataSetChanged();
	}

	

	private void dateGridViewItemClick() {
		gv_date.setSelector(new ColorDrawable(0));
		gv_date.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Marks the tapped date in the adapter before the new slots load.
				dategridAdapter.setSeclection(position);
				dategridAdapter.notifyDataSetChanged();

				String reservedDateOld = datelist.get(position)
						.getReservedDate();
				// substring(0, 10) throws StringIndexOutOfBoundsException if ReservedDate has
				// fewer than ten characters.
				reservedDate = reservedDateOld.substring(0, 10);
				GetReservedTimeList();
						}

		});
	}

	@Override
	public void onClick(View v) {
		// Each tab reloads slots only when it is not already the active phase, so tapping the
		// active tab does nothing.
		switch (v.getId()) {
		case R.id.tv_first:
			if (!phase.equals("1")) {
				phase = "1";
				translateLine(TAB_0);
				GetReservedTimeList();
			}
			
			break;
		case R.id.tv_second:
			if (!phase.equals("2")) {
				phase = "2";
				translateLine(TAB_1);
				GetReservedTimeList();
			}
			
			break;
		case R.id.tv_third:
			if (!phase.equals("3")) {
				phase = "3";
				translateLine(TAB_2);
				GetReservedTimeList();
			}
			
			break;
		case R.id.bt_choosed:
			choosedNUM = 0 ;
			// Keeps any ID from a single tap, then appends each slot flagged as chosen. Example: a
			// tapped ID A (base 1) and chosen B and C give "A|B|C"; with no tap, the result is
			// "B|C".
			orderID.setLength(orderIDBase);
			for(int i = 0;i < gridItemEntities.size();i++){
				if(gridItemEntities.get(i).getIsChoosed()){
					choosedNUM++;
					if(orderID.length()==0){
					orderID.append(gridItemEntities.get(i).getRecordID());
					}else{
						orderID.append("|"+gridItemEntities.get(i).getRecordID());
					}
				}
			}
			Log.i("orderID", orderID.toString());
			// Only a non-empty ID string opens the confirmation dialog; otherwise the user gets a
			// hint to pick a time.
			if(orderID.length() != 0){
				showDialog();
			}else{
				setErrorHintMsg("请选择预约时间！");
			}
			
			break;
		default:
			break;
		}

	}

	/**
	 * The confirm button dismisses the dialog and submits orderID. The cancel button or a touch
	 * outside the dialog only closes it, leaving orderID as built.
	 */
	private void showDialog() {

		final Dialog dialog = new Dialog(OrderTimeNewActivity.this,
				R.style.Dialog);
		View view = LayoutInflater.from(OrderTimeNewActivity.this).inflate(
				R.layout.dialog_coach_set_workspace, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		Button positiveButton = (Button) view.findViewById(R.id.positiveButton);
		Button negativeButton = (Button) view.findViewById(R.id.negativeButton);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				GetAddCarOrderInfo();
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Loads the dates for the TeachID passed in the launching Intent. The wait indicator shown
	 * here is dismissed only on failure paths; on success GetReservedTimeList shows it again and
	 * dismisses it in its own response.
	 */
	private void getReservedDateList() {
		showWait();
		String url = URLForm.geturl(65537, null);

		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new com.android.volley.Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;

					@Override
					public void onResponse(String s) {
						Log.i("s", s);
						// Keeps only the text from the first "{" to the last "}". A body without
						// braces makes indexOf return -1, and subSequence then throws.
						String subSequence = s.subSequence(s.indexOf("{", 0),
								s.lastIndexOf("}") + 1).toString();
						Log.i("s", subSequence);
						apiCodeEntity = GsonParseJson
								.fastParseJson(subSequence); // 解析ApiCodeEntity

						Log.i("apiCodeEntity", apiCodeEntity.toString());
						// 获取参数
						CommandBuilder cmdBuilder = new CommandBuilder();
						cmdBuilder.setSignature(apiCodeEntity.getSignature());
						cmdBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						cmdBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
						cmdBuilder.setAppRecordID(Constans.userID);
						cmdBuilder.setTeachID(getIntent().getStringExtra("TeachID"));
						String loginUrl = URLForm.geturl(
								65559,
								cmdBuilder.getParams());
						Log.i("loginUrl", loginUrl);
						StringRequest stringRequest = new StringRequest(
								Request.Method.GET, loginUrl,
								new com.android.volley.Response.Listener<String>() {

									@Override
									public void onResponse(String s) {
										Log.i("s", s);
										String subSequence = s
												.subSequence(
														s.indexOf("{", 0),
														s.lastIndexOf("}") + 1)
												.toString();
										try {
											JSONObject obj = new JSONObject(
													subSequence);

											// IsSuccessed is compared as a string, so a missing
											// key throws JSONException and goes to the catch.
											if ("true".equals(obj.getString("IsSuccessed"))) {
												JSONArray arr = obj
														.getJSONArray("Data");
												if (arr.length() != 0) {
													for (int i = 0; i < arr
															.length(); i++) {

														JSONObject data = arr
																.getJSONObject(i);
														DateGridItemEntity dateEntity = new DateGridItemEntity();
														dateEntity
																.setReservedDate(data
																		.getString("ReservedDate"));
														dateEntity
																.setReservedTime(data
																		.getString("ReservedTime"));
														dateEntity
																.setWeekName(data
																		.getString("WeekName"));
														// datelist is appended to and never cleared, which
														// relies on this method running once per screen.
														datelist.add(dateEntity);
													}
													// Selecting the first date and loading its slots
													// gives the screen an initial selection without a
													// tap.
													if(datelist.size()!=0){
														setGridView();
														dategridAdapter.setSeclection(0);
														String reservedDateOld = datelist.get(0).getReservedDate();
														reservedDate = reservedDateOld.substring(0,10);
														GetReservedTimeList();
													}
												} else {
													
													// An empty Data array means no dates are available
													// for this coach; the hint asks the user to check
													// the binding with support.
													setErrorHintMsg("请向客服确认是否正确绑定教练信息！");
													dismissWait();
												}

											} else {
												dismissWait();
												setErrorHintMsg(obj
														.getString("Message"));
											}

										} catch (JSONException e) {
											e.printStackTrace();
											dismissWait();
											setErrorHintMsg("请求未响应！");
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
						// 120 s initial timeout, one retry, and backoff multiplier 1, so the retry
						// waits 120 + 120 = 240 s.
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(
								120 * 1000, 1, 1.0f));
						VolleySingleton.getVolleySingleton(
								OrderTimeNewActivity.this.getApplicationContext())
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
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, 1,
				1.0f));
		VolleySingleton.getVolleySingleton(getApplicationContext())
				.addToRequestQueue(stringRequest);
	}

	/**
	 * Loads the slots for reservedDate and phase. orderID, its base and the slot list are reset
	 * before the request is sent, so IDs from the previous date or tab cannot be submitted.
	 */
	private void GetReservedTimeList() {
		showWait();
		orderID = new StringBuffer();
		orderIDBase = 0;
		gridItemEntities.clear();
		String url = URLForm.geturl(65537, null);

		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new com.android.volley.Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;

					@Override
					public void onResponse(String s) {
						Log.i("s", s);
						String subSequence = s.subSequence(s.indexOf("{", 0),
								s.lastIndexOf("}") + 1).toString();
						Log.i("s", subSequence);
						apiCodeEntity = GsonParseJson
								.fastParseJson(subSequence); // 解析ApiCodeEntity

						Log.i("apiCodeEntity", apiCodeEntity.toString());
						// 获取参数
						CommandBuilder cmdBuilder = new CommandBuilder();
						cmdBuilder.setSignature(apiCodeEntity.getSignature());
						cmdBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						cmdBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
						cmdBuilder.setAppRecordID(Constans.userID);
						cmdBuilder.setTeachID(getIntent().getStringExtra("TeachID"));
						// Date and phase go into the second request; both are read when the
						// signature arrives.
						cmdBuilder.setReservedDate(reservedDate);
						cmdBuilder.setPhase(phase);
						String loginUrl = URLForm.geturl(
								65560,
								cmdBuilder.getParams());
						Log.i("loginUrl", loginUrl);
						StringRequest stringRequest = new StringRequest(
								Request.Method.GET, loginUrl,
								new com.android.volley.Response.Listener<String>() {

									@Override
									public void onResponse(String s) {
										// The wait is dismissed first, so every response path,
										// including a JSON error, clears it.
										dismissWait();
										Log.i("s", s);
										String subSequence = s
												.subSequence(
														s.indexOf("{", 0),
														s.lastIndexOf("}") + 1)
												.toString();
										try {
											JSONObject obj = new JSONObject(
													subSequence);

											if ("true".equals(obj.getString("IsSuccessed"))) {
												// Data is an object holding a ReservedTime array of
												// slots and an ExaminList array of names.
												JSONObject dataovj = obj
														.getJSONObject("Data");
												JSONArray arr = dataovj.getJSONArray("ReservedTime");
												JSONArray nameArr = dataovj.getJSONArray("ExaminList");
												for (int i = 0; i < arr.length(); i++) {

													JSONObject data = arr.getJSONObject(i);
													GridItemEntity gridItemEntity = new GridItemEntity();
													gridItemEntity
															.setRecordID(data
																	.getString("RecordID"));
													gridItemEntity
															.setStartTime(data
																	.getString("StartTime"));
													gridItemEntity
															.setEndTime(data
																	.getString("EndTime"));
													gridItemEntity
															.setIsValid(data
																	.getString("IsValid"));
													gridItemEntity
															.setUsedNumber(data
																	.getString("UsedNumber"));
													gridItemEntity
															.setIsMyUsed(data
																	.getString("IsMyUsed"));
													gridItemEntity
															.setHoursPrice(data
																	.getString("HoursPrice"));
													// Every reloaded slot starts unchosen, matching the
													// reset orderID.
													gridItemEntity.setIsChoosed(false);
													gridItemEntity
															.setValidMemo(data
																	.getString("ValidMemo"));
													gridItemEntity.setCarOrderID(data.getString("CarOrderID"));
													gridItemEntity.setName(data.getString("Name"));
													gridItemEntity.setTel(data.getString("Tel"));
													gridItemEntity.setIdentityCard(data.getString("IdentityCard"));
													
													gridItemEntities
															.add(gridItemEntity);
												}
												// -1 clears the single-tap highlight before the new
												// data is shown.
												gridAdapter
												.setSeclection(-1);
												gridAdapter.setData(gridItemEntities);
												// The names are joined with two spaces after each.
												// Example: names a and b give "名单：a  b  ". With no
												// names the label is hidden.
												if(nameArr.length()>0){
													StringBuffer namelistStr = new StringBuffer();
													nameList  = new ArrayList<HashMap<String, String>>();
												for(int i = 0; i< nameArr.length();i++){
													JSONObject namedata = nameArr.getJSONObject(i);
													HashMap<String, String>map = new HashMap<String, String>();
													map.put("ExaminType", namedata.getString("ExaminType"));
													map.put("Name", namedata.getString("Name"));
													nameList.add(map);
													namelistStr.append(namedata.getString("Name")+"  ");
												}
												tv_namelist.setText("名单："+ namelistStr);
												tv_namelist.setVisibility(View.VISIBLE);
												}else{
													tv_namelist.setVisibility(View.GONE);
												}
											} else {
												setErrorHintMsg(obj
														.getString("Message"));
											}

										} catch (JSONException e) {
											// A JSON error is only printed, so the list may keep
											// the slots parsed before the error, and the user sees
											// no hint.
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
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(
								120 * 1000, 1, 1.0f));
						VolleySingleton.getVolleySingleton(
								OrderTimeNewActivity.this.getApplicationContext())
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
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, 1,
				1.0f));
		VolleySingleton.getVolleySingleton(getApplicationContext())
				.addToRequestQueue(stringRequest);
	}
	
	/**
	 * Submits orderID as ReservedID. Constans.isHoursModel chooses the 65795 request instead of
	 * the 65561 request.
	 */
	private void GetAddCarOrderInfo() {
		showWait();
		String url = URLForm.geturl(65537, null); // 获取秘要信息
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new com.android.volley.Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;
					private String loginUrl;

					@Override
					public void onResponse(String s) {
						Log.i("s", s);
						String subSequence = s.subSequence(s.indexOf("{", 0),
								s.lastIndexOf("}") + 1).toString();
						Log.i("s", subSequence);
						apiCodeEntity = GsonParseJson
								.fastParseJson(subSequence); // 解析ApiCodeEntity

						Log.i("apiCodeEntity", apiCodeEntity.toString());
						// 获取参数
						CommandBuilder cmdBuilder = new CommandBuilder();
						cmdBuilder.setSignature(apiCodeEntity.getSignature());
						cmdBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						cmdBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
						cmdBuilder.setAppRecordID(Constans.userID);
						cmdBuilder.setReservedID(orderID.toString());
						
						if (Constans.isHoursModel) {
							loginUrl = URLForm.geturl(65795,	
									cmdBuilder.getParams());
						} else {
							loginUrl = URLForm.geturl(65561,
									cmdBuilder.getParams());
						}
						Log.i("loginUrl", loginUrl);
						StringRequest stringRequest = new StringRequest(
								Request.Method.GET, loginUrl,
								new com.android.volley.Response.Listener<String>() {

									@Override
									public void onResponse(String s) {
										// Dismissed before parsing, so the JSON error path below
										// still clears the wait.
										dismissWait();
										Log.i("s", s);
										String subSequence = s
												.subSequence(
														s.indexOf("{", 0),
														s.lastIndexOf("}") + 1)
												.toString();
										try {
											JSONObject obj = new JSONObject(
													subSequence);

											if ("true".equals(obj.getString("IsSuccessed"))) {
												JSONArray arr = obj
														.getJSONArray("Data");
												// An empty Data array throws JSONException here,
												// which lands in the catch below, so a parse-error
												// hint is shown.
												JSONObject data = arr.getJSONObject(0);
												String recordID = data.getString("RecordID");
												// On success the server's Message is shown and the
												// slots are reloaded, which clears orderID and
												// refreshes slot availability.
												setErrorHintMsg(obj
														.getString("Message"));
												GetReservedTimeList();
											}else{
												setErrorHintMsg(obj
														.getString("Message"));
											}

										} catch (JSONException e) {
											e.printStackTrace();
											setErrorHintMsg("数据解析失败！");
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
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(
								120 * 1000, 1, 1.0f));
						VolleySingleton.getVolleySingleton(
								OrderTimeNewActivity.this.getApplicationContext())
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
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, 1,
				1.0f));
		VolleySingleton.getVolleySingleton(getApplicationContext())
				.addToRequestQueue(stringRequest);
	}

	/**
	 * Fetches the memo text for tv_notice. It shows no wait indicator, and errors are only logged,
	 * so a failure leaves the layout's text unchanged.
	 */
	private void getReservedMemo() {
		String url = URLForm.geturl(65537, null); // 获取秘要信息
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new com.android.volley.Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;

					@Override
					public void onResponse(String s) {
						Log.i("s", s);
						String subSequence = s.subSequence(s.indexOf("{", 0),
								s.lastIndexOf("}") + 1).toString();
						Log.i("s", subSequence);
						apiCodeEntity = GsonParseJson
								.fastParseJson(subSequence); // 解析ApiCodeEntity

						Log.i("apiCodeEntity", apiCodeEntity.toString());
						// 获取参数
						CommandBuilder cmdBuilder = new CommandBuilder();
						cmdBuilder.setSignature(apiCodeEntity.getSignature());
						cmdBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						cmdBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
						cmdBuilder.setAppRecordID(Constans.userID);
						String loginUrl = URLForm.geturl(
								65689,
								cmdBuilder.getParams());
						Log.i("loginUrl", loginUrl);
						StringRequest stringRequest = new StringRequest(
								Request.Method.GET, loginUrl,
								new com.android.volley.Response.Listener<String>() {

									@Override
									public void onResponse(String s) {
										Log.i("s", s);
										String subSequence = s
												.subSequence(
														s.indexOf("{", 0),
														s.lastIndexOf("}") + 1)
												.toString();
										try {
											JSONObject obj = new JSONObject(
													subSequence);

											if ("true".equals(obj.getString("IsSuccessed"))) {
												// Only a non-empty Data string replaces the notice;
												// an empty one keeps the current text.
												if (!obj.getString("Data")
														.isEmpty()) {
													tv_notice.setText(obj.getString(
															"Data").toString());
												}

											}

										} catch (JSONException e) {
											e.printStackTrace();
										}

									}

								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(
											VolleyError volleyError) {
										VolleyLog.d("volleyerror",
												volleyError.getMessage());
									}
								});
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(
								120 * 1000, 1, 1.0f));
						VolleySingleton.getVolleySingleton(
								OrderTimeNewActivity.this.getApplicationContext())
								.addToRequestQueue(stringRequest);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}
				});
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, 1,
				1.0f));
		VolleySingleton.getVolleySingleton(getApplicationContext())
				.addToRequestQueue(stringRequest);

	}
	

}
