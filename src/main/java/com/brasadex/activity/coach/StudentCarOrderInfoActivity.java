/*
 * Shows one student's registration record and lets the coach act on it: enter the student for an
 * exam, withdraw the entry, record an exam result, or book the student with a remark. Every server
 * call runs in two steps. A first GET returns a signature, nonce and timestamp, and these go with
 * the second, action-specific GET. getStudentInfo runs from onCreate and fills the shared fields
 * stuRecordID and sub, which the later actions read. So no action button does its job correctly
 * until that first load has finished. Success usually closes the screen, and the booking path
 * closes every activity registered with ActivityCollector.
 */
package com.brasadex.activity.coach;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.brasadex.commend.CommandBuilder;
import com.brasadex.constans.Constans;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.utils.ActivityCollector;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学员报考信息的处理：报考、撤回、预约以及考试结果
 * 状态：已预告（可报考）、已上报（可撤回）、已约考（可登记考试结果）
 */
public class StudentCarOrderInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_order_time;//预约时间
	private TextView tv_place;//预约地点
	private TextView tv_count;//预约车辆
	private TextView tv_phone;//联系方式
	private TextView tv_name;//学员姓名
	private TextView tv_class_type;//班级
	private TextView tv_car_type;//准驾车型
	/**
	 * Single action button whose visible label ("报考", "撤回" or "预约") is the only thing onClick uses
	 * to decide which request to send.
	 */
	private Button bt_test;//学员处理按钮
	/**
	 * The four result buttons sit inside ll_control. Each one sets examinResult to its own text
	 * before calling changeStudentTestState.
	 */
	private Button bt_lose;
	private Button bt_cancle;
	private Button bt_nopass;
	private Button bt_pass;
	private LinearLayout ll_control;
	/**
	 * Read from the "StudentNO" intent extra and sent as StudentNO with the record query, the
	 * entry, the withdrawal and the result requests.
	 */
	private String studentNO;//学员报名号
	/**
	 * Taken from RecordID in the first Data entry. Only the booking request uses it.
	 */
	private String stuRecordID;//学员安卓报名信息ID
	/**
	 * Holds StateName from the record. Each state-changing request compares it with "科目二" to
	 * choose between two endpoint codes.
	 */
	private String sub;// 科目
	/**
	 * Written by onClick just before changeStudentTestState, which reads it inside the first
	 * reply's callback.
	 */
	private String examinResult;//考试结果（缺考、取消、不及格、通过）
	/**
	 * Copied from the "orderID" intent extra only when the booking label is clicked, then sent as
	 * the reserved ID.
	 */
	private String orderID;//报名学生订单号
	/**
	 * Filled from the dialog's text box when it is confirmed. It may be an empty string, and it is
	 * sent either way.
	 */
	private String remark;//预约备注
	private EditText et_reason;//约考备注

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_student_car_order_info);
		// Registration is needed so that ActivityCollector.finishAll after a successful booking
		// also closes this screen.
		ActivityCollector.addActivity(this);
		// Views must be bound before intDate starts the request, because its reply writes straight
		// into these fields.
		intView();
		intDate();
	}

	private void intView() {
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_place = (TextView) findViewById(R.id.tv_place);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_class_type = (TextView) findViewById(R.id.tv_class_type);
		tv_car_type = (TextView) findViewById(R.id.tv_car_type);
		bt_test = (Button) findViewById(R.id.bt_test);
		bt_lose = (Button) findViewById(R.id.bt_lose);
		bt_cancle = (Button) findViewById(R.id.bt_cancle);
		bt_nopass = (Button) findViewById(R.id.bt_nopass);
		bt_pass = (Button) findViewById(R.id.bt_pass);
		ll_control = (LinearLayout) findViewById(R.id.ll_control);
		// All five buttons share this activity's onClick, which tells them apart by view id.
		bt_test.setOnClickListener(this);
		bt_lose.setOnClickListener(this);
		bt_cancle.setOnClickListener(this);
		bt_nopass.setOnClickListener(this);
		bt_pass.setOnClickListener(this);
	}

	private void intDate() {
		setHeader(true, "我的学员");
		// The extra key must match the one used by whichever screen starts this activity.
		studentNO = getIntent().getStringExtra("StudentNO");
		getStudentInfo();
	}


	/**
	 * 学员安卓报名信息查询(有条件）
	 * */
	private void getStudentInfo() {
		// The wait indicator stays up through the first reply and is dismissed only by the second
		// reply or by either error listener.
		showWait();
		// The first GET's JSON reply is parsed into an ApiCodeEntity. Its signature, nonce and
		// timestamp are then copied into the CommandBuilder for the real query, and each action
		// method fetches a fresh set this way.
		String url = URLForm.geturl(65537, null);
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;

					public void onResponse(String s) {
						Log.i("s", s);
						// Keeps the text from the first "{" to the last "}" inclusive, so a reply
						// such as x{"a":1}y becomes {"a":1} before parsing.
						String jsonStr = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
						apiCodeEntity = GsonParseJson.fastParseJson(jsonStr);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder commandBuilder = new CommandBuilder();
						commandBuilder.setSignature(apiCodeEntity.getSignature());
						commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
						commandBuilder.setStudentNO(studentNO);
						// The second request uses code 65587 with the signature fields and
						// studentNO as query parameters.
						String loginUrl = URLForm.geturl(65587, commandBuilder.getParams());
						Log.i("loginUrl", loginUrl);
						StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl,
								new Response.Listener<String>() {
									private String examinName;

									public void onResponse(String s) {
										dismissWait();
										Log.i("s", s);
										String jsonStr = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
										try {
											JSONObject jsonObject = new JSONObject(jsonStr);
											// getString turns a JSON boolean into the text "true",
											// so the check passes whether IsSuccessed arrives as a
											// boolean or as a string.
											if("true".equals(jsonObject.getString("IsSuccessed"))){
												// Only the first element of Data is read. An empty
												// array makes getJSONObject throw JSONException,
												// which ends in the catch below with "学员信息获取失败！".
												JSONObject data=jsonObject.getJSONArray("Data").getJSONObject(0);
												if(data != null){
													stuRecordID = data.getString("RecordID");
													data.getString("Name");
													data.getString("ApplyDriverLicenseType");
													// This value is kept for the later state-changing
													// requests, which pick their endpoint from it.
													sub = data.getString("StateName");
													data.getString("RegistDate");
													data.getString("RegistDeptName");
													data.getString("ServerNum");
													data.getString("Tel");
													// examinName is the status that decides which
													// controls appear when no orderID is given.
													examinName = data.getString("ExaminName");
													data.getString("ClassName");
													data.getString("Mileage");

													tv_name.setText(data.getString("Name"));
													tv_class_type.setText(data.getString("ClassName"));
													tv_order_time.setText(data.getString("RegistDate"));
													tv_place.setText(data.getString("RegistDeptName"));
													tv_car_type.setText(data.getString("ApplyDriverLicenseType"));
													tv_count.setText(data.getString("ServerNum"));
													tv_phone.setText(data.getString("Tel"));

													// An empty orderID extra means the screen acts on
													// the student's status. Any other value shows only
													// the "预约" booking button.
													if(getIntent().getStringExtra("orderID").isEmpty()){
														// "已预告" shows the entry action and "已上报" shows the
														// withdraw action, both on the single bt_test button
														// with ll_control hidden.
														if(examinName.equals("已预告")){
															bt_test.setVisibility(View.VISIBLE);
															ll_control.setVisibility(View.GONE);
															bt_test.setText("报考");
														}else if(examinName.equals("已上报")){
															bt_test.setVisibility(View.VISIBLE);
															ll_control.setVisibility(View.GONE);
															bt_test.setText("撤回");
														}else if(examinName.equals("已约考")){
															bt_test.setVisibility(View.GONE);
															ll_control.setVisibility(View.VISIBLE);
														}
													}else {
														bt_test.setVisibility(View.VISIBLE);
														ll_control.setVisibility(View.GONE);
														bt_test.setText("预约");
													}
												}
											}else {
												// On IsSuccessed other than "true", the server's
												// Message is shown and the fields keep their layout
												// text.
												setErrorHintMsg(jsonObject.getString("Message"));
											}
										} catch (JSONException e) {
											e.printStackTrace();
											setErrorHintMsg("学员信息获取失败！");
										}
									}
								}, new Response.ErrorListener() {
							public void onErrorResponse(VolleyError volleyError) {
								dismissWait();
								setErrorHintMsg("请求未响应！");
								VolleyLog.d("volleyerror", volleyError.getMessage());
							}
						});
						// Volley's DefaultRetryPolicy here means a 120-second first timeout and
						// one retry. The multiplier of 1.0 doubles the timeout on that retry, so
						// the second attempt waits up to 240 seconds.
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, 1, 1.0f));
						VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
					}
				}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError volleyError) {
				dismissWait();
				setErrorHintMsg("请求未响应！");
				VolleyLog.d("volleyerror", volleyError.getMessage());
			}
		});
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, 1, 1.0f));
		VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
	}

	/**
	 *修改流水状态(报考）
	 * */
	private void changeStudentState() {
		showWait();
		String url = URLForm.geturl(65537, null);
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;
					private String loginUrl;

					public void onResponse(String s) {
						Log.i("s", s);
						String jsonStr = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
						Log.i("s", jsonStr);
						apiCodeEntity = GsonParseJson.fastParseJson(jsonStr);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder commandBuilder = new CommandBuilder();
						commandBuilder.setSignature(apiCodeEntity.getSignature());
						commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
						// Unlike the record query, every state-changing request also sends the
						// coach number held in Constans.teacherNo.
						commandBuilder.setTeacherNo(Constans.teacherNo);
						commandBuilder.setStudentNO(studentNO);

						// A StateName of "科目二" selects code 65588. Every other value, including
						// "科目三", selects 65589.
						if(sub.equals("科目二")){
							loginUrl = URLForm.geturl(65588, commandBuilder.getParams());
							Log.i("loginUrl", loginUrl);
						}else {
							loginUrl = URLForm.geturl(65589, commandBuilder.getParams());
							Log.i("loginUrl", loginUrl);
						}
						StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl,
								new Response.Listener<String>() {
									public void onResponse(String s) {
										dismissWait();
										Log.i("s", s);
										String jsonStr = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
										try {
											JSONObject jsonObject = new JSONObject(jsonStr);
											// On success the server message is shown and finish()
											// closes this screen. On failure the message is shown
											// and the screen stays open for another try.
											if("true".equals(jsonObject.getString("IsSuccessed"))){
												setErrorHintMsg(jsonObject.getString("Message"));
												finish();
											}else {
												setErrorHintMsg(jsonObject.getString("Message"));
											}
										} catch (JSONException e) {
											// Parse errors are only logged. The wait was already
											// dismissed at the top of this callback, so no
											// indicator is left hanging.
											e.printStackTrace();
										}
									}
								}, new Response.ErrorListener() {
							public void onErrorResponse(VolleyError volleyError) {
								dismissWait();
								setErrorHintMsg("请求未响应！");
								VolleyLog.d("volleyerror", volleyError.getMessage());
							}
						});
						// These action requests use a 60-second first timeout with one retry, half
						// of the record query's timeout.
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
						VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);

					}
				}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError volleyError) {
				dismissWait();
				setErrorHintMsg("请求未响应！");
				VolleyLog.d("volleyerror", volleyError.getMessage());
			}
		});
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
		VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
	}

	/**
	 *撤回学员状态
	 * */
	private void callbackStudentState() {
		// Same two-step flow as changeStudentState, with the same parameters but a different pair
		// of endpoint codes.
		showWait();
		String url = URLForm.geturl(65537, null);
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;
					private String loginUrl;

					public void onResponse(String s) {
						Log.i("s", s);
						String jsonStr = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
						Log.i("s", jsonStr);
						apiCodeEntity = GsonParseJson.fastParseJson(jsonStr);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder commandBuilder = new CommandBuilder();
						commandBuilder.setSignature(apiCodeEntity.getSignature());
						commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
						commandBuilder.setTeacherNo(Constans.teacherNo);
						commandBuilder.setStudentNO(studentNO);

						// "科目二" selects 65618 and any other StateName selects 65619.
						if(sub.equals("科目二")){
							loginUrl = URLForm.geturl(65618, commandBuilder.getParams());
							Log.i("loginUrl", loginUrl);
						}else {
							loginUrl = URLForm.geturl(65619, commandBuilder.getParams());
						}
						StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl,
								new Response.Listener<String>() {
									public void onResponse(String s) {
										dismissWait();
										Log.i("s", s);
										String jsonStr = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
										try {
											JSONObject jsonObject = new JSONObject(jsonStr);
											// On success this screen closes. The status list that
											// opened it is not notified from here.
											if("true".equals(jsonObject.getString("IsSuccessed"))){
												setErrorHintMsg(jsonObject.getString("Message"));
												finish();
											}else {
												setErrorHintMsg(jsonObject.getString("Message"));
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}, new Response.ErrorListener() {
							public void onErrorResponse(VolleyError volleyError) {
								dismissWait();
								setErrorHintMsg("请求未响应！");
								VolleyLog.d("volleyerror", volleyError.getMessage());
							}
						});
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
						VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);

					}
				}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError volleyError) {
				dismissWait();
				setErrorHintMsg("请求未响应！");
				VolleyLog.d("volleyerror", volleyError.getMessage());
			}
		});
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
		VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
	}
	/**
	 * 学员考试状态修改（通过、缺考、不及格、取消）
	 */
	private void changeStudentTestState() {
		// Sends the exam result chosen by the result buttons. examinResult must already be set by
		// onClick before this runs.
		showWait();
		String url = URLForm.geturl(65537, null);
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;
					private String loginUrl;

					public void onResponse(String s) {
						Log.i("s", s);
						String jsonStr = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
						Log.i("s", jsonStr);
						apiCodeEntity = GsonParseJson.fastParseJson(jsonStr);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder commandBuilder = new CommandBuilder();
						commandBuilder.setSignature(apiCodeEntity.getSignature());
						commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
						commandBuilder.setTeacherNo(Constans.teacherNo);
						commandBuilder.setStudentNO(studentNO);
						// The result text is one of "缺考", "取消", "不及格" or "通过", exactly as set in
						// onClick.
						commandBuilder.setExaminResult(examinResult);
						// "科目二" selects 65620 and any other StateName selects 65621.
						if(sub.equals("科目二")){
							loginUrl = URLForm.geturl(65620, commandBuilder.getParams());
							Log.i("loginUrl", loginUrl);
						}else {
							loginUrl = URLForm.geturl(65621, commandBuilder.getParams());
						}
						StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl,
								new Response.Listener<String>() {
									public void onResponse(String s) {
										dismissWait();
										Log.i("s", s);
										String jsonStr = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
										try {
											JSONObject jsonObject = new JSONObject(jsonStr);
											// A recorded result closes this screen on success, the
											// same way the other status actions do.
											if("true".equals(jsonObject.getString("IsSuccessed"))){
												setErrorHintMsg(jsonObject.getString("Message"));
												finish();
											}else {
												setErrorHintMsg(jsonObject.getString("Message"));
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}, new Response.ErrorListener() {
							public void onErrorResponse(VolleyError volleyError) {
								dismissWait();
								setErrorHintMsg("请求未响应！");
								VolleyLog.d("volleyerror", volleyError.getMessage());
							}
						});
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
						VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);

					}
				}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError volleyError) {
				dismissWait();
				setErrorHintMsg("请求未响应！");
				VolleyLog.d("volleyerror", volleyError.getMessage());
			}
		});
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
		VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
	}
	/**
	 * 教练安卓下新增学员预约
	 * */
	private void teacherAddCarOrderInfo_Android() {
		// Books the student against the order passed in the intent. It relies on stuRecordID from
		// getStudentInfo, orderID from onClick and remark from the dialog.
		showWait();
		String url = URLForm.geturl(65537, null);
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;

					public void onResponse(String s) {
						Log.i("s", s);
						String jsonStr = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
						Log.i("s", jsonStr);
						apiCodeEntity = GsonParseJson.fastParseJson(jsonStr);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder commandBuilder = new CommandBuilder();
						commandBuilder.setSignature(apiCodeEntity.getSignature());
						commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
						// This request is keyed by the app user's ID and the student's record ID,
						// not by teacherNo and studentNO like the other actions.
						commandBuilder.setAppRecordID(Constans.userID);
						commandBuilder.setStuRecordID(stuRecordID);
						commandBuilder.setReservedID(orderID);
						commandBuilder.setRemark(remark);

						// Code 65792 is used whatever the subject, so sub plays no part in
						// booking.
						String loginUrl = URLForm.geturl(65792, commandBuilder.getParams());
						StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl,
								new Response.Listener<String>() {
									public void onResponse(String s) {
										dismissWait();
										Log.i("s", s);
										String jsonStr = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
										try {
											JSONObject jsonObject = new JSONObject(jsonStr);
											if("true".equals(jsonObject.getString("IsSuccessed"))){
												setErrorHintMsg(jsonObject.getString("Message"));
												// The "updateorderinfo" broadcast lets any
												// registered receiver refresh its order data before
												// finishAll closes every activity in
												// ActivityCollector, this one included.
												Intent intent=new Intent("updateorderinfo");
												sendBroadcast(intent);
												ActivityCollector.finishAll();
											}else {
												// On failure only the message is shown, and the
												// screen stays open so the coach can try the booking
												// again.
												setErrorHintMsg(jsonObject.getString("Message"));
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}, new Response.ErrorListener() {
							public void onErrorResponse(VolleyError volleyError) {
								dismissWait();
								setErrorHintMsg("请求未响应！");
								VolleyLog.d("volleyerror", volleyError.getMessage());
							}
						});
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
						VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);

					}
				}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError volleyError) {
				dismissWait();
				setErrorHintMsg("请求未响应！");
				VolleyLog.d("volleyerror", volleyError.getMessage());
			}
		});
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
		VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
	}

	@Override
	public void onClick(View v) {
		// The bt_test case reads the button's current label, while each result button maps to a
		// fixed examinResult string.
		switch (v.getId()) {
		case R.id.bt_test:
			// The three label checks run in sequence, but only one label is ever set at a time, so
			// at most one action fires per click.
			if(bt_test.getText().toString().equals("报考")){
				changeStudentState();
			}
			if(bt_test.getText().toString().equals("撤回")){
				callbackStudentState();
			}
			if(bt_test.getText().toString().equals("预约")){
				// orderID is read from the intent only here, so it is set just before the dialog
				// can start a booking.
				orderID = getIntent().getStringExtra("orderID");
				showCloseDialog();
			}
			break;
		case R.id.bt_lose:
			// Each result button writes its result text and then sends it. There is no
			// confirmation step, so a single tap records the result.
			examinResult = "缺考";
			changeStudentTestState();
			break;
		case R.id.bt_cancle:
			examinResult = "取消";
			changeStudentTestState();
			break;
		case R.id.bt_nopass:
			examinResult = "不及格";
			changeStudentTestState();
			break;
		case R.id.bt_pass:
			examinResult = "通过";
			changeStudentTestState();
			break;
		default:
			break;
		}
	}
	/**
	 * Asks for a booking remark. Confirming dismisses the dialog and sends the booking.
	 */
	private void showCloseDialog() {
		// Builds a new dialog on each click. et_reason is reassigned to the new dialog's text box,
		// so the confirm handler always reads the current dialog.
		final Dialog closedialog = new Dialog(this,R.style.Dialog);
		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_coach_order_student, null);
		closedialog.setContentView(contentView);
		// Tapping outside the dialog closes it without sending a booking, the same as the negative
		// button.
		closedialog.setCanceledOnTouchOutside(true);
		Button positiveButton=(Button) contentView.findViewById(R.id.positiveButton);
		Button negativeButton=(Button) contentView.findViewById(R.id.negativeButton);
		et_reason=(EditText) contentView.findViewById(R.id.et_reason);

		positiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The remark is captured before dismissing, and then the booking request is
				// started.
				remark = et_reason.getText().toString();
				closedialog.dismiss();
				teacherAddCarOrderInfo_Android();
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel only closes the dialog. orderID stays set but is not used until the next
				// confirm.
				closedialog.dismiss();
			}
		});
		closedialog.show();
	}
}
