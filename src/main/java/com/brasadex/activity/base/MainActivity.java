/*
 * Home screen of the app: a grid of tiles that open other screens, a carousel of banner images, an
 * update check and a logout listener. On creation it wires the tiles, then runs two independent
 * chains of Volley requests: one fetches the latest version and may offer an update, the other
 * fetches banner URLs, turns them into bitmaps and starts a timer. Each chain first requests a
 * signature, nonce and timestamp, copies them into a CommandBuilder, and only then sends the real
 * request. A Timer thread posts messages to the main-thread handler, which moves the carousel on
 * using the shared index num. A broadcast receiver clears the saved user data and returns to login
 * when it gets the back-to-login action.
 */
package com.brasadex.activity.base;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.brasadex.R;
import com.brasadex.activity.enter.ChooseClass;
import com.brasadex.activity.enter.QuickSignUp;
import com.brasadex.activity.location.StoreLocation;
import com.brasadex.activity.notification.MyNotificationListActivity;
import com.brasadex.activity.order.CoachList;
import com.brasadex.activity.order.OrderActivity;
import com.brasadex.activity.service.ServiceActivity;
import com.brasadex.activity.service.UpdateService;
import com.brasadex.activity.store.NearStore;
import com.brasadex.activity.test.TestMainActivity;
import com.brasadex.activity.user.LoginActivity;
import com.brasadex.activity.user.UserActivity;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.constans.Constans;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.utils.BitmapUtils;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tile containers from activity_main; rl_dialog is never looked up in intView, so it stays
	 * null.
	 */
	private RelativeLayout rl_learn, rl_order, rl_signup, rl_store_location,
			rl_activity_nearstore, rl_test, rl_activity_user, rl_service,
			rl_rules, rl_dialog;
	private ImageView iv_pic;
	/**
	 * Shared by onClick and the teacher-binding response; each use assigns a fresh Intent before
	 * starting it.
	 */
	private Intent intent;
	/**
	 * The only action the receiver is registered for; onReceive compares against this same field.
	 */
	private String BACK_TO_LOGIN = "backtologin";
	int[] images = { R.drawable.img_1, R.drawable.img_2, R.drawable.img_3 };
	private ArrayList<String> imgList;
	private static final int DOWN_ERROR = 1;
	private static final int SIGN = 17;

	/**
	 * Decoded carousel bitmaps. It can hold fewer entries than imgList, because getImgFromUrl
	 * drops URLs that give a null bitmap.
	 */
	private ArrayList<Bitmap> imagesBitList;

	private String loadAPKUrl;
	private String versionName, myversion;
	private int versionCode;
	/**
	 * Index of the next bitmap to show. The handler wraps it to 0 once it reaches the list size.
	 */
	int num = 0;

	/**
	 * 轮播图切换，无图片时加载图片
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Runs on the thread that created the activity, so Timer callbacks can change iv_pic
			// safely through it.
			switch (msg.what) {
			case 1:
				setErrorHintMsg("下载新版本失败！");
				break;
			// 0x11 equals SIGN (17), the value setTimer posts. With three bitmaps, successive
			// ticks show indexes 0, 1, 2, 0 and so on.
			case 0x11:
				if (imagesBitList.size() != 0) {
					iv_pic.setImageBitmap(
							imagesBitList.get(num++));
					if (num >= imagesBitList.size()) {
						num = 0;
					}
				} else {
					// If no bitmap loaded yet, each tick tries the stored URLs again, so a later
					// tick can start showing images.
					getImgFromUrl();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		intView();
		intDate();
		// 广播
		registerBoradcastReceiver();
	}

	/**
	 * Both requests are asynchronous and independent; each calls showWait, and each chain's final
	 * response or error calls dismissWait.
	 */
	private void intDate() {
		imgList = new ArrayList<String>();
		imagesBitList = new ArrayList<Bitmap>();
		// 检查版本
		getLatesVersionInfo();
		// 获取首页轮播图
		GetIndexCarouselFigure();

	}

	private void intView() {
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		rl_learn = (RelativeLayout) findViewById(R.id.rl_learn);
		rl_order = (RelativeLayout) findViewById(R.id.rl_order);
		rl_signup = (RelativeLayout) findViewById(R.id.rl_signup);
		rl_store_location = (RelativeLayout) findViewById(R.id.rl_store_location);
		rl_activity_nearstore = (RelativeLayout) findViewById(R.id.rl_activity_nearstore);
		rl_test = (RelativeLayout) findViewById(R.id.rl_test);
		rl_activity_user = (RelativeLayout) findViewById(R.id.rl_activity_user);
		rl_service = (RelativeLayout) findViewById(R.id.rl_service);
		rl_rules = (RelativeLayout) findViewById(R.id.rl_rules);

		rl_learn.setOnClickListener(this);
		rl_order.setOnClickListener(this);
		rl_store_location.setOnClickListener(this);
		rl_activity_nearstore.setOnClickListener(this);
		rl_activity_user.setOnClickListener(this);
		rl_service.setOnClickListener(this);
		rl_test.setOnClickListener(this);
		rl_signup.setOnClickListener(this);
		rl_rules.setOnClickListener(this);
	}

	// 点击事件
	@Override
	public void onClick(View view) {
		// Tiles not listed here, including any unknown id, do nothing.
		switch (view.getId()) {
		case R.id.rl_rules:
			intent = new Intent(MainActivity.this, ServiceActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_order:
			// Constans flags are set elsewhere; a user who has not signed up only sees a hint.
			if (Constans.isStudent) {

				if (Constans.isHoursModel) {
					intent = new Intent(MainActivity.this, CoachList.class);
					startActivity(intent);
				} else {
					// Not in hours mode, the next screen depends on whether the server reports a
					// bound teacher, so it is chosen inside that request's response.
					GetStudentBindTeachInfo();
				}
			} else {
				setErrorHintMsg("您还未报名！");
			}
			break;
		case R.id.rl_store_location:
			intent = new Intent(MainActivity.this, StoreLocation.class);
			startActivity(intent);
			break;
		case R.id.rl_signup:
			intent = new Intent(MainActivity.this, QuickSignUp.class);
			startActivity(intent);
			break;
		case R.id.rl_learn:
			intent = new Intent(MainActivity.this, ChooseClass.class);
			startActivity(intent);
			break;
		case R.id.rl_test:
			intent = new Intent(MainActivity.this, TestMainActivity.class);
			startActivity(intent);
			break;

		case R.id.rl_activity_nearstore:
			intent = new Intent(MainActivity.this, NearStore.class);
			startActivity(intent);
			break;

		case R.id.rl_service:
			intent = new Intent(MainActivity.this, MyNotificationListActivity.class);
			startActivity(intent);
			break;

		case R.id.rl_activity_user:
			intent = new Intent(MainActivity.this, UserActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Stays true when the back key only shows the toast, which marks the key as handled so the
		// activity does not close.
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			long secondTime = System.currentTimeMillis();
			// firstTime starts at 0, so the first press always shows the toast. For example,
			// presses at 10000 ms and 11500 ms differ by 1500, so the second one exits.
			if (secondTime - firstTime > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
				Toast.makeText(MainActivity.this, R.string.exit,
						Toast.LENGTH_LONG).show();
				firstTime = secondTime;// 更新firstTime
				break;
			} else { // 两次按键小于2秒时，退出应用
				// Brings the launcher to the front first, then System.exit ends the process.
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				System.exit(0);
			}
		default:
			flag = super.onKeyUp(keyCode, event);
			break;
		}

		return flag;
	}

	/**
	 * Time of the last back press that showed the exit toast, in milliseconds.
	 */
	private long firstTime = 0;
	/**
	 * Created only once the carousel list arrives, so it may still be null in onDestroy.
	 */
	private Timer timer;

	// 定时器，每3秒切换一次轮播图
	private void setTimer() {
		timer = new Timer();
		// First tick after 1 second, then one every 3 seconds, on the Timer's own thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = SIGN;
				handler.sendMessage(message);
			}
		}, 1000, 3000);
	}

	/**
	 * Each URL is passed to BitmapUtils.getBitMap with a drawable and a 720 by 368 size. Bitmaps
	 * are appended, so calling this again adds new entries after the existing ones.
	 */
	private void getImgFromUrl() {

		for (int i = 0; i < imgList.size(); i++) {
			Bitmap bm = BitmapUtils.getBitMap(imgList.get(i), this,
					R.drawable.appmain_subject_1, 720, 368);
			if (bm != null) {
				imagesBitList.add(bm);
			}
		}

	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(BACK_TO_LOGIN);
		// 注册广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From Android 13 a receiver must declare whether it is exported;
			// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
			registerReceiver(mBroadcastReceiver, myIntentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, myIntentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate. Cancelling the timer stops ticks from reaching the
		// handler after the activity is gone.
		unregisterReceiver(mBroadcastReceiver);
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// getAction can return null for an intent without an action, in which case equals
			// would throw.
			if (action.equals(BACK_TO_LOGIN)) {
				Log.i("TAG", "接受到广播");

				// Clears every key in the userInfo preferences, then opens the login screen and
				// closes this activity, so pressing back cannot return here.
				SharedPreferences sharedPreferences = getApplicationContext()
						.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.clear();
				editor.commit();

				Intent intent2 = new Intent(MainActivity.this,
						LoginActivity.class);
				startActivity(intent2);
				finish();

			}
		}
	};

	/**
	 * 检测版本
	 */
	private void checkVersion() {
		try {

			PackageManager manager = getPackageManager();
			// versionCode is read but only versionName takes part in the comparison.
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
			versionName = info.versionName;

			Log.i("版本号为", versionName);

			// Versions compare number by number. For example, installed "1.9" against server
			// "1.10" shows the dialog. A version with a part that isn't a number shows none.
			if (UpdateService.isNewer(versionName, myversion)) {
				showUpdateDialog();
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 弹出提示更多新版本框
	 */
	private void showUpdateDialog() {

		// Yes starts UpdateService with the app name and loadAPKUrl; No only closes the dialog.
		new AlertDialog.Builder(this).setTitle("有新版本").setMessage("是否下载新版本？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// 开个启服务
						Intent updateIntent = new Intent(MainActivity.this,
								UpdateService.class);

						// 传入参数
						updateIntent
								.putExtra("app_name", (getResources()
										.getString(R.string.app_name)));
						// loadAPKUrl is set in the version response just before checkVersion, so
						// it is filled in by the time this button can be pressed.
						updateIntent.putExtra("down_url", loadAPKUrl);

						startService(updateIntent);
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}
	
	/**
	 * 检测版本更新
	 */
	private void getLatesVersionInfo() {
		// 显示进度条
		showWait();

		// The first request of each chain uses the same URL code; its response supplies the
		// signature, nonce and timestamp for the second request.
		String url = URLForm.geturl(65537, null);

		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					// Fields of the anonymous listener; each listener keeps its last parsed entity
					// and built URL.
					private ApiCodeEntity apiCodeEntity;
					private String loginUrl;

					@Override
					public void onResponse(String s) {

						Log.i("s", s);

						// Keeps only the span from the first '{' to the last '}', dropping any
						// text the server wraps around the JSON object before it is parsed. A body
						// without both braces closes the wait dialog and shows an error hint.
						if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
							dismissWait();
							setErrorHintMsg("请求未响应！");
							return;
						}
						s = s.subSequence(s.indexOf("{", 0),
								s.lastIndexOf("}") + 1).toString();

						Log.i("s", s);

						apiCodeEntity = GsonParseJson.fastParseJson(s);

						Log.i("apiCodeEntity", apiCodeEntity.toString());

						// The signature, nonce and timestamp from the first response are copied
						// into the parameters of the second request.
						CommandBuilder commandBuilder = new CommandBuilder();

						commandBuilder
								.setSignature(apiCodeEntity.getSignature());

						commandBuilder.setNonce(String.valueOf(apiCodeEntity
								.getNonce()));

						commandBuilder.setTimestamp(String
								.valueOf(apiCodeEntity.getTimestamp()));
						
						// Only the version request adds an app type; the carousel and teacher
						// requests do not.
						commandBuilder.setAppType("1");

						loginUrl = URLForm.geturl(65651,
								commandBuilder.getParams());

						Log.i("loginUrl", loginUrl);

						// Nested request: it is queued from inside the first listener, so it never
						// starts before the signature data is available.
						StringRequest stringRequest = new StringRequest(
								Request.Method.GET, loginUrl,
								new Response.Listener<String>() {

									@Override
									public void onResponse(String s) {

										// Closes the wait dialog before any branch, so success,
										// hint and parse-failure paths all end with it hidden.
										dismissWait();

										Log.i("s", s);
										if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
											setErrorHintMsg("请求未响应！");
											return;
										}
										// For example, for the body abc{"k":1}z the first brace is
										// at index 3 and the last at 9, so subSequence(3, 10)
										// gives {"k":1}.
										s = s.subSequence(
												s.indexOf("{", 0),
												s.lastIndexOf("}") + 1)
												.toString();

										JSONObject jsonObject;
										try {
											jsonObject = new JSONObject(s);
											// IsSuccessed is compared as text, so both a JSON true
											// and the string "true" pass; any other value shows
											// the server's Message.
											if ("true".equals(jsonObject
													.getString("IsSuccessed"))) {
												JSONArray jsonArray = jsonObject
														.getJSONArray("Data");
												// An empty Data array makes getJSONObject(0) throw
												// JSONException, which is only printed, so the user
												// sees no hint.
												JSONObject jObject = jsonArray
														.getJSONObject(0);

												if (jObject != null) {
													myversion = jObject
															.getString("Version");
													loadAPKUrl = jObject
															.getString("Url");
													// The server version is stored globally before
													// checkVersion compares it with the installed
													// versionName.
													Constans.versionName = myversion;

													checkVersion();
												}
											} else {
												setErrorHintMsg(jsonObject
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

						// Volley's DefaultRetryPolicy: a 60-second timeout, one retry, and a
						// multiplier of 1.0 that raises the retry's timeout to 60000 + 60000 =
						// 120000 ms.
						stringRequest
								.setRetryPolicy(new DefaultRetryPolicy(60000, 1,
										1.0f));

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

		// The outer request uses the same timeout and retry settings as the nested one.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));

		VolleySingleton.getVolleySingleton(getApplicationContext())
				.addToRequestQueue(stringRequest);
	}

	/**
	 * 获取首页轮播图
	 */
	private void GetIndexCarouselFigure() {

		// 显示进度条
		showWait();

		String url = URLForm.geturl(65537, null);

		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;
					private String loginUrl;

					@Override
					public void onResponse(String s) {

						Log.i("s", s);

						if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
							dismissWait();
							setErrorHintMsg("请求未响应！");
							return;
						}
						s = s.subSequence(s.indexOf("{", 0),
								s.lastIndexOf("}") + 1).toString();

						Log.i("s", s);

						apiCodeEntity = GsonParseJson.fastParseJson(s);

						Log.i("apiCodeEntity", apiCodeEntity.toString());

						CommandBuilder commandBuilder = new CommandBuilder();

						commandBuilder
								.setSignature(apiCodeEntity.getSignature());

						commandBuilder.setNonce(String.valueOf(apiCodeEntity
								.getNonce()));

						commandBuilder.setTimestamp(String
								.valueOf(apiCodeEntity.getTimestamp()));

						// Unlike the version chain, this request's parameters contain only the
						// signature, nonce and timestamp.
						loginUrl = URLForm.geturl(65813,
								commandBuilder.getParams());

						Log.i("loginUrl", loginUrl);

						StringRequest stringRequest = new StringRequest(
								Request.Method.GET, loginUrl,
								new Response.Listener<String>() {

									@Override
									public void onResponse(String s) {

										dismissWait();

										Log.i("s", s);
										if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
											setErrorHintMsg("请求未响应！");
											return;
										}
										s = s.subSequence(
												s.indexOf("{", 0),
												s.lastIndexOf("}") + 1)
												.toString();

										JSONObject jsonObject;
										try {
											jsonObject = new JSONObject(s);
											if ("true".equals(jsonObject
													.getString("IsSuccessed"))) {
												JSONArray jsonArray = jsonObject
														.getJSONArray("Data");

												// Each Data entry is added as its string form. A
												// successful response adds URLs to those already in
												// imgList and does not clear it first.
												for (int i = 0; i < jsonArray
														.length(); i++) {
													imgList.add(jsonArray.get(i)
															.toString());
												}

												// Bitmaps are loaded before the timer starts, so the
												// first tick one second later can already show an
												// image.
												getImgFromUrl();
												// Each successful carousel response creates a new
												// Timer and overwrites the field, so onDestroy
												// cancels only the last one.
												setTimer();
											} else {
												setErrorHintMsg(jsonObject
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

						stringRequest
								.setRetryPolicy(new DefaultRetryPolicy(60000, 1,
										1.0f));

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

		stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));

		VolleySingleton.getVolleySingleton(getApplicationContext())
				.addToRequestQueue(stringRequest);
	}
	
	/**
	 * 获取学员--教练绑定关系数据
	 */
	private void GetStudentBindTeachInfo() {
		// 显示进度条
		showWait();

		// Teacher-binding chain, started from the order tile; its result decides which screen
		// opens.
		String url = URLForm.geturl(65537, null);

		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;
					private String loginUrl;

					@Override
					public void onResponse(String s) {

						Log.i("s", s);
						if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
							dismissWait();
							setErrorHintMsg("请求未响应！");
							return;
						}
						s = s.subSequence(s.indexOf("{", 0),
								s.lastIndexOf("}") + 1).toString();

						Log.i("s", s);

						apiCodeEntity = GsonParseJson.fastParseJson(s);

						Log.i("apiCodeEntity", apiCodeEntity.toString());

						CommandBuilder commandBuilder = new CommandBuilder();

						commandBuilder
								.setSignature(apiCodeEntity.getSignature());

						commandBuilder.setNonce(String.valueOf(apiCodeEntity
								.getNonce()));

						commandBuilder.setTimestamp(String
								.valueOf(apiCodeEntity.getTimestamp()));

						// Constans.userID identifies the student whose binding is requested.
						commandBuilder.setAppRecordID(Constans.userID);

						loginUrl = URLForm.geturl(65671,
								commandBuilder.getParams());

						Log.i("loginUrl", loginUrl);

						StringRequest stringRequest = new StringRequest(
								Request.Method.GET, loginUrl,
								new Response.Listener<String>() {

									@Override
									public void onResponse(String s) {

										dismissWait();

										Log.i("s", s);

										if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
											setErrorHintMsg("请求未响应！");
											return;
										}
										s = s.subSequence(
												s.indexOf("{", 0),
												s.lastIndexOf("}") + 1)
												.toString();

										JSONObject jsonObject;
										try {
											jsonObject = new JSONObject(s);
											if ("true".equals(jsonObject
													.getString("IsSuccessed"))) {
												JSONObject jObject = jsonObject
														.getJSONObject("Data");
												if (jObject != null) {
													// The teacher number is stored globally, so later
													// screens can read it without another request.
													Constans.bindTeacherNo = jObject
															.getString("TeachNo");
													
													// An empty value, or the literal text null, counts
													// as no bound teacher and opens the coach list; any
													// other value opens the order screen.
													if (Constans.bindTeacherNo
															.isEmpty()
															|| "null".equals(Constans.bindTeacherNo)) {

														intent = new Intent(
																MainActivity.this,
																CoachList.class);
														startActivity(intent);
													} else {
														intent = new Intent(
																MainActivity.this,
																OrderActivity.class);
														// An empty TeachID is passed; the bound teacher is
														// available in Constans.bindTeacherNo instead.
														intent.putExtra(
																"TeachID", "");
														startActivity(intent);
													}
												}
												
											} else {

												setErrorHintMsg(jsonObject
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

						stringRequest
								.setRetryPolicy(new DefaultRetryPolicy(60000, 1,
										1.0f));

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

		stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));

		VolleySingleton.getVolleySingleton(getApplicationContext())
				.addToRequestQueue(stringRequest);
	}
}
