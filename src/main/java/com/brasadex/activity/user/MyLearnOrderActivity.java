/*
 * Shows the signed-in user's driving-course order and lets the user pay for it or cancel it. Every
 * server call is a chained pair of Volley GETs. The first response is parsed into an
 * ApiCodeEntity, whose signature, nonce and timestamp go into a CommandBuilder whose params form
 * the second URL. getOrderInfo runs from onCreate and sets the shared fields classCode, tuition,
 * tuitioned and discount; for an unpaid order it then calls getDiscount, which reads classCode and
 * tuition. The pay button hands the amount shown in tv_need_pay to PaymentActivity, and the cancel
 * button asks for confirmation before getCancleOrder closes the screen on success.
 */
package com.brasadex.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.brasadex.activity.enter.PaymentActivity;
import com.brasadex.adapter.ClassAdapter;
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

/**
 * Acts as the click listener for both buttons, registered in intView, so onClick tells them apart
 * by view id.
 */
public class MyLearnOrderActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout ll_img;
	private LinearLayout ll_top;
	private LinearLayout ll_mid;
	private LinearLayout ll_bot;
	private Intent intent;
	private ClassAdapter adapter;
	private ArrayList<HashMap<String,String>> list;
	private TextView tv_car_type;
	private TextView tv_class_type;
	private TextView tv_price;
	private TextView tv_time;
	private TextView tv_place;
	private TextView tv_state_pay;
	private TextView tv_class;
	private Button bt_cancle;
	private Button bt_pay;

	/**
	 * Set only by getDiscount from the Price and PriceOL fields of its first Data entry, as text
	 * that may be "null".
	 */
	private String price;
	private String priceOL;
	/**
	 * These three hold the order's raw JSON text. They are parsed with Double.valueOf only when
	 * amounts are computed, so they must be numeric strings by then.
	 */
	private String tuition;
	private String tuitioned;
	private String discount;
	private TextView tv_need_pay;
	private TextView tv_tuitioned;
	/**
	 * Taken from the order's "Class" field and sent as the class parameter of the discount query,
	 * so it is only meaningful after getOrderInfo succeeds.
	 */
	private String classCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learn_order);
		// Registers this instance with ActivityCollector before the views are bound.
		ActivityCollector.addActivity(this);
		// intView must run before intDate, because the network callbacks started by intDate write
		// straight into the views found here.
		intView();
		intDate();
	}

	private void intView() {
		tv_car_type = (TextView) findViewById(R.id.tv_car_type);
		tv_class_type = (TextView) findViewById(R.id.tv_class_type);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_place = (TextView) findViewById(R.id.tv_place);
		tv_state_pay = (TextView) findViewById(R.id.tv_state_pay);
		tv_class = (TextView) findViewById(R.id.tv_class);
		tv_need_pay = (TextView) findViewById(R.id.tv_need_pay);
		tv_tuitioned = (TextView) findViewById(R.id.tv_tuitioned);
		bt_cancle = (Button) findViewById(R.id.bt_cancle);
		bt_pay = (Button) findViewById(R.id.bt_pay);

		ll_img = (LinearLayout) findViewById(R.id.ll_img);
		ll_top = (LinearLayout) findViewById(R.id.ll_top);
		ll_mid = (LinearLayout) findViewById(R.id.ll_mid);
		ll_bot = (LinearLayout) findViewById(R.id.ll_bot);

		bt_pay.setOnClickListener(this);
		bt_cancle.setOnClickListener(this);

	}

	private void intDate() {
		setHeader(true, "学车订单");
		getOrderInfo();
	}

	private void getOrderInfo() {
		// The spinner is closed by dismissWait in the inner success callback or in either error
		// listener, whichever fires.
		showWait();
		// First request fetches the nonce and timestamp used to sign the order query
		String url = URLForm.geturl(65537, null);
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;

					@Override
					public void onResponse(String s) {
						Log.i("s",s);
						// Cuts the body down to the span from the first '{' to the last '}',
						// dropping any text wrapped around the JSON. A body with no '{' gives a
						// start index of -1, and subSequence then throws
						// StringIndexOutOfBoundsException, which nothing here catches.
						s = s.subSequence(s.indexOf("{", 0),s.lastIndexOf("}")+1).toString();
						Log.i("s",s);
						apiCodeEntity = GsonParseJson.fastParseJson(s);
						Log.i("apiCodeEntity",apiCodeEntity.toString());


						CommandBuilder builder = new CommandBuilder();
						builder.setSignature(apiCodeEntity.getSignature());
						builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
						// The user id tells the order query whose order to return.
						builder.setAppRecordID(Constans.userID);



						String loginUrl = URLForm.geturl(65586, builder.getParams());
						Log.i("loginUrl", loginUrl);


						StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl,
								new Response.Listener<String>() {


									@Override
									public void onResponse(String s) {
										// Closed before parsing, so the spinner goes away whether
										// the parse below succeeds or throws.
										dismissWait();
										Log.i("s",s);
										s = s.subSequence(s.indexOf("{", 0),s.lastIndexOf("}")+1).toString();
										JSONObject resultsJsonObject = null;
										try {
											resultsJsonObject = new JSONObject(s);
											// IsSuccessed is compared as text, and getString
											// yields "true" for both a JSON boolean true and the
											// string "true".
											if ("true".equals(resultsJsonObject.getString("IsSuccessed"))) {
												JSONArray jsonArray = resultsJsonObject.getJSONArray("Data");
												// A non-empty Data array swaps the empty-state image
												// for the detail sections. An empty array takes the
												// else branch below, which does the reverse.
												if (jsonArray.length() != 0) {
												ll_img.setVisibility(View.GONE);
												ll_top.setVisibility(View.VISIBLE);
												ll_mid.setVisibility(View.VISIBLE);
												ll_bot.setVisibility(View.VISIBLE);
												// Only the first order in Data is read, and any
												// others are ignored.
												JSONObject jsonObject1 = jsonArray.getJSONObject(0);
													classCode = jsonObject1.getString("Class");
													tuition = jsonObject1.getString("Tuition");
													tuitioned = jsonObject1.getString("Tuitioned");
													discount = jsonObject1.getString("Discount");
													// A JSON null read through getString comes back as
													// the text "null", so both that and an empty string
													// fall back to the placeholder text.
													if (!"null".equals(jsonObject1.getString("ApplyDriverLicenseType"))&&!jsonObject1.getString("ApplyDriverLicenseType").isEmpty()) {
														tv_car_type.setText(jsonObject1.getString("ApplyDriverLicenseType"));
													}else {
														tv_car_type.setText("您还未选择课程");
													}

													if (!"null".equals(jsonObject1.getString("ClassName"))&&!jsonObject1.getString("ClassName").isEmpty()) {
														tv_class_type.setText(jsonObject1.getString("ClassName"));
														tv_class.setText(jsonObject1.getString("ClassName"));
													}else {
														tv_class_type.setText("您还未选择班别");
														tv_class.setText("您还未选择班别");
													}
													// The same "null" and empty checks apply to tuition
													// before it is shown as the price.
													if (!"null".equals(tuition)&&!tuition.isEmpty()) {
														tv_price.setText(tuition);
													}else {
														tv_price.setText("您还未选择班别");
													}
													tv_time.setText(jsonObject1.getString("RegistDate"));
													if (!"null".equals(jsonObject1.getString("RegistDeptName"))&&!jsonObject1.getString("RegistDeptName").isEmpty()) {
														tv_place.setText(jsonObject1.getString("RegistDeptName"));
													}else {
														tv_place.setText("您还未选择报名点");
													}
													tv_state_pay.setText(jsonObject1.getString("PayState"));
													// The unpaid state shows both buttons and leaves the
													// amount due to getDiscount. Any other state
													// computes the amount due from the paid and discount
													// amounts right here.
													if (jsonObject1.getString("PayState").equals("未支付")) {
														// Called here because classCode and tuition have
														// just been assigned. Its response arrives later and
														// overwrites tv_need_pay.
														getDiscount();
														bt_cancle.setVisibility(View.VISIBLE);
														bt_pay.setVisibility(View.VISIBLE);
														ll_bot.setVisibility(View.VISIBLE);
														tv_tuitioned.setVisibility(View.GONE);
													}else {
														// Double.valueOf makes, for example, "1000" display
														// as "1000.0".
														tv_tuitioned.setText("已付:"+Double.valueOf(tuitioned)+"元");
														// Amount due is tuition minus amount paid minus
														// discount, e.g. 3000 - 1000 - 200 gives "1800.0".
														// All three must be numeric strings. A
														// NumberFormatException is caught below and
														// reported as an error hint.
														tv_need_pay.setText(String.valueOf(Double.valueOf(tuition)-Double.valueOf(tuitioned)-Double.valueOf(discount)));
														// The pay button shows only while something is still
														// owed. With tuition 3000, discount 200 and paid
														// 1000, 1000 < 2800, so pay is shown and cancel
														// hidden. With paid 2800 the test fails and the
														// whole button bar is hidden.
														if (Double.valueOf(tuitioned)<(Double.valueOf(tuition)-Double.valueOf(discount))) {
														ll_bot.setVisibility(View.VISIBLE);
														bt_cancle.setVisibility(View.GONE);
														bt_pay.setVisibility(View.VISIBLE);
													}else {
														ll_bot.setVisibility(View.GONE);
													}
												}
											}else{
													ll_img.setVisibility(View.VISIBLE);
													ll_top.setVisibility(View.GONE);
													ll_mid.setVisibility(View.GONE);
													ll_bot.setVisibility(View.GONE);
											}
											}else{

											// Shows the server's own Message text when IsSuccessed
											// is anything other than "true".
											setErrorHintMsg(resultsJsonObject.getString("Message"));
											}


										}catch (JSONException e){
											// A missing key or malformed body is only logged, and
											// the views keep whatever was set before the failure.
											e.printStackTrace();
										}catch (NumberFormatException e){
											e.printStackTrace();
											setErrorHintMsg("订单金额数据有误！");
										}
									}
								},new Response.ErrorListener(){
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								// The inner error listener also dismisses the spinner, so a failed
								// second request does not leave the wait dialog open.
								dismissWait();
								setErrorHintMsg("请求未响应！");
								VolleyLog.d("volleyerror", volleyError.getMessage());
							}
						}
						);
						// Each attempt waits up to 120000 ms, with Volley's default retry count
						// and backoff multiplier.
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
								DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
								DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

						// Both requests go through the singleton queue built on the application
						// context rather than this activity.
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
		request.setRetryPolicy(new DefaultRetryPolicy(120000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(request);

	}

	/**
	 * Recomputes the amount due for an unpaid order as tuition minus Price minus PriceOL, for
	 * example 3000 - 200 - 100 = "2700.0". Unlike getOrderInfo it shows no wait dialog, so its
	 * failures only show hint text.
	 */
	private void getDiscount() {
		// First request fetches the nonce and timestamp used to sign the discount query
		String url = URLForm.geturl(65537, null);
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;

					@Override
					public void onResponse(String s) {
						Log.i("s",s);
						s = s.subSequence(s.indexOf("{", 0),s.lastIndexOf("}")+1).toString();
						Log.i("s",s);
						apiCodeEntity = GsonParseJson.fastParseJson(s);
						Log.i("apiCodeEntity",apiCodeEntity.toString());


						CommandBuilder builder = new CommandBuilder();
						builder.setSignature(apiCodeEntity.getSignature());
						builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
						// classCode must already hold the value read by getOrderInfo, which is why
						// this runs only from that callback.
						builder.setClass(classCode);

						String loginUrl = URLForm.geturl(65572, builder.getParams());
						Log.i("loginUrl", loginUrl);


						StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl,
								new Response.Listener<String>() {


									@Override
									public void onResponse(String s) {
										Log.i("s",s);
										s = s.subSequence(s.indexOf("{", 0),s.lastIndexOf("}")+1).toString();
										JSONObject resultsJsonObject = null;
										try {
											resultsJsonObject = new JSONObject(s);
											if ("true".equals(resultsJsonObject.getString("IsSuccessed"))) {
												JSONArray jsonArray = resultsJsonObject.getJSONArray("Data");
												// An empty Data array makes getJSONObject(0) throw
												// JSONException. That is caught, tv_need_pay is
												// blanked, and the pay button is hidden.
												JSONObject jsonObject = jsonArray.getJSONObject(0);
												// get().toString() turns a number or string into
												// text, and a JSON null becomes "null", which the
												// check below rejects.
												price = jsonObject.get("Price").toString();
												priceOL = jsonObject.get("PriceOL").toString();
												// All three amounts must be present, meaning neither
												// "null" nor empty. Otherwise the amount due is
												// blanked instead of computed.
												if (!"null".equals(tuition)&&!tuition.isEmpty()&&!"null".equals(price)&&!price.isEmpty()&&!"null".equals(priceOL)&&!priceOL.isEmpty()) {

													tv_need_pay.setText(String.valueOf(Double.valueOf(tuition)-Double.valueOf(price)-Double.valueOf(priceOL)));
												}else {
													tv_need_pay.setText("");
												}

											}else{
												setErrorHintMsg(resultsJsonObject.getString("Message"));
											}


										}catch (JSONException e){
											e.printStackTrace();
											tv_need_pay.setText("");
											bt_pay.setVisibility(View.GONE);
											setErrorHintMsg("获取优惠信息失败！");
										}
									}
								},new Response.ErrorListener(){
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								// No dismissWait here, because getDiscount never opened one.
								setErrorHintMsg("请求未响应！");
								VolleyLog.d("volleyerror", volleyError.getMessage());
							}
						}
						);
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
								DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
								DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
						VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				setErrorHintMsg("请求未响应！");
				VolleyLog.d("volleyerror", volleyError.getMessage());
			}
		});
		request.setRetryPolicy(new DefaultRetryPolicy(120000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(request);
	}
	/**
	 * Uses the same two-step signed chain with the user id as the record parameter, but asks the
	 * server to cancel the order.
	 */
	private void getCancleOrder() {
		showWait();
		// First request fetches the nonce and timestamp used to sign the cancel request
		String url = URLForm.geturl(65537, null);
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;

					@Override
					public void onResponse(String s) {
						Log.i("s",s);
						s = s.subSequence(s.indexOf("{", 0),s.lastIndexOf("}")+1).toString();
						Log.i("s",s);
						apiCodeEntity = GsonParseJson.fastParseJson(s);
						Log.i("apiCodeEntity",apiCodeEntity.toString());


						CommandBuilder builder = new CommandBuilder();
						builder.setSignature(apiCodeEntity.getSignature());
						builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
						// The same user id as in the order query selects which order is cancelled.
						builder.setAppRecordID(Constans.userID);



						String loginUrl = URLForm.geturl(65617, builder.getParams());
						Log.i("loginUrl", loginUrl);


						StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl,
								new Response.Listener<String>() {


									@Override
									public void onResponse(String s) {
										dismissWait();

										Log.i("s",s);
										s = s.subSequence(s.indexOf("{", 0),s.lastIndexOf("}")+1).toString();
										JSONObject resultsJsonObject = null;
										try {
											resultsJsonObject = new JSONObject(s);
											if ("true".equals(resultsJsonObject.getString("IsSuccessed"))) {
												// On success the screen closes, since the order it
												// showed no longer applies.
												finish();
											}else{

												// On refusal the screen stays open and shows the
												// server's reason.
												setErrorHintMsg(resultsJsonObject.getString("Message"));
											}


										}catch (JSONException e){
											// A parse failure is only logged. The spinner is
											// already gone and no hint is shown.
											e.printStackTrace();
										}
									}
								},new Response.ErrorListener(){
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								dismissWait();
								setErrorHintMsg("请求未响应！");
								VolleyLog.d("volleyerror", volleyError.getMessage());
							}
						}
						);
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
								DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
								DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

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
		request.setRetryPolicy(new DefaultRetryPolicy(120000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(request);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The price extra is the text of tv_need_pay exactly as displayed, such as "1800.0",
			// or an empty string if getDiscount blanked it.
			case R.id.bt_pay:
				intent = new Intent(MyLearnOrderActivity.this,PaymentActivity.class);
				intent.putExtra("price",tv_need_pay.getText().toString());
				// payname labels the payment as being for driving lessons.
				intent.putExtra("payname","学车");
				startActivity(intent);
				break;
			case R.id.bt_cancle:
                // Cancelling needs confirmation. "是" starts getCancleOrder, and "否" only dismisses
                // the dialog.
                new AlertDialog.Builder(this).setTitle("提示")
                        .setMessage("是否确认取消订单？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener()
                        {   public void onClick(DialogInterface dialog, int which) {
                            getCancleOrder();}
                        })
                        .setNegativeButton("否", new DialogInterface.OnClickListener()
                        {   public void onClick(DialogInterface dialog, int which) { dialog.cancel();}
                        })
                        .show();
				break;
			default:
				break;
		}
	}
}
