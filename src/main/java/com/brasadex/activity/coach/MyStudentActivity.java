/*
 * Shows one driving student's details to a coach and sends the coach's actions on that student to
 * the server: registering for or withdrawing from an exam, recording an exam result, cancelling a
 * booking, and signing a lesson in or out by QR code. Every server call has two steps. A first GET
 * fetches signature, nonce and timestamp values, which go into a CommandBuilder together with the
 * action's own parameters, and the URL built from that builder is then requested. Actions for the
 * second subject are told apart from the others by the subject text that the student-info request
 * writes into tv_sub. Fields such as examinName, state, mileage, recordID and the exam-item lists
 * are shared between click handlers, dialogs and network callbacks. These fields carry the flow
 * from one step to the next.
 */
package com.brasadex.activity.coach;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;
import com.brasadex.adapter.ClassAdapter;
import com.brasadex.adapter.ExaminItemListAdapter;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.constans.Constans;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.utils.BitmapUtils;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStudentActivity extends BaseActivity implements View.OnClickListener
{


	private TextView tv_name, tv_car_type, tv_sub, tv_order_time, tv_place,
			tv_count, tv_phone, tv_class_type, tv_examinName;
	private Button bt_test, bt_lose, bt_cancle, bt_nopass, bt_pass,
			positiveButton, negativeButton;
	/**
	 * state chooses the endpoint in ChangeStudentOrderState and the follow-up step after a mileage
	 * post. Every click resets it to "-1". mileage is empty until the coach enters it in the
	 * mileage dialog.
	 */
	private String studentNO, className, examinName, SignInDateTime, state,
			SignOutDateTime, mileage = "", recordID;
	private ImageView iv_ewm, iv_back, iv_coach_ewm;
	private LinearLayout ll_control, ll_mileage;
	private TextView tv_mileage;
	private TextView et_input;
	/**
	 * Has the value 1, which is the same number ChangeStudentOrderState passes to setResult on
	 * success.
	 */
	public static final int GET_UPDATE_DATA = 1;
	private ArrayList<HashMap<String, String>> list;
	private ClassAdapter adapter;
	private ListView lv_classlist, lv_left, lv_right;
	/**
	 * examinItemCodeList holds every deduction item that has a parent code. leftExaminItemCodeList
	 * holds the parent categories. newExaminItemCodeList refers to the item group shown in the
	 * right-hand list.
	 */
	private ArrayList<HashMap<String, String>> examinItemCodeList,
			newExaminItemCodeList, leftExaminItemCodeList;
	/**
	 * Index i holds the items whose PCodeNO equals the ValueMember of category i in
	 * leftExaminItemCodeList, so the two lists keep the same size and order.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> allExaminItemCodeList;
	/**
	 * Selected deduction item codes joined with "|". This string is sent as the error-items
	 * parameter with the exam result.
	 */
	private StringBuffer errorItemsCode = new StringBuffer();
	private String[] newExaminItemCodeStrs;
	private ExaminItemListAdapter rightExaminItemadapter, leftExaminItemadapter;
	private TextView tv_prompt;
	/**
	 * Index of the category currently chosen in the left list. It stays set between openings of
	 * the deduction dialog and starts at 0, matching the first category that GetExaminItemCodeInfo
	 * marks as chosen.
	 */
	private int leftposition = 0;
	/**
	 * Readable summary of the selected deductions, one line per category, shown in the dialog's
	 * prompt text.
	 */
	private StringBuffer errorItemsbuff = new StringBuffer();
	/**
	 * Result label sent to the server. It is set by whichever result button was pressed last.
	 */
	private String examinResult;
	private LinearLayout ll_student_phone;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_student_info);
		// Views must be bound before intDate runs, because setTextName and the network callbacks
		// write into them.
		intView();
		intDate();

	}

	/**
	 * Binds the layout's views and routes clicks on the QR icon, back icon, phone row and all five
	 * action buttons to this activity's onClick.
	 */
	private void intView()
	{
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_class_type = (TextView) findViewById(R.id.tv_class_type);
		tv_examinName = (TextView) findViewById(R.id.tv_examinName);
		tv_sub = (TextView) findViewById(R.id.tv_sub);
		tv_car_type = (TextView) findViewById(R.id.tv_car_type);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		iv_ewm = (ImageView) findViewById(R.id.iv_ewm);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_place = (TextView) findViewById(R.id.tv_place);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		bt_test = (Button) findViewById(R.id.bt_test);
		bt_lose = (Button) findViewById(R.id.bt_lose);
		bt_cancle = (Button) findViewById(R.id.bt_cancle);
		bt_nopass = (Button) findViewById(R.id.bt_nopass);
		bt_pass = (Button) findViewById(R.id.bt_pass);
		ll_control = (LinearLayout) findViewById(R.id.ll_control);
		ll_mileage = (LinearLayout) findViewById(R.id.ll_mileage);
		tv_mileage = (TextView) findViewById(R.id.tv_mileage);
		ll_student_phone = (LinearLayout) findViewById(R.id.ll_student_phone);
		iv_ewm.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		bt_test.setOnClickListener(this);
		bt_lose.setOnClickListener(this);
		bt_cancle.setOnClickListener(this);
		bt_nopass.setOnClickListener(this);
		bt_pass.setOnClickListener(this);
		ll_student_phone.setOnClickListener(this);

	}

	/**
	 * The student number and exam status come from the launching intent. Without the StudentNO
	 * extra, the info request carries no student.
	 */
	private void intDate()
	{
		studentNO = getIntent().getStringExtra("StudentNO");
		examinName = getIntent().getStringExtra("ExaminName");
		// Creates the lists and the left adapter first, so later clicks and callbacks never find
		// them null.
		intExaminItem();
		// Runs before the student-info request is sent. The button mode is therefore fixed by the
		// intent's ExaminName, even though getStudentInfo later overwrites examinName with the
		// server's value.
		setTextName();
		getStudentInfo();
	}

	/**
	 * Picks which controls appear from the status text passed in. "已预告" and "已上报" show bt_test
	 * with a label that onClick later reads back to pick the action. "已约考" shows the result
	 * buttons. "工单" shows the QR icon. A status matching none of these leaves the layout's default
	 * visibility.
	 */
	private void setTextName()
	{
		if (examinName.equals("已预告"))
		{
			bt_test.setVisibility(View.VISIBLE);
			ll_control.setVisibility(View.GONE);
			bt_test.setText("报考");
		} else if (examinName.equals("已上报"))
		{
			bt_test.setVisibility(View.VISIBLE);
			ll_control.setVisibility(View.GONE);
			bt_test.setText("撤回");
		} else if (examinName.equals("已约考"))
		{
			bt_test.setVisibility(View.GONE);
			ll_control.setVisibility(View.VISIBLE);
		} else if (examinName.equals("工单"))
		{
			// Sign-in time and record ID are read only in these two modes. showDialog and
			// ChangeStudentOrderState depend on them, so they stay null in the other modes.
			SignInDateTime = getIntent().getStringExtra("SignInDateTime");
			SignOutDateTime = getIntent().getStringExtra("SignOutDateTime");
			recordID = getIntent().getStringExtra("RecordID");
			bt_test.setVisibility(View.GONE);
			ll_control.setVisibility(View.GONE);
			iv_ewm.setVisibility(View.VISIBLE);
		} else if (examinName.equals("已缺席"))
		{
			SignInDateTime = getIntent().getStringExtra("SignInDateTime");
			SignOutDateTime = getIntent().getStringExtra("SignOutDateTime");
			recordID = getIntent().getStringExtra("RecordID");
			bt_test.setVisibility(View.VISIBLE);
			ll_control.setVisibility(View.GONE);
			bt_test.setText("取消");
		}

	}

	/**
	 * Creates empty containers for the exam deduction items. The left adapter is bound once to
	 * leftExaminItemCodeList, and that list is filled in place later, so the adapter keeps seeing
	 * the same object.
	 */
	private void intExaminItem()
	{
		examinItemCodeList = new ArrayList<HashMap<String, String>>();
		newExaminItemCodeList = new ArrayList<HashMap<String, String>>();
		leftExaminItemCodeList = new ArrayList<HashMap<String, String>>();
		allExaminItemCodeList = new ArrayList<ArrayList<HashMap<String, String>>>();
		leftExaminItemadapter = new ExaminItemListAdapter(
				MyStudentActivity.this, leftExaminItemCodeList);

	}

	// 获取学员基本信息
	private void getStudentInfo()
	{
		// Fetches the signing values, then requests the student's record and fills the screen from
		// the first element of Data. The wait indicator is dismissed only by the second response
		// or by either error listener.
		showWait();
		// This first request only yields signature, nonce and timestamp values. The action itself
		// is carried by the second URL.
		String url = URLForm.geturl(65537, null);
		StringRequest getRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>()
				{

					private ApiCodeEntity apiCodeEntity;

					@Override
					public void onResponse(String response)
					{
						Log.i("s", response);
						// Keeps the text from the first "{" to the last "}", dropping anything
						// around the JSON. For example, with 'ab{"x":1}c', indexOf gives 2 and
						// lastIndexOf gives 8, so subSequence(2, 9) yields '{"x":1}'.
						String s = response.subSequence(
								response.indexOf("{", 0),
								response.lastIndexOf("}") + 1).toString();
						apiCodeEntity = GsonParseJson.fastParseJson(s);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						// The signing values from the first response are copied as strings into
						// the builder, and getParams then supplies them with the second request's
						// URL.
						CommandBuilder cb = new CommandBuilder();
						cb.setSignature(apiCodeEntity.getSignature());
						cb.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						cb.setTimestamp(String.valueOf(apiCodeEntity
								.getTimestamp()));
						cb.setStudentNO(studentNO);
						String loginUrl = URLForm.geturl(
								65587, cb.getParams());
						Log.i("loginUrl", loginUrl);
						StringRequest loginGetRequest = new StringRequest(
								Request.Method.GET, loginUrl,
								new Response.Listener<String>()
								{
									private String totlemileage;

									@Override
									public void onResponse(String response)
									{
										// Dismissed before parsing, so the indicator clears even
										// if a JSONException follows.
										dismissWait();
										Log.i("s", response);
										String s = response
												.subSequence(
														response.indexOf("{", 0),
														response.lastIndexOf("}") + 1)
												.toString();
										JSONObject jobj;
										try
										{
											jobj = new JSONObject(s);
											// The server reports success as the string "true" in
											// IsSuccessed. Any other value shows its Message
											// instead.
											if ("true".equals(jobj.getString("IsSuccessed")))
											{
												JSONObject tempObj = jobj.getJSONArray(
														"Data").getJSONObject(0);
												if (tempObj == null)
													return;
												tv_name.setText(tempObj
														.getString("Name"));
												tv_car_type.setText(tempObj
														.getString("ApplyDriverLicenseType"));
												tv_sub.setText(tempObj
														.getString("StateName"));
												tv_order_time.setText(tempObj
														.getString("RegistDate"));
												tv_place.setText(tempObj
														.getString("RegistDeptName"));
												tv_count.setText(tempObj
														.getString("ServerNum"));
												tv_phone.setText(tempObj
														.getString("Tel"));
												// Overwrites the status taken from the intent. After
												// this point only tv_examinName reflects the server
												// value, and the button mode set earlier is left
												// unchanged.
												examinName = tempObj
														.getString("ExaminName");
												className = tempObj
														.getString("ClassName");
												totlemileage = tempObj
														.getString("Mileage");
												tv_class_type.setText(className);
												// An empty value or the text "null" hides the exam
												// label rather than showing those words.
												if (examinName.isEmpty()
														|| examinName.equals("null"))
												{
													tv_examinName
															.setVisibility(View.GONE);
												} else
												{
													tv_examinName
															.setVisibility(View.VISIBLE);
													tv_examinName
															.setText(examinName);
												}
												// The mileage row appears only for the third subject
												// when a mileage exists. For example, a Mileage of
												// "35" is shown as "35Km". Otherwise the row keeps
												// its layout visibility.
												if (tempObj
														.getString("StateName")
														.equals("科目三")
														&& !"null".equals(totlemileage))
												{
													ll_mileage
															.setVisibility(View.VISIBLE);
													tv_mileage.setText(totlemileage
															+ "Km");
												}
											} else
											{
												setErrorHintMsg(jobj
														.getString("Message"));
											}
										} catch (JSONException e)
										{
											e.printStackTrace();
										}

									}

								}, new Response.ErrorListener()
								{
									@Override
									public void onErrorResponse(
											VolleyError volleyError)
									{
										dismissWait();
										setErrorHintMsg("请求未响应！");
										VolleyLog.d("volleyerror",
												volleyError.getMessage());
									}
								});
						// Allows up to 120 seconds per attempt, with Volley's default retry count
						// and backoff.
						loginGetRequest
								.setRetryPolicy(new DefaultRetryPolicy(
										120 * 1000,
										DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
										DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
						VolleySingleton.getVolleySingleton(
								getApplicationContext()).addToRequestQueue(
								loginGetRequest);

					}

				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError volleyError)
					{
						dismissWait();
						setErrorHintMsg("请求未响应！");
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}
				});
		// The signing request gets the same 120-second timeout as the data request it leads to.
		getRequest.setRetryPolicy(new DefaultRetryPolicy(120 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getVolleySingleton(getApplicationContext())
				.addToRequestQueue(getRequest);

	}

	// 报考
	private void changeStudentState()
	{
		// Registers the student for an exam. On success it tells the list screen to refresh
		// through a broadcast and closes this screen.
		showWait();
		String url = URLForm.geturl(65537, null);
		StringRequest getRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>()
				{
					private ApiCodeEntity apiCodeEntity;
					private String loginUrl;

					@Override
					public void onResponse(String response)
					{
						Log.i("s", response);

						String s = response.subSequence(
								response.indexOf("{", 0),
								response.lastIndexOf("}") + 1).toString();
						Log.i("s", s);
						apiCodeEntity = GsonParseJson.fastParseJson(s);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder cb = new CommandBuilder();
						cb.setSignature(apiCodeEntity.getSignature());
						cb.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						cb.setTimestamp(String.valueOf(apiCodeEntity
								.getTimestamp()));
						cb.setTeacherNo((Constans.teacherNo));
						cb.setStudentNO((studentNO));
						// tv_sub holds the StateName from getStudentInfo. If that response has not
						// arrived yet, the layout's own text is compared and the
						// non-second-subject endpoint is used.
						if (tv_sub.getText().toString().equals("科目二"))
						{
							loginUrl = URLForm
									.geturl(
											65588,
											cb.getParams());
							Log.i("loginUrl", loginUrl);
						} else
						{
							loginUrl = URLForm
									.geturl(
											65589,
											cb.getParams());
							Log.i("loginUrl", loginUrl);
						}
						StringRequest loginGetRequest = new StringRequest(
								Request.Method.GET, loginUrl,
								new Response.Listener<String>()
								{
									@Override
									public void onResponse(String response)
									{
										dismissWait();
										Log.i("s", response);
										String s = response
												.subSequence(
														response.indexOf("{", 0),
														response.lastIndexOf("}") + 1)
												.toString();
										JSONObject jobj;
										try
										{
											jobj = new JSONObject(s);
											if ("true".equals(jobj.getString("IsSuccessed")))
											{
												setErrorHintMsg(jobj
														.getString("Message"));
												// Sends the "update_studentlist" action so any
												// receiver listening for it can reload the student
												// list. finish() then returns to it.
												intent = new Intent("update_studentlist");
												sendBroadcast(intent);
												finish();
											} else
												setErrorHintMsg(jobj
														.getString("Message"));
										} catch (JSONException e)
										{
											e.printStackTrace();
										}

									}
								}, new Response.ErrorListener()
								{
									@Override
									public void onErrorResponse(
											VolleyError volleyError)
									{
										dismissWait();
										setErrorHintMsg("请求未响应！");
										VolleyLog.d("volleyerror",
												volleyError.getMessage());
									}
								});
						// Action requests use a 60-second timeout instead of the 120 seconds used
						// for reads.
						loginGetRequest.setRetryPolicy(new DefaultRetryPolicy(
								60 * 1000,
								DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
								DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
						VolleySingleton.getVolleySingleton(
								getApplicationContext()).addToRequestQueue(
								loginGetRequest);

					}

				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError volleyError)
					{
						dismissWait();
						setErrorHintMsg("请求未响应！");
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}
				});
		getRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getVolleySingleton(getApplicationContext())
				.addToRequestQueue(getRequest);

	}

	// 提交考试结果
	private void changeStudentTestState()
	{
		// Submits the current examinResult and errorItemsCode for the student. It is called from
		// the confirmation dialog and from the deduction dialog's confirm button.
		showWait();
		String url = URLForm.geturl(65537, null);
		StringRequest getRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>()
				{
					private ApiCodeEntity apiCodeEntity;
					private String loginUrl;
					@Override
					public void onResponse(String response)
					{
						Log.i("s", response);
						String s = response.subSequence(
								response.indexOf("{", 0),
								response.lastIndexOf("}") + 1).toString();
						Log.i("s", s);
						apiCodeEntity = GsonParseJson.fastParseJson(s);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder cb = new CommandBuilder();
						cb.setSignature(apiCodeEntity.getSignature());
						cb.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						cb.setTimestamp(String.valueOf(apiCodeEntity
								.getTimestamp()));
						cb.setTeacherNo((Constans.teacherNo));
						cb.setStudentNO((studentNO));
						// examinResult and errorItemsCode are read when the first response
						// arrives, not when the button is pressed. A change in between is what
						// gets sent.
						cb.setExaminResult(examinResult);
						// Empty for pass, absent or cancelled results, because those buttons reset
						// the buffer before confirming. For a failed result it holds codes such as
						// "A1|B2".
						cb.setErrorItemsCode(errorItemsCode.toString());
						if (tv_sub.getText().toString().equals("科目二"))
						{
							loginUrl = URLForm
									.geturl(
											65811,
											cb.getParams());
							Log.i("loginUrl", loginUrl);
						} else
						{
							loginUrl = URLForm.geturl(
									65812, cb.getParams());
						}
						StringRequest loginGetRequest = new StringRequest(
								Request.Method.GET, loginUrl,
								new Response.Listener<String>()
								{

									@Override
									public void onResponse(String response)
									{
										dismissWait();
										Log.i("s", response);
										String s = response
												.subSequence(
														response.indexOf("{", 0),
														response.lastIndexOf("}") + 1)
												.toString();
										JSONObject jobj;
										try
										{
											jobj = new JSONObject(s);
											if ("true".equals(jobj.getString("IsSuccessed")))
											{
												setErrorHintMsg(jobj
														.getString("Message"));
												// Resets the buttons to their non-booked state
												// before the screen closes.
												bt_test.setVisibility(View.VISIBLE);
												ll_control.setVisibility(View.GONE);
												intent = new Intent("update_studentlist");
												sendBroadcast(intent);
												finish();
											} else
												setErrorHintMsg(jobj
														.getString("Message"));
										} catch (JSONException e)
										{
											e.printStackTrace();
										}

									}
								}, new Response.ErrorListener()
								{
									@Override
									public void onErrorResponse(
											VolleyError volleyError)
									{
										dismissWait();
										setErrorHintMsg("请求未响应！");
										VolleyLog.d("volleyerror",
												volleyError.getMessage());
									}
								});
						loginGetRequest.setRetryPolicy(new DefaultRetryPolicy(
								60 * 1000,
								DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
								DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
						VolleySingleton.getVolleySingleton(
								getApplicationContext()).addToRequestQueue(
								loginGetRequest);

					}

				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError volleyError)
					{
						dismissWait();
						setErrorHintMsg("请求未响应！");
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}
				});
		getRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getVolleySingleton(getApplicationContext())
				.addToRequestQueue(getRequest);

	}

	// 撤回上报
	private void callbackStudentState()
	{
		// Withdraws a submitted exam registration. The endpoint depends on whether tv_sub shows
		// the second subject, and success broadcasts a list refresh and closes the screen.
		showWait();
		String url = URLForm.geturl(65537, null);
		StringRequest getRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>()
				{
					private ApiCodeEntity apiCodeEntity;
					private String loginUrl;

					@Override
					public void onResponse(String response)
					{
						Log.i("s", response);

						String s = response.subSequence(
								response.indexOf("{", 0),
								response.lastIndexOf("}") + 1).toString();
						Log.i("s", s);
						apiCodeEntity = GsonParseJson.fastParseJson(s);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder cb = new CommandBuilder();
						cb.setSignature(apiCodeEntity.getSignature());
						cb.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						cb.setTimestamp(String.valueOf(apiCodeEntity
								.getTimestamp()));
						cb.setTeacherNo((Constans.teacherNo));
						cb.setStudentNO((studentNO));
						if (tv_sub.getText().toString().equals("科目二"))
						{
							loginUrl = URLForm
									.geturl(
											65618,
											cb.getParams());
							Log.i("loginUrl", loginUrl);
						} else
						{
							loginUrl = URLForm
									.geturl(
											65619,
											cb.getParams());
						}
						StringRequest loginGetRequest = new StringRequest(
								Request.Method.GET, loginUrl,
								new Response.Listener<String>()
								{
									@Override
									public void onResponse(String response)
									{
										dismissWait();
										Log.i("s", response);
										String s = response
												.subSequence(
														response.indexOf("{", 0),
														response.lastIndexOf("}") + 1)
												.toString();
										JSONObject jobj;
										try
										{
											jobj = new JSONObject(s);
											if ("true".equals(jobj.getString("IsSuccessed")))
											{
												setErrorHintMsg(jobj
														.getString("Message"));
												intent = new Intent("update_studentlist");
												sendBroadcast(intent);
												finish();
											} else
												setErrorHintMsg(jobj
														.getString("Message"));
										} catch (JSONException e)
										{
											e.printStackTrace();
										}

									}
								}, new Response.ErrorListener()
								{
									@Override
									public void onErrorResponse(
											VolleyError volleyError)
									{
										dismissWait();
										setErrorHintMsg("请求未响应！");
										VolleyLog.d("volleyerror",
												volleyError.getMessage());
									}
								});
						loginGetRequest.setRetryPolicy(new DefaultRetryPolicy(
								60 * 1000,
								DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
								DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
						VolleySingleton.getVolleySingleton(
								getApplicationContext()).addToRequestQueue(
								loginGetRequest);

					}

				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError volleyError)
					{
						dismissWait();
						setErrorHintMsg("请求未响应！");
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}
				});
		getRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getVolleySingleton(getApplicationContext())
				.addToRequestQueue(getRequest);

	}

	/**
	 * Changes a lesson booking identified by recordID. The code chosen depends on state: "0", "3"
	 * and "2" each map to their own endpoint. On success it sets result code 1 and closes, so a
	 * caller that used startActivityForResult can react.
	 */
	private void ChangeStudentOrderState()
	{
		showWait();
		String url = URLForm.geturl(65537, null);
		StringRequest getRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>()
				{
					private ApiCodeEntity apiCodeEntity;
					private String loginUrl;

					@Override
					public void onResponse(String response)
					{
						Log.i("s", response);

						String s = response.subSequence(
								response.indexOf("{", 0),
								response.lastIndexOf("}") + 1).toString();
						Log.i("s", s);
						apiCodeEntity = GsonParseJson.fastParseJson(s);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder cb = new CommandBuilder();
						cb.setSignature(apiCodeEntity.getSignature());
						cb.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						cb.setTimestamp(String.valueOf(apiCodeEntity
								.getTimestamp()));
						// Only the record ID is sent here, with no teacher or student number.
						cb.setRecordID(recordID);
						// state must already be set by the caller. onClick sets "0" for the cancel
						// button, and postMileageCarOrderInfo calls this method only when state is
						// "2".
						if (state.equals("0"))
						{
							loginUrl = URLForm
									.geturl(
											65638,
											cb.getParams());
							Log.i("loginUrl", loginUrl);
						} else if (state.equals("3"))
						{
							loginUrl = URLForm.geturl(
									65639, cb.getParams());
							Log.i("loginUrl", loginUrl);
						} else if (state.equals("2"))
						{
							loginUrl = URLForm
									.geturl(
											65637,
											cb.getParams());
							Log.i("loginUrl", loginUrl);
						}
						StringRequest loginGetRequest = new StringRequest(
								Request.Method.GET, loginUrl,
								new Response.Listener<String>()
								{
									@Override
									public void onResponse(String response)
									{
										dismissWait();
										Log.i("s", response);
										String s = response
												.subSequence(
														response.indexOf("{", 0),
														response.lastIndexOf("}") + 1)
												.toString();
										JSONObject jobj;
										try
										{
											jobj = new JSONObject(s);
											if ("true".equals(jobj.getString("IsSuccessed")))
											{
												setErrorHintMsg(jobj
														.getString("Message"));
												// Returns result code 1 to the caller instead of
												// broadcasting as the exam actions do.
												MyStudentActivity.this
														.setResult(1);
												finish();
											} else
												setErrorHintMsg(jobj
														.getString("Message"));
										} catch (JSONException e)
										{
											e.printStackTrace();
										}

									}
								}, new Response.ErrorListener()
								{
									@Override
									public void onErrorResponse(
											VolleyError volleyError)
									{
										dismissWait();
										setErrorHintMsg("请求未响应！");
										VolleyLog.d("volleyerror",
												volleyError.getMessage());
									}
								});
						loginGetRequest.setRetryPolicy(new DefaultRetryPolicy(
								60 * 1000,
								DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
								DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
						VolleySingleton.getVolleySingleton(
								getApplicationContext()).addToRequestQueue(
								loginGetRequest);

					}

				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError volleyError)
					{
						dismissWait();
						setErrorHintMsg("请求未响应！");
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}
				});
		getRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getVolleySingleton(getApplicationContext())
				.addToRequestQueue(getRequest);

	}

	/**
	 * Sends the mileage entered for the lesson record. On success it either chains to
	 * ChangeStudentOrderState (state "2") or shows the sign-out QR code, which embeds the same
	 * mileage.
	 */
	private void postMileageCarOrderInfo()
	{
		showWait();
		String url = URLForm.geturl(65537, null);
		StringRequest getRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>()
				{
					private ApiCodeEntity apiCodeEntity;
					private String loginUrl;

					@Override
					public void onResponse(String response)
					{
						Log.i("s", response);

						String s = response.subSequence(
								response.indexOf("{", 0),
								response.lastIndexOf("}") + 1).toString();
						Log.i("s", s);
						apiCodeEntity = GsonParseJson.fastParseJson(s);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder cb = new CommandBuilder();
						cb.setSignature(apiCodeEntity.getSignature());
						cb.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						cb.setTimestamp(String.valueOf(apiCodeEntity
								.getTimestamp()));
						cb.setRecordID(recordID);
						// mileage was set by the mileage dialog just before this call. An empty
						// string is sent as it is.
						cb.setMileage(mileage);

						loginUrl = URLForm.geturl(
								65640,
								cb.getParams());
						Log.i("loginUrl", loginUrl);

						StringRequest loginGetRequest = new StringRequest(
								Request.Method.GET, loginUrl,
								new Response.Listener<String>()
								{
									@Override
									public void onResponse(String response)
									{
										dismissWait();
										Log.i("s", response);
										String s = response
												.subSequence(
														response.indexOf("{", 0),
														response.lastIndexOf("}") + 1)
												.toString();
										JSONObject jobj;
										try
										{
											jobj = new JSONObject(s);
											if ("true".equals(jobj.getString("IsSuccessed")))
											{
												// Clicks on the QR icon leave state at "-1", so that
												// path always reaches showDialog here.
												if (state.equals("2"))
												{
													ChangeStudentOrderState();
												} else
													showDialog();
											} else
											{
												mileage = "";
												setErrorHintMsg(jobj
														.getString("Message"));
											}
										} catch (JSONException e)
										{
											e.printStackTrace();
										}

									}
								}, new Response.ErrorListener()
								{
									@Override
									public void onErrorResponse(
											VolleyError volleyError)
									{
										mileage = "";
										dismissWait();
										setErrorHintMsg("请求未响应！");
										VolleyLog.d("volleyerror",
												volleyError.getMessage());
									}
								});
						loginGetRequest.setRetryPolicy(new DefaultRetryPolicy(
								60 * 1000,
								DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
								DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
						VolleySingleton.getVolleySingleton(
								getApplicationContext()).addToRequestQueue(
								loginGetRequest);

					}

				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError volleyError)
					{
						dismissWait();
						setErrorHintMsg("请求未响应！");
						mileage = "";
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}
				});
		getRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getVolleySingleton(getApplicationContext())
				.addToRequestQueue(getRequest);

	}

	/**
	 * Loads the deduction items for the student's subject, splits them into categories and
	 * per-category item groups, selects the first category, and opens the deduction dialog.
	 * onClick calls it only while the category list or the groups are empty.
	 */
	private void GetExaminItemCodeInfo()
	{
		showWait();
		String url = URLForm.geturl(65537, null);
		StringRequest getRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>()
				{

					private ApiCodeEntity apiCodeEntity;
					@Override
					public void onResponse(String response)
					{
						Log.i("s", response);
						String s = response.subSequence(
								response.indexOf("{", 0),
								response.lastIndexOf("}") + 1).toString();
						Log.i("s", s);
						apiCodeEntity = GsonParseJson.fastParseJson(s);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder cb = new CommandBuilder();
						cb.setSignature(apiCodeEntity.getSignature());
						cb.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						cb.setTimestamp(String.valueOf(apiCodeEntity
								.getTimestamp()));
						// The exam type parameter is "2" when tv_sub shows the second subject and
						// "3" for anything else.
						if (tv_sub.getText().toString().equals("科目二"))
						{
							cb.setExaminType("2");
						} else
						{
							cb.setExaminType("3");
						}
						String loginUrl = URLForm.geturl(
								65810, cb.getParams());
						Log.i("loginUrl", loginUrl);
						StringRequest loginGetRequest = new StringRequest(
								Request.Method.GET, loginUrl,
								new Response.Listener<String>()
								{
									@Override
									public void onResponse(String response)
									{
										dismissWait();
										Log.i("s", response);
										String s = response
												.subSequence(
														response.indexOf("{", 0),
														response.lastIndexOf("}") + 1)
												.toString();
										JSONObject jobj;
										try
										{
											jobj = new JSONObject(s);
											if ("true".equals(jobj.getString("IsSuccessed")))
											{
												JSONArray dataArray = jobj
														.getJSONArray("Data");
												for (int i = 0; i < dataArray
														.length(); i++)
												{
													// Each item is copied into a string map. The added
													// isChoosed flag starts at "0". On categories it
													// marks the highlighted entry, and on items it marks
													// a selected deduction.
													HashMap<String, String> map = new HashMap<String, String>();
													JSONObject tempobj = dataArray
															.getJSONObject(i);
													map.put("DisplayMember",
															tempobj.getString("DisplayMember"));
													map.put("ValueMember",
															tempobj.getString("ValueMember"));
													map.put("IsValid", tempobj.getString("IsValid"));
													map.put("PCodeNO",
															tempobj.getString("PCodeNO"));
													map.put("OrderNO",
															tempobj.getString("OrderNO"));
													map.put("isChoosed", "0");
													// 无父项的为左侧分类，其余为扣分项
													if (tempobj
															.getString("PCodeNO")
															.isEmpty())
													{
														leftExaminItemCodeList
																.add(map);
													} else
													{
														examinItemCodeList
																.add(map);
													}
												}
												// Groups items under their category. For example,
												// with categories V1 and V2 and items whose PCodeNO
												// values are V1, V2 and V1, group 0 receives the two
												// V1 items and group 1 the V2 item. Items whose
												// parent matches no category are left out.
												for (int i = 0; i < leftExaminItemCodeList
														.size(); i++)
												{
													String valueMember = leftExaminItemCodeList
															.get(i).get(
																	"ValueMember");
													// This list is cleared on each pass, but it is
													// replaced below by a reference to group 0, so the
													// cleared contents are never shown.
													newExaminItemCodeList
															.clear();
													Log.i("valueMember",
															valueMember);
													ArrayList<HashMap<String, String>> ItemCodeList = new ArrayList<HashMap<String, String>>();
													for (int j = 0; j < examinItemCodeList
															.size(); j++)
													{
														if (examinItemCodeList
																.get(j).get(
																		"PCodeNO")
																.equals(valueMember))
														{
															ItemCodeList
																	.add(examinItemCodeList
																			.get(j));
														}
													}
													// Inserting at index i keeps group i aligned with
													// category i, an alignment the dialog's click
													// handlers index by.
													allExaminItemCodeList.add(i,
															ItemCodeList);
												}
												Log.i("allExaminItemCodeList",
														allExaminItemCodeList
																.toString());
												// The right list shares the group 0 object itself,
												// so toggling isChoosed through
												// allExaminItemCodeList also changes what the right
												// adapter shows.
												newExaminItemCodeList = allExaminItemCodeList
														.get(0);
												// Marks the first category as highlighted, matching
												// leftposition's starting value of 0.
												leftExaminItemCodeList.get(0)
														.put("isChoosed", "1");
												PostExaminPoint();
											} else
											{
												setErrorHintMsg(jobj
														.getString("Message"));
											}
										} catch (JSONException e)
										{
											e.printStackTrace();
										}

									}
								}, new Response.ErrorListener()
								{
									@Override
									public void onErrorResponse(
											VolleyError volleyError)
									{
										dismissWait();
										setErrorHintMsg("请求未响应！");
										VolleyLog.d("volleyerror",
												volleyError.getMessage());
									}
								});
						loginGetRequest.setRetryPolicy(new DefaultRetryPolicy(
								120 * 1000,
								DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
								DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
						VolleySingleton.getVolleySingleton(
								getApplicationContext()).addToRequestQueue(
								loginGetRequest);

					}

				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError volleyError)
					{
						dismissWait();
						setErrorHintMsg("请求未响应！");
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}
				});
		getRequest.setRetryPolicy(new DefaultRetryPolicy(120 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getVolleySingleton(getApplicationContext())
				.addToRequestQueue(getRequest);

	}

	@Override
	public void onClick(View v)
	{
		// Reset on every click, so a state value never carries over from an earlier action.
		state = "-1";
		switch (v.getId())
		{
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_ewm:
				// Without a sign-in time, the QR code shown is the sign-in one. With a sign-in
				// time but no mileage yet, the coach is asked for mileage first. Once mileage is
				// known, the sign-out QR code is shown directly.
				if (SignInDateTime.equals("null")
						|| SignInDateTime.isEmpty())
				{
					showDialog();
				} else if (mileage.isEmpty())
				{

					postMileage();
				} else
				{
					showDialog();
				}

				break;
			case R.id.ll_student_phone:
				// Opens the dialer with the number shown in tv_phone, without placing the call.
				intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri
						.parse("tel:" + tv_phone.getText()));
				startActivity(intent);
				break;
			case R.id.bt_test:
				// The button's label, set in setTextName, decides the action. Only one of the
				// three labels can match at a time.
				if (bt_test.getText().toString().equals("报考"))
					changeStudentState();
				if (bt_test.getText().toString().equals("撤回"))
					callbackStudentState();
				if (bt_test.getText().toString().equals("取消"))
				{
					state = "0";
					ChangeStudentOrderState();
				}
				break;
			case R.id.bt_lose:
				examinResult = "缺考";
				// A result without deductions clears the codes before confirming, so no stale
				// deduction codes are sent with it.
				errorItemsCode = new StringBuffer();
				showDialogToChangeState();
				break;
			case R.id.bt_cancle:
				examinResult = "取消";
				errorItemsCode = new StringBuffer();
				showDialogToChangeState();
				break;
			case R.id.bt_nopass:
				examinResult = "不合格";
				// The items are fetched once. Later presses reuse the loaded lists and their
				// selections.
				if (leftExaminItemCodeList.isEmpty()
						|| allExaminItemCodeList.isEmpty())
				{

					GetExaminItemCodeInfo();
				} else
				{

					// Another result button may have reset errorItemsCode to empty. Rebuilding it
					// from the isChoosed flags still set on the items restores the earlier
					// selection before the dialog reopens.
					rebuildErrorItemsCode();
					PostExaminPoint();
				}
				break;
			case R.id.bt_pass:
				examinResult = "通过";
				errorItemsCode = new StringBuffer();
				showDialogToChangeState();
				break;
			default:
				break;
		}

	}

	/**
	 * Asks the coach to confirm the chosen result. The prompt appends examinResult to its question
	 * text, and only the positive button submits.
	 */
	private void showDialogToChangeState()
	{
		final Dialog dialog = new Dialog(this, R.style.Dialog);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.dialog_coach_set_workspace, null);
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
		positiveButton = (Button) contentView
				.findViewById(R.id.positiveButton);
		negativeButton = (Button) contentView
				.findViewById(R.id.negativeButton);
		TextView tv_text = (TextView) contentView
				.findViewById(R.id.tv_text);
		tv_text.setText("是否确定" + examinResult);
		positiveButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The dialog is closed before the request starts, so the wait indicator is not
				// hidden behind it.
				dialog.cancel();
				changeStudentTestState();

			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Walks every group in order and joins the ValueMember of each item flagged "1" with "|". For
	 * example, selected items A1 in group 0 and B2 in group 1 give "A1|B2". With no flags set, the
	 * result is empty.
	 */
	private void rebuildErrorItemsCode()
	{
		errorItemsCode = new StringBuffer();
		for (ArrayList<HashMap<String, String>> items : allExaminItemCodeList)
			for (HashMap<String, String> item : items)
				if ("1".equals(item.get("isChoosed")))
				{
					// The separator is added only between codes, so the string never starts or
					// ends with "|".
					if (errorItemsCode.length() != 0)
						errorItemsCode.append("|");
					errorItemsCode.append(item.get("ValueMember"));
				}
	}

	/**
	 * Shows an input dialog for the lesson's mileage. Confirming stores the text and posts it, and
	 * cancelling leaves mileage empty, so the next tap on the QR icon asks again.
	 */
	private void postMileage()
	{
		final Dialog dialog = new Dialog(this, R.style.Dialog);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.dialog_coach_input_mileage, null);
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
		et_input = (TextView) contentView
				.findViewById(R.id.et_input);
		// Restricts the keyboard to digits with a decimal point, such as "12.5".
		et_input.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		positiveButton = (Button) contentView
				.findViewById(R.id.positiveButton);
		negativeButton = (Button) contentView
				.findViewById(R.id.negativeButton);
		positiveButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// mileage is stored before the request is sent. It is cleared again if the request
				// fails, so the next QR tap asks for it again.
				mileage = et_input.getText().toString();
				postMileageCarOrderInfo();
				dialog.dismiss();
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * Opens the two-pane deduction dialog. The left list picks a category and the right list
	 * toggles items in it. Each toggle rebuilds both the code string and the prompt summary.
	 * Confirming submits the failed result only when at least one code is selected.
	 */
	private void PostExaminPoint()
	{
		final Dialog dialog = new Dialog(this, R.style.Dialog);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.dialog_coach_input_examin_point, null);
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
		lv_left = (ListView) contentView.findViewById(R.id.lv_left);
		lv_right = (ListView) contentView.findViewById(R.id.lv_right);
		tv_prompt = (TextView) contentView
				.findViewById(R.id.tv_prompt);
		// Reuses the single left adapter, so the highlighted category from the previous opening is
		// shown again.
		lv_left.setAdapter(leftExaminItemadapter);
		leftExaminItemadapter.notifyDataSetChanged();
		// A new right adapter is built on whatever group newExaminItemCodeList refers to, which is
		// the last category chosen.
		rightExaminItemadapter = new ExaminItemListAdapter(MyStudentActivity.this, newExaminItemCodeList);
		lv_right.setAdapter(rightExaminItemadapter);
		rightExaminItemadapter.notifyDataSetChanged();
		// Restores the summary from earlier selections when the dialog is reopened.
		if (errorItemsbuff.length() != 0)
			tv_prompt.setText(errorItemsbuff.toString());
		lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// A tap on the already-chosen category is ignored.
				if (leftposition != position)
				{
					// Switches the right pane to the tapped category's group and clears every
					// category highlight before setting the new one, so exactly one category is
					// flagged.
					newExaminItemCodeList = allExaminItemCodeList.get(position);
					leftposition = position;
					for (int i = 0; i < leftExaminItemCodeList.size(); i++)
						leftExaminItemCodeList.get(i).put("isChoosed", "0");
					leftExaminItemCodeList.get(position).put("isChoosed", "1");
					Log.i("leftExaminItemCodeList", leftExaminItemCodeList.toString());
					leftExaminItemadapter.setDate(leftExaminItemCodeList);
					rightExaminItemadapter
							.setDate(newExaminItemCodeList);
				}

			}
		});
		lv_right.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view1,
					int position1, long id)
			{
				// Both buffers are rebuilt from scratch on each toggle, so they always cover the
				// selections in every category, not only the one on screen.
				errorItemsCode = new StringBuffer();
				errorItemsbuff = new StringBuffer();
				// position1 indexes the current group directly, because the right adapter shows
				// that same list in the same order.
				if (allExaminItemCodeList.get(leftposition).get(position1)
						.get("isChoosed").equals("0"))
					allExaminItemCodeList.get(leftposition).get(position1)
							.put("isChoosed", "1");
				else
					allExaminItemCodeList.get(leftposition).get(position1)
							.put("isChoosed", "0");
				rightExaminItemadapter.setDate(allExaminItemCodeList.get(leftposition));
				// 重新汇总所有已选扣分项的编码和显示文字
				for (int i = 0; i < leftExaminItemCodeList.size(); i++)
				{

					// Index i is valid for allExaminItemCodeList because GetExaminItemCodeInfo
					// built one group per category.
					for (int j = 0; j < allExaminItemCodeList.get(i).size(); j++)
					{
						if (allExaminItemCodeList.get(i).get(j)
								.get("isChoosed").equals("1"))
						{
							if (errorItemsCode.length() == 0)
							{
								errorItemsCode.append(allExaminItemCodeList
										.get(i).get(j).get("ValueMember"));
							} else
							{
								errorItemsCode.append("|"
										+ allExaminItemCodeList.get(i).get(j)
												.get("ValueMember"));
							}
							if (errorItemsbuff.length() == 0)
							{
								errorItemsbuff.append(leftExaminItemCodeList
										.get(i).get("DisplayMember")
										+ ":"
										+ allExaminItemCodeList.get(i).get(j)
												.get("DisplayMember"));
							} else
							{
								// When the category name already appears in the summary, the item
								// is appended to that line. For example, category X with items a
								// and b and category Y with item c give "X:a,b" then "\nY:c".
								if (errorItemsbuff.indexOf(leftExaminItemCodeList
										.get(i).get("DisplayMember")) != -1)
								{
									errorItemsbuff.append(","
											+ allExaminItemCodeList.get(i)
													.get(j).get("DisplayMember"));
								} else
								{
									errorItemsbuff
											.append("\n"
													+ leftExaminItemCodeList
															.get(i).get(
																	"DisplayMember")
													+ ":"
													+ allExaminItemCodeList
															.get(i)
															.get(j)
															.get("DisplayMember"));
								}
							}
						}
					}
				}
				tv_prompt.setText(errorItemsbuff.toString());
			}
		});
		positiveButton = (Button) contentView
				.findViewById(R.id.positiveButton);
		negativeButton = (Button) contentView
				.findViewById(R.id.negativeButton);
		positiveButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The dialog stays open when nothing is selected. On a successful submission the
				// activity finishes, which ends the dialog with it.
				if (errorItemsCode.length() != 0)
				{
					changeStudentTestState();
				} else
				{
					setErrorHintMsg("请选择扣分项！");
				}

			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * Shows the record's QR code in a dialog. The image address comes from a system property or
	 * the built-in default, plus the record ID, and it switches to the sign-out form once a
	 * sign-in time exists.
	 */
	private void showDialog()
	{
		String url = "";
		// Mirrors the test in onClick. An empty sign-in time or the text "null" means the lesson
		// has not been signed in yet.
		if (SignInDateTime.equals("null")
				|| SignInDateTime.isEmpty())
		{
			url = System.getProperty("brasadex.qrsign", "http://qrsign.example/ShowQRCodeSignNew.aspx") + "?ID="
					+ recordID;
		} else
		{
			// The sign-out form adds IsSignOut=1 and the mileage. For example, record "42" with
			// mileage "12.5" gives "?ID=42&IsSignOut=1&Mileage=12.5".
			url = System.getProperty("brasadex.qrsign", "http://qrsign.example/ShowQRCodeSignNew.aspx") + "?ID="
					+ recordID + "&IsSignOut=1&Mileage="
					+ mileage;
		}
		final Dialog dialog = new Dialog(this, R.style.Dialog);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.dialog_coach_ewm, null);
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
		iv_coach_ewm = (ImageView) contentView
				.findViewById(R.id.iv_coach_ewm);
		// The QR image is loaded from the URL at 520 by 520, with the given drawable as its
		// placeholder.
		BitmapUtils.ImagLodergetIMG(iv_coach_ewm, url,
				MyStudentActivity.this, R.drawable.ewm_jzewm, 520, 520);
		dialog.show();
	}

}
