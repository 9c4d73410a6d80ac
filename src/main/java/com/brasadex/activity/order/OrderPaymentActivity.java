/*
 * Shows an order's price and the user's account balance, lets the user pick one of three payment
 * modes, and pays through the chosen mode. Every server call is a two-step Volley chain: a first
 * GET to URLForm.geturl(65537, null) returns a signature, nonce and timestamp, which go into a
 * CommandBuilder with the user ID, and a second GET does the real work. On submit, getTestinfo
 * picks the second request from payModeNO and the "payname" extra. For "Weixin" it fills the
 * WeChat fields and calls WXPay. For "Alipay" it fills payInfo for ZFBPay, whose result comes back
 * through mHandler and is reported by getPayinfo. For "xczf" the server settles the payment from
 * the balance that GetRechargeFundAccountInfo loaded into fundNum.
 */
package com.brasadex.activity.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;
import com.brasadex.activity.enter.SuccessPayActivity;
import com.brasadex.activity.user.MyLearnOrderActivity;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.constans.Constans;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.entity.PayResult;
import com.brasadex.utils.ActivityCollector;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.NetWorkUtils;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves the submit button and the three mode icons, and onClick tells them
 * apart by view ID.
 */
public class OrderPaymentActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_price;
    private TextView tv_balance;
    private TextView tv_price_name;
    private ImageView iv_weixin;
    private ImageView iv_zhifubao;
    private ImageView iv_xczf;
    private Button bt_submit;

    /**
     * Holds the selected mode, one of "Weixin", "Alipay" or "xczf", and only onClick changes it.
     * It starts as "Weixin", so submitting without tapping an icon pays that way. getTestinfo
     * reads it to choose the request, and it also decides how the reply is handled.
     */
    private String payModeNO = "Weixin";
    //本机的ip
    private String ipAddress;
    //账户余额
    private String fundNum;
    //订单金额
    private String price;
    //微信支付所需字段
    private String appid;
    /**
     * These WeChat fields, together with appid, are copied from the "Data" object of a successful
     * "Weixin" reply in getTestinfo and then read by WXPay, so they hold values only after such a
     * reply.
     */
    private String noncestr;
    private String packages;
    private String partnerid;
    private String prepayid;
    private String sign;
    private String timestamp;
    /**
     * Besides this field, the same value is copied into Constans.out_trade_no.
     */
    public String out_trade_no;
    private String tuition;
    private String priceOL;
    //支付项目名称
    private String payname;
    //支付宝所需字段
    private String payInfo;
    private String orderInfo;
    //支付宝同步返回的支付结果
    private String resultInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before intView, because intView looks up views in that layout.
        // Registering with ActivityCollector lets ActivityCollector.finishAll in showDialog close
        // this screen too.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_payment);
        ActivityCollector.addActivity(this);
        // intView runs before intDate because intDate writes into tv_price_name and tv_price.
        intView();
        intDate();
    }

    /**
     * Looks up the views and routes clicks on the submit button and the three mode icons to
     * onClick.
     */
    private void intView() {
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_price_name = (TextView) findViewById(R.id.tv_price_name);
        iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
        iv_zhifubao = (ImageView) findViewById(R.id.iv_zhifubao);
        iv_xczf = (ImageView) findViewById(R.id.iv_xczf);
        bt_submit = (Button) findViewById(R.id.bt_submit);
        iv_weixin.setOnClickListener(this);
        iv_zhifubao.setOnClickListener(this);
        bt_submit.setOnClickListener(this);
        iv_xczf.setOnClickListener(this);

    }

    /**
     * Sets the header, starts the balance request and shows the "price" extra as text without
     * reformatting it.
     */
    private void intDate() {
        setHeader(true, "收银台");
        // The balance request is asynchronous, so fundNum stays unset until its reply arrives,
        // after this method returns.
        GetRechargeFundAccountInfo();
        price = getIntent().getStringExtra("price");
        payname = getIntent().getStringExtra("payname");
        // payname is dereferenced with equals, so the launching Intent must supply the "payname"
        // extra.
        if (payname.equals("约车")) {
            tv_price_name.setText("约车费用:");
        }
        tv_price.setText(price);
        // The host IP is read once here and later sent with each payment request through
        // setIPAddr.
        ipAddress = NetWorkUtils.GetHostIp();
    }

    /**
     * 选择支付方式，1：微信，2：支付宝，3：余额
     *
     * @param code
     */
    private void choosePayType(int code) {
        // Only swaps the three selection icons, so exactly one shows choose_y. Callers set
        // payModeNO themselves, and a code outside 1 to 3 changes nothing.
        switch (code) {
            case 1:
                iv_weixin.setImageResource(R.drawable.choose_y);
                iv_zhifubao.setImageResource(R.drawable.choose_n);
                iv_xczf.setImageResource(R.drawable.choose_n);
                break;
            case 2:
                iv_weixin.setImageResource(R.drawable.choose_n);
                iv_xczf.setImageResource(R.drawable.choose_n);
                iv_zhifubao.setImageResource(R.drawable.choose_y);
                break;
            case 3:
                iv_weixin.setImageResource(R.drawable.choose_n);
                iv_zhifubao.setImageResource(R.drawable.choose_n);
                iv_xczf.setImageResource(R.drawable.choose_y);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_submit:
                // Only the balance mode is checked on the device. Both strings are parsed as
                // doubles: with fundNum "20.5" and price "30", 20.5 < 30 holds, so the hint shows
                // and no request is sent. fundNum comes only from the balance reply.
                if (payModeNO.equals("xczf") && Double.valueOf(fundNum) < Double.valueOf(price)) {
                    setErrorHintMsg("余额不足，请先充值！");
                } else {
                    // The WeChat and Alipay modes go straight to the server with no local amount
                    // check.
                    getTestinfo();
                }
                break;
            case R.id.iv_weixin:
                payModeNO = "Weixin";
                choosePayType(1);
                break;
            case R.id.iv_zhifubao:
                payModeNO = "Alipay";
                choosePayType(2);
                break;
            case R.id.iv_xczf:
                payModeNO = "xczf";
                choosePayType(3);
                break;
            default:
                break;
        }
    }

    /**
     * Tags the message that the Alipay thread posts, so handleMessage can recognise the payment
     * result.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // resultInfo is stored before getPayinfo runs, because getPayinfo sends it to
                    // the server through setResult.
                    resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        getPayinfo();
                    } else {
                        // "8000"代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(OrderPaymentActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值视为支付失败
                            Toast.makeText(OrderPaymentActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 支付宝支付
     */
    private void ZFBPay() {

        // payV2 blocks until the Alipay flow ends, so it runs on a new thread here and hands its
        // result map to mHandler, which turns it back into main-thread work.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderPaymentActivity.this);
                // payInfo must already hold the order string from getTestinfo's Alipay reply, with
                // "&amp;" already replaced.
                Map<String, String> result = alipay.payV2(payInfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用支付接口
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 微信支付
     */
    private void WXPay() {
        // Builds a PayReq from the seven fields that getTestinfo copied from the server reply and
        // hands it to the WeChat API created with that same appid. This method handles no payment
        // result, and nothing in this class confirms a WeChat payment afterwards.
        IWXAPI api = WXAPIFactory.createWXAPI(this, appid, false);
        api.registerApp(appid);
        PayReq request = new PayReq();

        request.appId = appid;
        request.partnerId = partnerid;
        request.prepayId = prepayid;
        request.packageValue = packages;
        request.nonceStr = noncestr;
        request.timeStamp = timestamp;
        request.sign = sign;

        api.sendReq(request);
    }

    /**
     * 获取必要参数
     */
    private void getTestinfo() {
        // The wait indicator shown here stays up across both requests. It is dismissed only by an
        // error listener or by the second request's reply, so a successful first step leaves it
        // showing.
        showWait();
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;
            private String getTestUrl;

            @Override
            public void onResponse(String s) {
                // Keeps only the text from the first "{" through the last "}". For example, the
                // reply text `x{"a":1}y` becomes `{"a":1}` before it is parsed.
                String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                Log.i("s", subSequence);

                apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
                Log.i("apiCodeEntity", apiCodeEntity.toString());

                // The signature, nonce and timestamp from the first step, plus the user ID and IP
                // address, make up the shared parameters of the second request.
                CommandBuilder commandBuilder = new CommandBuilder();
                commandBuilder.setSignature(apiCodeEntity.getSignature());
                commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                commandBuilder.setAppRecordID(Constans.userID);
                commandBuilder.setIPAddr(ipAddress);
                //微信支付
                if (payModeNO.equals("Weixin") && !payname.equals("约车")) {
                    getTestUrl = URLForm.geturl(65616, commandBuilder.getParams());
                    Log.i("loginUrl", getTestUrl);
                } else if(payModeNO.equals("Alipay") && !payname.equals("约车")) {
                    getTestUrl = URLForm.geturl(65609, commandBuilder.getParams());
                    Log.i("loginUrl", getTestUrl);
                }  else if(payModeNO.equals("Weixin") && payname.equals("约车")) {
                    commandBuilder.setCarOrderID(getIntent().getStringExtra("orderRecordID"));
                    getTestUrl = URLForm.geturl(65633, commandBuilder.getParams());
                    Log.i("loginUrl", getTestUrl);
                } else if(payModeNO.equals("Alipay") && payname.equals("约车")) {
                    commandBuilder.setCarOrderID(getIntent().getStringExtra("orderRecordID"));
                    getTestUrl = URLForm.geturl(65625, commandBuilder.getParams());
                    Log.i("loginUrl", getTestUrl);
                } else if(payModeNO.equals("xczf") && payname.equals("约车")) {
                    commandBuilder.setCarOrderID(getIntent().getStringExtra("orderRecordID"));
                    getTestUrl = URLForm.geturl(65808, commandBuilder.getParams());
                    Log.i("loginUrl", getTestUrl);

                }
                // The reply to this request is handled by payModeNO as it stands when the reply
                // arrives, not as it stood when the request was sent.
                StringRequest stringRequest = new StringRequest(Request.Method.GET, getTestUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissWait();
                        Log.i("s", s);
                        String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1)
                                .toString();
                        try {
                            JSONObject jsonObject = new JSONObject(subSequence);
                            // getString coerces values, so a JSON boolean true and the string
                            // "true" both pass this test.
                            if ("true".equals(jsonObject.getString("IsSuccessed"))) {
                                if (payModeNO.equals("Alipay")) {
                                    // For Alipay, "Data" is read as one string, the signed order
                                    // string for payV2.
                                    payInfo = jsonObject.getString("Data").toString();
                                    // Data comes back with "&amp;" entities. They are turned back
                                    // into "&" so the order string handed to payV2 has plain
                                    // separators. For example, "a=1&amp;b=2" becomes "a=1&b=2".
                                    payInfo = payInfo.replace("&amp;", "&");
                                    Log.i("payInfo", payInfo);

                                    ZFBPay();
                                } else if (payModeNO.equals("Weixin")) {
                                    // For WeChat, "Data" is an object. A missing key throws
                                    // JSONException, which ends in the "支付失败" toast below, and
                                    // WXPay is then not called.
                                    JSONObject data = jsonObject.getJSONObject("Data");
                                    Log.i("data", data.toString());
                                    appid = data.getString("appid");
                                    // appid is also stored in the shared Constans.WXappId.
                                    Constans.WXappId = appid;
                                    noncestr = data.getString("noncestr");
                                    packages = data.getString("package");
                                    partnerid = data.getString("partnerid");
                                    prepayid = data.getString("prepayid");
                                    sign = data.getString("sign");
                                    timestamp = data.getString("timestamp");
                                    out_trade_no = data.getString("out_trade_no");
                                    Constans.out_trade_no = out_trade_no;
                                    WXPay();
                                } else if (payModeNO.equals("xczf")) {
                                    setErrorHintMsg(jsonObject.getString("Message"));
                                    finish();
                                }
                            } else {
                                // IsSuccessed is not "true", so the server's Message is shown and
                                // the activity stays open, so the user can retry.
                                setErrorHintMsg(jsonObject.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(OrderPaymentActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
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
                // Volley's DefaultRetryPolicy starts at 120000 ms here. With the default single
                // retry and backoff multiplier 1, the retry waits 120000 + 120000 × 1 = 240000 ms.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // The shared request queue is taken from the application context.
                VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissWait();
                setErrorHintMsg("请求未响应！");
                VolleyLog.d("volleyerror", volleyError.getMessage());
            }
        });
        // The first step gets a 60000 ms starting timeout, half of the 120000 ms used for the
        // payment request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * 提交支付结果
     */
    private void getPayinfo() {
        // Reached only from mHandler after Alipay returns "9000". The same first step runs, then
        // resultInfo goes to the server and a successful reply opens SuccessPayActivity.
        showWait();
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;
            private String getTestUrl;

            @Override
            public void onResponse(String s) {
                String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                Log.i("s", subSequence);

                apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
                Log.i("apiCodeEntity", apiCodeEntity.toString());

                CommandBuilder commandBuilder = new CommandBuilder();
                commandBuilder.setSignature(apiCodeEntity.getSignature());
                commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                commandBuilder.setAppRecordID(Constans.userID);
                // setResult carries the text that Alipay returned in its result, which
                // handleMessage stored in resultInfo.
                commandBuilder.setResult(resultInfo);
                //支付宝支付结果
                if (payModeNO.equals("Alipay") && !payname.equals("约车")) {
                    getTestUrl = URLForm.geturl(65622, commandBuilder.getParams());
                    Log.i("loginUrl", getTestUrl);
                } else if(payModeNO.equals("Alipay") && payname.equals("约车")) {
                    getTestUrl = URLForm.geturl(65632, commandBuilder.getParams());
                    Log.i("loginUrl", getTestUrl);
                }
                StringRequest stringRequest = new StringRequest(Request.Method.GET, getTestUrl, new Response.Listener<String>() {
                    private Intent intent;

                    @Override
                    public void onResponse(String s) {
                        Log.i("s", s);
                        dismissWait();
                        String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1)
                                .toString();
                        try {
                            JSONObject jsonObject = new JSONObject(subSequence);
                            if ("true".equals(jsonObject.getString("IsSuccessed"))) {
                                intent = new Intent(OrderPaymentActivity.this, SuccessPayActivity.class);
                                // The price passed on is tv_price's text, which intDate set from
                                // the "price" extra.
                                intent.putExtra("Price", tv_price.getText().toString());
                                intent.putExtra("payname",payname);
                                startActivity(intent);
                                // finish runs after startActivity, so back navigation from the
                                // success screen skips this cashier screen.
                                finish();

                            } else {
                                setErrorHintMsg(jsonObject.getString("Message"));

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The SDK has already reported "9000" before this request, so a parse
                            // failure here shows the "确认中" message and not "支付失败".
                            Toast.makeText(OrderPaymentActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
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
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissWait();
                setErrorHintMsg("请求未响应！");
                VolleyLog.d("volleyerror", volleyError.getMessage());
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Shows a confirmation dialog. Its button closes every activity registered with
     * ActivityCollector and then opens MyLearnOrderActivity.
     */
    private void showDialog() {
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setMessage("报名成功，稍后客服会跟您联系！请稍等！");
        builer.setTitle("提示");
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            private Intent intent;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finishAll runs first, and startActivity is then still called from this activity,
                // which was among those just finished.
                ActivityCollector.finishAll();
                intent = new Intent(OrderPaymentActivity.this, MyLearnOrderActivity.class);
                startActivity(intent);

            }
        });

        builer.create().show();
    }

    /**
     * 获取账户余额
     */
    private void GetRechargeFundAccountInfo() {
        // Uses the same first step as the other requests, then requests 65797 with the user's
        // parameters and shows the returned balance.
        showWait();
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;
            private String loginUrl;

            @Override
            public void onResponse(String s) {

                Log.i("s", s);
                String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                Log.i("s", subSequence);

                apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
                Log.i("apiCodeEntity", apiCodeEntity.toString());

                CommandBuilder commandBuilder = new CommandBuilder();
                commandBuilder.setSignature(apiCodeEntity.getSignature());
                commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                commandBuilder.setAppRecordID(Constans.userID);
                //获取账户余额

                loginUrl = URLForm.geturl(65797, commandBuilder.getParams());
                Log.i("loginUrl", loginUrl);

                StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        dismissWait();
                        Log.i("s", s);
                        String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1)
                                .toString();
                        try {
                            JSONObject jsonObject = new JSONObject(subSequence);
                            if ("true".equals(jsonObject.getString("IsSuccessed"))) {
                                // "Data" is an array here, and only its first element is read. An
                                // empty array throws JSONException, which leaves fundNum and the
                                // label unchanged.
                                JSONObject jsonObject1 = jsonObject.getJSONArray("Data").getJSONObject(0);
                                fundNum = jsonObject1.getString("FundNum");
                                // Only the label gets the "￥" prefix. fundNum keeps the raw number
                                // text so that onClick can parse it with Double.valueOf.
                                tv_balance.setText("￥" + fundNum);
                            } else {
                                setErrorHintMsg(jsonObject.getString("Message"));
                            }

                        } catch (JSONException e) {
                            // A parse error is only printed here: no message is shown, the wait
                            // dismissed above stays dismissed, and fundNum is not set.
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

                stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissWait();
                setErrorHintMsg("请求未响应！");
                VolleyLog.d("volleyerror", volleyError.getMessage());
            }
        });
        // Unlike getTestinfo and getPayinfo, which use 60000 ms for the first step, this balance
        // lookup uses 120000 ms for both of its steps.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);

    }
}
