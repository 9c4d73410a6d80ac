/*
 * Collects the data for one class enrollment, prefills it from the server where a record exists,
 * and submits it. onCreate binds views and starts three chains: getOrderInfo (falling back to
 * getIntentionInfo, then to getSalesmanList with manual entry), getDiscount, and getEntrypoint for
 * the two linked location spinners. Every network method first requests URLForm.geturl(65537) and
 * copies the returned signature, nonce and timestamp into a CommandBuilder before its real
 * request. Responses fill shared fields (name, tel, salesman, price, registDeptNO) that onClick
 * reads, checks and sends through postStudentinfo; onDestroy saves typed values for next time's
 * suggestions.
 */
package com.brasadex.activity.enter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.brasadex.activity.user.MyLearnOrderActivity;
import com.brasadex.adapter.SpinnerArrayAdapter;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.constans.Constans;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.utils.ActivityCollector;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and Handler callback, so taps on the four registered
 * views arrive in onClick and handler messages arrive in handleMessage.
 */
public class FillClassInfo extends BaseActivity implements OnClickListener, Callback {

	/**
	 * sp_course picks the license type, sp_place an area, and sp_place2 a registration point
	 * within that area; sp_place2 is refilled whenever sp_place changes.
	 */
	private Spinner sp_course;
	private Spinner sp_place;
	private Spinner sp_place2;
	private SpinnerArrayAdapter courseadaoter;
	/**
	 * Sent as the registration's entry mode. After a successful submit, "0" shows the confirmation
	 * dialog and any other value opens the payment screen.
	 */
	private String entrymode = "1";
	private String name = "";
	/**
	 * Starts as "男"; the gender rows in onClick switch it between "男" and "女".
	 */
	private String sex = "男";
	private String identityCard;
	private String mailingAddress;
	private String tel;
	private String identityAddress;
	private String classCode;
	private String impName;
	private String impTel;
	private String initStartDateTime = "2000年1月1日 ";
	private String initEndDateTime = "2014年8月23日 17:44";
	/**
	 * One array of registration point names per area, in area order, plus one extra single-item
	 * placeholder array at the end. It is always one entry longer than areaIDArrList.
	 */
	private ArrayList<String[]> deptArrList;
	private SpinnerArrayAdapter areaadapter;
	/**
	 * Area names for sp_place. Its last slot holds the placeholder, so its length is the number of
	 * areas plus one.
	 */
	private String[] arealist;
	private String[] deptList;
	/**
	 * RegistDeptNO of the chosen registration point. It stays null until sp_place2 reports a
	 * selection, and checkText rejects the form while it is null or empty.
	 */
	private String registDeptNO;
	/**
	 * Set only by the course spinner: position 0 gives "C1", position 1 gives "C2".
	 */
	private String applyDriverLicenseType;
	/**
	 * Referrer value sent with the registration. It comes from the order record's Recommend, the
	 * intention record's RecommendName, or the referrer matching in onClick and ishaveinput.
	 */
	private String salesman = "";
	/**
	 * Holds the RegistDeptNO arrays, parallel to deptArrList by position, without a placeholder
	 * entry.
	 */
	private ArrayList<String[]> areaIDArrList;
	private String[] areaIDlist;
	private SpinnerArrayAdapter areaAdeptadapter;
	private Intent intent;
	private Button bt_ensure;
	private EditText et_county;
	private LinearLayout ll_gender_boy;
	private LinearLayout ll_gender_girl;
	private ImageView iv_gender_boy;
	private ImageView iv_gender_girl;
	/**
	 * Updated only by handleMessage; ishaveinput checks it on submit, and an empty value passes.
	 */
	private String inputString = "";
	/**
	 * Three parallel arrays filled together by getSalesmanList: index i holds a salesman's code,
	 * name, and the combined "code   name" text shown in the referrer drop-down.
	 */
	private String[] slaesCodelist;
	private String[] slaesNamelist;
	private String[] slaesTotlelist;
	private ImageView iv_list;
	private AutoCompleteTextView et_address;
	private AutoCompleteTextView et_domicile;
	private AutoCompleteTextView et_phone;
	private AutoCompleteTextView et_emergency_phone;
	private AutoCompleteTextView et_emergency_people;
	private AutoCompleteTextView et_card;
	private AutoCompleteTextView et_name;
	private TextView tv_card;
	private TextView tv_phone;
	private TextView tv_name;
	private TextView tv_referrer;
	private TextView tv_price;
	private AutoCompleteTextView sp_referrer;
	// Both discounts stay "0" when the class has none or the discount lookup fails.
	private String price = "0";
	private String priceOL = "0";
	private TextView tv_preferential_ol;
	/**
	 * Text of tv_price at submit time; the payment amount is derived from it.
	 */
	private String tuition;
	/**
	 * Created in intDate with this activity as its callback, so every message it dispatches
	 * reaches handleMessage.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_PAN pans the window so the focused field stays visible above the soft keyboard
		// instead of resizing the layout.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_fillclassinfo);
		// Registering here lets showDialog's ActivityCollector.finishAll close this screen
		// together with the others.
		ActivityCollector.addActivity(this);
		// Views must be bound before intDate, because its listeners and the network callbacks it
		// starts write into them.
		intView();
		intDate();
		setAutoCompleteTextViewadapter();
	}

	/**
	 * Looks up every view once; only bt_ensure, the two gender rows and iv_list get click
	 * handling, all routed to onClick.
	 */
	private void intView() {
		sp_course = (Spinner) findViewById(R.id.sp_course);
		sp_place = (Spinner) findViewById(R.id.sp_place);
		sp_place2 = (Spinner) findViewById(R.id.sp_place2);
		sp_referrer = (AutoCompleteTextView) findViewById(R.id.sp_referrer);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_referrer = (TextView) findViewById(R.id.tv_referrer);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_card = (TextView) findViewById(R.id.tv_card);
		et_name = (AutoCompleteTextView) findViewById(R.id.et_name);
		et_county = (EditText) findViewById(R.id.et_county);
		et_card = (AutoCompleteTextView) findViewById(R.id.et_card);
		et_address = (AutoCompleteTextView) findViewById(R.id.et_address);
		et_phone = (AutoCompleteTextView) findViewById(R.id.et_phone);
		et_domicile = (AutoCompleteTextView) findViewById(R.id.et_domicile);
		et_emergency_people = (AutoCompleteTextView) findViewById(R.id.et_emergency_people);
		et_emergency_phone = (AutoCompleteTextView) findViewById(R.id.et_emergency_phone);
		bt_ensure = (Button) findViewById(R.id.bt_ensure);
		tv_preferential_ol = (TextView) findViewById(R.id.tv_preferential_ol);
		iv_gender_boy = (ImageView) findViewById(R.id.iv_gender_boy);
		iv_list = (ImageView) findViewById(R.id.iv_list);
		iv_gender_girl = (ImageView) findViewById(R.id.iv_gender_girl);
		ll_gender_boy = (LinearLayout) findViewById(R.id.ll_gender_boy);
		ll_gender_girl = (LinearLayout) findViewById(R.id.ll_gender_girl);
		bt_ensure.setOnClickListener(this);
		ll_gender_boy.setOnClickListener(this);
		ll_gender_girl.setOnClickListener(this);
		iv_list.setOnClickListener(this);
	}

	/**
	 * Starts the server requests and sets up the course spinner. The requests are asynchronous, so
	 * their callbacks run after this method returns.
	 */
	private void intDate() {
		setHeader(true, "报名资料");
		// Must exist before any message arrives; handleMessage is its only consumer.
		handler = new Handler(this);
		getOrderInfo();
		// The lists are created before getEntrypoint is queued, because its response appends to
		// them.
		deptArrList = new ArrayList<String[]>();
		areaIDArrList = new ArrayList<String[]>();
		// classCode is read inside getDiscount's callback, so it must be set before that request
		// can answer; here it is assigned before getDiscount is called.
		classCode = getIntent().getStringExtra("ClassCode");

		getDiscount();
		getEntrypoint();
		// Course names come from the sp_course string array. Only the first two positions are
		// handled by the listener below.
		String[] coursearr = getResources().getStringArray(R.array.sp_course);
		courseadaoter = new SpinnerArrayAdapter(this, coursearr);
		courseadaoter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_course.setAdapter(courseadaoter);
		sp_course
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// A spinner reports its initial selection as well, so position 0 fills
						// tv_price from the "price1" extra and sets "C1" without any user action.
						// Any position beyond 1 leaves both values unchanged.
						switch (position) {
						case 0:
							tv_price.setText(getIntent()
									.getStringExtra("price1").toString());
							applyDriverLicenseType = "C1";
							break;
						case 1:
							tv_price.setText(getIntent()
									.getStringExtra("price2").toString());
							applyDriverLicenseType = "C2";
							break;

						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ensure:
			// Hidden edit fields mean a server record already filled name, card and phone, so
			// they are skipped; otherwise they are read on every submit.
			if (et_name.getVisibility() == View.VISIBLE) {
				name = et_name.getText().toString();
				identityCard = et_card.getText().toString();
				tel = et_phone.getText().toString();
			}
			// Address, tuition and emergency data are read on every submit, whether or not the
			// identity fields are hidden.
			mailingAddress = et_address.getText().toString();
			tuition = tv_price.getText().toString();
			impName = et_emergency_people.getText().toString();
			identityAddress = et_domicile.getText().toString();
			impTel = et_emergency_phone.getText().toString();
			String referrer = sp_referrer.getText().toString();
			// "无" means no referrer. Otherwise the typed text may be a salesman's name, code, or
			// the "code   name" string shown in the drop-down. The last matching entry wins and
			// its code is stored; with no match, salesman keeps its previous value. The three
			// arrays are parallel and only getSalesmanList fills them (manual entry only).
			if (referrer.equals("无")) {
				salesman = "";
			} else if (slaesTotlelist != null) {
				for (int i = 0; i < slaesTotlelist.length; i++) {
					if (slaesNamelist[i].equals(referrer)
							|| slaesCodelist[i].equals(referrer)
							|| slaesTotlelist[i].equals(referrer)) {
						salesman = slaesCodelist[i];
					}
				}
			}
			// Submission needs both checks. checkText runs first and stops at the first missing
			// field, then ishaveinput validates the referrer text kept in inputString.
			if (checkText() && ishaveinput(inputString)) {
				postStudentinfo();
			}

			break;
		case R.id.ll_gender_boy:
			// Tapping the gender that is already chosen does nothing; otherwise sex and the two
			// indicator images switch together.
			if (sex != "男") {
				sex = "男";
				iv_gender_boy.setImageResource(R.drawable.point_open);
				iv_gender_girl.setImageResource(R.drawable.point_close);
			}
			break;
		case R.id.ll_gender_girl:
			if (sex != "女") {
				sex = "女";
				iv_gender_girl.setImageResource(R.drawable.point_open);
				iv_gender_boy.setImageResource(R.drawable.point_close);
			}

			break;
		// The arrow button opens the referrer suggestions, which after getSalesmanList are the
		// "code   name" strings.
		case R.id.iv_list:
			sp_referrer.showDropDown();
			break;

		}

	}

	/**
	 * Checks required fields in a fixed order and shows the message for the first one that fails.
	 * Phone, name and emergency name only need to be non-empty; the card must pass
	 * personIdValidation and the emergency phone isMobileNO.
	 */
	private Boolean checkText() {
		Boolean valid = true;
		if (tel == null || tel.isEmpty()) {
			valid = false;
			setErrorHintMsg("请输入正确的手机号码!");
			return valid;
		}
		// The number is lower-cased so a final upper-case X matches the "x" pattern. For example,
		// "12345678901234567X" becomes "...567x" and passes.
		if (identityCard == null || identityCard.isEmpty() || !personIdValidation(identityCard.toLowerCase())) {
			valid = false;
			setErrorHintMsg("请输入正确的身份证号码!");
			return valid;
		}
		if (name == null || name.isEmpty()) {
			valid = false;
			setErrorHintMsg("请输入姓名!");
			return valid;
		}
		// Only a sp_place2 selection fills this, so the form fails here until an area with
		// registration points has been chosen.
		if (registDeptNO == null || registDeptNO.isEmpty()) {
			valid = false;
			setErrorHintMsg("请选择报名点!");
			return valid;
		}
		if (impName == null || impName.isEmpty()) {
			valid = false;
			setErrorHintMsg("请输入紧急联系人姓名!");
			return valid;
		}
		// isMobileNO also returns false for an empty or null value, so a blank emergency phone
		// reports this message rather than failing elsewhere.
		if (!isMobileNO(impTel)) {
			valid = false;
			setErrorHintMsg("请输入紧急联系人电话!");
			return valid;
		}
		return valid;
	}

	/**
	 * Reads the "filledinfo" preferences written by onDestroy (mode 0 is private to the app). Each
	 * autocomplete field gets a one-item suggestion list holding the value last saved under its
	 * key.
	 */
	private void setAutoCompleteTextViewadapter() {
		SharedPreferences setting = getApplicationContext()
				.getSharedPreferences("filledinfo", 0);
		String[] namearr = new String[] { setting.getString("name", "") };
		ArrayAdapter<String> nameArrayAdapter = new ArrayAdapter<String>(
				FillClassInfo.this,
				android.R.layout.simple_list_item_1, namearr);
		et_name.setAdapter(nameArrayAdapter);

		String[] cardarr = new String[] { setting.getString("identityCard", "") };
		ArrayAdapter<String> cardArrayAdapter = new ArrayAdapter<String>(
				FillClassInfo.this,
				android.R.layout.simple_list_item_1, cardarr);
		et_card.setAdapter(cardArrayAdapter);

		String[] mailingAddressarr = new String[] { setting.getString(
				"mailingAddress", "") };
		ArrayAdapter<String> mailingAddressArrayAdapter = new ArrayAdapter<String>(
				FillClassInfo.this,
				android.R.layout.simple_list_item_1, mailingAddressarr);
		et_address.setAdapter(mailingAddressArrayAdapter);

		String[] telarr = new String[] { setting.getString("tel", "") };
		ArrayAdapter<String> telArrayAdapter = new ArrayAdapter<String>(
				FillClassInfo.this,
				android.R.layout.simple_list_item_1, telarr);
		et_phone.setAdapter(telArrayAdapter);

		String[] identityAddressarr = new String[] { setting.getString(
				"identityAddress", "") };
		ArrayAdapter<String> identityAddressArrayAdapter = new ArrayAdapter<String>(
				FillClassInfo.this,
				android.R.layout.simple_list_item_1, identityAddressarr);
		et_domicile.setAdapter(identityAddressArrayAdapter);

		String[] impNamearr = new String[] { setting
				.getString("impName", "") };
		ArrayAdapter<String> impNameArrayAdapter = new ArrayAdapter<String>(
				FillClassInfo.this,
				android.R.layout.simple_list_item_1, impNamearr);
		et_emergency_people.setAdapter(impNameArrayAdapter);

		String[] impTelarr = new String[] { setting.getString("impTel", "") };
		ArrayAdapter<String> impTelArrayAdapter = new ArrayAdapter<String>(
				FillClassInfo.this,
				android.R.layout.simple_list_item_1, impTelarr);
		et_emergency_phone.setAdapter(impTelArrayAdapter);

	}

	/**
	 * Submits the registration in two steps: the signature request, then the registration request
	 * built from the fields onClick and the loaders filled.
	 */
	private void postStudentinfo() {
		// The wait indicator is dismissed in each of the three outcome callbacks: success, server
		// failure, or network error on either step.
		showWait();
		String url = URLForm.geturl(65537, null);
		StringRequest getPassCodeRequest = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;

					@Override
					public void onResponse(String s) {
						Log.i("s", s);
						// Keeps only the text from the first "{" to the last "}" inclusive, so
						// anything around the JSON body is dropped; "ab{"x":1}cd" becomes
						// "{"x":1}". Every response in this class is trimmed the same way.
						String subSequence = s.subSequence(
								s.indexOf("{", 0), s.lastIndexOf("}") + 1)
								.toString();
						Log.i("s", subSequence);
						// The parsed entity supplies the signature, nonce and timestamp set first
						// on every CommandBuilder here.
						apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder params = new CommandBuilder();
						params.setSignature(apiCodeEntity.getSignature());
						params.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						params.setTimestamp(String.valueOf(apiCodeEntity
								.getTimestamp()));
						params.setRegistDeptNO(registDeptNO);
						params.setName(name);
						params.setSex(sex);
						// Identity type "1", an empty birth date and nationality "中国" are sent as
						// fixed values for every submission.
						params.setIdentityType("1");
						params.setIdentityCard(identityCard);
						params.setMailingAddress(mailingAddress);

						params.setImpName(impName);
						params.setImpTel(impTel);
						params.setIdentityAddress(identityAddress);
						params.setTel(tel);

						params.setEntrymode(entrymode);
						// AppRecordID identifies the app user; the same Constans.userID is used by
						// getOrderInfo and getIntentionInfo.
						params.setAppRecordID(Constans.userID);
						params.setclasstype(classCode);
						params.setDateOfBirth("");
						params.setNationality("中国");
						params.setSalesman(salesman);
						params.setApplyDriverLicenseType(applyDriverLicenseType);
						// The second request carries all builder parameters in its URL and is also
						// sent as a GET.
						String loginUrl = URLForm.geturl(
								65667, params.getParams());
						Log.i("loginUrl", loginUrl);

						StringRequest postEntryRegisterRequest = new StringRequest(
								Method.GET, loginUrl,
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
											JSONObject jObject = new JSONObject(
													subSequence);
											// Success is decided by comparing IsSuccessed as text
											// with "true".
											if (jObject.getString(
													"IsSuccessed").equals("true")) {
												if (entrymode.equals("0")) {
													showDialog();
												} else {
													intent = new Intent(
															FillClassInfo.this,
															PaymentActivity.class);
													// The amount due is tuition minus both discounts:
													// tuition "3000", PriceOL "100" and Price "50" give
													// "2850.0". price and priceOL are set by a
													// successful getDiscount response; without one the
													// full tuition is due.
													intent.putExtra(
															"price",
															String.valueOf(Double
																	.valueOf(tuition)
																	- Double.valueOf(priceOL)
																	- Double.valueOf(price)));
													intent.putExtra(
															"payname", "学车");
													startActivity(intent);
												}
											} else {
												// On failure the server's Message is shown. Only the
												// exact text "Error：用户已报名！", with its full-width
												// colon, sends the user to MyLearnOrderActivity and
												// closes this form.
												setErrorHintMsg(jObject
														.getString("Message"));
												if (jObject
														.getString("Message")
														.equals("Error：用户已报名！")) {
													intent = new Intent(
															FillClassInfo.this,
															MyLearnOrderActivity.class);
													startActivity(intent);
													finish();
												}
											}
										} catch (JSONException je) {
											je.printStackTrace();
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
						// Each request uses a 120000 ms timeout, one retry and multiplier 1.0.
						// Volley grows the timeout by timeout times multiplier, so the retry waits
						// 240000 ms.
						postEntryRegisterRequest
								.setRetryPolicy(new DefaultRetryPolicy(
										120000, 1, 1.0f));
						VolleySingleton.getVolleySingleton(
								getApplicationContext()).addToRequestQueue(
								postEntryRegisterRequest);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissWait();
						setErrorHintMsg("请求未响应！");
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}
				});
		getPassCodeRequest.setRetryPolicy(new DefaultRetryPolicy(
				120000, 1, 1.0f));
		VolleySingleton.getVolleySingleton(
				getApplicationContext()).addToRequestQueue(
				getPassCodeRequest);

	}

	/**
	 * Loads the areas and their registration points, then fills sp_place and wires it to refill
	 * sp_place2 and set registDeptNO.
	 */
	private void getEntrypoint() {
		String url = URLForm.geturl(65537, null);
		StringRequest getPassCodeRequest = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;

					@Override
					public void onResponse(String s) {
						Log.i("s", s);
						String subSequence = s.subSequence(
								s.indexOf("{", 0), s.lastIndexOf("}") + 1)
								.toString();
						Log.i("s", subSequence);
						apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder params = new CommandBuilder();
						params.setSignature(apiCodeEntity.getSignature());
						params.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						params.setTimestamp(String.valueOf(apiCodeEntity
								.getTimestamp()));
						String loginUrl = URLForm.geturl(
								65555, params.getParams());
						Log.i("loginUrl", loginUrl);

						StringRequest getEntrypointRequest = new StringRequest(
								Method.GET, loginUrl,
								new Response.Listener<String>() {

									@Override
									public void onResponse(String s) {
										Log.i("s", s);
										String subSequence = s.subSequence(
												s.indexOf("{", 0),
												s.lastIndexOf("}") + 1)
												.toString();
										try {
											JSONObject jObject = new JSONObject(
													subSequence);
											String isSuccess = jObject
													.getString("IsSuccessed");
											// The server's Message is shown on success as well as
											// on failure.
											setErrorHintMsg(jObject
													.getString("Message"));
											if (isSuccess.equals("true")) {
												JSONArray jArray = jObject
														.getJSONArray("Data");
												// One extra slot is reserved for the trailing
												// placeholder: with 3 areas, arealist has length 4.
												arealist = new String[jArray
														.length() + 1];
												for (int i = 0; i < jArray
														.length(); i++) {
													JSONObject jobject = jArray
															.getJSONObject(i);
													arealist[i] = jobject
															.getString("Name");
													JSONArray deptarr = jobject
															.getJSONArray("DeptList");
													// Fresh arrays are made for every area, so each list
													// entry keeps its own points even though the fields
													// are reassigned.
													deptList = new String[deptarr
															.length()];
													areaIDlist = new String[deptarr
															.length()];
													for (int j = 0; j < deptarr
															.length(); j++) {
														if (deptarr
																.getJSONObject(
																		j)
																.getString(
																		"CodeName") != null) {
															deptList[j] = deptarr
																	.getJSONObject(
																			j)
																	.getString(
																			"CodeName");
															areaIDlist[j] = deptarr
																	.getJSONObject(
																			j)
																	.getString(
																			"RegistDeptNO");
														} else {
															deptList[j] = "";
															areaIDlist[j] = "";
														}

													}
													// Names and numbers are appended at the same index,
													// keeping deptArrList and areaIDArrList aligned by
													// area.
													deptArrList.add(deptList);
													areaIDArrList.add(areaIDlist);
												}
												// trailing placeholder entry, selected by default
												String[] dept = { "请选择报名点" };
												// With 3 areas, deptArrList ends with size 4 and
												// areaIDArrList with size 3; the extra entry belongs
												// to the placeholder.
												deptArrList.add(dept);
												arealist[jArray.length()] = "请选择报名点";

											}
										} catch (JSONException je) {
											je.printStackTrace();
										}
										// Without a parsed area list the spinners stay empty.
										if (arealist == null) {
											return;
										}
										areaadapter = new SpinnerArrayAdapter(
												FillClassInfo.this, arealist);
										areaadapter
												.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
										sp_place.setAdapter(areaadapter);
										// Selects the placeholder (index length - 1) so no area is
										// chosen at first.
										sp_place.setSelection(arealist.length - 1);
										sp_place.setOnItemSelectedListener(new OnItemSelectedListener() {

											private String[] deptlist;

											@Override
											public void onItemSelected(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												if ((deptArrList
														.get(position) != null)) {
													// Only the placeholder is the last entry of
													// deptArrList. With size 4, position 3 is skipped,
													// leaving sp_place2 and registDeptNO unchanged.
													if (deptArrList.size() != position + 1) {
														// Captures the area's RegistDeptNO array; the inner
														// listener maps a sp_place2 position to it, since
														// both arrays share indices.
														deptlist = areaIDArrList
																.get(position);
														areaAdeptadapter = new SpinnerArrayAdapter(
																FillClassInfo.this,
																deptArrList.get(position));
														areaAdeptadapter
																.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
														sp_place2
																.setAdapter(areaAdeptadapter);
														sp_place2
																.setOnItemSelectedListener(new OnItemSelectedListener() {

																	@Override
																	public void onItemSelected(
																			AdapterView<?> parent,
																			View view,
																			int position,
																			long id) {
																		// sp_place2 reports its initial selection too, so
																		// choosing an area sets registDeptNO to its first
																		// point's number without another tap.
																		registDeptNO = deptlist[position];
																	}

																	@Override
																	public void onNothingSelected(
																			AdapterView<?> parent) {
																	}
																});
													}
												}

											}

											@Override
											public void onNothingSelected(
													AdapterView<?> parent) {
											}
										});
									}

								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(
											VolleyError volleyError) {
										setErrorHintMsg("请求未响应！");
										VolleyLog.d("volleyerror",
												volleyError.getMessage());
									}
								});
						getEntrypointRequest
								.setRetryPolicy(new DefaultRetryPolicy(
										120000, 1, 1.0f));
						VolleySingleton.getVolleySingleton(
								getApplicationContext()).addToRequestQueue(
								getEntrypointRequest);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						setErrorHintMsg("请求未响应！");
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}
				});
		getPassCodeRequest.setRetryPolicy(new DefaultRetryPolicy(
				120000, 1, 1.0f));
		VolleySingleton.getVolleySingleton(
				getApplicationContext()).addToRequestQueue(
				getPassCodeRequest);

	}

	/**
	 * Loads the salesman list used for manual referrer entry. It is called only when
	 * getIntentionInfo finds no record.
	 */
	private void getSalesmanList() {
		showWait();
		String url = URLForm.geturl(65537, null);
		StringRequest getPassCodeRequest = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;

					@Override
					public void onResponse(String s) {
						Log.i("s", s);
						String subSequence = s.subSequence(
								s.indexOf("{", 0), s.lastIndexOf("}") + 1)
								.toString();
						Log.i("s", subSequence);
						apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder params = new CommandBuilder();
						params.setSignature(apiCodeEntity.getSignature());
						params.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						params.setTimestamp(String.valueOf(apiCodeEntity
								.getTimestamp()));
						String loginUrl = URLForm.geturl(
								65649, params.getParams());
						Log.i("loginUrl", loginUrl);
						StringRequest postSalesmanListRequest = new StringRequest(
								Method.GET, loginUrl,
								new Response.Listener<String>() {

									@Override
									public void onResponse(String s) {
										// The wait ends as soon as the list response arrives,
										// before parsing.
										dismissWait();
										Log.i("s", s);
										String subSequence = s.subSequence(
												s.indexOf("{", 0),
												s.lastIndexOf("}") + 1)
												.toString();
										try {
											JSONObject jObject = new JSONObject(
													subSequence);
											if (jObject.getString(
													"IsSuccessed").equals("true")) {
												JSONArray jArray = jObject
														.getJSONArray("Data");
												// All three arrays are sized from Data, so they stay
												// parallel for the index loops in onClick and
												// ishaveinput.
												slaesCodelist = new String[jArray
														.length()];
												slaesNamelist = new String[jArray
														.length()];
												slaesTotlelist = new String[jArray
														.length()];
												for (int i = 0; i < jArray
														.length(); i++) {
													JSONObject jObject2 = jArray
															.getJSONObject(i);
													slaesCodelist[i] = jObject2
															.getString("UserID");
													slaesNamelist[i] = jObject2
															.getString("UserName");
													// Code and name are joined by three spaces; UserID
													// "12" and UserName "Ann" give "12   Ann", the text
													// onClick compares when that entry is picked.
													slaesTotlelist[i] = slaesCodelist[i]
															+ "   "
															+ slaesNamelist[i];
												}
												// Suggestions show the combined strings, and onClick
												// maps any of the three forms back to the code.
												ArrayAdapter<String> nameArrayAdapter = new ArrayAdapter<String>(
														FillClassInfo.this,
														android.R.layout.simple_list_item_1,
														slaesTotlelist);
												sp_referrer
														.setAdapter(nameArrayAdapter);

											} else {
												setErrorHintMsg(jObject
														.getString("Message"));
											}
										} catch (JSONException je) {
											je.printStackTrace();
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
						postSalesmanListRequest
								.setRetryPolicy(new DefaultRetryPolicy(
										120000, 1, 1.0f));
						VolleySingleton.getVolleySingleton(
								getApplicationContext()).addToRequestQueue(
								postSalesmanListRequest);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissWait();
						setErrorHintMsg("请求未响应！");
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}
				});
		getPassCodeRequest.setRetryPolicy(new DefaultRetryPolicy(
				120000, 1, 1.0f));
		VolleySingleton.getVolleySingleton(
				getApplicationContext()).addToRequestQueue(
				getPassCodeRequest);

	}

	/**
	 * Loads the class's discounts into price and priceOL, which postStudentinfo subtracts from the
	 * tuition.
	 */
	private void getDiscount() {
		String url = URLForm.geturl(65537, null);
		StringRequest getPassCodeRequest = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;

					@Override
					public void onResponse(String s) {
						Log.i("s", s);
						String subSequence = s.subSequence(
								s.indexOf("{", 0), s.lastIndexOf("}") + 1)
								.toString();
						Log.i("s", subSequence);
						apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder params = new CommandBuilder();
						params.setSignature(apiCodeEntity.getSignature());
						params.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						params.setTimestamp(String.valueOf(apiCodeEntity
								.getTimestamp()));
						// The class code read from the intent selects which discounts are
						// returned.
						params.setClass(classCode);
						String loginUrl = URLForm.geturl(
								65572, params.getParams());
						Log.i("loginUrl", loginUrl);

						StringRequest getEntrypointRequest = new StringRequest(
								Method.GET, loginUrl,
								new Response.Listener<String>() {

									@Override
									public void onResponse(String s) {
										Log.i("s", s);
										String subSequence = s.subSequence(
												s.indexOf("{", 0),
												s.lastIndexOf("}") + 1)
												.toString();
										try {
											JSONObject jObject = new JSONObject(
													subSequence);
											String isSuccess = jObject
													.getString("IsSuccessed");
											setErrorHintMsg(jObject
													.getString("Message"));
											if (isSuccess.equals("true")) {
												JSONArray jArray = jObject
														.getJSONArray("Data");
												// Only the first Data entry is used.
												JSONObject jobject = jArray
														.getJSONObject(0);
												// get(...).toString() turns a numeric or textual
												// JSON value into text that Double can parse later.
												price = jobject.get("Price")
														.toString();
												priceOL = jobject
														.get("PriceOL")
														.toString();
												// A positive PriceOL shows the sum of both
												// discounts: PriceOL "100" and Price "50" display
												// "网上支付优惠150.0元". Otherwise the label is hidden,
												// though price is still deducted at payment.
												if (Double
														.parseDouble(priceOL) > 0) {
													tv_preferential_ol
															.setText("网上支付优惠"
																	+ String.valueOf(Double
																			.valueOf(priceOL)
																			+ Double.valueOf(price))
																	+ "元");
												} else {
													tv_preferential_ol
															.setVisibility(View.GONE);
												}

											}
										} catch (JSONException je) {
											je.printStackTrace();
										}
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(
											VolleyError volleyError) {
										setErrorHintMsg("请求未响应！");
										VolleyLog.d("volleyerror",
												volleyError.getMessage());
									}
								});
						getEntrypointRequest
								.setRetryPolicy(new DefaultRetryPolicy(
										120000, 1, 1.0f));
						VolleySingleton.getVolleySingleton(
								getApplicationContext()).addToRequestQueue(
								getEntrypointRequest);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						setErrorHintMsg("请求未响应！");
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}
				});
		getPassCodeRequest.setRetryPolicy(new DefaultRetryPolicy(
				120000, 1, 1.0f));
		VolleySingleton.getVolleySingleton(
				getApplicationContext()).addToRequestQueue(
				getPassCodeRequest);

	}

	/**
	 * Looks up an existing order for the user. A non-empty record locks name, card and phone to
	 * server values; an empty list passes control to getIntentionInfo.
	 */
	private void getOrderInfo() {
		// The wait stays up when Data is empty, because getIntentionInfo continues the lookup;
		// every other outcome dismisses it here.
		showWait();
		String url = URLForm.geturl(65537, null);
		StringRequest getPassCodeRequest = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;

					@Override
					public void onResponse(String s) {
						Log.i("s", s);
						String subSequence = s.subSequence(
								s.indexOf("{", 0), s.lastIndexOf("}") + 1)
								.toString();
						Log.i("s", subSequence);
						apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder params = new CommandBuilder();
						params.setSignature(apiCodeEntity.getSignature());
						params.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						params.setTimestamp(String.valueOf(apiCodeEntity
								.getTimestamp()));
						params.setAppRecordID(Constans.userID);
						String loginUrl = URLForm.geturl(
								65586, params.getParams());
						Log.i("loginUrl", loginUrl);

						StringRequest postSalesmanListRequest = new StringRequest(
								Method.GET, loginUrl,
								new Response.Listener<String>() {

									@Override
									public void onResponse(String s) {
										Log.i("s", s);
										String subSequence = s.subSequence(
												s.indexOf("{", 0),
												s.lastIndexOf("}") + 1)
												.toString();
										try {
											JSONObject jObject = new JSONObject(
													subSequence);
											if (jObject.getString(
													"IsSuccessed").equals("true")) {
												JSONArray jArray = jObject
														.getJSONArray("Data");
												if (jArray.length() != 0) {
													dismissWait();
													JSONObject jObject2 = jArray
															.getJSONObject(0);
													// A JSON null arrives from getString as the text
													// "null", so both that text and an empty string
													// count as having no name, and nothing is prefilled.
													if (!jObject2
															.getString("Name")
															.isEmpty()
															&& !jObject2
																	.getString(
																			"Name")
																	.equals("null")) {
														// 8 is View.GONE. Hiding the edit fields is the
														// signal onClick uses to keep the server values
														// below instead of reading the inputs.
														et_name.setVisibility(8);
														et_card
																.setVisibility(8);
														et_phone
																.setVisibility(8);
														name = jObject2
																.getString(
																		"Name")
																.toString();
														identityCard = jObject2
																.getString(
																		"IdentityCard")
																.toString();
														tel = jObject2
																.getString(
																		"Tel")
																.toString();
														name = jObject2
																.getString(
																		"Name")
																.toString();
														tv_name.setText(jObject2
																.getString(
																		"Name")
																.toString());
														tv_card
																.setText(jObject2
																		.getString(
																				"IdentityCard")
																		.toString());
														tv_phone.setText(jObject2
																.getString(
																		"Tel")
																.toString());
														// With no Recommend the referrer shows "无" and
														// salesman keeps its current value; otherwise the
														// Recommend text itself becomes salesman.
														if (jObject2
																.getString(
																		"Recommend")
																.toString()
																.isEmpty()
																|| jObject2
																		.getString(
																				"Recommend")
																		.toString()
																		.equals("null")) {
															tv_referrer
																	.setText("无");
														} else {
															tv_referrer
																	.setText(jObject2
																			.getString(
																					"Recommend")
																			.toString());
															salesman = jObject2
																	.getString(
																			"Recommend")
																	.toString();
														}
														name = jObject2
																.getString(
																		"Name")
																.toString();
														identityCard = jObject2
																.getString(
																		"IdentityCard")
																.toString();
														tel = jObject2
																.getString(
																		"Tel")
																.toString();
													}
												} else {
													// Only an empty order list falls through to the
													// intention lookup.
													getIntentionInfo();
												}
											} else {
												dismissWait();
												setErrorHintMsg(jObject
														.getString("Message"));
											}
										} catch (JSONException je) {
											dismissWait();
											je.printStackTrace();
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
						postSalesmanListRequest
								.setRetryPolicy(new DefaultRetryPolicy(
										120000, 1, 1.0f));
						VolleySingleton.getVolleySingleton(
								getApplicationContext()).addToRequestQueue(
								postSalesmanListRequest);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissWait();
						setErrorHintMsg("请求未响应！");
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}
				});
		getPassCodeRequest.setRetryPolicy(new DefaultRetryPolicy(
				120000, 1, 1.0f));
		VolleySingleton.getVolleySingleton(
				getApplicationContext()).addToRequestQueue(
				getPassCodeRequest);

	}

	/**
	 * Second-stage lookup of the user's earlier intention record. With a name it fills the form
	 * like getOrderInfo; with no record it loads salesmen and switches to manual entry.
	 */
	private void getIntentionInfo() {
		showWait();
		String url = URLForm.geturl(65537, null);
		StringRequest getPassCodeRequest = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					private ApiCodeEntity apiCodeEntity;

					@Override
					public void onResponse(String s) {
						Log.i("s", s);
						String subSequence = s.subSequence(
								s.indexOf("{", 0), s.lastIndexOf("}") + 1)
								.toString();
						Log.i("s", subSequence);
						apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder params = new CommandBuilder();
						params.setSignature(apiCodeEntity.getSignature());
						params.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						params.setTimestamp(String.valueOf(apiCodeEntity
								.getTimestamp()));
						params.setAppRecordID(Constans.userID);
						String loginUrl = URLForm.geturl(
								65668, params.getParams());
						Log.i("loginUrl", loginUrl);

						StringRequest getIntentionInfoRequest = new StringRequest(
								Method.GET, loginUrl,
								new Response.Listener<String>() {

									@Override
									public void onResponse(String s) {
										// The wait is dismissed before parsing, so the
										// manual-entry path ends it before getSalesmanList shows
										// its own.
										dismissWait();
										Log.i("s", s);
										String subSequence = s.subSequence(
												s.indexOf("{", 0),
												s.lastIndexOf("}") + 1)
												.toString();
										try {
											JSONObject jObject = new JSONObject(
													subSequence);
											if (jObject.getString(
													"IsSuccessed").equals("true")) {
												JSONArray jArray = jObject
														.getJSONArray("Data");

												if (jArray.length() != 0) {
													JSONObject jObject2 = jArray
															.getJSONObject(0);
													// A record without a usable name ("" or the text
													// "null") leaves the form as it is.
													if (jObject2
															.getString("Name")
															.isEmpty()
															|| jObject2
																	.getString(
																			"Name")
																	.equals("null")) {
														return;
													}
													et_name.setVisibility(8);
													et_card.setVisibility(8);
													et_phone.setVisibility(8);
													name = jObject2.getString(
															"Name").toString();
													identityCard = jObject2
															.getString(
																	"IdentityCard")
															.toString();
													tel = jObject2.getString(
															"Tel").toString();
													name = jObject2.getString(
															"Name").toString();
													tv_name.setText(jObject2
															.getString("Name")
															.toString());
													tv_card.setText(jObject2
															.getString(
																	"IdentityCard")
															.toString());
													tv_phone.setText(jObject2
															.getString("Tel")
															.toString());
													// This record uses RecommendName rather than
													// Recommend; its text becomes salesman, and a
													// missing one resets salesman to "".
													if (jObject2
															.getString(
																	"RecommendName")
															.toString()
															.isEmpty()
															|| jObject2
																	.getString(
																			"RecommendName")
																	.toString()
																	.equals("null")) {
														tv_referrer
																.setText("无");
														salesman = "";
													} else

													{
														tv_referrer
																.setText(jObject2
																		.getString(
																				"RecommendName")
																		.toString());
														salesman = jObject2
																.getString(
																		"RecommendName")
																.toString();
													}
													name = jObject2.getString(
															"Name").toString();
													identityCard = jObject2
															.getString(
																	"IdentityCard")
															.toString();
													tel = jObject2.getString(
															"Tel").toString();
												} else {
													// No intention record: the salesman list is
													// requested and the form switches to typed entry,
													// showing the edit fields and referrer picker and
													// hiding the read-only texts.
													getSalesmanList();
													et_name
															.setVisibility(View.VISIBLE);
													et_card
															.setVisibility(View.VISIBLE);
													et_phone
															.setVisibility(View.VISIBLE);
													sp_referrer
															.setVisibility(View.VISIBLE);
													iv_list
															.setVisibility(View.VISIBLE);
													tv_name
															.setVisibility(View.GONE);
													tv_card
															.setVisibility(View.GONE);
													tv_phone
															.setVisibility(View.GONE);
													tv_referrer
															.setVisibility(View.GONE);
												}
											} else {
												setErrorHintMsg(jObject
														.getString("Message"));
											}
										} catch (JSONException je) {
											je.printStackTrace();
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
						getIntentionInfoRequest
								.setRetryPolicy(new DefaultRetryPolicy(
										120000, 1, 1.0f));
						VolleySingleton.getVolleySingleton(
								getApplicationContext()).addToRequestQueue(
								getIntentionInfoRequest);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissWait();
						setErrorHintMsg("请求未响应！");
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}
				});
		getPassCodeRequest.setRetryPolicy(new DefaultRetryPolicy(
				120000, 1, 1.0f));
		VolleySingleton.getVolleySingleton(
				getApplicationContext()).addToRequestQueue(
				getPassCodeRequest);

	}

	/**
	 * Checks the referrer text kept in inputString against the salesman lists.
	 */
	public boolean ishaveinput(String input) {
		// An empty input passes without touching salesman.
		if (!input.isEmpty()) {
			for (int i = 0; i < slaesCodelist.length; i++) {
				if (slaesCodelist[i].equals(inputString)
						|| (slaesNamelist[i].equals(inputString))) {
					// On a match salesman becomes the input itself, so matching by name stores the
					// name, not the code.
					salesman = input;
					return true;
				}
			}
			setErrorHintMsg("请选择正确的推荐人！");
			return false;
		}
		return true;
	}

	/**
	 * Shown after a successful registration when entrymode is "0"; pressing the button closes
	 * every activity in ActivityCollector, this one included.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("报名成功，稍后客服会跟您联系！请稍等！");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityCollector.finishAll();
			}
		});
		builder.create().show();
	}

	/**
	 * Accepts 15 digits, 18 digits, or 17 digits followed by a lower-case x; matches() needs the
	 * whole string to fit. A 16-digit value fails all three patterns.
	 */
	public boolean personIdValidation(String text) {
		String regx = "[0-9]{17}x";
		String reg1 = "[0-9]{15}";
		String regex = "[0-9]{18}";
		return text.matches(regx) || text.matches(reg1) || text.matches(regex);
	}

	public static boolean isMobileNO(String mobiles) {
		String telRegex = "[1][3456789]\\d{9}";// "[1]"代表第1位为数字1，"[3456789]"代表第二位可以为3、4、5、6、7、8、9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		// TextUtils.isEmpty treats null and "" alike, so both return false. Trimming first lets "
		// 13912345678 " pass, while "12912345678" fails on its second digit.
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.trim().matches(telRegex);
	}

	/**
	 * Saves the last values held in the fields, whether typed or filled from the server, so the
	 * next visit can offer them as suggestions.
	 */
	@Override
	public void onDestroy() {
		SharedPreferences setting = getApplicationContext()
				.getSharedPreferences("filledinfo", 0);
		Editor setEditor = setting.edit();
		// A field never read is still null; putString with null removes that key, so the next read
		// falls back to its default.
		setEditor.putString("name", name);
		setEditor.putString("identityCard", identityCard);
		setEditor.putString("mailingAddress", mailingAddress);
		setEditor.putString("tel", tel);
		setEditor.putString("identityAddress", identityAddress);
		setEditor.putString("impName", impName);
		setEditor.putString("impTel", impTel);
		// commit() writes synchronously, so the values are stored before the activity is torn
		// down.
		setEditor.commit();
		super.onDestroy();
	}

	/**
	 * Only messages with what == 1 are used; they carry the referrer text under "inputString".
	 */
	@Override
	public boolean handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		switch (msg.what) {
		case 1:
			inputString = bundle.getString("inputString");
			break;
		}
		// Returning false reports the message as not consumed, so the Handler's own handleMessage
		// still runs.
		return false;
	}
}
