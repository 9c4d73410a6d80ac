/*
 * Handles sign-in: phone and password go through a two-request chain, first URLForm.geturl(65537)
 * for signature, nonce and timestamp, then id 65538 with the credentials. On success the first
 * entry of Data fills static Constans fields, sets RecordID as the JPush alias, saves credentials
 * and profile to the "userInfo" preferences, and opens CoachMainActivity when UserType is "3" or
 * MainActivity otherwise. On creation, stored name and password are put into the fields and login
 * starts at once. Register and forgot-password screens are started for result, and result code 1
 * with tel and pwd extras refills the form.
 */
package com.brasadex.activity.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;
import com.brasadex.activity.base.MainActivity;
import com.brasadex.activity.coach.CoachMainActivity;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.constans.Constans;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.entity.LoginInfoEntity;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Button bt_login;
	private EditText et_tel, et_pwd;
	private String tel, pwd;
	private TextView tv_reg;
	private ImageView iv_reg;
	private TextView tv_forget;
	/**
	 * Used as the request code for every child screen and also compared with the result code in
	 * onActivityResult.
	 */
	public static final int GET_LOGININFO_FROM_REGIST = 1;
	private Intent intent;
	private List<LoginInfoEntity> loginInfo;
	private int status;
	private String BACK_TO_LOGIN = "backtologin";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setView();
		setDate();
	}

	private void setView() {
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		bt_login = (Button) findViewById(R.id.bt_login);
		tv_reg = (TextView) findViewById(R.id.tv_reg);
		iv_reg = (ImageView) findViewById(R.id.iv_reg);
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		bt_login.setOnClickListener(this);
		iv_reg.setOnClickListener(this);
		tv_reg.setOnClickListener(this);
		tv_forget.setOnClickListener(this);
	}

	private void setDate() {
		SharedPreferences preferences = getApplicationContext()
				.getSharedPreferences("userInfo", MODE_PRIVATE);
		String name = preferences.getString("name", "");
		String password = preferences.getString("password", "");
		// Auto-login only when both saved values are non-empty; otherwise the form stays empty for
		// manual entry.
		if (!name.isEmpty() && !password.isEmpty()) {
			et_tel.setText(name);
			et_pwd.setText(password);
			login();
		}
		// login() only queues the request, and Volley delivers its callbacks later on the main
		// thread, so these assignments happen before the callbacks read tel and pwd.
		tel = et_tel.getText().toString();
		pwd = et_pwd.getText().toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			tel = et_tel.getText().toString();
			pwd = et_pwd.getText().toString();
			// Only emptiness is checked here; any other validation is left to the server's reply.
			if (tel.isEmpty()) {
				Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (pwd.isEmpty()) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			 login();
			break;
		case R.id.iv_reg:
			intent = new Intent(this, RegistActivity.class);
			// The same request code is used for both register entry points and for password reset,
			// so onActivityResult tells results apart only by resultCode.
			startActivityForResult(intent, GET_LOGININFO_FROM_REGIST);
			break;
		case R.id.tv_reg:
			intent = new Intent(this, RegistActivity.class);
			startActivityForResult(intent, GET_LOGININFO_FROM_REGIST);
			break;
		case R.id.tv_forget:
			intent = new Intent(this, ForgetpswActivity.class);
			startActivityForResult(intent, GET_LOGININFO_FROM_REGIST);
			break;
		}
	}

	private void login() {
		showWait();
		// This first request has no setRetryPolicy, so it uses Volley's default policy, unlike the
		// second request.
		String url = URLForm.geturl(65537, null);
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;

					@Override
					public void onResponse(String s) {
						// Keeps the text from the first '{' to the last '}' to drop any wrapper
						// around the JSON; a reply with no braces makes subSequence throw.
						String subSequence = s.subSequence(s.indexOf("{", 0),
								s.lastIndexOf("}") + 1).toString();
						Log.i("s", subSequence);
						apiCodeEntity = GsonParseJson
								.fastParseJson(subSequence);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder builder = new CommandBuilder();
						builder.setAppPhoneNumber(tel);
						builder.setAppPassword(pwd);
						builder.setSignature(apiCodeEntity.getSignature());
						builder.setNonce(String.valueOf(apiCodeEntity
								.getNonce()));
						builder.setTimestamp(String.valueOf(apiCodeEntity
								.getTimestamp()));
						// Id 65538 with phone, password and the signature, nonce and timestamp
						// from the first reply.
						String loginUrl = URLForm.geturl(65538,
								builder.getParams());
						StringRequest stringRequest = new StringRequest(
								Request.Method.GET, loginUrl,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String s) {
										dismissWait();
										Log.i("s", s);
										String subSequence = s.subSequence(
												s.indexOf("{", 0),
												s.lastIndexOf("}") + 1)
												.toString();
										try {
											JSONObject obj = new JSONObject(
													subSequence);
											String isSuccess = obj
													.getString("IsSuccessed");
											// Any value other than the exact string "true" counts
											// as failure and shows the server Message.
											if ("true".equals(isSuccess)) {
												Constans.login = et_tel
														.getText().toString();
												JSONArray arr = obj
														.getJSONArray("Data");
												// Only the first element of Data is used; an empty
												// array or a missing key throws JSONException, which
												// is only logged after the wait indicator has
												// already closed.
												JSONObject result = arr
														.getJSONObject(0);
												String recordID = result
														.getString("RecordID");
												String userType = result
														.getString("UserType");
												String userName = result
														.getString("UserName");
												String userID = result
														.getString("UserID");
												String photoAddress = result
														.getString("PhotoAddress");
												String IsStudent = result
														.getString("IsStudent");
												String deptCodeName = result
														.getString
																("DeptCodeName");
												// RecordID becomes the push alias with no tags; the
												// callback only logs when the result code is 0.
												JPushInterface.
														setAliasAndTags
																(getApplicationContext(),
														recordID, null, new TagAliasCallback() {
													@Override
													public void gotResult
															(int i, String s, Set<String> set)
													{
														switch (i) {
															case 0:
																Log.i
																		("设置别名成功",
																				s);
																break;
															default:
																break;
														}
													}
												});
												// These static Constans fields are the session state
												// filled here; RecordID becomes userID and UserID
												// becomes teacherNo.
												Constans.userID = recordID;
												Constans.teacherNo = userID;
												Constans.userName = userName;
												Constans.PhotoAddress =
														photoAddress;
												Constans.deptCodeName =
														deptCodeName;
												Constans.remark = result
														.getString("Remark");

												// isHoursModel is true only when IsHoursModel is
												// exactly "1".
												Constans.isHoursModel = "1"
														.equals(result
																.getString
																		("IsHoursModel"));

												// 获取SharedPreferences对象
												Context ctx = getApplicationContext();
												SharedPreferences preferences = ctx
														.getSharedPreferences(
																"userInfo",
																MODE_PRIVATE);
												// 存入数据
												SharedPreferences.Editor editor = preferences
														.edit();
												// The name and password saved here are what setDate
												// reads to start auto-login on the next launch.
												editor.putString(
														"name",
														et_tel.getText()
																.toString());
												editor.putString("password",
														et_pwd.getText()
																.toString());
												editor.putString("userType",
														userType);
												editor.putString("recordID",
														recordID);
												editor.putString("userID",
														userID);
												editor.putString("userName",
														userName);
												// 提交数据存入到xml文件中
												editor.commit();
												finish();
												// UserType "3" goes to the coach home; every other
												// value goes to MainActivity.
												if (userType.equals("3")) {
													intent = new Intent(
															LoginActivity.this,
															CoachMainActivity.class);
													startActivity(intent);
													finish();
												} else {
													// IsStudent "0" marks a non-enrolled account and
													// shows a hint about binding in the student center;
													// any other value counts as a student.
													if (IsStudent.equals("0")) {
														Constans.isStudent =
																false;
														setErrorHintMsg
																("您还未报名，若是老学员，请" +
																		"在学员中心进行绑定！");
													} else {
														Constans.isStudent =
																true;
													}
													intent = new Intent(
															LoginActivity
																	.this,
															MainActivity.class);
													startActivity(intent);
													finish();
												}
											} else {
												setErrorHintMsg(obj
														.getString("Message"));
											}

										} catch (JSONException e) {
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
						// 120 s timeout, one retry, backoff 1.0 for the credential request.
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(
								120 * 1000, 1, 1.0f));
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
		VolleySingleton.getVolleySingleton(getApplicationContext())
				.addToRequestQueue(stringRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode: a child that returns 1 with both extras refills
		// the form, while a cancelled child returns 0 and data is not touched.
		switch (resultCode) {
		case GET_LOGININFO_FROM_REGIST:
			if (data.getStringExtra("tel") != null
					&& data.getStringExtra("pwd") != null) {
				et_tel.setText(data.getStringExtra("tel"));
				et_pwd.setText(data.getStringExtra("pwd"));
			}
			break;
		}
	}

}
