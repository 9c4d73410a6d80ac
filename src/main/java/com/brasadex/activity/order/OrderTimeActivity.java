/*
 * Lets the user pick one of up to five booking dates, one of three daily time slots and a
 * duration, then places a booking and opens OrderInfoActivity with the new record. On creation,
 * two independent request chains run: one fills datelist with date labels and the other fills
 * orderTimelist with slot records. Tapping a date or a slot reads orderTimelist through the flat
 * index code * 3 + count, where code is the date position and count is the slot position (-1 when
 * no slot is chosen). Choosing an open slot opens a dialog whose spinner sets reservedHours. Both
 * the dialog button and the main button check capacity before GetAddCarOrderInfo sends the
 * booking. Each server call is two GETs: the first returns a signature, nonce and timestamp that
 * CommandBuilder puts into the parameters of the second.
 */
package com.brasadex.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;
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

/**
 * The activity is its own click listener, so one onClick handles the five date views, the three
 * slot views and the booking button.
 */
public class OrderTimeActivity extends BaseActivity implements View.OnClickListener {

	// 预约日期LinearLayout和TextView
	private LinearLayout ll_date1, ll_date2, ll_date3, ll_date4, ll_date5, ll_morning,ll_afternoon,ll_night;
	// 上午，下午，晚上TextView
	private TextView tv_morning, tv_morning_counts, tv_afternoon, tv_afternoon_counts, tv_night, tv_night_counts;
	// 预约按钮
	private Button bt_choosed;
	// 标记用户选择的日期
	private int code = 0;
	// 标记用户选择的时间段
	private int count = -1;
	// 判断用户是否已选择时间
	private boolean isChoosed;
	// 设置预约时长Button
	private Button positiveButton;
	// 设置预约时长Spinner
	private Spinner sp_time;
	/**
	 * Booking duration, kept as the string that is sent to the server; the spinner sets it to
	 * position + 1. As a field, a value chosen in an earlier dialog stays in place until the
	 * spinner reports a new selection.
	 */
	private String reservedHours = "1";

	private Intent intent;
	/**
	 * One map per bookable date, holding ReservedTime and WeekName in server order; entry i is
	 * shown in weeks.get(i) and dates.get(i), so the list must not hold more than five entries.
	 */
	private ArrayList<HashMap<String, String>> datelist;
	/**
	 * Parallel lists of the five week-name and date labels; their index is the date position
	 * stored in code.
	 */
	private ArrayList<TextView> weeks, dates;
	/**
	 * Open/closed labels for the three slots, indexed by the slot position stored in count.
	 */
	private ArrayList<TextView> middle;
	/**
	 * time holds the five date containers in date order, and ordertime holds the three slot
	 * containers indexed by count.
	 */
	private ArrayList<LinearLayout> time,ordertime;
	/**
	 * Flat list of slot records, three per date in the order morning, afternoon, night, so date
	 * code and slot count sit at index code * 3 + count. For example, code 1 and count 2 read
	 * index 5. Every value, including IsValid, Number and UsedNumber, is kept as a string.
	 */
	private ArrayList<HashMap<String, String>> orderTimelist;
	private HorizontalScrollView hsv_date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordertime);
		// Views must be bound before intDate runs, because the response handlers it starts write
		// into weeks, dates and the slot count labels.
		intView();
		intDate();
	}

	/**
	 * Binds views into index-aligned lists: weeks and dates follow the date position (code), while
	 * ordertime and middle follow the slot position, with 0 morning, 1 afternoon and 2 night
	 * (count). The nine clickable views all route to this activity's onClick.
	 */
	private void intView() {
		ordertime = new ArrayList<>();
		hsv_date = (HorizontalScrollView) findViewById(R.id.hsv_date);
		ll_morning = (LinearLayout) findViewById(R.id.ll_morning);
		ll_afternoon = (LinearLayout) findViewById(R.id.ll_afternoon);
		ll_night = (LinearLayout) findViewById(R.id.ll_night);
		ordertime.add(ll_morning);
		ordertime.add(ll_afternoon);
		ordertime.add(ll_night);
		bt_choosed = (Button) findViewById(R.id.bt_choosed);
		weeks = new ArrayList<>();
		weeks.add((TextView) findViewById(R.id.tv_week1));
		weeks.add((TextView) findViewById(R.id.tv_week2));
		weeks.add((TextView) findViewById(R.id.tv_week3));
		weeks.add((TextView) findViewById(R.id.tv_week4));
		weeks.add((TextView) findViewById(R.id.tv_week5));
		dates = new ArrayList<>();
		dates.add((TextView) findViewById(R.id.tv_date1));
		dates.add((TextView) findViewById(R.id.tv_date2));
		dates.add((TextView) findViewById(R.id.tv_date3));
		dates.add((TextView) findViewById(R.id.tv_date4));
		dates.add((TextView) findViewById(R.id.tv_date5));
		time = new ArrayList<>();
		ll_date1 = (LinearLayout) findViewById(R.id.ll_date1);
		ll_date2 = (LinearLayout) findViewById(R.id.ll_date2);
		ll_date3 = (LinearLayout) findViewById(R.id.ll_date3);
		ll_date4 = (LinearLayout) findViewById(R.id.ll_date4);
		ll_date5 = (LinearLayout) findViewById(R.id.ll_date5);
		time.add(ll_date1);
		time.add(ll_date2);
		time.add(ll_date3);
		time.add(ll_date4);
		time.add(ll_date5);
		middle = new ArrayList<>();
		tv_morning = (TextView) findViewById(R.id.tv_morning);
		tv_morning_counts = (TextView) findViewById(R.id.tv_morning_counts);
		tv_afternoon = (TextView) findViewById(R.id.tv_afternoon);
		tv_afternoon_counts = (TextView) findViewById(R.id.tv_afternoon_counts);
		tv_night = (TextView) findViewById(R.id.tv_night);
		tv_night_counts = (TextView) findViewById(R.id.tv_night_counts);
		middle.add(tv_morning);
		middle.add(tv_afternoon);
		middle.add(tv_night);
		bt_choosed = (Button) findViewById(R.id.bt_choosed);
		ll_date1.setOnClickListener(this);
		ll_date2.setOnClickListener(this);
		ll_date3.setOnClickListener(this);
		ll_date4.setOnClickListener(this);
		ll_date5.setOnClickListener(this);
		ll_morning.setOnClickListener(this);
		ll_afternoon.setOnClickListener(this);
		ll_night.setOnClickListener(this);
		bt_choosed.setOnClickListener(this);
	}

	private void intDate() {
		// 设置标题
		setHeader(true, "预约时间");
		// Both lists are created before the requests start, so the responses have a list to append
		// to; the lists are only appended to, never cleared.
		datelist = new ArrayList<HashMap<String, String>>();
		orderTimelist = new ArrayList<HashMap<String, String>>();
		// The two request chains run at the same time and either may finish first, so date labels
		// and slot counts appear independently.
		getReservedDateList();
		GetReservedTimeList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A date tap only acts when it picks a different date. It clears the slot choice to -1,
		// then refreshes colours, slot counts and open/closed labels for that date, in that order.
		case R.id.ll_date1:
			if (code != 0) {
				code = 0;
				count = -1;
				changeColor(code);
				settext(code);
				setisClosed(code);
			}
			break;
		case R.id.ll_date2:
			if (code != 1) {
				code = 1;
				count = -1;
				changeColor(code);
				settext(code);
				setisClosed(code);
			}
			break;
		case R.id.ll_date3:
			if (code != 2) {
				code = 2;
				count = -1;
				changeColor(code);
				settext(code);
				setisClosed(code);
			}
			break;
		case R.id.ll_date4:
			if (code != 3) {
				code = 3;
				count = -1;
				changeColor(code);
				settext(code);
				setisClosed(code);
			}
			break;
		case R.id.ll_date5:
			if (code != 4) {
				code = 4;
				count = -1;
				changeColor(code);
				settext(code);
				setisClosed(code);
			}
			break;
		case R.id.ll_morning:
			// 判断时间段，选中改变背景
			if (count != 0) {
				// Tapping the slot that is already chosen does nothing, so the dialog is not
				// reopened for it; setChossed only highlights an open slot, and showDialog returns
				// at once for a closed one.
				count = 0;
				setChossed(count);
				showDialog();
			}
			break;
		case R.id.ll_afternoon:
			// 判断时间段，选中改变背景
			if (count != 1) {
				count = 1;
				setChossed(count);
				showDialog();
			}
			break;
		case R.id.ll_night:
			// 判断时间段，选中改变背景
			if (count != 2) {
				count = 2;
				setChossed(count);
				showDialog();
			}
			break;
		case R.id.bt_choosed:
			// The && order matters: with no slot chosen, count is -1 and code * 3 + count would
			// point one before the date's first slot. isChoosed can still be true from an earlier
			// open slot on the same date, so the IsValid test on the current count is what rejects
			// a closed slot tapped afterwards.
			if (isChoosed && "1".equals(orderTimelist.get(code * 3 + count).get("IsValid"))) {
				// This path places the order with the current reservedHours, after the same
				// capacity check done in the dialog's button.
				if (Integer.valueOf(reservedHours)
						+ Integer.valueOf(orderTimelist.get(code * 3 + count).get("UsedNumber")) > Integer
						.valueOf(orderTimelist.get(code * 3 + count).get("Number"))) {
					// Same rule as the dialog button: the duration plus UsedNumber may not exceed
					// Number.
					setErrorHintMsg("此时间段预可约时长已达上限，请减少预约时长！");
				} else {
					GetAddCarOrderInfo();
				}
			} else {
				setErrorHintMsg("请选择预约时间！");
			}

			break;
		}

	}

	/**
	 * Fills the three count labels for date code, showing UsedNumber as booked and Number as
	 * bookable. Indices code * 3 through code * 3 + 2 must exist, so the slot list must already be
	 * loaded for that date.
	 */
	private void settext(int code) {
		tv_morning_counts.setText("已约"
				+ orderTimelist.get(code * 3 + 0).get("UsedNumber") + "人    可约"
				+ orderTimelist.get(code * 3 + 0).get("Number") + "人");
		tv_afternoon_counts.setText("已约"
				+ orderTimelist.get(code * 3 + 1).get("UsedNumber") + "人    可约"
				+ orderTimelist.get(code * 3 + 1).get("Number") + "人");
		tv_night_counts.setText("已约"
				+ orderTimelist.get(code * 3 + 2).get("UsedNumber") + "人    可约"
				+ orderTimelist.get(code * 3 + 2).get("Number") + "人");
	}

	/**
	 * Labels each of the date's three slots as open when IsValid equals "1" and closed otherwise.
	 * Only closed slots get their background reset here; open ones keep the unselected background
	 * changeColor just set.
	 */
	private void setisClosed(int code) {
		for (int i = 0; i < 3; i++) {
			if (orderTimelist.get(code * 3 + i).get("IsValid").equals("1")) {
				middle.get(i).setText("开启");
				middle.get(i).setTextColor(Color.parseColor("#A5A2A5"));
			} else {
				ordertime.get(i).setBackgroundResource(R.drawable.wxzborder);
				middle.get(i).setText("关闭");
				middle.get(i).setTextColor(Color.RED);
			}
		}
	}

	/**
	 * 选中时间段改变背景
	 */
	private void setChossed(int count) {

		// Highlights only the tapped slot and sets isChoosed, but only when that slot is open. For
		// a closed slot nothing changes, so an earlier highlight and isChoosed value stay as they
		// were.
		switch (count) {
		case 0:
			if (orderTimelist.get(code * 3 + count).get("IsValid").equals("1")) {
				ll_morning.setBackgroundResource(R.drawable.xzborder);
				ll_afternoon.setBackgroundResource(R.drawable.wxzborder);
				ll_night.setBackgroundResource(R.drawable.wxzborder);
				isChoosed = true;
			}

			break;
		case 1:
			if (orderTimelist.get(code * 3 + count).get("IsValid").equals("1")) {
				ll_morning.setBackgroundResource(R.drawable.wxzborder);
				ll_afternoon.setBackgroundResource(R.drawable.xzborder);
				ll_night.setBackgroundResource(R.drawable.wxzborder);
				isChoosed = true;
			}

			break;
		case 2:
			if (orderTimelist.get(code * 3 + count).get("IsValid").equals("1")) {
				ll_morning.setBackgroundResource(R.drawable.wxzborder);
				ll_afternoon.setBackgroundResource(R.drawable.wxzborder);
				ll_night.setBackgroundResource(R.drawable.xzborder);
				isChoosed = true;
			}

			break;
		}
	}

	/**
	 * 切换预约时间改变字体颜色等
	 */
	private void changeColor(int code) {
		// Resets every loaded date label to the normal colour and highlights date code. It then
		// clears all three slot highlights and sets isChoosed to false, so after a date change no
		// slot counts as chosen until an open one is tapped. The loop bound datelist.size() must
		// not exceed the five label views.
		for (int i = 0; i < datelist.size(); i++) {
			weeks.get(i).setTextColor(Color.parseColor("#3f3f3f"));
			dates.get(i).setTextColor(Color.parseColor("#3f3f3f"));
		}
		weeks.get(code).setTextColor(Color.parseColor("#f8c77f"));
		dates.get(code).setTextColor(Color.parseColor("#f8c77f"));
		ll_morning.setBackgroundResource(R.drawable.wxzborder);
		ll_afternoon.setBackgroundResource(R.drawable.wxzborder);
		ll_night.setBackgroundResource(R.drawable.wxzborder);
		isChoosed = false;
	}

	/**
	 * 设置预约时长弹出框
	 */
	private void showDialog() {
		// Closed slots get no duration dialog.
		if (!"1".equals(orderTimelist.get(code * 3 + count).get("IsValid"))) {
			return;
		}
		// A new dialog and spinner listener are built on each call, and positiveButton and sp_time
		// are reassigned to the latest dialog's views.
		final Dialog dialog = new Dialog(this, R.style.Dialog);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.dialog_student_set_ordertime, null);
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(true);
		positiveButton = (Button) contentView.findViewById(R.id.positiveButton);
		sp_time = (Spinner) contentView.findViewById(R.id.sp_time);
		sp_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Spinner positions are zero-based, so position 0 gives "1" and position 2 gives
				// "3".
				reservedHours = String.valueOf(position + 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 已约人数
				int UsedNumber = Integer.valueOf(orderTimelist.get(
						code * 3 + count).get("UsedNumber"));
				// With Number 4 and UsedNumber 3, a duration of 1 gives 4 and is accepted. A
				// duration of 2 gives 5 and shows the error, while the dialog stays open so a
				// smaller duration can be chosen.
				if (Integer.valueOf(reservedHours) + UsedNumber > Integer
						.valueOf(orderTimelist.get(code * 3 + count).get(
								"Number"))) {
					setErrorHintMsg("此时间段预可约时长已达上限，请减少预约时长！");
				} else {
					// 创建订单
					dialog.dismiss();
					// The dialog closes before the booking request starts. If the booking fails,
					// this screen stays, and the main button can send it again with the same
					// reservedHours.
					GetAddCarOrderInfo();
				}
			}
		});
		dialog.show();
	}

	/**
	 * 获取可预约的日期
	 */
	private void getReservedDateList() {
		// The outer GET to endpoint code 0x10001 returns the signing values; only its success
		// handler builds and sends the signed date request.
		showWait();
		String url = URLForm.geturl(0x10001, null);
		StringRequest stringRequest = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {

					private ApiCodeEntity apiCodeEntity;

					@Override
					public void onResponse(String s) {
						Log.i("s", s);
						// Keeps only the text from the first { to the last } inclusive, dropping
						// anything the response wraps around the JSON object.
						s = s.subSequence(s.indexOf("{", 0),
								s.lastIndexOf("}") + 1).toString();
						Log.i("s", s);
						apiCodeEntity = GsonParseJson.fastParseJson(s);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder builder = new CommandBuilder();
						builder.setSignature(apiCodeEntity.getSignature());// 签名
						builder.setNonce(String.valueOf(apiCodeEntity
								.getNonce()));// 随机数
						builder.setTimestamp(String.valueOf(apiCodeEntity
								.getTimestamp()));// 时间戳
						builder.setAppRecordID(Constans.userID);
						// TeachID is taken from the intent that started this activity and is sent
						// with the request.
						builder.setTeachID(getIntent().getStringExtra("TeachID"));
						String loginUrl = URLForm.geturl(0x10017,
								builder.getParams());
						Log.i("loginUrl", loginUrl);
						StringRequest stringRequest = new StringRequest(
								Method.GET, loginUrl,
								new Response.Listener<String>() {

									@Override
									public void onResponse(String s) {
										// This success handler does not call dismissWait;
										// dismissWait is called by the error handlers and by the
										// slot-list and booking success handlers.
										Log.i("s", s);
										s = s.subSequence(
												s.indexOf("{", 0),
												s.lastIndexOf("}") + 1)
												.toString();
										try {
											JSONObject object = new JSONObject(
													s);

											// IsSuccessed is compared as the string "true". On any
											// other value, the server's Message is shown and
											// datelist stays unchanged.
											if ("true".equals(object.getString("IsSuccessed"))) {
												JSONArray jsonArray = object
														.getJSONArray("Data");
												for (int i = 0; i < jsonArray
														.length(); i++) {
													JSONObject jsonObject = jsonArray
															.getJSONObject(i);
													HashMap<String, String> item = new HashMap<String, String>();
													item.put("ReservedTime",
															jsonObject
																	.getString("ReservedTime"));
													item.put("WeekName",
															jsonObject
																	.getString("WeekName"));
													datelist.add(item);
												}
											} else {
												setErrorHintMsg(object
														.getString("Message"));
											}

										} catch (JSONException e) {
											e.printStackTrace();
										}

										// The labels are written even after a refusal or a parse
										// error; an empty datelist then writes nothing.
										for (int i = 0; i < datelist.size(); i++) {
											weeks.get(i).setText(
													datelist.get(i).get(
															"WeekName"));
											dates.get(i)
													.setText(
															datelist.get(i)
																	.get("ReservedTime"));
										}
										weeks.get(code).setTextColor(
												Color.parseColor("#f8c77f"));
										dates.get(code).setTextColor(
												Color.parseColor("#f8c77f"));
										// The selected date keeps its highlight after loading;
										// before any tap it is the first date.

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
						// With Volley's DefaultRetryPolicy, this gives one retry. The first
						// attempt times out at 120 000 ms, and the retry at 120 000 + 120 000 ×
						// 1.0 = 240 000 ms.
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(
								120000, 1, 1.0f));
						VolleySingleton.getVolleySingleton(
								getApplicationContext()).addToRequestQueue(
								stringRequest);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissWait();
						setErrorHintMsg("请求未响应！");
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}
				});
		// Same policy as the inner request: one retry, with timeouts of 120 s and then 240 s.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
		VolleySingleton.getVolleySingleton(getApplicationContext())
				.addToRequestQueue(stringRequest);
	}

	/**
	 * 获取可预约的时间
	 */
	private void GetReservedTimeList() {
		showWait();
		// Same two-step signing chain as the date request, but the second GET goes to endpoint
		// code 0x10018 and fills orderTimelist.
		String url = URLForm.geturl(0x10001, null);
		StringRequest stringRequest = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {

					private ApiCodeEntity apiCodeEntity;

					@Override
					public void onResponse(String s) {
						Log.i("s", s);
						s = s.subSequence(s.indexOf("{", 0),
								s.lastIndexOf("}") + 1).toString();
						Log.i("s", s);
						apiCodeEntity = GsonParseJson.fastParseJson(s);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder builder = new CommandBuilder();
						builder.setSignature(apiCodeEntity.getSignature());// 签名
						builder.setNonce(String.valueOf(apiCodeEntity
								.getNonce()));// 随机数
						builder.setTimestamp(String.valueOf(apiCodeEntity
								.getTimestamp()));// 时间戳
						builder.setAppRecordID(Constans.userID);
						builder.setTeachID(getIntent().getStringExtra("TeachID"));
						String loginUrl = URLForm.geturl(0x10018,
								builder.getParams());
						Log.i("loginUrl", loginUrl);
						StringRequest stringRequest = new StringRequest(
								Method.GET, loginUrl,
								new Response.Listener<String>() {

									@Override
									public void onResponse(String s) {
										// dismissWait runs before parsing, so the wait indicator
										// goes away whether or not parsing succeeds.
										dismissWait();
										Log.i("s", s);
										s = s.subSequence(
												s.indexOf("{", 0),
												s.lastIndexOf("}") + 1)
												.toString();
										try {
											JSONObject object = new JSONObject(
													s);

											if ("true".equals(object.getString("IsSuccessed"))) {
												JSONArray jsonArray = object
														.getJSONArray("Data");
												for (int i = 0; i < jsonArray
														.length(); i++) {
													JSONObject jsonObject = jsonArray
															.getJSONObject(i);
													HashMap<String, String> item = new HashMap<String, String>();
													// All seven fields are read with getString, so a
													// missing key throws JSONException and ends the
													// loop, keeping the records already added.
													item.put("RecordID",
															jsonObject.getString("RecordID"));
													item.put("ReservedTime",
															jsonObject
																	.getString("ReservedTime"));
													item.put("StartTime",
															jsonObject
																	.getString("StartTime"));
													item.put("EndTime",
															jsonObject
																	.getString("EndTime"));
													item.put("Number",
															jsonObject
																	.getString("Number"));
													item.put("IsValid",
															jsonObject
																	.getString("IsValid"));
													item.put("UsedNumber",
															jsonObject
																	.getString("UsedNumber"));
													orderTimelist.add(item);
												}
											} else {
												setErrorHintMsg(object
														.getString("Message"));
											}

										} catch (JSONException e) {
											e.printStackTrace();
										}

										// With fewer than three records, date 0 has no full set of
										// slots, so the labels are left untouched rather than
										// indexing past the end of the list.
										if (orderTimelist.size() < 3) {
											return;
										}
										// 判断时间段
										setisClosed(0);
										// These three texts match what settext(0) produces,
										// filling the counts for the initially selected first
										// date.
										tv_morning_counts
												.setText("已约"
														+ orderTimelist.get(0)
																.get("UsedNumber")
														+ "人    可约"
														+ orderTimelist.get(0)
																.get("Number") + "人");
										tv_afternoon_counts
												.setText("已约"
														+ orderTimelist.get(1)
																.get("UsedNumber")
														+ "人    可约"
														+ orderTimelist.get(1)
																.get("Number") + "人");
										tv_night_counts.setText("已约"
												+ orderTimelist.get(2).get(
														"UsedNumber") + "人    可约"
												+ orderTimelist.get(2).get("Number")
												+ "人");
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
								120000, 1, 1.0f));
						VolleySingleton.getVolleySingleton(
								getApplicationContext()).addToRequestQueue(
								stringRequest);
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
		VolleySingleton.getVolleySingleton(getApplicationContext())
				.addToRequestQueue(stringRequest);
	}

	/**
	 * 创建订单
	 */
	private void GetAddCarOrderInfo() {
		// code, count and reservedHours are read when the signing response arrives, not when this
		// call starts. Both callers have already checked that the slot is open and has room.
		showWait();
		String url = URLForm.geturl(0x10001, null);
		StringRequest stringRequest = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {

					private ApiCodeEntity apiCodeEntity;

					@Override
					public void onResponse(String s) {
						Log.i("s", s);
						s = s.subSequence(s.indexOf("{", 0),
								s.lastIndexOf("}") + 1).toString();
						Log.i("s", s);
						apiCodeEntity = GsonParseJson.fastParseJson(s);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder builder = new CommandBuilder();
						builder.setSignature(apiCodeEntity.getSignature());// 签名
						builder.setNonce(String.valueOf(apiCodeEntity
								.getNonce()));// 随机数
						builder.setTimestamp(String.valueOf(apiCodeEntity
								.getTimestamp()));// 时间戳
						builder.setAppRecordID(Constans.userID);
						builder.setReservedHours(reservedHours);
						// ReservedID is the RecordID of the slot record at code * 3 + count; for
						// example, code 2 and count 0 send the RecordID at index 6.
						builder.setReservedID(orderTimelist.get(code * 3 + count)
								.get("RecordID"));
						String loginUrl = URLForm.geturl(0x10019,
								builder.getParams());
						Log.i("loginUrl", loginUrl);
						StringRequest stringRequest = new StringRequest(
								Method.GET, loginUrl,
								new Response.Listener<String>() {

									@Override
									public void onResponse(String s) {
										dismissWait();
										Log.i("s", s);
										s = s.subSequence(
												s.indexOf("{", 0),
												s.lastIndexOf("}") + 1)
												.toString();
										try {
											JSONObject object = new JSONObject(
													s);

											if ("true".equals(object.getString("IsSuccessed"))) {
												JSONArray jsonArray = object
														.getJSONArray("Data");
												// Only the first Data element is read; its RecordID
												// identifies the new booking for OrderInfoActivity.
												JSONObject jsonObject = jsonArray
														.getJSONObject(0);
												String RecordID = jsonObject
														.getString("RecordID");
												// finish() removes this screen, so going back from
												// the order details does not return to slot
												// selection; the intent below is still started from
												// this instance.
												finish();
												intent = new Intent(
														OrderTimeActivity.this,
														OrderInfoActivity.class);
												intent.putExtra("RecordID", RecordID);
												// UserName and Phone are passed through from the
												// intent that opened this screen.
												intent.putExtra(
														"UserName",
														getIntent()
																.getStringExtra("UserName"));
												intent.putExtra(
														"Phone",
														getIntent().getStringExtra(
																"Phone"));

												startActivity(intent);
											} else {
												setErrorHintMsg(object
														.getString("Message"));
											}

										} catch (JSONException e) {
											e.printStackTrace();
											// Unlike the two list requests, a parse failure here
											// is also reported to the user.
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
						// One retry, with timeouts of 120 s and then 240 s, as in the list
						// requests.
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(
								120000, 1, 1.0f));
						VolleySingleton.getVolleySingleton(
								getApplicationContext()).addToRequestQueue(
								stringRequest);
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
		VolleySingleton.getVolleySingleton(getApplicationContext())
				.addToRequestQueue(stringRequest);
	}
}
