/*
 * Collects a learner's name, ID number and optional referrer, checks them, confirms them in a
 * dialog and submits them to the server. On creation it loads the referrer list into the
 * auto-complete field. Both that load and the submission use two GET requests: the first returns a
 * signature, nonce and timestamp, and the second sends those values with the actual request.
 * checkText stores name, identityCard and salesman in fields, and showDialog and postStudentinfo
 * later read them, so validation must run before submission.
 */
package com.brasadex.activity.enter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickSignUp extends BaseActivity implements View.OnClickListener {

	private EditText et_name;// 姓名
	private EditText et_card;// 身份证
	private Button bt_ensure;// 确认
	private AutoCompleteTextView sp_referrer;// 推荐人
	private ImageView iv_list;// 推荐人列表按钮

	private String tel;// 电话
	private String yzm;// 验证码
	private String name;// 姓名
	private String identityCard;// 身份证号
	private String salesman;// 推荐人代码
	private String inputString;// 推荐人所有输入信息（推荐人代码或者推荐人名字或者代码加名字）
	
	private Handler handler;
	/**
	 * These arrays are parallel: index i holds one referrer's code, name and display string. They
	 * stay null until the list request succeeds.
	 */
	private String[] slaesCodelist;
	private String[] slaesNamelist;
	private String[] slaesTotlelist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//软键盘不影响布局
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		//注入布局
		setContentView(R.layout.activity_quicksignup);
		//将此activity记录下来
		ActivityCollector.addActivity(this);
		//初始化控件
		intView();
		//初始化数据
		intDate();
	}

	private void intView() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_card = (EditText) findViewById(R.id.et_card);
		bt_ensure = (Button) findViewById(R.id.bt_ensure);
		sp_referrer = (AutoCompleteTextView) findViewById(R.id.sp_referrer);
		iv_list=(ImageView) findViewById(R.id.iv_list);
		
		iv_list.setOnClickListener(this);
		bt_ensure.setOnClickListener(this);
	}

	private void intDate() {
		//设置标题栏内容
		setHeader(true, "学车登记");
		//获取推荐人列表
		getSalesmanList();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ensure:// 确认登记
			//若信息没有问题则显示dialog
			if (checkText()) {
				showDialog();
			}

			break;
		case R.id.iv_list:
			// Opens the full suggestion list without waiting for typed text.
			sp_referrer.showDropDown();
			break;
		}
	}

	// 检查数据
	private Boolean checkText() {
		// Checks run in this order: referrer, then ID number, then name. Only the first failure's
		// hint is shown, and the method returns true only when all of them pass.
		name = et_name.getText().toString();// 姓名
		identityCard = et_card.getText().toString();// 身份证
		String referrer = sp_referrer.getText().toString();// 推荐人
		Log.i("推荐人", referrer);
		Boolean b=false;
		// The text "无" means no referrer and clears salesman. Empty input leaves salesman null;
		// input that matches no entry is refused.
		if(referrer.equals("无")){
			salesman="";
		}else if(slaesTotlelist!=null){
		// Reset so that a code matched in an earlier attempt cannot carry over.
		salesman=null;
		// 将符合要求的推荐人工号取出
		for (int i = 0; i < slaesTotlelist.length; i++) {
			// A match on the name, the code or the full display string is accepted. The loop does
			// not stop at the first hit, so with duplicate names the last match wins: for entries
			// "001   Wang" and "002   Wang", typing "Wang" gives "002".
			if (slaesNamelist[i].equals(referrer)
					|| slaesCodelist[i].equals(referrer)
					|| slaesTotlelist[i].equals(referrer)) {
				salesman =slaesCodelist[i];
			}
		}
		if (salesman == null && !referrer.isEmpty()) {
			setErrorHintMsg("请选择正确的推荐人！");
			return false;
		}}
		//检查姓名身份证
		if (identityCard == null || identityCard.isEmpty() || !personIdValidation(identityCard.toLowerCase())) {
			// The ID is lower-cased before validation, so a trailing uppercase X also passes the
			// pattern that ends in "x".
			b=false;
			setErrorHintMsg("请输入正确的身份证号码!");
		} else {
			if (name == null || name.isEmpty()) {
				b=false;
				setErrorHintMsg("请输入姓名!");
			}else{
				b=true;
			}
		}

		return b;
	}

	// 提交学生信息
	private void postStudentinfo() {
		// The wait dialog is dismissed only in the inner success listener or in either error
		// listener.
		showWait();
		// This first request only fetches the signature, nonce and timestamp. The registration
		// request built in its listener carries those values.
		String url=URLForm.geturl(65537, null);
		StringRequest sr=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			private ApiCodeEntity apiCodeEntity;
			@Override
			public void onResponse(String s) {
				Log.i("s", s);
				// Keeps only the text from the first "{" to the last "}", so a body like x{"a":1}y
				// is parsed as {"a":1}.
				int first = s.indexOf("{", 0);
				int end = s.lastIndexOf("}") + 1;
				s = s.subSequence(first, end).toString();
				Log.i("s", s);
				apiCodeEntity=GsonParseJson.fastParseJson(s);
				Log.i("apiCodeEntity", apiCodeEntity.toString());
				
				// The builder reads name, identityCard and salesman when the response arrives, so
				// they hold the values from the last successful checkText.
				CommandBuilder builder=new CommandBuilder();
				builder.setSignature(apiCodeEntity.getSignature());
				builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
				builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
				builder.setAppRecordID(Constans.userID);
				builder.setName(name);
				builder.setIdentityType("1");
				builder.setIdentityCard(identityCard);
				builder.setTel(Constans.login);
				builder.setSalesman(salesman);
				String loginUrl=URLForm.geturl(65654, builder.getParams());
				Log.i("loginUrl", loginUrl);
				StringRequest loginSr=new StringRequest(Request.Method.GET, loginUrl, new Response.Listener<String>() {
					
					@Override
					public void onResponse(String s) {
						dismissWait();
						Log.i("s", s);
						int first = s.indexOf("{", 0);
						int end = s.lastIndexOf("}") + 1;
						s = s.subSequence(first, end).toString();
						JSONObject get;
						try {
							get = new JSONObject(s);
							// Success means the IsSuccessed field reads exactly "true". Any other
							// value shows the server's Message instead.
							if("true".equals(get.getString("IsSuccessed"))){
								setErrorHintMsg("登记成功！");
								// The hint is set before finish, so the success message is shown
								// as the form closes.
								finish();
							}else{
								setErrorHintMsg(get.getString("Message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissWait();
						setErrorHintMsg("请求未响应！");// 显示错误信息
						VolleyLog.d("volleyerror", error.getMessage());
					}
				});
				// Sets a 120000 ms timeout with one retry and backoff multiplier 1. Volley adds
				// timeout × multiplier before retrying, so the retry waits 240000 ms.
				loginSr.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1));
				VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(loginSr); 
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissWait();
				setErrorHintMsg("请求未响应！");// 显示错误信息
				VolleyLog.d("volleyerror", error.getMessage());
			}
		});
		// This uses the same 120000 ms timeout and single retry as the inner request.
		sr.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1));
		VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(sr); 
		
	}

	// 获取推荐人列表
	private void getSalesmanList() {
		//显示加载对话框
		showWait();
		//获取网络请求地址
		String url=URLForm.geturl(65537, null);
		// This follows the same two-step flow as postStudentinfo, but the second request carries
		// only the signature values.
		StringRequest sr=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			private ApiCodeEntity apiCodeEntity;
			@Override
			public void onResponse(String s) {
				Log.i("s", s);
				int first = s.indexOf("{", 0);
				int end = s.lastIndexOf("}") + 1;
				s = s.subSequence(first, end).toString();
				Log.i("s", s);
				apiCodeEntity=GsonParseJson.fastParseJson(s);
				Log.i("apiCodeEntity", apiCodeEntity.toString());
				
				CommandBuilder builder=new CommandBuilder();
				builder.setSignature(apiCodeEntity.getSignature());
				builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
				builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
				String loginUrl=URLForm.geturl(65649, builder.getParams());
				Log.i("loginUrl", loginUrl);
				StringRequest loginSr=new StringRequest(Request.Method.GET, loginUrl, new Response.Listener<String>() {
					
					@Override
					public void onResponse(String s) {
						dismissWait();
						Log.i("s", s);
						int first = s.indexOf("{", 0);
						int end = s.lastIndexOf("}") + 1;
						s = s.subSequence(first, end).toString();
						try {
							JSONObject get = new JSONObject(s);
							if("true".equals(get.getString("IsSuccessed"))){
								JSONArray ja=get.getJSONArray("Data");
								// All three arrays are sized from the same Data array, so their
								// indices stay aligned.
								slaesCodelist=new String[ja.length()];
								slaesNamelist=new String[ja.length()];
								slaesTotlelist=new String[ja.length()];
								for (int i = 0; i < ja.length(); i++) {
									JSONObject json=ja.getJSONObject(i);
									slaesCodelist[i]=json.getString("UserID");
									slaesNamelist[i]=json.getString("UserName");
									// The display string is the code, three spaces, then the name,
									// e.g. "1001   Li". Picking a dropdown entry puts this text in
									// the field, and checkText matches it back to the code.
									slaesTotlelist[i]=slaesCodelist[i]+"   "+slaesNamelist[i];
								}
								//获取下拉列表
								ArrayAdapter<String> nameArrayAdapter = new ArrayAdapter<String>(QuickSignUp.this, android.R.layout.simple_list_item_1,slaesTotlelist);
								// Suggestions appear only after this adapter is set, so before the
								// response the field acts as plain text input.
								sp_referrer.setAdapter(nameArrayAdapter);
							}else{
								setErrorHintMsg(get.getString("Message"));//显示错误信息
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissWait();
						setErrorHintMsg("请求未响应！");
						VolleyLog.d("volleyerror", error.getMessage());
					}
				});
				loginSr.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
				VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(loginSr); 
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				//隐藏等待对话框
				dismissWait();
				//显示错误信息
				setErrorHintMsg("请求未响应！");
				VolleyLog.d("volleyerror", error.getMessage());
			}
		});
		sr.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
		VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(sr); 
	}

	// 信息显示对话框
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Because of string concatenation, the referrer line shows empty text for "无" and the word
		// "null" when no referrer was typed.
		builder.setMessage("姓名：" + name + "\n" + "身份证：" + identityCard + "\n"
				+ "推荐人工号：" + salesman);
		builder.setTitle("请确认信息");
		builder.setPositiveButton("是",
				new android.content.DialogInterface.OnClickListener() {
					// Confirming starts the submission, which is itself a two-request flow.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 传递数据
						postStudentinfo();
					}

				});
		builder.setNegativeButton("否",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	// 判断是否为身份证
	public boolean personIdValidation(String text) {
		// String.matches requires the whole text to match. Accepted forms are 15 digits, 18
		// digits, or 17 digits followed by lowercase x.
		String regx = "[0-9]{17}x";
		String reg1 = "[0-9]{15}";
		String regex = "[0-9]{18}";
		return text.matches(regx) || text.matches(reg1) || text.matches(regex);
	}
}
