/*
 * Looks up a residence registration from a name, an ID card number and an image verification code.
 * On start it fetches the code image. Tapping the image fetches a new one, and the confirm button
 * checks the input and then sends the lookup. Each server call is two chained Volley GETs: the
 * first, request code 65537, returns a signature, nonce and timestamp, which a CommandBuilder
 * turns into the parameters of the second. onClick fills the fields name, identityCard and
 * verificationCode, and the lookup callback reads them later.
 */
package com.brasadex.activity.coach;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.utils.BitmapUtils;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 居住登记
 */
public class StudentResidenceCheckActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Shows the lookup result, and is hidden again when a lookup fails.
	 */
	private TextView tv_hint;
	private EditText et_name, et_card, et_yzm;
	/**
	 * Row holding the code image and its input; it is made visible only when the code request
	 * succeeds.
	 */
	private LinearLayout ll_yzm;
	private ImageView iv_yzm;
	private Button bt_ensure;
	// 姓名，身份证号，验证码
	private String name, identityCard, verificationCode;

	/**
	 * Views must be bound before intDate runs, because the code request it starts writes to ll_yzm
	 * and iv_yzm.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_residence_check);
		intView();
		intDate();
	}

	private void intView() {
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		et_name = (EditText) findViewById(R.id.et_name);
		et_card = (EditText) findViewById(R.id.et_card);
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		ll_yzm = (LinearLayout) findViewById(R.id.ll_yzm);
		iv_yzm = (ImageView) findViewById(R.id.iv_yzm);
		bt_ensure = (Button) findViewById(R.id.bt_ensure);
		// The confirm button and the code image both route to onClick, which tells them apart by
		// view id.
		bt_ensure.setOnClickListener(this);
		iv_yzm.setOnClickListener(this);
	}

	private void intDate() {
		setHeader(true, "居住登记查询");
		
		// The code image is requested as soon as the screen opens; until that reply arrives,
		// ll_yzm keeps whatever visibility the layout gives it.
		GetIsVerificationCode();//获取验证码
	}

	@Override
	public void onClick(View v) {
		// The fields are read on every click, including taps on the code image, so they hold what
		// was typed at the most recent click.
		name=et_name.getText().toString();
		identityCard=et_card.getText().toString();
		verificationCode=et_yzm.getText().toString();
		switch (v.getId()) {
		case R.id.bt_ensure:
			if(check()){
				GetCheckResidenceInfo();	//居住登记查询
			}
			break;
		case R.id.iv_yzm:
			GetIsVerificationCode();//获取验证码
			break;

		default:
			break;
		}
	}
	//非空处理
	private boolean check() {
		// Checks the name first and then the ID number, and shows a hint only for the first empty
		// one; with both empty, only the name hint appears. A field holding only spaces is not
		// empty by this test.
		boolean b=false;
		if (et_name.getText().toString().isEmpty()) {// 姓名
			setErrorHintMsg("请输入姓名");
		} else if (et_card.getText().toString().isEmpty()) {
			setErrorHintMsg("请输入身份证号码");
		}else{
			b=true;
		}
		return b;
	}

	// 获取验证码
	private void GetIsVerificationCode() {
		// The wait indicator stays up across both requests. Each error path and the second reply's
		// handler dismiss it, and a successful first reply leaves it for the second.
		showWait();
		// First step: fetch the signing values; this request carries no parameters.
		String url = URLForm.geturl(65537, null);
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					// Holds the parsed signing values. It lives on this listener instance, so each
					// call to the method gets a fresh one.
					private ApiCodeEntity apiCodeEntity;

					@Override
					public void onResponse(String s) {
						Log.i("s", s);
						// This keeps the text from the first '{' through the last '}' and drops
						// anything around the JSON. For xx{"a":1}yy it gives {"a":1}. Without a '{'
						// and a '}' after it, an error hint is shown instead.
						if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
							dismissWait();
							setErrorHintMsg("请求未响应！");
							return;
						}
						String subSequence = s.subSequence(s.indexOf("{", 0),
								s.lastIndexOf("}") + 1).toString();
						Log.i("s", subSequence);
						apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
						Log.i("apiCodeEntity", apiCodeEntity.toString());

						// Here the builder gets only the three signing values, because the code
						// request sends no user input.
						CommandBuilder builder = new CommandBuilder();
						builder.setSignature(apiCodeEntity.getSignature());
						builder.setNonce(String.valueOf(apiCodeEntity
								.getNonce()));
						builder.setTimestamp(String.valueOf(apiCodeEntity
								.getTimestamp()));
						// Second step: the signed parameters go to request code 65684.
						String loginUrl = URLForm.geturl(
								65684,
								builder.getParams());
						Log.i("loginUrl", loginUrl);
						StringRequest stringRequest = new StringRequest(
								Request.Method.GET, loginUrl,
								new Response.Listener<String>() {

									@Override
									public void onResponse(String s) {
										// Dismissed first, so every outcome below, including a
										// malformed body, clears the indicator.
										dismissWait();
										Log.i("s", s);
										if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
											setErrorHintMsg("请求未响应！");
											return;
										}
										String subSequence = s.subSequence(
												s.indexOf("{", 0),
												s.lastIndexOf("}") + 1)
												.toString();
										try {
											JSONObject obj = new JSONObject(
													subSequence);
											// On success Data holds an image URL, which is passed
											// with a drawable and sizes 160 and 120 to BitmapUtils
											// for iv_yzm.
											if ("true".equals(obj.getString("IsSuccessed"))) {
												ll_yzm.setVisibility(View.VISIBLE);
												String imgurl = obj
														.getString("Data");
												BitmapUtils.ImagLodergetIMG(
														iv_yzm,
														imgurl,
														StudentResidenceCheckActivity.this,
														R.drawable.mine_djcx_jzz,
														160,
														120);
											} else {
												// Any other IsSuccessed value hides the code row.
												ll_yzm.setVisibility(View.GONE);
											}

										} catch (JSONException e) {
											// A parse failure here is only printed, and no hint is
											// shown.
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
						// Same policy as the first request: a 120000 ms timeout with Volley's
						// default retry count and backoff multiplier.
						stringRequest
								.setRetryPolicy(new DefaultRetryPolicy(
										120000,
										DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
										DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

						VolleySingleton.getVolleySingleton(
								getApplicationContext()).addToRequestQueue(
								stringRequest);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A failed first step never sends the second, so the indicator has to be
						// cleared here.
						dismissWait();
						setErrorHintMsg("请求未响应！");
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}
				});
		// A 120000 ms initial timeout, so a slow server is waited on for up to two minutes before
		// Volley retries or reports an error.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(
				stringRequest);
	}

	// 居住登记查询
	private void GetCheckResidenceInfo() {
		// Same two-step flow as the code request, except that the second step also carries the
		// user's input.
		showWait();
		String url = URLForm.geturl(65537, null);
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;

					@Override
					public void onResponse(String s) {
						Log.i("s", s);
						if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
							dismissWait();
							setErrorHintMsg("请求未响应！");
							return;
						}
						String subSequence = s.subSequence(s.indexOf("{", 0),
								s.lastIndexOf("}") + 1).toString();
						Log.i("s", subSequence);
						apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
						Log.i("apiCodeEntity", apiCodeEntity.toString());

						CommandBuilder builder = new CommandBuilder();
						builder.setSignature(apiCodeEntity.getSignature());
						builder.setNonce(String.valueOf(apiCodeEntity
								.getNonce()));
						builder.setTimestamp(String.valueOf(apiCodeEntity
								.getTimestamp()));
						// These values come from the fields stored at click time, not from the
						// EditTexts, so the request sends what was typed when confirm was pressed.
						builder.setName(name);//姓名
						builder.setIdentityCard(identityCard);//身份证号
						builder.setVerificationCode(verificationCode);//验证码
						// The lookup goes to request code 65685.
						String loginUrl = URLForm.geturl(
								65685,
								builder.getParams());
						Log.i("loginUrl", loginUrl);
						StringRequest stringRequest = new StringRequest(
								Request.Method.GET, loginUrl,
								new Response.Listener<String>() {

									@Override
									public void onResponse(String s) {
										// Cleared before parsing, so the success, failure and
										// exception paths below all end with the indicator gone.
										dismissWait();
										Log.i("s", s);
										if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
											setErrorHintMsg("请求未响应！");
											return;
										}
										String subSequence = s.subSequence(
												s.indexOf("{", 0),
												s.lastIndexOf("}") + 1)
												.toString();
										try {
											JSONObject obj = new JSONObject(
													subSequence);
											// On success Data is shown with a prefix in tv_hint.
											// On failure the server's Message is shown instead,
											// and tv_hint is hidden.
											if ("true".equals(obj.getString("IsSuccessed"))) {
												tv_hint.setVisibility(View.VISIBLE);
												String data=obj.getString("Data");
												tv_hint.setText("提示："+data);
											} else {
												tv_hint.setVisibility(View.GONE);
												// Message is read with getString, so a failure reply
												// without it ends in the catch below.
												setErrorHintMsg(obj.getString("Message"));
											
											}

										} catch (JSONException e) {
											// A body that is not valid JSON, or that lacks a key,
											// is logged and reported. The wait indicator has already been
											// dismissed above.
											e.printStackTrace();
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
						stringRequest
								.setRetryPolicy(new DefaultRetryPolicy(
										120000,
										DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
										DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

						VolleySingleton.getVolleySingleton(
								getApplicationContext()).addToRequestQueue(
								stringRequest);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A failed first step never sends the lookup, so the indicator is cleared
						// here.
						dismissWait();
						setErrorHintMsg("请求未响应！");
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}
				});
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(
				stringRequest);
	}
}
