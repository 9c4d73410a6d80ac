/*
 * Shows one potential student's details, fetched by a record ID from the launching intent, and
 * lets the coach dial the student, delete the record or request an extension. Each of the three
 * server actions is a two-step GET chain: a first request returns signature, nonce and timestamp,
 * parsed into ApiCodeEntity, and CommandBuilder combines them with the action's own fields to
 * build the second request's URL. The record ID is read in intDate before any request is sent.
 * identityCard is stored by the details response and later read by the extension request, so until
 * a load succeeds that request carries null. A successful delete or extension sets result
 * GET_UPDATE_DATA and closes the screen.
 */
package com.brasadex.activity.coach;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.brasadex.commend.CommandBuilder;
import com.brasadex.constans.Constans;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的潜在学员
 *
 */
public class MyPotentialStudentInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Result code (1) passed to setResult after a successful delete or extension, so an activity
     * that started this one for a result can tell that its data changed.
     */
    public static final int GET_UPDATE_DATA = 1;
    private String SignInDateTime;
    private String SignOutDateTime;
    /**
     * Filled only when the details response arrives; the extension request sends whatever value is
     * here at that moment.
     */
    private String identityCard;
    /**
     * Record key taken from the "RecordID" intent extra; all three second-step requests send it.
     */
    private String recordID;
    private String endDateTime;
    private String className;
    private String mileage;
    private String examinResult;
    private String studentNO;
    private ClassAdapter adapter;
    private ArrayList<HashMap<String, String>> list;
    private String state;

    private TextView tv_name;
    private LinearLayout ll_student_phone;
    private TextView tv_id_card;
    private TextView tv_order_time;
    private TextView tv_end_time;
    private TextView tv_phone;
    private TextView tv_registration_time;
    private ImageView iv_back;
    private TextView et_input;
    private ImageView iv_coach_ewm;
    private ListView lv_classlist;
    private Button bt_extended;
    private Button negativeButton;
    private Button positiveButton;
    private Intent intent;
    private Button bt_delete;


    /**
     * The views are bound before intDate runs, because the details request's callback writes into
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_potential_student_info);
        intView();
        intDate();
    }

    //初始化组件
    private void intView() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_id_card = (TextView) findViewById(R.id.tv_id_card);
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_registration_time = (TextView) findViewById(R.id.tv_registration_time);
        bt_extended = (Button) findViewById(R.id.bt_extended);
        bt_delete = (Button) findViewById(R.id.bt_delete);
        ll_student_phone = (LinearLayout) findViewById(R.id.ll_student_phone);

        iv_back.setOnClickListener(this);
        bt_extended.setOnClickListener(this);
        bt_delete.setOnClickListener(this);
        ll_student_phone.setOnClickListener(this);

    }

    /**
     * The record ID must be read before getStudentInfo builds its request; otherwise the builder
     * gets a null record ID.
     */
    private void intDate() {
        recordID = getIntent().getStringExtra("RecordID");
        getStudentInfo();
    }

    //获取潜在学员数据
    private void getStudentInfo() {
        // The wait indicator stays up across both steps; only the second step's callbacks or
        // either error listener dismiss it.
        showWait();
        // The first step is built with no parameters; its response supplies the signing values for
        // the second step.
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    private ApiCodeEntity apiCodeEntity;

                    @Override
                    public void onResponse(String s) {
                        Log.i("s", s);
                        // Keeps the text from the first '{' through the last '}' so stray
                        // characters around the JSON are dropped; e.g. "xx{"a":1}yy" gives indexOf
                        // 2 and lastIndexOf 8, so subSequence(2, 9) yields {"a":1}. The body is
                        // expected to contain such a braced object.
                        String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
                        Log.i("apiCodeEntity", apiCodeEntity.toString());
                        // Signature, nonce and timestamp from the first response are copied as
                        // strings into the builder, together with the record ID, to form the query
                        // parameters.
                        CommandBuilder builder = new CommandBuilder();
                        builder.setSignature(apiCodeEntity.getSignature());
                        builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                        builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                        builder.setRecordID(recordID);
                        // The record ID travels only through builder.getParams(), so the builder
                        // must be filled before this URL is built.
                        String loginUrl = URLForm.geturl(65657, builder.getParams());
                        Log.i("loginUrl", loginUrl);
                        StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                // The indicator is dismissed before parsing, so it closes even
                                // when the JSON turns out to be invalid.
                                dismissWait();
                                Log.i("s", s);
                                String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                                try {
                                    JSONObject obj = new JSONObject(subSequence);
                                    // Success is tested as the string "true", so the field is read
                                    // with getString rather than as a boolean.
                                    if ("true".equals(obj.getString("IsSuccessed"))) {
                                        // Only the first element of the "Data" array is shown; a
                                        // missing key or an empty array throws JSONException,
                                        // which lands in the catch below and leaves the fields
                                        // blank.
                                        JSONObject data = obj.getJSONArray("Data").getJSONObject(0);
                                        if (data != null) {
                                            // The assignment inside setText also stores the ID
                                            // card number for the later extension request.
                                            tv_id_card.setText(identityCard = data.getString("IdentityCard"));
                                            tv_name.setText(data.getString("Name"));
                                            tv_order_time.setText(data.getString("CreatedOn"));
                                            tv_end_time.setText(data.getString("ExpiredOn"));
                                            tv_phone.setText(data.getString("Tel"));
                                            // The count comes from the "InputNum" intent extra,
                                            // not from the response, with "次" (times) appended; if
                                            // the extra is absent, getStringExtra returns null and
                                            // the text reads "null次".
                                            tv_registration_time.setText(getIntent().getStringExtra("InputNum") + "次");
                                        }
                                    } else {
                                        // On a server-side failure the server's own message is
                                        // shown to the user.
                                        setErrorHintMsg(obj.getString("Message"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                dismissWait();
                                setErrorHintMsg("请求未响应！");
                                VolleyLog.d("volleyerror", volleyError.getMessage());
                            }
                        });
                        // Volley's DefaultRetryPolicy arguments are timeout in ms, retry count and
                        // backoff multiplier: 120000 ms, one retry, and a multiplier of 1, so the
                        // retry's timeout grows by 120000 × 1 to 240000 ms.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                                120000,
                                1,
                                1));
                        // The request goes onto the shared VolleySingleton queue; Volley delivers
                        // the listeners on the main thread, which is why they can update views
                        // directly.
                        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A failure of the first step ends the chain here, so the second request
                        // is never sent.
                        dismissWait();
                        setErrorHintMsg("请求未响应！");
                        VolleyLog.d("volleyerror", volleyError.getMessage());
                    }
                }
        );
        // Same policy as the inner request: a 120000 ms timeout and one retry at 240000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                1,
                1));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    //删除
    private void deleteStudent() {
        showWait();
        // The first step is the same signing request used by getStudentInfo; the chain differs
        // only in the second request's code and handling.
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    private ApiCodeEntity apiCodeEntity;

                    @Override
                    public void onResponse(String s) {
                        Log.i("s", s);
                        String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        Log.i("s", subSequence);
                        apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
                        Log.i("apiCodeEntity", apiCodeEntity.toString());
                        CommandBuilder builder = new CommandBuilder();
                        builder.setSignature(apiCodeEntity.getSignature());
                        builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                        builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                        // Delete sends only the signing fields and the record ID.
                        builder.setRecordID(recordID);
                        String loginUrl = URLForm.geturl(65666, builder.getParams());
                        StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                dismissWait();
                                Log.i("s", s);
                                String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                                try {
                                    JSONObject obj = new JSONObject(subSequence);
                                    if ("true".equals(obj.getString("IsSuccessed"))) {
                                        // The result is set before finish() so it is delivered
                                        // when the activity closes; the server message is shown as
                                        // a hint first.
                                        setResult(GET_UPDATE_DATA);
                                        setErrorHintMsg(obj.getString("Message"));
                                        finish();
                                    } else {
                                        setErrorHintMsg(obj.getString("Message"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Unlike the load and extension chains, a parse failure here
                                    // is also reported to the user.
                                    setErrorHintMsg("删除结果解析失败！");
                                }
                            }

                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                dismissWait();
                                setErrorHintMsg("请求未响应！");
                                VolleyLog.d("volleyerror", volleyError.getMessage());
                            }
                        });
                        // 60000 ms timeout with one retry; with a multiplier of 1 the retry waits
                        // up to 120000 ms.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                                60000,
                                1,
                                1));
                        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissWait();
                        setErrorHintMsg("请求未响应！");
                        VolleyLog.d("volleyerror", volleyError.getMessage());
                    }
                }
        );
        // The outer signing request uses the same 60000 ms, one-retry policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    //教练给潜在学员延期申请
    private void teacherPotentialStudentDelayApply() {
        showWait();
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    private ApiCodeEntity apiCodeEntity;

                    @Override
                    public void onResponse(String s) {
                        Log.i("s", s);
                        String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        Log.i("s", subSequence);
                        apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
                        Log.i("apiCodeEntity", apiCodeEntity.toString());
                        CommandBuilder builder = new CommandBuilder();
                        builder.setSignature(apiCodeEntity.getSignature());
                        builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                        builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                        builder.setRecordID(recordID);
                        // This value was set by the details response; if that load has not
                        // succeeded, null is passed here.
                        builder.setIdentityCard(identityCard);

                        // Reads Constans.teacherNo at the moment of the call, so it must already
                        // be set before the coach confirms the extension.
                        builder.setSalesman(Constans.teacherNo);
                        String loginUrl = URLForm.geturl(65665, builder.getParams());
                        StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                dismissWait();
                                Log.i("s", s);
                                String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                                try {
                                    JSONObject obj = new JSONObject(subSequence);
                                    if ("true".equals(obj.getString("IsSuccessed"))) {
                                        // Same close-on-success handling as delete: result code 1,
                                        // server message, then finish().
                                        setResult(GET_UPDATE_DATA);
                                        setErrorHintMsg(obj.getString("Message"));
                                        finish();
                                    } else {
                                        setErrorHintMsg(obj.getString("Message"));
                                    }
                                } catch (JSONException e) {
                                    // A parse failure here is only printed to the log; the
                                    // indicator has already been dismissed, so the screen simply
                                    // stays open.
                                    e.printStackTrace();
                                }
                            }

                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                dismissWait();
                                setErrorHintMsg("请求未响应！");
                                VolleyLog.d("volleyerror", volleyError.getMessage());
                            }
                        });
                        // 60000 ms timeout, one retry of up to 120000 ms.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                                60000,
                                1,
                                1));
                        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissWait();
                        setErrorHintMsg("请求未响应！");
                        VolleyLog.d("volleyerror", volleyError.getMessage());
                    }
                }
        );
        // The outer request's policy matches the inner one.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    @Override
    public void onClick(View v) {
        state = "-1";
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // The extension request is sent only when the coach picks "是" (yes); "否" (no) just
            // closes the dialog.
            case R.id.bt_extended:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("是否给此潜在学员延期");
                builder.setTitle("请确认");
                builder.setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog button runs the whole two-step extension chain, including the
                        // wait indicator.
                        teacherPotentialStudentDelayApply();
                    }
                });
                builder.setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            // Dials whatever text tv_phone holds, so before the details load it builds "tel:" with
            // an empty number.
            case R.id.ll_student_phone:
                intent = new Intent();
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + tv_phone.getText()));
                startActivity(intent);
                break;
            // Deletion is likewise gated by a yes/no dialog, and only "是" (yes) sends the request.
            case R.id.bt_delete:
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setMessage("是否删除此潜在学员");
                builder1.setTitle("请确认");
                builder1.setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On success the delete chain closes this screen itself, so nothing else
                        // runs after the dialog.
                        deleteStudent();
                    }
                });
                builder1.setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder1.create().show();
                break;

        }
    }
}
