/*
 * Loads the signed-in user's enrollment record, lets the user fill in the missing parts, and
 * submits the form. Every server call has two steps: a first request returns signature, nonce and
 * timestamp, and those go into a CommandBuilder whose params build the URL of a second request.
 * getOrderInfo starts the chain from intDate; for each missing value it shows a spinner and calls
 * getclassinfo, getEntrypoint or getSalesmanList to fill it. Spinner choices write shared fields
 * (applyDriverLicenseType, classCode, registDeptNO, salesman, inputString), and the submit button
 * reads them in onClick, checkText, ishaveinput and postStudentinfo.
 */
package com.brasadex.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;
import com.brasadex.adapter.AutoCompleteTextViewAdapter;
import com.brasadex.adapter.RefereesSpinnerArrayAdapter;
import com.brasadex.adapter.SpinnerArrayAdapter;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.constans.Constans;
import com.brasadex.datebase.DBManager;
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

public class MyInfoActivity extends BaseActivity implements View.OnClickListener,Handler.Callback {


    private Spinner sp_course;
    private SpinnerArrayAdapter courseadaoter;

    private Spinner sp_referrer, sp_is_referrer;
    private EditText et_county;
    private AutoCompleteTextView et_address;
    private TextView tv_phone;
    private AutoCompleteTextView et_domicile, et_emergency_people, et_emergency_phone;

    /**
     * Sent unchanged as the entry mode on every submit; nothing in this class changes it.
     */
    private String entrymode = "1";
    /**
     * Gender text sent on submit. It starts as 男, is replaced by a non-empty stored Sex in
     * getOrderInfo, and is switched by the two gender rows in onClick.
     */
    private String sex = "男";
    private ImageView iv_gender_boy;
    private ImageView iv_gender_girl;
    private LinearLayout ll_gender_boy;
    private LinearLayout ll_gender_girl;
    private Spinner sp_class;
    private SpinnerArrayAdapter areaadapter;
    /**
     * Parallel to slaesCodelist: index i holds the name and code of the salesman at referrer
     * spinner position i. getSalesmanList fills both and ishaveinput reads both.
     */
    private String[] slaesNamelist;
    private String[] slaesCodelist;
    private String price;
    private String tuition;
    private String priceOL;
    private TextView tv_preferential_ol;
    private String[] arealist;
    /**
     * One department-name array per area from getEntrypoint, at the same index as that area in
     * arealist, plus one trailing placeholder entry.
     */
    private ArrayList<String[]> deptArrList;
    /**
     * Parallel to deptArrList but without the placeholder entry, so it holds one entry fewer;
     * index [i][j] is the department number for area i, department j.
     */
    private ArrayList<String[]> areaIDArrList;
    private SpinnerArrayAdapter areaAdeptadapter;
    private String[] deptList;
    private String[] areaIDlist;
    /**
     * Department number sent on submit. It comes from RegistDeptNO in the loaded record or from
     * the sp_place2 choice, and checkText rejects the form while it is null or empty.
     */
    private String registDeptNO;
    private String tel;
    private Button bt_ensure;
    /**
     * Sent as the class type. It comes from Class in the loaded record or from the RuleClass of
     * the row chosen in sp_class.
     */
    private String classCode;
    private Intent intent;
    private String initStartDateTime = "2000年1月1日 ";
    private String initEndDateTime = "2014年8月23日 17:44";
    /**
     * Referrer sent on submit: the stored Recommend, the chosen salesman code, or an empty string
     * when there is none.
     */
    private String salesman = "";
    private String name;
    private String identityCard;
    private String mailingAddress;
    private String impName;
    private String impTel;
    private Spinner sp_place;
    private Spinner sp_place2;
    private String identityAddress;
    /**
     * Built in getOrderInfo just before getclassinfo runs, since getclassinfo's reply appends one
     * map per class to it.
     */
    private ArrayList<HashMap<String, String>> classlist;
    private Handler handler;
    /**
     * Referrer text checked by ishaveinput. An empty string means no referrer and passes the
     * check; a referrer spinner choice or a handler message with what 1 replaces it.
     */
    private String inputString = "";
    private TextView tv_name;
    private TextView tv_card;
    private TextView tv_place;
    private TextView tv_class;
    private TextView tv_course;
    private TextView tv_refereeser;
    private String classtype;
    private String appRecordID;
    /**
     * Licence type sent on submit: the stored ApplyDriverLicenseType, or C1 or C2 from the course
     * spinner.
     */
    private String applyDriverLicenseType;

    /**
     * The layout must be set before intView looks up views, and intView must run before intDate,
     * because the replies started by getOrderInfo write into those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode moves the window up rather than resizing it, so the lower text fields stay
        // visible above the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_myinfo);
        // Registers this activity with ActivityCollector so ActivityCollector.finishAll, called
        // from showDialog, can close it together with the others.
        ActivityCollector.addActivity(this);
        intView();
        intDate();
    }

    /**
     * Looks up every view once and stores it in a field. All later code, including the network
     * callbacks, uses these fields.
     */
    private void intView() {
        sp_course = (Spinner) findViewById(R.id.sp_course);
        tv_course = (TextView) findViewById(R.id.tv_course);
        sp_class = (Spinner) findViewById(R.id.sp_class);
        tv_class = (TextView) findViewById(R.id.tv_class);

        sp_place = (Spinner) findViewById(R.id.sp_place);
        sp_place2 = (Spinner) findViewById(R.id.sp_place2);
        tv_place = (TextView) findViewById(R.id.tv_place);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_refereeser = (TextView) findViewById(R.id.tv_refereeser);
        sp_referrer = (Spinner) findViewById(R.id.sp_referrer);

        et_county = (EditText) findViewById(R.id.et_county);
        tv_card = (TextView) findViewById(R.id.tv_card);
        et_address = (AutoCompleteTextView) findViewById(R.id.et_address);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        et_domicile = (AutoCompleteTextView) findViewById(R.id.et_domicile);
        et_emergency_people = (AutoCompleteTextView) findViewById(R.id.et_emergency_people);
        et_emergency_phone = (AutoCompleteTextView) findViewById(R.id.et_emergency_phone);
        // The four free-text fields whose values onClick saves through DBManager each get their
        // own AutoCompleteTextViewAdapter, using the one-line dropdown layout, the value key and
        // android.R.id.text1.
        for (AutoCompleteTextView v : new AutoCompleteTextView[]{et_address, et_domicile, et_emergency_people, et_emergency_phone})
            v.setAdapter(new AutoCompleteTextViewAdapter(this, android.R.layout.simple_dropdown_item_1line, null, "value", android.R.id.text1));
        bt_ensure = (Button) findViewById(R.id.bt_ensure);
        tv_preferential_ol = (TextView) findViewById(R.id.tv_preferential_ol);

        iv_gender_boy = (ImageView) findViewById(R.id.iv_gender_boy);
        iv_gender_girl = (ImageView) findViewById(R.id.iv_gender_girl);
        ll_gender_boy = (LinearLayout) findViewById(R.id.ll_gender_boy);
        ll_gender_girl = (LinearLayout) findViewById(R.id.ll_gender_girl);

        // The submit button and the two gender rows share this activity as their click listener,
        // and onClick tells them apart by view id.
        bt_ensure.setOnClickListener(this);
        ll_gender_boy.setOnClickListener(this);
        ll_gender_girl.setOnClickListener(this);
    }

    /**
     * The two area lists and the handler must exist before getOrderInfo runs, because its reply
     * can start getEntrypoint, which appends to the lists, and getSalesmanList, which passes the
     * handler to the referrer adapter.
     */
    private void intDate() {
        setHeader(true, "我的资料");
        deptArrList = new ArrayList<>();
        areaIDArrList = new ArrayList<>();
        handler = new Handler(this);
        getOrderInfo();
    }


    /**
     * Reloads the area and department spinners through getEntrypoint.
     */
    private void setclassinfo() {
        getEntrypoint();

    }

    /**
     * Submit reads the form, stores its free-text values for autocomplete, validates, and posts.
     * The gender rows only switch the sex value and its marker images.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bt_ensure:


                // Name, card and phone are read from views that getOrderInfo fills. The other four
                // values are whatever the user typed or kept.
                name = tv_name.getText().toString();
                identityCard = tv_card.getText().toString();
                mailingAddress = et_address.getText().toString();
                tel = tv_phone.getText().toString();
                impName = et_emergency_people.getText().toString();
                identityAddress = et_domicile.getText().toString();
                impTel = et_emergency_phone.getText().toString();
                // Each of the four values is stored only if the database does not already hold it,
                // so repeated submits add no duplicates. This runs before validation, so values
                // from a rejected form are kept too. The database is closed again right away.
                DBManager dbManager = new DBManager(this);
                for (String value : new String[]{mailingAddress, identityAddress, impName, impTel})
                    if (!dbManager.valueExist(value)) dbManager.addAutoValue(value);
                dbManager.dbClose();

                // With && short-circuiting, ishaveinput runs only after checkText passes, so at
                // most one error message is shown per tap.
                if (checkText() && ishaveinput(inputString)) {

                    postStudentinfo();
                }


                break;
            case R.id.ll_gender_boy:
                // Marks male as chosen and swaps the open and closed marker images.
                if (sex != "男") {
                    sex = "男";
                    iv_gender_boy.setImageResource(R.drawable.point_open);
                    iv_gender_girl.setImageResource(R.drawable.point_close);
                }
                break;
            case R.id.ll_gender_girl:
                // Same as the male row, with the images reversed.
                if (sex != "女") {
                    sex = "女";
                    iv_gender_girl.setImageResource(R.drawable.point_open);
                    iv_gender_boy.setImageResource(R.drawable.point_close);

                }
                break;
            default:
                break;

        }

    }

    /**
     * Checks run in this order and only the first failing message is shown. The identity card must
     * be 15 or 18 digits, or 17 and an x. registDeptNO comes either from the loaded record or from the two
     * place spinners.
     */
    private Boolean checkText() {
        // The phone is read from the view again here. It holds the same text onClick just copied
        // into tel.
        if (!isMobileNO(tv_phone.getText().toString())) {
            setErrorHintMsg("请输入正确的手机号码!");
            return false;
        } else if (identityCard == null || identityCard.isEmpty() || !personIdValidation(identityCard.toLowerCase())) {
            setErrorHintMsg("请输入正确的身份证号码!");
            return false;
        } else if (name == null || name.isEmpty()) {
            setErrorHintMsg("请输入姓名!");
            return false;
        } else if (registDeptNO == null || registDeptNO.isEmpty()) {
            setErrorHintMsg("请选择报名点!");
            return false;
        } else if (impName == null || impName.isEmpty()) {
            setErrorHintMsg("请输入紧急联系人姓名!");
            return false;
        } else if (!isMobileNO(impTel)) {
            setErrorHintMsg("请输入紧急联系人电话!");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows the wait indicator. Each of the three final callbacks (either error listener, or the
     * second listener's response) dismisses it.
     */
    private void postStudentinfo() {
        showWait();
        // First step: this URL returns the signature, nonce and timestamp that must go into the
        // second request's parameters.
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;

            @Override
            public void onResponse(String s) {
                Log.i("s", s);
                //对字符串进行处理
                String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                Log.i("s", subSequence);
                apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
                Log.i("apiCodeEntity", apiCodeEntity.toString());
                // Copies the token and the form fields into the builder. Identity type,
                // nationality and an empty birth date are fixed values; AppRecordID comes from
                // Constans.userID and the class type from classCode.
                CommandBuilder builder = new CommandBuilder();
                builder.setSignature(apiCodeEntity.getSignature());
                builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                builder.setRegistDeptNO(registDeptNO);
                builder.setName(name);
                builder.setSex(sex);
                builder.setIdentityType("1");
                builder.setIdentityCard(identityCard);
                builder.setMailingAddress(mailingAddress);
                builder.setImpName(impName);
                builder.setImpTel(impTel);
                builder.setIdentityAddress(identityAddress);
                builder.setTel(tel);
                builder.setEntrymode(entrymode);
                builder.setAppRecordID(Constans.userID);
                builder.setclasstype(classCode);
                builder.setDateOfBirth("");
                builder.setNationality("中国");
                builder.setSalesman(salesman);
                builder.setApplyDriverLicenseType(applyDriverLicenseType);
                // The second URL carries every builder parameter.
                String loginUrl = URLForm.geturl(65667, builder.getParams());
                Log.i("loginUrl", loginUrl);
                // Second step: submits the form and reports the server's verdict.
                StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        dismissWait();
                        Log.i("s", s);
                        //对字符串进行处理
                        String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        try {
                            JSONObject obj = new JSONObject(subSequence);
                            String isSuccess = obj.getString("IsSuccessed");
                            // Only the exact string true counts as success. The server message is
                            // shown in both cases, but only success closes the activity.
                            if ("true".equals(isSuccess)) {
                                setErrorHintMsg(obj.getString("Message"));
                                finish();
                            } else {
                                setErrorHintMsg(obj.getString("Message"));
                            }

                        } catch (JSONException e) {
                            // A malformed reply is only logged; the wait indicator was already
                            // dismissed at the top of this callback.
                            e.printStackTrace();

                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Same handling as the outer error listener: clear the wait and show a
                        // generic no-response message.
                        dismissWait();
                        setErrorHintMsg("请求未响应！");
                        VolleyLog.d("volleyerror", volleyError.getMessage());
                    }
                });
                // Volley's DefaultRetryPolicy(timeout ms, retries, backoff multiplier): one retry,
                // and with multiplier 1.0 the retry's timeout doubles from 120000 ms to 240000 ms.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
                // Queued through VolleySingleton with the application context rather than this
                // activity.
                VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Dismisses the wait shown at the start, because the second request is never sent.
                dismissWait();
                setErrorHintMsg("请求未响应！");
                VolleyLog.d("volleyerror", volleyError.getMessage());
            }
        });
        // Same timeout and retry policy as the inner request: 120000 ms, then one retry at 240000
        // ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Loads the areas and their departments into sp_place and sp_place2 through the same two-step
     * request. No wait indicator is shown, so no callback here dismisses one.
     */
    private void getEntrypoint() {
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;

            @Override
            public void onResponse(String s) {
                Log.i("s", s);
                //对字符串进行处理
                String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                Log.i("s", subSequence);
                apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
                Log.i("apiCodeEntity", apiCodeEntity.toString());
                CommandBuilder builder = new CommandBuilder();
                builder.setSignature(apiCodeEntity.getSignature());
                builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                // Only the token parameters are sent; the reply lists every area with its
                // DeptList.
                String loginUrl = URLForm.geturl(65555, builder.getParams());
                Log.i("loginUrl", loginUrl);
                StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        Log.i("s", s);
                        //对字符串进行处理
                        String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        try {
                            JSONObject obj = new JSONObject(subSequence);
                            String isSuccess = obj.getString("IsSuccessed");
                            // The server message is shown whether or not the request succeeded.
                            setErrorHintMsg(obj.getString("Message"));
                            if ("true".equals(isSuccess)) {
                                JSONArray arr = obj.getJSONArray("Data");
                                // One slot more than there are areas, so the placeholder text can
                                // go last.
                                arealist = new String[arr.length() + 1];
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject data = arr.getJSONObject(i);
                                    arealist[i] = data.getString("Name");
                                    JSONArray deptarr = data.getJSONArray("DeptList");
                                    // New arrays are made for each area, so each entry added to
                                    // the two lists has its own arrays.
                                    deptList = new String[deptarr.length()];
                                    areaIDlist = new String[deptarr.length()];
                                    for (int j = 0; j < deptarr.length(); j++) {
                                        if (deptarr.getJSONObject(j).getString("CodeName") != null) {
                                            deptList[j] = deptarr.getJSONObject(j).getString("CodeName");
                                            areaIDlist[j] = deptarr.getJSONObject(j).getString("RegistDeptNO");
                                        } else {
                                            deptList[j] = "";
                                            areaIDlist[j] = "";
                                        }
                                    }
                                    // The add to both lists happens at the same index, which keeps
                                    // department names and numbers aligned by area.
                                    deptArrList.add(deptList);
                                    areaIDArrList.add(areaIDlist);
                                }
                                // last entry is the placeholder shown before a choice is made
                                String[] dept = {"请选择报名点"};
                                deptArrList.add(dept);
                                arealist[arr.length()] = "请选择报名点";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // If no reply has ever filled arealist, the method stops here and the
                        // spinners keep their current adapters.
                        if (arealist == null) {
                            return;
                        }
                        // sp_place lists area names with the placeholder last, and opens on that
                        // placeholder, so no department is chosen until the user picks an area.
                        areaadapter = new SpinnerArrayAdapter(MyInfoActivity.this, arealist);
                        areaadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        sp_place.setAdapter(areaadapter);
                        sp_place.setSelection(arealist.length - 1);
                        sp_place.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                            private String[] deptlist;

                            @Override
                            public void onItemSelected(AdapterView<?> adapterView,
                                                       View view, final int i, long l) {
                                // Choosing the trailing placeholder does nothing. For example,
                                // with three areas deptArrList has four entries; position 3 gives
                                // size 4 == 3 + 1 and is skipped, while position 1 loads area 1's
                                // departments.
                                if (deptArrList.get(i) != null && deptArrList.size() != i + 1) {
                                    // Keeps the chosen area's department numbers for the inner
                                    // listener, which indexes them by sp_place2's position.
                                    deptlist = areaIDArrList.get(i);
                                    areaAdeptadapter = new SpinnerArrayAdapter(MyInfoActivity.this, deptArrList.get(i));
                                    areaAdeptadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    // A fresh adapter and listener replace the previous area's, so
                                    // sp_place2 always lists the departments of the area now
                                    // shown.
                                    sp_place2.setAdapter(areaAdeptadapter);
                                    sp_place2.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView,
                                                                   View view, final int j, long l) {
                                            // Maps the department position to its number. For
                                            // example, area 1 and department 2 give
                                            // areaIDArrList.get(1)[2].
                                            registDeptNO = deptlist[j];

                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });


                                }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        });
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Only a message and a log here, since getEntrypoint opened no wait
                        // indicator.
                        setErrorHintMsg("请求未响应！");
                        VolleyLog.d("volleyerror", volleyError.getMessage());
                    }
                });
                // 120000 ms timeout, then one retry at 240000 ms.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
                VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Shown when the token request fails; the area request is then never sent.
                setErrorHintMsg("请求未响应！");
                VolleyLog.d("volleyerror", volleyError.getMessage());
            }
        });
        // Same 120000 ms timeout and single retry as the inner request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Loads the salesmen into the referrer spinner; getOrderInfo calls it only when the record has
     * no stored Recommend.
     */
    private void getSalesmanList() {
        showWait();
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;

            @Override
            public void onResponse(String s) {
                Log.i("s", s);
                //对字符串进行处理
                String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                Log.i("s", subSequence);
                apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
                Log.i("apiCodeEntity", apiCodeEntity.toString());
                CommandBuilder builder = new CommandBuilder();
                builder.setSignature(apiCodeEntity.getSignature());
                builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                // Only the token parameters are sent; each item in the reply's Data gives a UserID
                // and UserName.
                String loginUrl = URLForm.geturl(65649, builder.getParams());
                Log.i("loginUrl", loginUrl);
                StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl, new Response.Listener<String>() {
                    private String[] slaesTotlelist;

                    @Override
                    public void onResponse(String s) {
                        dismissWait();
                        Log.i("s", s);
                        //对字符串进行处理
                        String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        try {
                            JSONObject obj = new JSONObject(subSequence);
                            String isSuccess = obj.getString("IsSuccessed");
                            if ("true".equals(isSuccess)) {
                                JSONArray arr = obj.getJSONArray("Data");
                                // All three arrays have one slot per salesman, and index i matches
                                // referrer spinner position i.
                                slaesCodelist = new String[arr.length()];
                                slaesNamelist = new String[arr.length()];
                                slaesTotlelist = new String[arr.length()];
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject data = arr.getJSONObject(i);
                                    slaesCodelist[i] = data.getString("UserID");
                                    slaesNamelist[i] = data.getString("UserName");
                                    // Display text is the code and name joined by three spaces.
                                    // For example, U01 and Sales become U01   Sales.
                                    slaesTotlelist[i] = slaesCodelist[i] + "   " + slaesNamelist[i];
                                }
                                // The activity's handler is handed to the referrer adapter;
                                // handleMessage reads what 1 messages from it into inputString.
                                RefereesSpinnerArrayAdapter slaesCodeadaoter = new RefereesSpinnerArrayAdapter(MyInfoActivity.this, slaesTotlelist, handler);
                                slaesCodeadaoter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                sp_referrer.setAdapter(slaesCodeadaoter);
                                sp_referrer.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                                    @Override
                                    public void onItemSelected(
                                            AdapterView<?> adapterView, View view, int i,
                                            long l) {
                                        // Picking a row sets salesman and inputString to that
                                        // row's code, which ishaveinput then finds in
                                        // slaesCodelist.
                                        salesman = slaesCodelist[i];
                                        inputString = slaesCodelist[i];
                                    }

                                    @Override
                                    public void onNothingSelected(
                                            AdapterView<?> adapterView) {

                                    }
                                });

                            } else {
                                // On failure the server message is shown and the referrer spinner
                                // is left unset.
                                setErrorHintMsg(obj.getString("Message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Dismisses the wait that getSalesmanList showed.
                        dismissWait();
                        setErrorHintMsg("请求未响应！");
                        VolleyLog.d("volleyerror", volleyError.getMessage());
                    }
                });
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
                VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Dismisses the wait when the token request fails, since the second request is
                // never sent.
                dismissWait();
                setErrorHintMsg("请求未响应！");
                VolleyLog.d("volleyerror", volleyError.getMessage());
            }
        });
        // 120000 ms timeout with one retry at 240000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
    }


    /**
     * Loads the current user's record. Each part already stored is shown as fixed text; each
     * missing part gets its spinner and the request that fills it.
     */
    private void getOrderInfo() {
        showWait();
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;

            @Override
            public void onResponse(String s) {
                Log.i("s", s);
                //对字符串进行处理
                String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                Log.i("s", subSequence);
                apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
                Log.i("apiCodeEntity", apiCodeEntity.toString());
                CommandBuilder builder = new CommandBuilder();
                builder.setSignature(apiCodeEntity.getSignature());
                builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                // Constans.userID selects whose record the server returns.
                builder.setAppRecordID(Constans.userID);
                String loginUrl = URLForm.geturl(65586, builder.getParams());
                Log.i("loginUrl", loginUrl);
                StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        dismissWait();
                        Log.i("s", s);
                        //对字符串进行处理
                        String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        try {
                            JSONObject obj = new JSONObject(subSequence);
                            String isSuccess = obj.getString("IsSuccessed");
                            if ("true".equals(isSuccess)) {
                                JSONArray arr = obj.getJSONArray("Data");
                                // An empty Data list means the user has no record, and only a
                                // message is shown. Otherwise only the first record is used.
                                if (arr.length() != 0) {
                                    JSONObject data = arr.getJSONObject(0);
                                    // An absent value can arrive as empty text or, from Android's
                                    // org.json getString on a JSON null, as the four letters null,
                                    // so both are treated as missing.
                                    if (data.getString("ApplyDriverLicenseType").isEmpty() || "null".equals(data.getString("ApplyDriverLicenseType"))) {
                                        tv_course.setVisibility(View.GONE);
                                        sp_course.setVisibility(View.VISIBLE);
                                        // Course names come from the sp_course string array.
                                        // Positions 0 and 1 map to C1 and C2; any other position
                                        // leaves applyDriverLicenseType unchanged.
                                        String[] coursearr = getResources().getStringArray(R.array.sp_course);
                                        courseadaoter = new SpinnerArrayAdapter(MyInfoActivity.this, coursearr);
                                        courseadaoter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        sp_course.setAdapter(courseadaoter);
                                        sp_course.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                switch (position) {
                                                    case 0:  //C1
                                                        applyDriverLicenseType = "C1";
                                                        break;
                                                    case 1:  //C2
                                                        applyDriverLicenseType = "C2";
                                                        break;
                                                }
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> parent) {
                                            }
                                        });
                                    } else {   //自有数据
                                        // A stored licence type is shown as text and sent
                                        // unchanged on submit.
                                        tv_course.setText(data.getString("ApplyDriverLicenseType").toString());
                                        applyDriverLicenseType = data.getString("ApplyDriverLicenseType");
                                    }
                                    // With no stored class, the text view is hidden, sp_class is
                                    // shown, and classlist is made new before getclassinfo appends
                                    // to it.
                                    if (data.getString("ClassName").isEmpty() || "null".equals(data.getString("ClassName"))) {
                                        tv_class.setVisibility(View.GONE);
                                        sp_class.setVisibility(View.VISIBLE);
                                        classlist = new ArrayList<HashMap<String, String>>();
                                        getclassinfo();
                                    } else {
                                        // A stored class shows its name, and its Class value
                                        // becomes classCode for submit.
                                        tv_class.setText(data.getString("ClassName").toString());
                                        classCode = data.getString("Class").toString();
                                    }
                                    // With no stored department, both place spinners are shown and
                                    // getEntrypoint loads them; registDeptNO stays null until a
                                    // choice is made.
                                    if (data.getString("RegistDeptName").isEmpty() || "null".equals(data.getString("RegistDeptName"))) {
                                        tv_place.setVisibility(View.GONE);
                                        sp_place.setVisibility(View.VISIBLE);
                                        sp_place2.setVisibility(View.VISIBLE);
                                        getEntrypoint();

                                    } else {
                                        tv_place.setText(data.getString("RegistDeptName").toString());
                                        // A stored department fills registDeptNO directly, so
                                        // checkText passes that step without the spinners.
                                        registDeptNO = data.getString("RegistDeptNO").toString();
                                    }
                                    // Name, card and phone are filled together only when a Name is
                                    // stored; otherwise those views stay as the layout left them.
                                    if (data.getString("Name").isEmpty() || "null".equals(data.getString("Name"))) {

                                    } else {
                                        tv_name.setText(data.getString("Name").toString());
                                        name = data.getString("Name").toString();
                                        tv_card.setText(data.getString("IdentityCard").toString());
                                        identityCard = data.getString("IdentityCard").toString();
                                        tv_phone.setText(data.getString("Tel").toString());
                                        tel = data.getString("Tel").toString();
                                    }
                                    if (data.getString("Sex").isEmpty() || "null".equals(data.getString("Sex"))) {
                                    } else {
                                        // Only the exact text 男 selects the male image; any other
                                        // non-empty value shows the female one.
                                        sex = data.getString("Sex");
                                        if (data.getString("Sex").toString().equals("男")) {
                                            iv_gender_boy.setImageResource(R.drawable.point_open);
                                            iv_gender_girl.setImageResource(R.drawable.point_close);
                                        } else {
                                            iv_gender_boy.setImageResource(R.drawable.point_close);
                                            iv_gender_girl.setImageResource(R.drawable.point_open);
                                        }
                                    }
                                    // Each of the next four free-text fields is prefilled only
                                    // when the record holds a real value, so an empty or null
                                    // value leaves the field for the user.
                                    if (!data.getString("IdentityAddress").isEmpty() && !"null".equals(data.getString("IdentityAddress"))) {
                                        et_domicile.setText(data.getString("IdentityAddress").toString());
                                    }
                                    if (!data.getString("ResidenceAddress").isEmpty() && !"null".equals(data.getString("ResidenceAddress"))) {
                                        et_address.setText(data.getString("ResidenceAddress").toString());
                                    }
                                    if (!data.getString("ImpTel").isEmpty() && !"null".equals(data.getString("ImpTel"))) {
                                        et_emergency_phone.setText(data.getString("ImpTel").toString());
                                    }
                                    if (!data.getString("ImpName").isEmpty() && !"null".equals(data.getString("ImpName"))) {
                                        et_emergency_people.setText(data.getString("ImpName").toString());
                                    }
                                    // A stored referrer is shown as fixed text and sent unchanged
                                    // on submit. Without one, 无 is shown and the referrer spinner
                                    // loads the salesmen.
                                    if (!data.getString("Recommend").isEmpty() && !"null".equals(data.getString("Recommend"))) {
                                        tv_refereeser.setText(data.getString("Recommend").toString());
                                        salesman = data.getString("Recommend").toString();
                                    } else {
                                        tv_refereeser.setText("无");
                                        salesman = "";
                                        getSalesmanList();
                                    }

                                } else {
                                    // Data was an empty array.
                                    setErrorHintMsg("您还未报名！");
                                }

                            } else {
                                // The server reported failure; its message is shown and no view
                                // changes.
                                setErrorHintMsg(obj.getString("Message"));
                            }

                        } catch (JSONException e) {
                            // A malformed reply or a missing key is only logged, and the form
                            // keeps whatever was filled before the exception.
                            e.printStackTrace();

                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Dismisses the wait opened at the start of getOrderInfo.
                        dismissWait();
                        setErrorHintMsg("请求未响应！");
                        VolleyLog.d("volleyerror", volleyError.getMessage());
                    }
                });
                // 120000 ms timeout with one retry at 240000 ms.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
                VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Dismisses the wait when the token request fails.
                dismissWait();
                setErrorHintMsg("请求未响应！");
                VolleyLog.d("volleyerror", volleyError.getMessage());
            }
        });
        // Same 120000 ms timeout and single retry as the inner request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
    }


    /**
     * Loads the class list into sp_class and a map per class into classlist; getOrderInfo calls it
     * only when no class is stored.
     */
    private void getclassinfo() {
        showWait();
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;

            @Override
            public void onResponse(String s) {
                Log.i("s", s);
                //对字符串进行处理
                String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                Log.i("s", subSequence);
                apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
                Log.i("apiCodeEntity", apiCodeEntity.toString());
                CommandBuilder builder = new CommandBuilder();
                builder.setSignature(apiCodeEntity.getSignature());
                builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                // Only the token parameters are sent; each item in the reply's Data describes one
                // class.
                String loginUrl = URLForm.geturl(65543, builder.getParams());
                Log.i("loginUrl", loginUrl);
                StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl, new Response.Listener<String>() {
                    private String[] classNamelist;

                    private String[] classCodelist;

                    @Override
                    public void onResponse(String s) {
                        dismissWait();
                        Log.i("s", s);
                        //对字符串进行处理
                        String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        try {
                            JSONObject obj = new JSONObject(subSequence);
                            String isSuccess = obj.getString("IsSuccessed");
                            if ("true".equals(isSuccess)) {
                                JSONArray arr = obj.getJSONArray("Data");
                                // Both arrays have one slot per class, and index i matches
                                // sp_class position i.
                                classCodelist = new String[arr.length()];
                                classNamelist = new String[arr.length()];
                                for (int i = 0; i < arr.length(); i++) {
                                    // Copies the class's fields into a map stored in classlist,
                                    // with Class saved under the key ClassCode.
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    JSONObject data = arr.getJSONObject(i);
                                    map.put("RecordID", data.getString("RecordID"));
                                    map.put("ClassName", data.getString("ClassName"));
                                    map.put("ClassTitle", data.getString("ClassTitle"));
                                    map.put("ClassCode", data.getString("Class"));
                                    String ClassImgUrl = data.getString("ClassImgUrl");
                                    // Undoes HTML escaping of '&' in the image URL. For example,
                                    // a?x=1&amp;y=2 becomes a?x=1&y=2.
                                    ClassImgUrl = ClassImgUrl.replace("&amp;", "&");
                                    map.put("ClassImgUrl", ClassImgUrl);
                                    map.put("ExaminCycle", data.getString("ExaminCycle"));
                                    map.put("ExaminHour", data.getString("ExaminHour"));
                                    map.put("Remark", data.getString("Remark"));
                                    map.put("RuleClass", data.getString("RuleClass"));
                                    map.put("PriceC1", data.getString("PriceC1"));
                                    map.put("PriceC2", data.getString("PriceC2"));
                                    map.put("Invalid", data.getString("Invalid"));
                                    classlist.add(map);
                                    // The spinner shows ClassName while the matching RuleClass is
                                    // kept at the same index for selection.
                                    classCodelist[i]=data.getString("RuleClass");
                                    classNamelist[i]=data.getString("ClassName");
                                }
                                SpinnerArrayAdapter areaAdeptadapter = new SpinnerArrayAdapter(MyInfoActivity.this, classNamelist);
                                areaAdeptadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                sp_class.setAdapter(areaAdeptadapter);
                                sp_class.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {


                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView,
                                                               View view, final int i, long l) {
                                        // The chosen row's RuleClass becomes classCode, which
                                        // postStudentinfo sends as the class type.
                                        classCode = classCodelist[i];
                                        Log.i("班别编号",classCode);


                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });

                            } else {
                                setErrorHintMsg(obj.getString("Message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Dismisses the wait that getclassinfo showed.
                        dismissWait();
                        setErrorHintMsg("请求未响应！");
                        VolleyLog.d("volleyerror", volleyError.getMessage());
                    }
                });
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
                VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Dismisses the wait when the token request fails.
                dismissWait();
                setErrorHintMsg("请求未响应！");
                VolleyLog.d("volleyerror", volleyError.getMessage());
            }
        });
        // This token request waits 60000 ms, and its one retry waits 120000 ms because multiplier
        // 1.0 doubles the timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Checks inputString against the loaded salesmen. Empty input passes with salesman unchanged.
     * Otherwise the first index whose code or name equals inputString passes and sets salesman to
     * the input, and no match shows an error. The loop needs slaesCodelist and slaesNamelist from
     * getSalesmanList.
     */
    public boolean ishaveinput(String input) {
        if (!input.isEmpty()) {
            for (int i = 0; i < slaesCodelist.length; i++) {
                if (slaesCodelist[i].equals(inputString) || slaesNamelist[i].equals(inputString)) {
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
     * Builds a success notice whose OK button calls ActivityCollector.finishAll, closing every
     * activity registered with it.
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
     * String.matches needs the whole text to match one of the patterns, so 15 or 18 digits pass,
     * and so do 17 digits followed by a lowercase x. For example, 16 digits, or 17 digits followed
     * by an uppercase X, fail here, which is why checkText lowercases the card first.
     */
    public boolean personIdValidation(String text) {
        String regx = "[0-9]{17}x";
        String reg1 = "[0-9]{15}";
        String regex = "[0-9]{18}";
        return text.matches(regx) || text.matches(reg1) || text.matches(regex);
    }

    public static boolean isMobileNO(String mobiles) {
        // Eleven digits: a 1, then one of 3 to 9, then nine more. For example,
        // 13812345678 passes and 12812345678 fails.
        String telRegex = "[1][3456789]\\d{9}";
        // Null or empty text fails before the pattern runs. Otherwise the text is trimmed first,
        // so " 13812345678 " still passes.
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.trim().matches(telRegex);
    }

    /**
     * Messages with what 1 replace inputString with the bundle's inputString value; other codes
     * are ignored. Returning false lets the Handler's own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message message) {
        Bundle data = message.getData();
        switch (message.what) {
            case 1:
                inputString = data.getString("inputString");//接收数据
                break;
        }
        return false;
    }

}
