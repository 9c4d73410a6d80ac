/*
 * Runs a checkout screen that shows a price from the launching Intent, lets the user pick one of
 * three pay modes and starts the payment. For the two online modes, submit first fetches
 * signature, nonce and timestamp from the server, then sends a second request whose code depends
 * on the mode and on whether payname is "约车". The second reply's Data becomes either an Alipay
 * order string run on a worker thread or the fields of a WeChat PayReq. The Alipay result comes
 * back through mHandler, and on a success status getPayinfo repeats the two-request pattern to
 * report resultInfo before opening SuccessPayActivity. The third mode only shows a dialog, and
 * payModeNO is the shared state read by the submit handler and by both request chains.
 */
package com.brasadex.activity.enter;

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

public class PaymentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Value of Message.what that marks an Alipay result posted from the pay thread to mHandler;
     * handleMessage ignores any other value.
     */
    private static final int SDK_PAY_FLAG = 1;
    private Button bt_submit;
    private TextView tv_price;
    private TextView tv_price_name;
    private ImageView iv_weixin;
    private ImageView iv_zhifubao;
    private ImageView iv_xczf;
    /**
     * Price extra, shown in tv_price; the text of tv_price, not this field, is what gets sent as
     * the pay number and passed to SuccessPayActivity.
     */
    private String price;
    /**
     * The "payname" extra; the value "约车" switches the price label and the request codes to the
     * car-order variants. It is dereferenced with equals, so the launching Intent must supply it.
     */
    private String payname;
    private String priceOL;
    //终端IP地址
    private String ipAddress;
    /**
     * Selected mode, one of "Weixin", "Alipay" or "xczf". It starts as "Weixin", so submitting
     * without tapping an option pays by WeChat. Response handlers re-read it when replies arrive
     * rather than capturing it at submit time.
     */
    private String payModeNO = "Weixin";
    private String tuition;
    //返回的订单支付信息
    public String out_trade_no;
    //支付宝返回的支付结果
    private String resultInfo;
    /**
     * Alipay order string taken from the Data field with "&amp;" turned back into "&", consumed by
     * ZFBPay.
     */
    private String payInfo;
    private String orderInfo;
    //微信支付所需参数
    private String appid,noncestr,packages,partnerid,prepayid,sign,timestamp;


    /**
     * Registering with ActivityCollector lets finishAll in showDialog close this screen too.
     * intView must run before intDate because intDate writes into the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        ActivityCollector.addActivity(this);
        intView();
        intDate();
    }


    /**
     * All four clickable views route to this activity's onClick, which tells them apart by id.
     */
    private void intView() {
        tv_price = (TextView) findViewById(R.id.tv_price);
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
     * Reads the extras once; the IP address captured here is sent with every order request made
     * later.
     */
    private void intDate() {
        setHeader(true, "收银台");
        price = getIntent().getStringExtra("price");
        payname = getIntent().getStringExtra("payname");
        // For car orders only the label changes; the other labels keep their layout text.
        if (payname.equals("约车")) {
            tv_price_name.setText("约车费用:");
        }
        tv_price.setText(price);
        ipAddress = NetWorkUtils.GetHostIp();
    }

    /**
     * Code 1 is WeChat, 2 Alipay and 3 the offline option; each marks exactly one icon as chosen,
     * and any other code leaves the icons as they are.
     */
    private void choosePayType(int code) {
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
                if (payModeNO.equals("xczf")) {
                    showDialog();
                    break;
                } else {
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
     * payV2 blocks until the Alipay flow finishes, so it runs on a new thread, and the result map
     * goes back to the main thread through mHandler tagged with SDK_PAY_FLAG.
     */
    private void ZFBPay() {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PaymentActivity.this);
                Map<String, String> result = alipay.payV2(payInfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Registers the appid returned by the server, then hands the seven server-supplied fields to
     * WeChat. sendReq only launches the app, and this method reads no reply.
     */
    private void WXPay() {
        //微信pay
        IWXAPI api = WXAPIFactory.createWXAPI(this, appid, false);
        api.registerApp(appid);
        //发起请求，调起微信前去支付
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
     * Chains two GET requests: the first fetches signature, nonce and timestamp, and only its
     * success handler builds and queues the second, order-creating request. The wait indicator
     * stays up until one of the inner or outer handlers dismisses it.
     */
    private void getTestinfo(){
        showWait();
        String url = URLForm.geturl(65537,null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            private String getTestUrl;
            private ApiCodeEntity apiCodeEntity;
            @Override
            public void onResponse(String s) {
                // Keeps the text from the first "{" through the last "}". For example, a body such
                // as xx{"a":1}yy becomes {"a":1} before JSON parsing.
                String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                Log.i("s", subSequence);
                apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
                Log.i("apiCodeEntity",apiCodeEntity.toString());
                CommandBuilder commandBuilder = new CommandBuilder();
                commandBuilder.setSignature(apiCodeEntity.getSignature());
                commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                commandBuilder.setAppRecordID(Constans.userID);
                // The amount is whatever intDate put into tv_price, i.e. the price extra.
                commandBuilder.setPayNum(tv_price.getText().toString());
                commandBuilder.setPayModeNO(payModeNO);
                commandBuilder.setIPAddr(ipAddress);
                // Four mode and order-type combinations pick the request code. The two car-order
                // branches also add the orderRecordID extra to the parameters.
                if(payModeNO.equals("Weixin") && !payname.equals("约车")) {

                    getTestUrl = URLForm.geturl(65616,commandBuilder.getParams());
                    Log.i("loginUrl", getTestUrl);

                }else if(payModeNO.equals("Alipay") && !payname.equals("约车"))  {

                    getTestUrl = URLForm.geturl(65609,commandBuilder.getParams());
                    Log.i("loginUrl", getTestUrl);

                }else if(payModeNO.equals("Weixin") && payname.equals("约车"))  {
                    commandBuilder.setCarOrderID(getIntent().getStringExtra("orderRecordID"));
                    getTestUrl = URLForm.geturl(65633,commandBuilder.getParams());
                    Log.i("loginUrl", getTestUrl);
                }else if(payModeNO.equals("Alipay") && payname.equals("约车"))  {
                    commandBuilder.setCarOrderID(getIntent().getStringExtra("orderRecordID"));
                    getTestUrl = URLForm.geturl(65625,commandBuilder.getParams());
                    Log.i("loginUrl", getTestUrl);
                }

                StringRequest stringRequest = new StringRequest(Request.Method.GET, getTestUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissWait();
                        Log.i("s",s);
                        // The same brace trimming as the first reply, applied before org.json
                        // parsing.
                        String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        try{
                            JSONObject jsonObject = new JSONObject(subSequence);
                            // A reply that is not successful routes the server's Message text to
                            // setErrorHintMsg and starts no payment.
                            if("true".equals(jsonObject.getString("IsSuccessed"))){
                                if(payModeNO.equals("Alipay")){
                                        // For Alipay, Data is a plain string; for WeChat it is
                                        // read as a nested object instead.
                                        payInfo = jsonObject.getString("Data").toString();
                                        // The order string arrives with ampersands escaped as
                                        // "&amp;", and the Alipay SDK is given the unescaped form.
                                        payInfo = payInfo.replace("&amp;","&");
                                    Log.i("payInfo",payInfo);
                                    ZFBPay();
                                }else if(payModeNO.equals("Weixin")) {
                                    JSONObject data = jsonObject.getJSONObject("Data");
                                    Log.i("data",data.toString());
                                    appid = data.getString("appid");
                                    // Copied into static fields of Constans so code outside this
                                    // class can reach the app id and trade number after WeChat is
                                    // launched.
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
                                }
                            }else{
                                setErrorHintMsg(jsonObject.getString("Message"));
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(PaymentActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissWait();
                        setErrorHintMsg("请求未响应！");
                        VolleyLog.d("volleyerror",volleyError.getMessage());
                    }
                });
                // Timeout is 120000 ms with one retry and backoff multiplier 1.0. Volley adds
                // timeout × multiplier per retry, so the retry waits 240000 ms, for up to 360 s in
                // total.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        120000,
                        1,
                        1.0f));
                VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissWait();
                setErrorHintMsg("请求未响应！");
                VolleyLog.d("volleyerror",volleyError.getMessage());
            }
        });
        // The first request uses 60000 ms, so its single retry waits 120000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0f));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
    }


    /**
     * Called from mHandler after an Alipay success status and uses the same two-request chain as
     * getTestinfo. It reports the SDK result string so the server can confirm the order, with
     * codes chosen only for the two Alipay combinations.
     */
    private void getPayinfo() {
        showWait();
        String url = URLForm.geturl(65537,null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;
            private String getTestUrl;
            @Override
            public void onResponse(String s) {
                String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                Log.i("s", subSequence);
                apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
                Log.i("apiCodeEntity",apiCodeEntity.toString());
                CommandBuilder commandBuilder = new CommandBuilder();
                commandBuilder.setSignature(apiCodeEntity.getSignature());
                commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                commandBuilder.setAppRecordID(Constans.userID);
                // resultInfo is set by mHandler just before it calls this method.
                commandBuilder.setResult(resultInfo);
                if (payModeNO.equals("Alipay") && !payname.equals("约车")) {
                    getTestUrl = URLForm.geturl(65622,commandBuilder.getParams());
                    Log.i("loginUrl", getTestUrl);
                }else if(payModeNO.equals("Alipay") && payname.equals("约车")){
                    getTestUrl = URLForm.geturl(65632,commandBuilder.getParams());
                    Log.i("loginUrl", getTestUrl);
                }

                StringRequest stringRequest = new StringRequest(Request.Method.GET, getTestUrl, new Response.Listener<String>() {
                    private Intent intent;

                    @Override
                    public void onResponse(String s) {
                        Log.i("s", s);
                        dismissWait();
                        String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        try {
                            JSONObject jsonObject = new JSONObject(subSequence);
                            // On confirmation it opens the success screen with the shown price and
                            // payname, and finishes this one so Back does not return to the
                            // cashier.
                            if ("true".equals(jsonObject.getString("IsSuccessed"))) {
                                intent = new Intent(PaymentActivity.this, SuccessPayActivity.class);
                                intent.putExtra("Price", tv_price.getText().toString());
                                intent.putExtra("payname",payname);
                                startActivity(intent);
                                finish();
                            } else {
                                setErrorHintMsg(jsonObject.getString("Message"));
                            }

                        } catch (JSONException e) {
                            // A reply that cannot be parsed is reported as "result being
                            // confirmed" rather than as a failure, since the Alipay side already
                            // returned success.
                            e.printStackTrace();
                            Toast.makeText(PaymentActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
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
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        120000,
                        1,
                        1.0f));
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

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0f));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Created as a field initializer on the main thread, so handleMessage runs on the main thread,
     * where it can show toasts and start Volley requests.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // PayResult wraps the map from payV2; resultInfo is kept before branching
                    // because getPayinfo sends it to the server.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        getPayinfo();
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        // “8000”代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PaymentActivity.this, "支付结果确认中", Toast.LENGTH_SHORT)
                                    .show();

                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(PaymentActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * The offline option sends nothing to the server. Confirming calls finishAll, which closes
     * every collected activity including this one, then opens MyLearnOrderActivity from this
     * finishing activity.
     */
    private void showDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivity.this);
        builder.setMessage("报名成功，稍后客服会跟您联系！请稍等！");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            private Intent intent;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCollector.finishAll();
                intent = new Intent(PaymentActivity.this, MyLearnOrderActivity.class);
                startActivity(intent);
            }
        });
        builder.create().show();
    }
}
