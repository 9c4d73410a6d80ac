/*
 * Lets a coach edit their nickname, intro text and avatar, and saves them through chained Volley
 * requests. Each server call first does a GET whose JSON body becomes an ApiCodeEntity, and its
 * signature, timestamp and nonce are attached to the real request. After a successful save,
 * login() replays the stored credentials and refreshes the static Constans fields before
 * finishing. The avatar comes from the camera or gallery via dialog() and onActivityResult, which
 * scale it, show it and keep it as Base64 in imgFile for the next save. The remark and userName
 * fields are captured on each click and read later when the save request builds its parameters.
 */
package com.brasadex.activity.coach;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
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
import com.brasadex.constans.Constans;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.utils.ActivityCollector;
import com.brasadex.utils.BitmapUtils;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoachSetInfoActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_changeImg;
	private ImageView iv_img,iv_back;
	private TextView tv_save;
	private EditText et_nickname,et_content;
	private String remark,userName;
	/**
	 * Starts empty, so a save made without picking a new photo sends an empty ImgFile parameter.
	 */
	private String imgFile = "";
	/**
	 * Filled by getUserLoginInfo and read later inside login()'s callback, so they must be set
	 * before login() runs.
	 */
	private String name, password;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coachsetinfo);
		ActivityCollector.addActivity(this);
		intView();
		// Runs after intView because it writes into the views that intView looks up.
		intDate();
	}

	private void intView() {
		ll_changeImg = (LinearLayout) findViewById(R.id.ll_changeImg);
		iv_img = (ImageView) findViewById(R.id.iv_img);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_save = (TextView) findViewById(R.id.tv_save);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_content = (EditText) findViewById(R.id.et_content);
		ll_changeImg.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}
	private void intDate() {
		// The text "null" is treated like no photo, so the placeholder stays.
		if(!Constans.PhotoAddress.isEmpty()&&!Constans.PhotoAddress.equals("null")){
			// Undoes HTML escaping of '&' so any query parameters in the stored address survive
			// when loading.
			BitmapUtils.ImagLodergetIMG(iv_img, Constans.PhotoAddress.replace("&amp;","&"),this,R.drawable.coach_tx,120,120);
		}
		if(Constans.remark!=null){
			et_content.setText(Constans.remark);
		}
		if (Constans.userName != null) {
			et_nickname.setText(Constans.userName);
		}
	}
	/**
	 * Called only after a successful save; if either stored credential is empty, login is skipped
	 * and just the wait indicator is closed, leaving this screen open.
	 */
	private void getUserLoginInfo() {
		// userInfo其中存放的是用户登录信息（用户名，密码）
		SharedPreferences sharedPreferences = getApplicationContext()
				.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		name = sharedPreferences.getString("name", ""); // 用户名
		password = sharedPreferences.getString("password", ""); // 密码
		if (!name.isEmpty() && !password.isEmpty()) {
			login();
		} else {
			dismissWait();
		}
	}

	public void onClick(View v) {
		// Both fields are read on every click, before the switch, so the save request's getParams
		// sees the latest text.
		remark = et_content.getText().toString();
		userName = et_nickname.getText().toString();
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_save:
			// The intro is checked before the nickname, so with both empty only the intro hint is
			// shown.
			if(remark.isEmpty()){
				setErrorHintMsg("简介内容不能为空");
				return;
			}
			if(userName.isEmpty()){
				setErrorHintMsg("昵称不能为空");
				return;
			}
			SetInfo();
			break;
		case R.id.ll_changeImg:
			dialog();
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the wait indicator, then fetches the signing values and, inside that callback, posts
	 * the profile; the indicator is closed on failure here or later by the login chain.
	 */
	private void SetInfo() {
		showWait();
		String url = URLForm.geturl(65537, null);
		StringRequest stringrequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;
					@Override
					public void onResponse(String s) {
						Log.i("s", s);
						int startIndex = 0;
						int endIndex = 0;
						// Keeps the text from the first '{' through the last '}', e.g. for
						// callback({"x":1}); startIndex is 9, endIndex 15 + 1 = 16, giving
						// {"x":1}.
						startIndex = s.indexOf("{", 0);
						endIndex = s.lastIndexOf("}") + 1;
						String sub = s.subSequence(startIndex, endIndex)
								.toString();
						Log.i("s", sub);
						// Kept in a listener field so the nested POST's getParams can read it when
						// Volley builds the body.
						apiCodeEntity = GsonParseJson.fastParseJson(sub);
						String loginUrl = URLForm.geturl(65809, "");
						Log.i("loginUrl", loginUrl);
						StringRequest stringrequest = new StringRequest(
								Request.Method.POST,
								loginUrl,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String s) {
										Log.i("s", s);
										int startIndex = s
												.indexOf("{", 0);
										int endIndex = s
												.lastIndexOf("}") + 1;
										String sub = s.subSequence(
												startIndex, endIndex).toString();
										JSONObject jsonObj;
										try {
											jsonObj = new JSONObject(sub);
											// IsSuccessed is compared as text; on success the
											// server message is shown and the wait indicator stays
											// open until login()'s callback closes it.
											if ("true".equals(jsonObj.getString("IsSuccessed"))) {
												setErrorHintMsg(jsonObj.getString("Message"));
												getUserLoginInfo();
											}else{
												dismissWait();
												setErrorHintMsg(jsonObj.getString("Message"));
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
								}
						) {
							// Volley calls this while building the POST body, so remark, userName
							// and imgFile hold whatever they were at that moment.
							protected Map<String, String> getParams() {
								Map<String, String> map = new HashMap<String, String>();
								map.put("signature",
										apiCodeEntity.getSignature());
								map.put("timestamp",
										String.valueOf(apiCodeEntity
												.getTimestamp()));
								map.put("nonce",
										String.valueOf(apiCodeEntity
												.getNonce()));
								// Constans.userID is the RecordID that login() stores.
								map.put("AppRecordID", Constans.userID);
								map.put("Remark", remark);
								map.put("UserName", userName);
								map.put("ImgFile", imgFile);
								return map;
							}
						};
						// 120 000 ms timeout, one retry and a backoff multiplier of 1.0, so at
						// most two attempts, each with the same 120 s timeout.
						stringrequest
								.setRetryPolicy(new DefaultRetryPolicy(
										120 * 1000,
										1,
										1.0f));
						VolleySingleton.getVolleySingleton(
								getApplicationContext())
								.addToRequestQueue(stringrequest);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissWait();
						setErrorHintMsg("请求未响应！");
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}
				}
		);
		stringrequest.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, 1, 1.0f));
		VolleySingleton.getVolleySingleton(getApplicationContext())
				.addToRequestQueue(stringrequest);
	}
	/**
	 * 用户登录方法
	 */

	private void login() {
		String url = URLForm.geturl(65537, null);
		StringRequest stringrequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;
					@Override
					public void onResponse(String s) {

						int startIndex = 0;
						int endIndex = 0;
						startIndex = s.indexOf("{", 0);
						endIndex = s.lastIndexOf("}") + 1;
						String sub = s.subSequence(startIndex, endIndex)
								.toString();
						Log.i("s", sub);
						apiCodeEntity = GsonParseJson.fastParseJson(sub);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder builder = new CommandBuilder();
						builder.setAppPhoneNumber(name);
						builder.setAppPassword(password);
						builder.setSignature(apiCodeEntity.getSignature());
						builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
						String loginUrl = URLForm.geturl(
								65538,
								builder.getParams());
						StringRequest stringrequest = new StringRequest(
								Request.Method.GET,
								loginUrl,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String s) {
										// Closed first so the indicator goes away on both the
										// success and the failure branch.
										dismissWait();
										Log.i("s", s);
										int startIndex = s
												.indexOf("{", 0);
										int endIndex = s
												.lastIndexOf("}") + 1;
										String sub = s.subSequence(
												startIndex, endIndex).toString();
										JSONObject jsonObj;
										try {
											jsonObj = new JSONObject(sub);
											if ("true".equals(jsonObj.getString("IsSuccessed"))) {
												JSONArray DataArr = jsonObj.getJSONArray("Data");
												// Only the first element of Data is used.
												JSONObject obj = DataArr.getJSONObject(0);
												String RecordID = obj.getString("RecordID");
												// The results are discarded, but getString throws
												// JSONException when a key is absent, so UserType
												// and IsStudent must exist or the catch runs before
												// any Constans field is written.
												obj.getString("UserType");
												String UserName = obj.getString("UserName");
												String UserID = obj.getString("UserID");
												String PhotoAddress = obj.getString("PhotoAddress");
												obj.getString("IsStudent");
												String DeptCodeName = obj.getString("DeptCodeName");
												Constans.userID = RecordID;
												Constans.teacherNo = UserID;
												Constans.userName = UserName;
												Constans.PhotoAddress = PhotoAddress;
												Constans.deptCodeName = DeptCodeName;
												// Constans fields above are already written by this
												// point, so a missing Remark or IsHoursModel leaves
												// them partly updated.
												Constans.remark = obj.getString("Remark");
												// True only when the value is exactly the text "1".
												Constans.isHoursModel = obj.getString("IsHoursModel").equals("1");
												// Returns result code 1 to the activity that started
												// this one, then closes.
												CoachSetInfoActivity.this.setResult(1);
												finish();
											}else{
												setErrorHintMsg(jsonObj.getString("Message"));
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
								}
						);
						stringrequest.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, 1, 1.0f));
						VolleySingleton.getVolleySingleton(
								getApplicationContext())
								.addToRequestQueue(stringrequest);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissWait();
						setErrorHintMsg("请求未响应！");
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}
				}
		);
		VolleySingleton.getVolleySingleton(getApplicationContext())
				.addToRequestQueue(stringrequest);
	}

	/**
	 * Item 0 opens the camera with request code 0 and item 1 opens the gallery with request code
	 * 1; onActivityResult switches on the same codes.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				CoachSetInfoActivity.this);
		builder.setTitle("更换头像");
		String[] items = new String[] { "拍照", "从相册选择" };
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 下标为1时从相册选择
				if (which == 1) {
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent, "选择图片"),
							1);
				} else { // 否则拍照
					dialog.dismiss();
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes to image.jpg at the external storage root, the same path
					// case 0 decodes, so each new photo overwrites the last.
					Uri imageUri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), "image.jpg"));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(intent, 0);
				}
			}
		});
		builder.create().show();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored, leaving imgFile and the shown image
		// unchanged.
		if (resultCode == RESULT_OK) {
			Bitmap photo;
			ContentResolver resolver;
			switch (requestCode) {
			case 0:
				Bitmap bitmap = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory() + "/image.jpg");
				// Nothing decodable was written, so the previous image and imgFile stay.
				if (bitmap == null) {
					break;
				}
				// Scaled to the ImageView's current size; the full-size original is recycled
				// because only the scaled copy is used afterwards.
				Bitmap bitmapp = BitmapUtils.zoomBitmap(bitmap,
						iv_img.getWidth(), iv_img.getHeight());
				bitmap.recycle();
				iv_img.setImageBitmap(bitmapp);
				// A copy is also saved under the current millisecond time as its name in the
				// storage root.
				BitmapUtils
						.savePhotoToSDCard(Environment
								.getExternalStorageDirectory().getAbsolutePath(),
								String.valueOf(System.currentTimeMillis()),
								bitmapp);
				imgFile = BitmapUtils.bitmapToBase64(bitmapp);
				break;
			case 1:
				photo = null;
				resolver = getContentResolver();
				try {
					Uri originalUri = data.getData(); // 获得图片的uri

					// Some pickers return no URI but a bitmap in the "data" extra, which is used
					// instead.
					if (originalUri == null) {
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							photo = (Bitmap) bundle.get("data");
						}
					} else {
						photo = MediaStore.Images.Media.getBitmap(resolver,
								originalUri); // 显得到bitmap图片
					}
					// If neither source gave a bitmap, imgFile keeps its earlier value.
					if (photo != null) {
						Bitmap bitmapp2 = BitmapUtils.zoomBitmap(photo,
								iv_img.getWidth(), iv_img.getHeight());
						photo.recycle();

						iv_img.setImageBitmap(bitmapp2);
						imgFile = BitmapUtils.bitmapToBase64(bitmapp2);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	}
}
