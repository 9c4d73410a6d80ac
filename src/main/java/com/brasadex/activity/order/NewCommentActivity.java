/*
 * Shows a coach's profile and lets the student rate the coach and school and submit a written
 * review. On creation it starts two independent loads, the coach profile and the rating-code
 * catalog. Each load first fetches a signature, nonce and timestamp from endpoint 65537, then
 * calls the real endpoint with those values. The catalog fills teacherCodelist and schoolCodelist
 * and only then builds the two CommentFragment pages. Confirming calls getCode on both pages,
 * validates the public grade fields and gradeContent, then submits them through the same two-step
 * request. On success it sets the result code and finishes.
 */
package com.brasadex.activity.order;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.brasadex.R;
import com.brasadex.activity.base.BaseFragmentActivity;
import com.brasadex.adapter.MyOrderPageAdapter;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.constans.Constans;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.entity.CommentCodeEntity;
import com.brasadex.fragment.students.CommentFragment;
import com.brasadex.model.CommentListCodeModle;
import com.brasadex.model.CommentStarCodeModle;
import com.brasadex.utils.BitmapUtils;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价
 *
 */
public class NewCommentActivity extends BaseFragmentActivity implements View.OnClickListener {

	private Button bt_ensure;
	private EditText et_comment;
	/**
	 * Sent as GradeType on submit. checkComment rejects it only when it is exactly "0", so the
	 * default "3" passes unless something outside this class assigns "0".
	 */
	public String gradeType = "3";
	/**
	 * Sent as TeacherStar on submit. Like gradeType, it fails validation only when it equals "0";
	 * the default "05" passes.
	 */
	public String gradeTeach = "05";
	/**
	 * Sent as SchoolStar on submit. checkComment never looks at it, so any value, including "0",
	 * is submitted.
	 */
	public String gradeSchool = "05";
	/**
	 * Holds the first Data record of the coach profile. It stays null until a successful profile
	 * response, which is why the display code checks it for null.
	 */
	private HashMap<String, String> map;
	/**
	 * Sent with the submit request as-is; it stays null unless setScoreCodes or outside code
	 * assigns it.
	 */
	public String teacherScoreCodes;
	/**
	 * Has no setter here, so only direct access to this public field gives it a value before
	 * submit.
	 */
	public String schoolScoreCodes;
	private ImageView iv_pic;
	private TextView tv_othername, tv_name, tv_car_num, tv_subjects,
			tv_teach_age, tv_teach_time, tv_teacher_comment, tv_school_comment;
	/**
	 * Captured from et_comment at the start of every click, before the switch, so it holds the
	 * latest text when the confirm button is handled.
	 */
	private String gradeContent;
	private static final int TAB_COUNT = 2;
	private ViewPager vPager;
	private ArrayList<Fragment> listViews;
	/**
	 * Tab labels in pager order: index 0 is the teacher label and index 1 the school label,
	 * matching page positions 0 and 1.
	 */
	private TextView[] titles;
	/**
	 * Both are null until initVPager runs, and onClick depends on that to detect that the catalog
	 * has not loaded.
	 */
	private CommentFragment firstFragment, secondFragment;
	private static final int TAB_0 = 0;
	private static final int TAB_1 = 1;

	/**
	 * Only ever appended to, in GetCommentInfo, which runs once per onCreate.
	 */
	public ArrayList<CommentListCodeModle> teacherCodelist, schoolCodelist;
	/**
	 * Result code passed to setResult when the review is accepted, so the calling screen receives
	 * 2.
	 */
	private static final int GET_COMMENT_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be found before intDate runs, because intDate captures the two tab TextViews
		// into titles.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_new);
		intView();
		intDate();
	}

	/**
	 * 初始化控件
	 */
	private void intView() {
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_othername = (TextView) findViewById(R.id.tv_othername);
		tv_subjects = (TextView) findViewById(R.id.tv_subjects);
		tv_car_num = (TextView) findViewById(R.id.tv_car_num);
		tv_teach_age = (TextView) findViewById(R.id.tv_teach_age);
		tv_teach_time = (TextView) findViewById(R.id.tv_teach_time);
		tv_teacher_comment = (TextView) findViewById(R.id.tv_teacher_comment);
		tv_school_comment = (TextView) findViewById(R.id.tv_school_comment);
		bt_ensure = (Button) findViewById(R.id.bt_ensure);
		et_comment = (EditText) findViewById(R.id.et_comment);
		vPager = (ViewPager) findViewById(R.id.vPager);

		bt_ensure.setOnClickListener(this);
		tv_teacher_comment.setOnClickListener(this);
		tv_school_comment.setOnClickListener(this);

	}

	/**
	 * 初始化数据
	 */
	private void intDate() {
		setHeader(true, "评价");
		teacherCodelist = new ArrayList<CommentListCodeModle>();
		schoolCodelist = new ArrayList<CommentListCodeModle>();
		titles = new TextView[] { tv_teacher_comment, tv_school_comment };
		getCoachInfo();
		GetCommentInfo();
	}

	/**
	 * Sets only the teacher codes; schoolScoreCodes has no setter in this class.
	 */
	public void setScoreCodes(String teacherScoreCodes) {
		this.teacherScoreCodes = teacherScoreCodes;
	}

	private int offset = 0;
	private int current_index = 0;// 当前页卡编号
	private int lineWidth;

	/**
	 * 初始化ViewPager
	 */
	private void initVPager() {
		listViews = new ArrayList<Fragment>();
		firstFragment = new CommentFragment();
		Bundle bd = new Bundle();
		// 0 + "" yields the string "0"; the argument is stored as a String, not an int.
		bd.putString("page", 0 + "");
		firstFragment.setArguments(bd);
		listViews.add(firstFragment);
		secondFragment = new CommentFragment();
		Bundle bd1 = new Bundle();
		bd1.putString("page", 1 + "");
		secondFragment.setArguments(bd1);
		listViews.add(secondFragment);
		vPager.setAdapter(new MyOrderPageAdapter(getSupportFragmentManager(),
				listViews));
		vPager.setCurrentItem(0);
		vPager.setOffscreenPageLimit(titles.length);
		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Evaluated once, when the listener is created, so later changes to offset or
			// lineWidth do not change it.
			int one = offset * 2 + lineWidth;// 页卡1 -> 页卡2 偏移量

			@Override
			public void onPageSelected(int position) {
				// The body does not depend on i, so every pass repeats the same two color
				// assignments. Position 0 makes the teacher label green and the school label grey;
				// any other position does the reverse.
				for (int i = 0; i < titles.length; i++) {
					if (position == 0) {
						titles[0].setTextColor(Color.parseColor("#79db2b"));

						titles[1].setTextColor(Color.parseColor("#444444"));

					} else {
						titles[1].setTextColor(Color.parseColor("#79db2b"));

						titles[0].setTextColor(Color.parseColor("#444444"));

					}

				}
				// Re-selects the page the pager has just reported as selected.
				vPager.setCurrentItem(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Read on every click, including tab clicks, so it is current whenever confirm is pressed.
		gradeContent = et_comment.getText().toString();
		switch (v.getId()) {
		case R.id.bt_ensure:
			// firstFragment and secondFragment exist only after initVPager, which runs only when
			// the comment codes loaded successfully. getCode is called on both pages before the
			// check and the request. Until they exist, confirm only shows a hint.
			if (firstFragment == null || secondFragment == null) {
				setErrorHintMsg("请求未响应！");
				break;
			}
			// Both pages are asked for their codes before validation, so anything they set on this
			// activity is in place before checkComment and the request builder read the fields.
			firstFragment.getCode();
			secondFragment.getCode();
			if (checkComment()) {
				GetAddCommentInfo();
			}
			break;
		case R.id.tv_teacher_comment:
			// A tab click changes the page and colors only when another page is showing; clicking
			// the active tab does nothing.
			if (vPager.getCurrentItem() != 0) {
				vPager.setCurrentItem(0);
				tv_teacher_comment.setTextColor(Color.parseColor("#79db2b"));
				tv_school_comment.setTextColor(Color.parseColor("#444444"));
			}
			break;
		case R.id.tv_school_comment:
			if (vPager.getCurrentItem() != 1) {
				vPager.setCurrentItem(1);
				tv_school_comment.setTextColor(Color.parseColor("#79db2b"));
				tv_teacher_comment.setTextColor(Color.parseColor("#444444"));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Fails, with a hint, when gradeType or gradeTeach is exactly "0" or the text is empty.
	 * isEmpty does not trim, so a comment of "  " passes. For example, the defaults "3" and "05"
	 * with any non-empty text return true.
	 */
	private Boolean checkComment() {
		Boolean b = true;
		if (gradeType.equals("0") || gradeTeach.equals("0")
				|| gradeContent.isEmpty()) {
			setErrorHintMsg("请完整填写评论信息");
			b = false;
		}
		return b;
	}

	/**
	 * Profile load in two steps: endpoint 65537 supplies the signing values, then endpoint 65556
	 * is called with them plus the intent's "TeacherNo" extra and Constans.userID. The wait
	 * indicator is dismissed only by the second reply or by either error listener.
	 */
	private void getCoachInfo() {
		showWait();
		final String url = URLForm.geturl(65537, null);

		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					ApiCodeEntity apiCodeEntity;

					@Override
					public void onResponse(String s) {
						Log.i("s", s);
						// Keeps the text from the first '{' through the last '}', dropping
						// anything around the JSON; "x{...}y" becomes "{...}". If the reply has no
						// '{', indexOf gives -1 and subSequence throws, which nothing here
						// catches.
						String subString = s.subSequence(s.indexOf("{", 0),
								s.lastIndexOf("}") + 1).toString();
						Log.i("s", subString);
						apiCodeEntity = GsonParseJson
								.fastParseJson(subString);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder params = new CommandBuilder();
						// Nonce and timestamp are turned into strings with String.valueOf, so
						// whatever type the entity returns is sent as text.
						params.setSignature(apiCodeEntity.getSignature());
						params.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						params.setTimestamp(String.valueOf(apiCodeEntity
								.getTimestamp()));
						params.setTeachID(getIntent().getStringExtra(
								"TeacherNo"));
						params.setAppRecordID(Constans.userID);
						String loginUrl = URLForm
								.geturl(65556, params.getParams());

						Log.i("loginUrl", loginUrl);
						StringRequest stringRequest = new StringRequest(
								Request.Method.GET, loginUrl,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String s) {
										dismissWait();
										Log.i("s", s);
										String subString = s.subSequence(
												s.indexOf("{", 0),
												s.lastIndexOf("}") + 1)
												.toString();
										JSONObject jsonObject;
										try {
											jsonObject = new JSONObject(
													subString);
											// IsSuccessed is read as a string and compared with
											// "true", so a JSON boolean true or the text "true"
											// both pass.
											if ("true".equals(jsonObject
													.getString("IsSuccessed"))) {
												map = new HashMap<String, String>();
												JSONArray jarray = jsonObject
														.getJSONArray("Data");
												// Only the first profile record is used. An empty
												// Data array or a missing key throws JSONException,
												// which is only printed, and no hint is shown.
												JSONObject job = jarray
														.getJSONObject(0);
												map.put("UserName",
														job.getString("UserName"));
												map.put("NickName",
														job.getString("NickName"));
												map.put("UserID", job
														.getString("UserID"));
												map.put("Phone",
														job.getString("Phone"));
												map.put("Total",
														job.getString("Total"));
												map.put("Seniority", job
														.getString("Seniority"));
												map.put("LicensePlate", job
														.getString("LicensePlate"));
												map.put("CarModel",
														job.getString("CarModel"));
												map.put("TeachType", job
														.getString("TeachType"));
												map.put("PhotoAddress", job
														.getString("PhotoAddress"));
											} else {
												setErrorHintMsg(jsonObject
														.getString("Message"));
											}

											// Sits outside the success branch, so after a failure
											// reply map keeps its earlier value: null on the first
											// load.
											if (map != null) {
												tv_name.setText(map
														.get("UserName"));
												tv_othername.setText(map
														.get("NickName"));
												tv_car_num.setText(map
														.get("LicensePlate"));
												tv_subjects.setText(map
														.get("TeachType"));
												tv_teach_age
														.setText("教龄："
																+ map.get("Seniority"));
												tv_teach_time
														.setText("教学："
																+ map.get("Total"));
												// Loads the photo at 200x200 into iv_pic, with
												// coach_tx as the default drawable.
												BitmapUtils
														.ImagLodergetIMG(
																iv_pic,
																map.get("PhotoAddress"),
																NewCommentActivity.this,
																R.drawable.coach_tx,
																200, 200);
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
						// DefaultRetryPolicy(120000, 1, 1.0f) gives a 120-second timeout, one
						// retry and no timeout growth between attempts.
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
		VolleySingleton.getVolleySingleton(this).addToRequestQueue(
				stringRequest);

	}

	/**
	 * Submit in two steps: endpoint 65537 for the signing values, then endpoint 65573 with the
	 * intent's "RecordID" extra and the current grade fields. It is reached only after getCode on
	 * both pages and a passing checkComment.
	 */
	private void GetAddCommentInfo() {
		showWait();
		final String url = URLForm.geturl(65537, null);

		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					ApiCodeEntity apiCodeEntity;

					@Override
					public void onResponse(String s) {
						Log.i("s", s);
						String subString = s.subSequence(s.indexOf("{", 0),
								s.lastIndexOf("}") + 1).toString();
						Log.i("s", subString);
						apiCodeEntity = GsonParseJson
								.fastParseJson(subString);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder params = new CommandBuilder();
						params.setSignature(apiCodeEntity.getSignature());
						params.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						params.setTimestamp(String.valueOf(apiCodeEntity
								.getTimestamp()));
						params.setRecordID(getIntent().getStringExtra(
								"RecordID"));
						// These fields are read when the key reply arrives, not when confirm was
						// pressed, so changes made in between are what gets sent.
						params.setGradeType(gradeType);
						params.setGradeContent(gradeContent);
						params.setTeacherStar(gradeTeach);
						params.setSchoolStar(gradeSchool);
						params.setTeacherScoreCodes(teacherScoreCodes);
						params.setSchoolScoreCodes(schoolScoreCodes);
						String loginUrl = URLForm
								.geturl(65573, params.getParams());

						Log.i("loginUrl", loginUrl);
						StringRequest stringRequest = new StringRequest(
								Request.Method.GET, loginUrl,
								new Response.Listener<String>() {

									@Override
									public void onResponse(String s) {

										dismissWait();
										Log.i("s", s);
										// 剔除
										String subString = s.subSequence(
												s.indexOf("{", 0),
												s.lastIndexOf("}") + 1)
												.toString();

										JSONObject jsonObject;
										try {
											jsonObject = new JSONObject(
													subString);
											if ("true".equals(jsonObject
													.getString("IsSuccessed"))) {
												// The result is set before finish so that the caller
												// receives GET_COMMENT_CODE; a failure reply keeps
												// the screen open with the server's Message.
												setResult(GET_COMMENT_CODE);
												finish();
											} else {
												setErrorHintMsg(jsonObject
														.getString("Message"));
											}
										} catch (JSONException e) {
											// Unlike the profile load, a malformed reply here also
											// shows the "no response" hint.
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
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(
								120000, 1, 1.0f));
						VolleySingleton.getVolleySingleton(
								NewCommentActivity.this).addToRequestQueue(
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
	 * Catalog load in two steps: endpoint 65536 plus 100, that is 65636, is called with only the
	 * signature, nonce and timestamp. Its Data object holds "Teacher" and "School" arrays, each
	 * parsed into three nested levels before the pager is built.
	 */
	private void GetCommentInfo() {
		showWait();
		final String url = URLForm.geturl(65537, null);

		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					ApiCodeEntity apiCodeEntity;

					@Override
					public void onResponse(String s) {
						Log.i("s", s);
						String subString = s.subSequence(s.indexOf("{", 0),
								s.lastIndexOf("}") + 1).toString();
						Log.i("s", subString);
						apiCodeEntity = GsonParseJson
								.fastParseJson(subString);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder params = new CommandBuilder();
						params.setSignature(apiCodeEntity.getSignature());
						params.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						params.setTimestamp(String.valueOf(apiCodeEntity
								.getTimestamp()));
						String loginUrl = URLForm
								.geturl(65636, params.getParams());

						Log.i("loginUrl", loginUrl);
						StringRequest stringRequest = new StringRequest(
								Request.Method.GET, loginUrl,
								new Response.Listener<String>() {

									@Override
									public void onResponse(String s) {

										dismissWait();
										Log.i("s", s);
										// 剔除
										String subString = s.subSequence(
												s.indexOf("{", 0),
												s.lastIndexOf("}") + 1)
												.toString();

										JSONObject jsonObject;
										try {
											jsonObject = new JSONObject(
													subString);
											String issuccess = jsonObject
													.getString("IsSuccessed");
											if ("true".equals(issuccess)) {
												JSONObject _data = jsonObject
														.getJSONObject("Data");
												// Both arrays are required; if either key is
												// missing, getJSONArray throws, the hint is shown,
												// and no pages are built.
												JSONArray _sData = _data
														.getJSONArray("Teacher");
												JSONArray _scData = _data
														.getJSONArray("School");
												CommentListCodeModle commentcode;
												// Teacher groups: each has CodeNo, CodeName and an
												// Items array of star entries, each of which has its
												// own Items array of codes.
												for (int i = 0; i < _sData
														.length(); i++) {
													commentcode = new CommentListCodeModle();
													JSONObject comm_ = _sData
															.getJSONObject(i);
													commentcode.setCodeNo(comm_
															.getString("CodeNo"));
													commentcode
															.setCodeName(comm_
																	.getString("CodeName"));
													JSONArray comm_Items = comm_
															.getJSONArray("Items");
													ArrayList<CommentStarCodeModle> commentstars = new ArrayList<CommentStarCodeModle>();
													for (int j = 0; j < comm_Items
															.length(); j++) {
														CommentStarCodeModle commentstar = new CommentStarCodeModle();
														JSONObject comm_items = comm_Items
																.getJSONObject(j);
														commentstar
																.setCodeNo(comm_items
																		.getString("CodeNo"));
														commentstar
																.setCodeName(comm_items
																		.getString("CodeName"));
														JSONArray item = comm_items
																.getJSONArray("Items");
														ArrayList<CommentCodeEntity> commentCodes = new ArrayList<CommentCodeEntity>();
														// Innermost codes: each must carry all eight string
														// keys, CodeNo to Remark; one missing key aborts the
														// whole parse.
														for (int k = 0; k < item
																.length(); k++) {
															CommentCodeEntity commentCode = new CommentCodeEntity();
															JSONObject code = item
																	.getJSONObject(k);
															commentCode
																	.setCodeNo(code.getString("CodeNo"));
															commentCode
																	.setCodeName(code.getString("CodeName"));
															commentCode
																	.setRecordID(code.getString("RecordID"));
															commentCode
																	.setCodeType(code.getString("CodeType"));
															commentCode
																	.setCreatedOn(code.getString("CreatedOn"));
															commentCode
																	.setIsValid(code.getString("IsValid"));
															commentCode
																	.setOrderNO(code.getString("OrderNO"));
															commentCode
																	.setRemark(code.getString("Remark"));
															commentCodes
																	.add(commentCode);
														}
														commentstar
																.setCommentCodes(commentCodes);
														commentstars
																.add(commentstar);
													}
													commentcode
															.setCommentstars(commentstars);
													// A group is appended only after all its nested
													// items parse, but groups parsed before a later
													// failure stay in the list.
													teacherCodelist
															.add(commentcode);
												}
												// School groups are parsed with exactly the same
												// three-level shape as the teacher groups.
												for (int i = 0; i < _scData
														.length(); i++) {
													commentcode = new CommentListCodeModle();
													JSONObject comm_ = _scData
															.getJSONObject(i);
													commentcode.setCodeNo(comm_
															.getString("CodeNo"));
													commentcode
															.setCodeName(comm_
																	.getString("CodeName"));
													JSONArray comm_Items = comm_
															.getJSONArray("Items");
													ArrayList<CommentStarCodeModle> commentstars = new ArrayList<CommentStarCodeModle>();
													for (int j = 0; j < comm_Items
															.length(); j++) {
														CommentStarCodeModle commentstar = new CommentStarCodeModle();
														JSONObject comm_items = comm_Items
																.getJSONObject(j);
														commentstar
																.setCodeNo(comm_items
																		.getString("CodeNo"));
														commentstar
																.setCodeName(comm_items
																		.getString("CodeName"));
														JSONArray item = comm_items
																.getJSONArray("Items");
														ArrayList<CommentCodeEntity> commentCodes = new ArrayList<CommentCodeEntity>();
														for (int k = 0; k < item
																.length(); k++) {
															CommentCodeEntity commentCode = new CommentCodeEntity();
															JSONObject code = item
																	.getJSONObject(k);
															commentCode
																	.setCodeNo(code.getString("CodeNo"));
															commentCode
																	.setCodeName(code.getString("CodeName"));
															commentCode
																	.setRecordID(code.getString("RecordID"));
															commentCode
																	.setCodeType(code.getString("CodeType"));
															commentCode
																	.setCreatedOn(code.getString("CreatedOn"));
															commentCode
																	.setIsValid(code.getString("IsValid"));
															commentCode
																	.setOrderNO(code.getString("OrderNO"));
															commentCode
																	.setRemark(code.getString("Remark"));
															commentCodes
																	.add(commentCode);
														}
														commentstar
																.setCommentCodes(commentCodes);
														commentstars
																.add(commentstar);
													}
													commentcode
															.setCommentstars(commentstars);
													schoolCodelist
															.add(commentcode);
												}
												// The only place the pager and both fragments are
												// created, so the pages exist only after both lists
												// parsed fully. Until then, confirm shows only the
												// hint.
												initVPager();
											} else {
												// A server-reported failure shows its Message, and
												// the lists stay empty.
												setErrorHintMsg(jsonObject
														.getString("Message"));
											}
										} catch (JSONException e) {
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
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(
								120000, 1, 1.0f));
						VolleySingleton.getVolleySingleton(
								NewCommentActivity.this).addToRequestQueue(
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
