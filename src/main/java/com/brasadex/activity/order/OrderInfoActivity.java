/*
 * Shows the details of one car-booking order and lets the student act on it: sign in or out by
 * scanning a QR code, rate the coach, pay, or cancel the order. Every server call takes two
 * chained Volley requests. The first, built from request code 65537 with no parameters, returns a
 * signature, nonce and timestamp, parsed into apiCodeEntity. The second packs those values and the
 * order's RecordID into a CommandBuilder to form the real call. The label on bt_continue holds the
 * current next action: the load callback and getSignIn set it, and onClick and getSignIn read it
 * to choose what to do. The whole screen is driven by the "RecordID" and "UserName" extras of the
 * launching intent.
 */
package com.brasadex.activity.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.brasadex.app.zxing.activity.CaptureActivity;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.constans.Constans;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.utils.ActivityCollector;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so the dial icon, the main action button and the cancel
 * button all go through the single onClick switch below.
 */
public class OrderInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Text views filled from the order response in getCarOrderInfo. tv_coach_phone also supplies
     * the number for the dial intent, so dialing only has a number after the load succeeds.
     */
    private TextView tv_coach_name, tv_coach_phone, tv_order_subjects,
            tv_state_three, tv_state_four, tv_order_time, tv_order_period,
            tv_order_state, tv_learn_period, tv_learn_time, tv_need_topay,
            tv_orderd_length;
    /**
     * iv_state_two to iv_state_four form a progress track. changeState swaps their images to the
     * passed drawables as the order advances.
     */
    private ImageView iv_call, iv_state_two, iv_state_three, iv_state_four;
    /**
     * The label of bt_continue is the screen's state machine. onClick and getSignIn compare it to
     * exact Chinese strings (sign in, sign out, rate, pay), so any change to these labels must be
     * made everywhere they are set and compared.
     */
    private Button bt_continue, bt_cancel_order;
    // 当前订单状态
    private String state;
    private static final int UPDATA = 1;
    /**
     * Shared intent field used by the dial, rate and pay branches of onClick. The sign-in/out
     * branch and several other places declare a local Intent of the same name instead.
     */
    private Intent intent;
    // 二维码中的RecordID
    private String recordID;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Section holding the actual learning period, learned time, amount to pay and booked length.
     * It is only made visible for state "4" in hours model and for state "5".
     */
    private LinearLayout ll_order_car;
    /**
     * Coach number taken from the order response. It is passed to NewCommentActivity when the
     * student rates, so it is null if the order has not loaded.
     */
    private String teacherNo;
    /**
     * Amount from the order response's PayNum. It is shown in tv_need_topay and passed as the
     * "price" extra to OrderPaymentActivity.
     */
    private String payNum;
    // 进行支付的订单号
    private String orderRecordID;
    // 签名、随机数、时间戳
    private String nonce;
    private String timestamp;
    private String signature;
    // 扫描二维码的请求码
    private static final int SCANNIN_GREQUEST_CODE = 1;
    /**
     * Request code for the rating screen. Whatever that screen returns, onActivityResult reloads
     * the order so the new state shows.
     */
    private static final int GET_COMMENT_CODE = 2;
    /**
     * Progress levels accepted by changeState. Each level lights one more step of the track: 1
     * lights step two, 2 adds step three, and 3 adds step four.
     */
    private static final int STATE_1 = 1;
    private static final int STATE_2 = 2;
    private static final int STATE_3 = 3;
    /**
     * Last progress level applied by changeState. It is only written there and stays unchanged for
     * any other value.
     */
    private int STATE_COUNT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before intView runs, and intView must bind the views before
        // intDate writes to them and starts the network load.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderinfo);
        // Registers this screen with ActivityCollector, which keeps a list of open activities
        // elsewhere in the app.
        ActivityCollector.addActivity(this);
        intView();
        intDate();
    }

    /**
     * Binds every view once. It attaches the click listener only to iv_call, bt_continue and
     * bt_cancel_order, so taps on the other views do nothing.
     */
    private void intView() {
        tv_coach_name = (TextView) findViewById(R.id.tv_coach_name);
        tv_coach_phone = (TextView) findViewById(R.id.tv_coach_phone);
        tv_order_subjects = (TextView) findViewById(R.id.tv_order_subjects);
        tv_state_three = (TextView) findViewById(R.id.tv_state_three);
        tv_state_four = (TextView) findViewById(R.id.tv_state_four);
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        tv_order_period = (TextView) findViewById(R.id.tv_order_period);
        tv_order_state = (TextView) findViewById(R.id.tv_order_state);
        iv_call = (ImageView) findViewById(R.id.iv_call);
        iv_state_two = (ImageView) findViewById(R.id.iv_state_two);
        iv_state_three = (ImageView) findViewById(R.id.iv_state_three);
        iv_state_four = (ImageView) findViewById(R.id.iv_state_four);
        ll_order_car = (LinearLayout) findViewById(R.id.ll_order_car);
        tv_learn_period = (TextView) findViewById(R.id.tv_learn_period);
        tv_learn_time = (TextView) findViewById(R.id.tv_learn_time);
        tv_need_topay = (TextView) findViewById(R.id.tv_need_topay);
        tv_orderd_length = (TextView) findViewById(R.id.tv_orderd_length);
        bt_continue = (Button) findViewById(R.id.bt_continue);
        bt_cancel_order = (Button) findViewById(R.id.bt_cancel_order);
        bt_continue.setOnClickListener(this);
        iv_call.setOnClickListener(this);
        bt_cancel_order.setOnClickListener(this);
    }

    /**
     * Sets the header title ("order details") with the back flag set, shows the coach name
     * straight from the "UserName" extra, and starts the order load. The name therefore appears
     * before the network reply arrives.
     */
    private void intDate() {
        setHeader(true, "订单详情");
        tv_coach_name.setText(getIntent().getStringExtra("UserName"));
        getCarOrderInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Dial icon. It builds a tel: URI from the displayed phone text, for example "tel:" +
            // "13800000000". ACTION_DIAL only opens the dialer with that number filled in and does
            // not place the call.
            case R.id.iv_call:
                intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + tv_coach_phone.getText()));
                startActivity(intent);
                break;
            // The action depends only on the current button label. The sign-in and sign-out labels
            // both open the QR scanner, and getSignIn later tells them apart by reading the label
            // again.
            case R.id.bt_continue:
                if (bt_continue.getText().equals("签到")
                        || bt_continue.getText().equals("签退")) {
                    Intent intent = new Intent();
                    intent.setClass(OrderInfoActivity.this, CaptureActivity.class);

                    // The scan result comes back in onActivityResult under SCANNIN_GREQUEST_CODE.
                    // Only a RESULT_OK result with a matching RecordID leads to a sign-in or
                    // sign-out request.
                    startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                } else if (bt_continue.getText().equals("评价")) {
                    intent = new Intent(OrderInfoActivity.this,
                            NewCommentActivity.class);
                    intent.putExtra("TeacherNo", teacherNo);
                    // The rating screen gets the RecordID from the launching intent, not
                    // orderRecordID from the response. The two come from different sources even
                    // though they are expected to name the same order.
                    intent.putExtra("RecordID", getIntent()
                            .getStringExtra("RecordID"));
                    startActivityForResult(intent, GET_COMMENT_CODE);
                } else if (bt_continue.getText().equals("支付")) {
                    // The payment screen receives the amount, a fixed pay name ("car booking") and
                    // the response's RecordID as the order number to pay.
                    intent = new Intent(OrderInfoActivity.this,
                            OrderPaymentActivity.class);
                    intent.putExtra("price", payNum);
                    intent.putExtra("payname", "约车");
                    intent.putExtra("orderRecordID", orderRecordID);
                    startActivity(intent);
                    // This screen closes as soon as the payment screen opens. Going back from
                    // payment does not return here, and this screen does not reload after paying.
                    finish();
                }
                break;
            // Cancelling goes through a confirmation dialog first. Only its positive button sends
            // the cancel request.
            case R.id.bt_cancel_order:
                showDialog();
                break;

            default:
                break;
        }
    }

    /*
     * 创建是否确定取消课程订单提示的dialog
     */
    private void showDialog() {
        // The dialog asks whether to cancel this order. "Yes" starts StudentCancelCarOrderInfo and
        // then dismisses; "No" only dismisses. The request runs asynchronously, so the dialog
        // closes before any reply.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否确认取消此订单");
        builder.setTitle("请确认");
        builder.setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(
                    DialogInterface dialog, int which) {
                StudentCancelCarOrderInfo();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Moves the progress track to the given level. Each case sets the images of every step up to
     * that level, so a single call with the target level is enough whatever was shown before. No
     * case turns a step back off, and levels other than 1 to 3 change no image.
     */
    private void changeState(int state) {

        // Outside hours model, the third and fourth step captions are relabelled to "learning
        // finished" and "rating finished" on every call, even when the level is unknown.
        if (!Constans.isHoursModel) {
            tv_state_three.setText("学车完成");
            tv_state_four.setText("评价完成");
        }
        switch (state) {
            case STATE_1:
                iv_state_two.setImageResource(R.drawable.state_pass2);
                STATE_COUNT = STATE_1;
                break;
            case STATE_2:
                iv_state_two.setImageResource(R.drawable.state_pass2);
                iv_state_three.setImageResource(R.drawable.state_pass2);
                STATE_COUNT = STATE_2;
                break;
            case STATE_3:
                iv_state_two.setImageResource(R.drawable.state_pass2);
                iv_state_three.setImageResource(R.drawable.state_pass2);
                // The final step uses a different drawable (state_pass3) from the earlier steps.
                iv_state_four.setImageResource(R.drawable.state_pass3);
                STATE_COUNT = STATE_3;
                break;

            default:
                break;
        }

    }

    /*
     * 调用网络请求获取订单信息
     */
    private void getCarOrderInfo() {
        // The wait indicator stays up across both requests. It is dismissed either at the start of
        // the inner success listener or in either error listener.
        showWait();
        // Request code 65537 with null params yields the URL that hands out a signature, nonce and
        // timestamp. The cancel and sign-in flows use this same first step.
        final String url = URLForm.geturl(
                65537, null);
        final StringRequest stringRequest1 = new StringRequest(
                Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("s", s);
                        // Keeps only the text from the first '{' to the last '}'. For example, a
                        // reply of abc{"k":1}xyz becomes {"k":1}, so wrapper text around the JSON
                        // is dropped before parsing.
                        final String s1 = s.subSequence(
                                s.indexOf("{", 0), s.lastIndexOf("}") + 1)
                                .toString();
                        Log.i("s", s1);
                        // Overwrites the shared apiCodeEntity field with this reply's signing
                        // values. The fields are then copied into a fresh CommandBuilder, so each
                        // call is signed with values fetched just before it.
                        apiCodeEntity = GsonParseJson.fastParseJson(s1);
                        Log.i("apiCodeEntity", apiCodeEntity.toString());
                        CommandBuilder commandBuilder = new CommandBuilder();
                        commandBuilder.setSignature(apiCodeEntity.getSignature());
                        commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                        commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                        // The order is identified by the launching intent's RecordID. Without that
                        // extra, the request goes out with a null record id.
                        commandBuilder.setRecordID(getIntent()
                                .getStringExtra("RecordID"));
                        // Request code 65570 plus the signed parameters forms the URL that returns
                        // the order details.
                        final String loginUrl = URLForm.geturl(
                                65570,
                                commandBuilder.getParams());
                        Log.i("loginUrl", loginUrl);
                        final com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(
                                Request.Method.GET, loginUrl,
                                new Response.Listener<String>() {
                                    // 这个handle的参数s即为服务器返回的数据了
                                    @Override
                                    public void onResponse(String s) {
                                        dismissWait();
                                        Log.i("s", s);
                                        // 检出符合json格式的字符串
                                        final String string = s.subSequence(
                                                s.indexOf("{", 0),
                                                s.lastIndexOf("}") + 1)
                                                .toString();
                                        try {
                                            final org.json.JSONObject jsonObject = new org.json.JSONObject(
                                                    string);
                                            final String IsSuccessed = jsonObject
                                                    .getString("IsSuccessed");
                                            // Success is checked by text. Android's org.json
                                            // getString turns a JSON boolean true into "true", so
                                            // both the boolean and the string form pass. Anything
                                            // else shows the server's Message.
                                            if ("true".equals(IsSuccessed)) {
                                                final JSONArray jsonArray = jsonObject
                                                        .getJSONArray("Data");
                                                // Only the first element of Data is used. An empty
                                                // or missing array throws JSONException, which goes
                                                // to the catch below and leaves the views unchanged.
                                                final org.json.JSONObject datajsonObject = jsonArray
                                                        .getJSONObject(0);

                                                // 以下是拼接数据
                                                final String Course = datajsonObject
                                                        .getString("Course");

                                                // For a timestamp shaped like yyyy-MM-ddTHH:mm:ss,
                                                // characters 5 to 10 give MM-dd. Shorter strings
                                                // throw StringIndexOutOfBoundsException, which the
                                                // JSONException catch does not handle.
                                                final String OrderDateTime = datajsonObject
                                                        .getString(
                                                                "OrderDateTime")
                                                        .subSequence(5, 10)
                                                        .toString();
                                                // CreatedOn is shown as MM-dd, two spaces, then
                                                // HH:mm, taken from characters 5 to 10 and 11 to 16
                                                // of the same value.
                                                final String CreatedOn = datajsonObject
                                                        .getString("CreatedOn")
                                                        .subSequence(5, 10)
                                                        .toString()
                                                        + "  "
                                                        + datajsonObject
                                                        .getString(
                                                                "CreatedOn")
                                                        .subSequence(
                                                                11, 16)
                                                        .toString();

                                                // Kept in a field so later code can see the last
                                                // loaded state. It is a string, compared below as
                                                // "1" to "5".
                                                state = datajsonObject
                                                        .getString("State");
                                                teacherNo = datajsonObject
                                                        .getString("TeacherNo");
                                                // 获取学车的实际签到时间，判断显示签到按钮还是签退按钮
                                                final String SignInDateTime = datajsonObject
                                                        .getString("SignInDateTime");
                                                final String SignOutDateTime = datajsonObject
                                                        .getString("SignOutDateTime");
                                                payNum = datajsonObject
                                                        .getString("PayNum");
                                                // 进行支付的订单号
                                                orderRecordID = datajsonObject
                                                        .getString("RecordID");
                                                final String GradeType = datajsonObject
                                                        .getString("GradeType");
                                                // 时长
                                                final String ReservedHours = datajsonObject
                                                        .getString("ReservedHours");
                                                // 支付时间
                                                final String PayDate = datajsonObject
                                                        .getString("PayDate");
                                                // 支付状态
                                                final String PayState = datajsonObject
                                                        .getString("PayState");
                                                // 实际学车时长
                                                final String ReservedHoursInto = datajsonObject
                                                        .getString("ReservedHoursInto");

                                                final String StartTime = datajsonObject
                                                        .getString("StartTime");
                                                final String EndTime = datajsonObject
                                                        .getString("EndTime");
                                                // Booked slot text built as StartTime-EndTime. It is
                                                // shown after the booked date in tv_order_period.
                                                final String time = StartTime
                                                        + "-" + EndTime;

                                                // The coach phone is set before the state branches,
                                                // so the dial icon works for every successful load.
                                                final String TeacherPhoneNumber = datajsonObject
                                                        .getString("TeacherPhoneNumber");
                                                tv_coach_phone
                                                        .setText(TeacherPhoneNumber);

                                                // 控件赋值
                                                if (Course.equals("1")) {
                                                    tv_order_subjects
                                                            .setText("科目二");
                                                } else if (Course.equals("3")) {
                                                    tv_order_subjects
                                                            .setText("科目三");
                                                } else if (Course.equals("2")) {
                                                    tv_order_subjects
                                                            .setText("长训");
                                                }
                                                // State "1" (booked). With a recorded sign-in time,
                                                // step two is lit and the button offers sign out.
                                                // Otherwise the button offers sign in and the track
                                                // stays as it was.
                                                if (state.equals("1")) {
                                                    tv_order_state
                                                            .setText("预约成功");
                                                    if ((SignInDateTime != "null")
                                                            && (!SignInDateTime
                                                            .isEmpty())) {
                                                        changeState(1);
                                                        bt_continue
                                                                .setText("签退");
                                                    } else {
                                                        bt_continue
                                                                .setText("签到");
                                                    }

                                                } else if (state.equals("2")) {
                                                    tv_order_state
                                                            .setText("未评价");
                                                    bt_continue.setText("评价");
                                                    if (Constans.isHoursModel) {
                                                        changeState(1);
                                                    } else {
                                                        changeState(2);
                                                    }
                                                } else if (state.equals("3")) {
                                                    tv_order_state.setText("缺席");
                                                    bt_continue
                                                            .setVisibility(TextView.GONE);

                                                } else if (state.equals("4")) {
                                                    tv_order_state
                                                            .setText("已评价");
                                                    if (Constans.isHoursModel) {
                                                        ll_order_car
                                                                .setVisibility(View.VISIBLE);
                                                        bt_continue
                                                                .setText("支付");
                                                        changeState(2);
                                                        // The learned period is shown only when both times
                                                        // exist and are not the literal text "null".
                                                        // Characters 11 to 16 give HH:mm, for example
                                                        // 08:00-10:00.
                                                        if (SignInDateTime != null
                                                                && !SignInDateTime
                                                                .equals("null")
                                                                && SignOutDateTime != null
                                                                && !SignOutDateTime
                                                                .equals("null")) {
                                                            tv_learn_period
                                                                    .setText(SignInDateTime
                                                                            .subSequence(
                                                                                    11,
                                                                                    16)
                                                                            .toString()
                                                                            + "-"
                                                                            + SignOutDateTime
                                                                            .subSequence(
                                                                                    11,
                                                                                    16)
                                                                            .toString());
                                                        }
                                                        tv_learn_time
                                                                .setText(ReservedHoursInto);
                                                        tv_need_topay
                                                                .setText(payNum);
                                                        // The booked length is shown as the raw
                                                        // ReservedHours value followed by the unit for
                                                        // hours, for example "2" gives "2小时".
                                                        tv_orderd_length
                                                                .setText(ReservedHours
                                                                        + "小时");
                                                    } else {
                                                        bt_continue
                                                                .setVisibility(View.GONE);
                                                        changeState(3);
                                                    }
                                                } else if (state.equals("5")) {
                                                    tv_order_state
                                                            .setText("已支付");
                                                    bt_continue
                                                            .setVisibility(View.GONE);
                                                    changeState(3);
                                                    ll_order_car
                                                            .setVisibility(View.VISIBLE);

                                                    if (SignInDateTime != null
                                                            && !SignInDateTime
                                                            .equals("null")
                                                            && SignOutDateTime != null
                                                            && !SignOutDateTime
                                                            .equals("null")) {
                                                        tv_learn_period
                                                                .setText(SignInDateTime
                                                                        .subSequence(
                                                                                11,
                                                                                16)
                                                                        .toString()
                                                                        + "-"
                                                                        + SignOutDateTime
                                                                        .subSequence(
                                                                                11,
                                                                                16)
                                                                        .toString());
                                                    }
                                                    tv_learn_time
                                                            .setText(ReservedHoursInto);
                                                    tv_need_topay.setText(payNum);
                                                    tv_orderd_length
                                                            .setText(ReservedHours
                                                                    + "小时");
                                                }

                                                // These two fields are filled for every state,
                                                // including values outside "1" to "5". For those
                                                // other values the state label, button and track
                                                // keep their previous content.
                                                tv_order_time.setText(CreatedOn);
                                                tv_order_period
                                                        .setText(OrderDateTime
                                                                + "  " + time);

                                            } else {
                                                setErrorHintMsg(jsonObject
                                                        .getString("Message"));
                                            }
                                        } catch (JSONException e) {
                                            // Parse failures are only logged. The wait indicator
                                            // was already dismissed at the top of this listener,
                                            // so the screen stays usable but unfilled.
                                            e.printStackTrace();
                                        }

                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // A network failure or timeout on the second request dismisses the
                                // wait indicator and shows a "request not answered" hint.
                                dismissWait();
                                setErrorHintMsg("请求未响应！");
                                VolleyLog.d("volleyerror",
                                        volleyError.getMessage());
                            }
                        });
                        // DefaultRetryPolicy(120000 ms, 1 retry, backoff 1.0): the first try waits
                        // 120 s. The retry timeout grows by 120 × 1.0, so it waits 240 s, and a
                        // dead server can hold the spinner about 360 s.
                        stringRequest
                                .setRetryPolicy(new DefaultRetryPolicy(
                                        120 * 1000, 1, 1.0f));
                        // Both requests share the app-wide Volley queue. Volley delivers the
                        // listeners on the main thread, which is why they can touch views
                        // directly.
                        VolleySingleton
                                .getVolleySingleton(
                                        getApplicationContext())
                                .addToRequestQueue(stringRequest);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failure of the first, signing request ends the whole load here, because the
                // second request is never built.
                dismissWait();
                setErrorHintMsg("请求未响应！");
                VolleyLog.d("volleyerror", volleyError.getMessage());
            }
        });
        stringRequest1
                .setRetryPolicy(new DefaultRetryPolicy(
                        120 * 1000, 1,
                        1.0f));
        VolleySingleton
                .getVolleySingleton(
                        getApplicationContext())
                .addToRequestQueue(stringRequest1);
    }

    /**
     * Signing values from the latest first-step reply. The load, cancel and sign-in flows all
     * overwrite it, and each reads it right after writing.
     */
    private ApiCodeEntity apiCodeEntity;

    /*
     * 取消课程订单信息
     */
    private void StudentCancelCarOrderInfo() {
        showWait();
        final String url = URLForm.geturl(
                65537, null);
        final StringRequest stringRequest1 = new StringRequest(
                Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("s", s);
                        final String s1 = s.subSequence(
                                s.indexOf("{", 0), s.lastIndexOf("}") + 1)
                                .toString();
                        Log.i("s", s1);
                        apiCodeEntity = GsonParseJson.fastParseJson(s1);
                        Log.i("apiCodeEntity", apiCodeEntity.toString());
                        CommandBuilder commandBuilder = new CommandBuilder();
                        commandBuilder.setSignature(apiCodeEntity.getSignature());
                        commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                        commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                        // The cancel also identifies the order by the launching intent's RecordID,
                        // not by orderRecordID from the loaded details.
                        commandBuilder.setRecordID(getIntent()
                                .getStringExtra("RecordID"));
                        final String loginUrl = URLForm.geturl(
                                65673,
                                commandBuilder.getParams());
                        Log.i("loginUrl", loginUrl);
                        final com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(
                                Request.Method.GET, loginUrl,
                                new Response.Listener<String>() {
                                    // 这个handle的参数s即为服务器返回的数据了
                                    @Override
                                    public void onResponse(String s) {
                                        dismissWait();
                                        Log.i("s", s);
                                        // 检出符合json格式的字符串
                                        final String string = s.subSequence(
                                                s.indexOf("{", 0),
                                                s.lastIndexOf("}") + 1)
                                                .toString();
                                        try {
                                            final org.json.JSONObject jsonObject = new org.json.JSONObject(
                                                    string);
                                            final String IsSuccessed = jsonObject
                                                    .getString("IsSuccessed");
                                            if ("true".equals(IsSuccessed)) {
                                                // The server Message is shown as a hint on success
                                                // as well as on failure.
                                                setErrorHintMsg(jsonObject
                                                        .getString("Message"));
                                                Intent intent = new Intent();
                                                // The caller receives result code
                                                // SCANNIN_GREQUEST_CODE, value 1, with an empty
                                                // intent. onDestroy sets the same code, so the
                                                // caller sees 1 however this screen closes.
                                                setResult(SCANNIN_GREQUEST_CODE, intent);
                                                // Finishing here skips any reload. The caller is
                                                // expected to refresh its own list from the returned
                                                // result.
                                                finish();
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
                            public void onErrorResponse(VolleyError volleyError) {
                                dismissWait();
                                setErrorHintMsg("请求未响应！");
                                VolleyLog.d("volleyerror",
                                        volleyError.getMessage());
                            }
                        });
                        stringRequest
                                .setRetryPolicy(new DefaultRetryPolicy(
                                        120 * 1000, 1, 1.0f));
                        VolleySingleton
                                .getVolleySingleton(
                                        getApplicationContext())
                                .addToRequestQueue(stringRequest);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissWait();
                setErrorHintMsg("请求未响应！");
                VolleyLog.d("volleyerror", volleyError.getMessage());
            }
        });
        stringRequest1
                .setRetryPolicy(new DefaultRetryPolicy(
                        120 * 1000, 1,
                        1.0f));
        VolleySingleton
                .getVolleySingleton(
                        getApplicationContext())
                .addToRequestQueue(stringRequest1);
    }

    /*
     * 签到或签退
     */
    private void getSignIn() {
        showWait();
        final String url = URLForm.geturl(
                65537, null);
        final StringRequest stringRequest1 = new StringRequest(
                Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("s", s);
                        final String s1 = s.subSequence(
                                s.indexOf("{", 0), s.lastIndexOf("}") + 1)
                                .toString();
                        Log.i("s", s1);
                        apiCodeEntity = GsonParseJson.fastParseJson(s1);
                        CommandBuilder commandBuilder = new CommandBuilder();
                        commandBuilder.setSignature(apiCodeEntity.getSignature());
                        commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                        commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                        commandBuilder.setRecordID(recordID);
                        commandBuilder.setAppRecordID(Constans.userID);

                        String signinurl = null;
                        // The label, read again when the first reply arrives, decides between
                        // request code 65623 for sign in and 65624 for sign out.
                        if (bt_continue.getText().equals("签到")) {//签到
                            signinurl = URLForm.geturl(
                                    65623,
                                    commandBuilder.getParams());
                        } else if (bt_continue.getText().equals("签退")) {//签退
                            signinurl = URLForm.geturl(
                                    65624,
                                    commandBuilder.getParams());
                        }
                        final com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(
                                Request.Method.GET, signinurl,
                                new Response.Listener<String>() {
                                    // 这个handle的参数s即为服务器返回的数据了
                                    @Override
                                    public void onResponse(String s) {
                                        dismissWait();
                                        Log.i("s", s);
                                        // 检出符合json格式的字符串
                                        String destr = s.subSequence(
                                                s.indexOf("{", 0),
                                                s.lastIndexOf("}") + 1)
                                                .toString();
                                        try {
                                            final JSONObject jsonObject = new JSONObject(
                                                    destr);
                                            final String IsSuccessed = jsonObject
                                                    .getString("IsSuccessed");
                                            // On success the screen advances locally without
                                            // reloading. Sign in turns the button to sign out and
                                            // lights level 1. Sign out turns it to rate, and
                                            // outside hours model lights level 2 as well.
                                            if ("true".equals(IsSuccessed)) {
                                                if (bt_continue
                                                        .getText()
                                                        .equals("签到")) {
                                                    bt_continue.setText("签退");
                                                    changeState(1);
                                                } else {
                                                    bt_continue.setText("评价");
                                                    if (!Constans.isHoursModel) {
                                                        changeState(2);
                                                    }
                                                }
                                            } else {
                                                // A rejected sign in or sign out keeps the label as
                                                // it was, so the student can scan and try again.
                                                setErrorHintMsg(jsonObject
                                                        .getString("Message"));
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
                                VolleyLog.d("volleyerror",
                                        volleyError.getMessage());
                            }
                        });

                        // Same policy as the other requests: 120 s, one retry, about 360 s worst
                        // case before the error listener runs.
                        stringRequest
                                .setRetryPolicy(new DefaultRetryPolicy(
                                        120 * 1000, 1, 1.0f));
                        VolleySingleton
                                .getVolleySingleton(
                                        getApplicationContext())
                                .addToRequestQueue(stringRequest);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissWait();
                setErrorHintMsg("请求未响应！");
                VolleyLog.d("volleyerror", volleyError.getMessage());
            }
        });
        stringRequest1
                .setRetryPolicy(new DefaultRetryPolicy(
                        120 * 1000, 1,
                        1.0f));
        VolleySingleton
                .getVolleySingleton(
                        getApplicationContext())
                .addToRequestQueue(stringRequest1);
    }

    @Override
    public void onDestroy() {
        Intent intent = new Intent();
        setResult(1, intent);
        super.onDestroy();
    }

    /*
    * requestCode 请求码，即调用startActivityForResult()传递过去的值
    *  resultCode 结果码，结果码用于标识返回数据来自哪个新Activity
    */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                // Any result other than RESULT_OK, such as backing out of the scanner, is ignored
                // with no message.
                if (resultCode == RESULT_OK) {
                    try {
                        Bundle bundle = data.getExtras();
                        // 解析扫描到的内容
                        JSONObject jsonObject = new JSONObject(bundle.getString("result"));
                        if (jsonObject.getString("IsSuccessed").equals("true")) {
                            recordID = jsonObject.getJSONObject("Data")
                                    .getString("RecordID");
                            Log.i("RecordID", getIntent().getStringExtra("RecordID"));
                            // The scanned RecordID must equal this screen's order id. A code for a
                            // different order shows "order number mismatch" and sends nothing.
                            if (getIntent().getStringExtra("RecordID").equals(
                                    recordID)) {
                                getSignIn();
                            } else {
                                setErrorHintMsg("订单编号不匹配！");
                            }
                        } else {
                            try {
                                // The failure Message is URL-decoded as UTF-8 before display. For
                                // example, a+b%21 is shown as "a b!".
                                String msg = URLDecoder.decode(jsonObject.getString("Message"), "UTF-8");
                                setErrorHintMsg(msg);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        // Any JSON problem with the scanned text, whether it is not JSON or has
                        // missing keys, shows "please regenerate the QR code and scan it".
                        setErrorHintMsg("请重新生成二维码并扫描");
                        e.printStackTrace();
                    }
                }
                break;

            case GET_COMMENT_CODE:
                // The order is reloaded whatever the rating screen returned, so the state and
                // button reflect the server after rating.
                getCarOrderInfo();
                break;
            default:
                break;
        }
    }
}
