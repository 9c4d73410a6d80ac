/*
 * Runs a top-up screen: on start it loads discount tiers into a text view, then takes an amount
 * and a payment mode (WeChat or Alipay), asks the server to create an order, and passes the
 * returned parameters to the matching payment SDK. Every server call is a two-step Volley chain: a
 * first GET returns a signature, nonce and timestamp, and CommandBuilder turns these into the
 * parameters of a second GET that does the real work. The Alipay path runs payV2 on a worker
 * thread and posts the result to mHandler on the main thread. On success mHandler confirms the
 * payment with the server through getPayinfo, which then returns UPDATA and finishes the screen.
 * State such as payNum, payModeNO and the order fields lives in instance fields, and the
 * asynchronous callbacks read these fields when they fire, not when the request is sent.
 */
package com.brasadex.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single click listener for the two payment-mode icons and the submit button, and
 * onClick tells them apart by view id.
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_weixin;
    private ImageView iv_zhifubao;
    private EditText et_recharge;
    private Button bt_recharge;
    /**
     * Read from the launching Intent's "recordID" extra and sent unchanged as the RecordID
     * parameter of the order request; it is null when the extra is absent.
     */
    private String recordID;
    /**
     * This field and the WeChat fields below are filled from the order response's Data object just
     * before WXPay runs, and WXPay reads them, so they must be set first.
     */
    private String appid;
    /**
     * Alipay order string from the order response Data with its &amp; escapes replaced; the worker
     * thread in ZFBPay reads it.
     */
    private String payInfo;
    private String partnerid;
    private String prepayid;
    private String packages;
    private String timestamp;
    private String noncestr;
    private String sign;
    /**
     * Also copied into Constans.out_trade_no, so the value can be read outside this activity once
     * the WeChat app takes over.
     */
    public String out_trade_no;
    /**
     * Holds the amount text as typed. onClick stores it, and it is read later, when the signature
     * response for the order request arrives.
     */
    private String payNum;
    /**
     * Device IP from NetWorkUtils, read once in intDate and sent as IPAddr with each order
     * request.
     */
    private String iPAddr;
    private String orderInfo;
    /**
     * Result string from the Alipay SDK. mHandler sets it just before it calls getPayinfo, which
     * forwards it to the server.
     */
    private String resultInfo;
    /**
     * Defaults to "Weixin". The order request reads it twice, once to pick the URL and again when
     * it parses the response, so both reads see whatever mode the user last tapped.
     */
    private String payModeNO="Weixin";
    private TextView tv_discount_info;
    /**
     * Each entry holds the NumFrom, NumTo and DiscountRate strings of one discount tier, appended
     * in response order on every successful discount reply.
     */
    private ArrayList<HashMap<String, String>> discountlist;

    /**
     * The what value of the message ZFBPay posts; mHandler ignores every other value.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Result code passed to setResult after the server confirms an Alipay payment; it has the same
     * value as SDK_PAY_FLAG, but the two are used in unrelated places.
     */
    private static final int UPDATA=1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        ActivityCollector.addActivity(this);
        // Views must be bound before intDate, because the discount request it starts writes into
        // tv_discount_info when its response arrives.
        intView();
        intDate();
    }

    private void intView() {
        iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
        iv_zhifubao = (ImageView) findViewById(R.id.iv_zhifubao);
        et_recharge = (EditText) findViewById(R.id.et_recharge);
        bt_recharge = (Button) findViewById(R.id.bt_recharge);
        tv_discount_info= (TextView)findViewById(R.id.tv_discount_info) ;
        iv_weixin.setOnClickListener(this);
        iv_zhifubao.setOnClickListener(this);
        bt_recharge.setOnClickListener(this);
    }

    private void intDate() {
        setHeader(true, "充值");
        recordID = getIntent().getStringExtra("recordID");
        // Read only here, so the same address goes with every order made while this screen is
        // open.
        iPAddr = NetWorkUtils.GetHostIp();
        // Created before the request below so that the response handler has a list to append to.
        discountlist=new ArrayList<HashMap<String,String>>();
        GetRechargeFundDiscountInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_recharge:
                // Only empty text or the literal "0" is rejected. For example, "50" goes on to the
                // order request, while "0" shows the hint and sends nothing.
                payNum = et_recharge.getText().toString();
                if (payNum == null || payNum.isEmpty() || payNum.equals("0")) {
                    setErrorHintMsg("请输入充值金额");
                } else {
                    GetyUniformOrderRecharge();
                }
                break;
            case R.id.iv_weixin:
                // The stored mode string, not the icon image, decides which order request is sent
                // and how its reply is parsed.
                payModeNO="Weixin";
                choosePayType(1);
                break;
            case R.id.iv_zhifubao:
                payModeNO="Alipay";
                choosePayType(2);
                break;
        }
    }

    /**
     * 选择支付类型
     */
    private void choosePayType(int type) {
        // Type 1 marks the WeChat icon as chosen and the Alipay icon as not, type 2 does the
        // reverse, and any other value leaves both images unchanged.
        switch (type) {
            case 1:
                iv_weixin.setImageResource(R.drawable.choose_y);
                iv_zhifubao.setImageResource(R.drawable.choose_n);
                break;
            case 2:
                iv_weixin.setImageResource(R.drawable.choose_n);
                iv_zhifubao.setImageResource(R.drawable.choose_y);
                break;
        }
    }

    private void GetRechargeFundDiscountInfo() {
        // The wait indicator stays up across both chained requests. Only the second response or
        // either error handler dismisses it.
        showWait();
        // First step of the chain: a GET built with no parameters, whose reply supplies the
        // signature, nonce and timestamp for the second request.
        final String url = URLForm.geturl(65537,null);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                new Response.Listener<String>() {
                    private String loginUrl ;
                    private ApiCodeEntity apiCodeEntity ;
                    @Override
                    public void onResponse(String s) {
                        Log.i("s",s);
                        // Keeps only the text from the first "{" to the last "}", so a body such
                        // as <string>{"a":1}</string> becomes {"a":1} before it is parsed.
                        String json = s.substring(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        Log.i("s",json);
                        apiCodeEntity = GsonParseJson.fastParseJson(json);
                        Log.i("apiCodeEntity",apiCodeEntity.toString());

                        // The signed values from the first reply become the only parameters of the
                        // discount-tier request.
                        CommandBuilder commandBuilder = new CommandBuilder();
                        commandBuilder.setSignature(apiCodeEntity.getSignature());
                        commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                        commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));

                        loginUrl = URLForm.geturl(65796,commandBuilder.getParams());
                        Log.i("loginUrl",loginUrl);

                        // The second request is sent from inside the first response, so it starts
                        // only after the signed values exist.
                        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, loginUrl,
                                new Response.Listener<String>() {

                                    @Override
                                    public void onResponse(String s) {
                                        dismissWait();
                                        Log.i("s",s);
                                        String json = s.substring(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                                        try {
                                            JSONObject jsonObject = new JSONObject(json);
                                            // IsSuccessed is compared as text, and org.json's
                                            // getString turns a boolean true into "true", so both
                                            // JSON forms match.
                                            if ("true".equals(jsonObject.getString("IsSuccessed")))
                                            {
                                                JSONArray array = jsonObject.getJSONArray("Data");
                                                StringBuffer sBuffer = new StringBuffer();
                                                for(int i=0;i<array.length();i++){
                                                    HashMap<String, String> map = new HashMap<String, String>();
                                                    JSONObject object = array.getJSONObject(i);
                                                    map.put("NumFrom", object.getString("NumFrom"));
                                                    map.put("NumTo", object.getString("NumTo"));
                                                    map.put("DiscountRate", object.getString("DiscountRate"));
                                                    // The first tier always uses the range form. Later
                                                    // tiers start on a new line and switch to the "以上"
                                                    // form when NumTo is missing. For example, tiers
                                                    // (100,500,9.5) and (500,null,9) give
                                                    // "100元——500元,可享受9.5折优惠" followed by
                                                    // "\n500元以上，可享受9折优惠".
                                                    if(sBuffer.length()!=0)
                                                    {
                                                        // getString on a JSON null yields the text "null",
                                                        // so that text is checked alongside the empty
                                                        // string.
                                                        if(object.getString("NumTo").equals("null")||object.getString("NumTo").isEmpty())
                                                        {
                                                            sBuffer.append("\n"+object.getString("NumFrom")+"元以上，可享受"+object.getString("DiscountRate")+"折优惠");
                                                        }else
                                                        {
                                                            sBuffer.append("\n"+object.getString("NumFrom")+"元——"+object.getString("NumTo")+"元,可享受"+object.getString("DiscountRate")+"折优惠");
                                                        }
                                                    }else
                                                    {
                                                        sBuffer.append(object.getString("NumFrom")+"元——"+object.getString("NumTo")+"元,可享受"+object.getString("DiscountRate")+"折优惠");
                                                    }
                                                    discountlist.add(map);
                                                }
                                                // With an empty Data array nothing is written, and
                                                // the text view keeps whatever text it had before.
                                                if(sBuffer.length()!=0)
                                                {
                                                    tv_discount_info.setText(sBuffer.toString());
                                                }
                                            }else {
                                                // When the server reports failure, its Message text
                                                // is shown as the error hint and no tiers are added.
                                                RechargeActivity.this.setErrorHintMsg(jsonObject.getString("Message"));
                                            }
                                        } catch (JSONException e) {
                                            // A malformed body only prints the stack trace; the
                                            // wait indicator was already dismissed at the top of
                                            // this handler.
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // A failure in the second step dismisses the wait indicator and
                                // shows the same hint as a failure in the first step.
                                dismissWait();
                                setErrorHintMsg("请求未响应！");
                                VolleyLog.d("volleyerror", volleyError.getMessage());
                            }
                        });
                        // Volley allows 120000 ms for the first attempt, with its default retry
                        // count and backoff multiplier.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                                120000,
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // If the signature step fails, the chain ends here and the second request is never
                // built.
                dismissWait();
                setErrorHintMsg("请求未响应！");
                VolleyLog.d("volleyerror", volleyError.getMessage());
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is only queued here, and Volley delivers the responses above on the main
        // thread, where they may touch the views.
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * 充值提交
     */
    private void GetyUniformOrderRecharge() {
        // Creates a payment order. The first reply's signed values are combined with the user id,
        // recordID, payNum and iPAddr, and the URL of the second request depends on payModeNO.
        showWait();
        final String url = URLForm.geturl(65537,null);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                new Response.Listener<String>() {
                    private String loginUrl ;
                    private ApiCodeEntity apiCodeEntity ;
                    @Override
                    public void onResponse(String s) {
                        Log.i("s",s);
                        String json = s.substring(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        Log.i("s",json);
                        apiCodeEntity = GsonParseJson.fastParseJson(json);
                        Log.i("apiCodeEntity",apiCodeEntity.toString());

                        CommandBuilder commandBuilder = new CommandBuilder();
                        commandBuilder.setSignature(apiCodeEntity.getSignature());
                        commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                        commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                        // Constans.userID is read when the response arrives, so it must already be
                        // set by the time the user submits.
                        commandBuilder.setAppRecordID(Constans.userID);
                        commandBuilder.setRecordID(recordID);
                        commandBuilder.setPayNum(payNum);
                        commandBuilder.setIPAddr(iPAddr);
                        // WeChat and Alipay orders go to different request URLs, and their replies
                        // are parsed differently below.
                        if(payModeNO.equals("Weixin")){
                            loginUrl = URLForm.geturl(65800,commandBuilder.getParams());
                        }else if(payModeNO.equals("Alipay")){
                            loginUrl= URLForm.geturl(65799,commandBuilder.getParams());
                        }
                        Log.i("loginUrl",loginUrl);

                        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, loginUrl,
                                new Response.Listener<String>() {

                                    @Override
                                    public void onResponse(String s) {
                                        dismissWait();
                                        Log.i("s",s);
                                        String json = s.substring(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                                        try {
                                            JSONObject jsonObject = new JSONObject(json);
                                            if ("true".equals(jsonObject.getString("IsSuccessed")))
                                            {
                                                // payModeNO is read again here, so this branch
                                                // follows the mode that is current when the order
                                                // reply arrives.
                                                if(payModeNO.equals("Alipay")){
                                                    payInfo = jsonObject.getString("Data").toString();
                                                    // Data comes back with "&amp;" escapes, and payV2
                                                    // needs the order string with plain "&" separators.
                                                    payInfo=payInfo.replace("&amp;","&");
                                                    Log.i("payInfo", payInfo);
                                                    ZFBPay();
                                                }else if(payModeNO.equals("Weixin")){
                                                    // For WeChat, Data is an object whose fields are
                                                    // copied into the instance fields WXPay reads. appid
                                                    // is also stored in Constans.WXappId.
                                                    JSONObject object = jsonObject.getJSONObject("Data");
                                                    Log.i("data", object.toString());
                                                    appid = object.getString("appid");
                                                    Constans.WXappId = appid;
                                                    noncestr = object.getString("noncestr");
                                                    packages = object.getString("package");
                                                    partnerid = object.getString("partnerid");
                                                    prepayid = object.getString("prepayid");
                                                    sign = object.getString("sign");
                                                    timestamp = object.getString("timestamp");
                                                    out_trade_no = object.getString("out_trade_no");
                                                    Constans.out_trade_no=out_trade_no;
                                                    WXPay();
                                                }

                                            }else {
                                                RechargeActivity.this.setErrorHintMsg(jsonObject.getString("Message"));
                                            }
                                        } catch (JSONException e) {
                                            // A missing key or bad JSON in the order reply leads
                                            // to the 支付失败 toast, and neither payment SDK is
                                            // started.
                                            e.printStackTrace();
                                            Toast.makeText(RechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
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
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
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
                120000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * 充值提交结果查询
     */
    private void getPayinfo() {
        // Confirms an Alipay payment with the server by sending resultInfo; mHandler calls it only
        // after it receives status 9000.
        showWait();
        final String url = URLForm.geturl(65537,null);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                new Response.Listener<String>() {
                    private String getTestUrl ;
                    private ApiCodeEntity apiCodeEntity ;
                    @Override
                    public void onResponse(String s) {
                        String json = s.substring(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        Log.i("s",json);
                        apiCodeEntity = GsonParseJson.fastParseJson(json);
                        Log.i("apiCodeEntity",apiCodeEntity.toString());

                        CommandBuilder commandBuilder = new CommandBuilder();
                        commandBuilder.setSignature(apiCodeEntity.getSignature());
                        commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                        commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                        commandBuilder.setAppRecordID(Constans.userID);
                        // resultInfo was set by mHandler just before it called this method, so it
                        // holds the result of the latest payV2 call.
                        commandBuilder.setResult(resultInfo);

                        getTestUrl= URLForm.geturl(65798,commandBuilder.getParams());
                        Log.i("loginUrl",getTestUrl);

                        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, getTestUrl,
                                new Response.Listener<String>() {
                                    private Intent intent;

                                    @Override
                                    public void onResponse(String s) {
                                        Log.i("s",s);
                                        dismissWait();
                                        String json = s.substring(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                                        try {
                                            JSONObject jsonObject = new JSONObject(json);
                                            if ("true".equals(jsonObject.getString("IsSuccessed")))
                                            {
                                                // On success the server's message is shown, UPDATA
                                                // goes back to the caller, and this screen closes.
                                                RechargeActivity.this.setErrorHintMsg(jsonObject.getString("Message"));
                                                RechargeActivity.this.setResult(UPDATA);
                                                RechargeActivity.this.finish();
                                            }else {
                                                RechargeActivity.this.setErrorHintMsg(jsonObject.getString("Message"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // A malformed confirmation reply shows the same
                                            // pending toast as status 8000, not a failure toast.
                                            Toast.makeText(RechargeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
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
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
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
        // This signature step allows 60000 ms per attempt, while the confirmation step above and
        // the other requests allow 120000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * The Handler is created with this activity on the main thread, so handleMessage runs there
     * and may show toasts and start requests for the result that the worker thread posts.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 向服务端查询充值结果
                        getPayinfo();
                    } else {
                        // Status 8000 only shows a pending toast; no server query is made for it.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(RechargeActivity.this, "支付结果确认中",  Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(RechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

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
     * 支付宝支付业务
     */
    private void ZFBPay() {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread and reports back to
        // mHandler with SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeActivity.this);
                // payInfo is the field that the order response handler set, with its &amp; escapes
                // already replaced.
                Map<String,String> result = alipay.payV2(payInfo,true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void WXPay() {
        // The API object is created and registered with the appid taken from the order response,
        // not with a fixed value.
        IWXAPI api = WXAPIFactory.createWXAPI(this, appid,false);
        api.registerApp(appid);
        PayReq request = new PayReq();
        //微信分配的公众账号ID
        request.appId = appid;
        //微信支付分配的商户号
        request.partnerId = partnerid;
        //微信返回的支付交易会话
        request.prepayId = prepayid;
        //扩展字段
        request.packageValue = packages;
        //随机字符串
        request.nonceStr = noncestr;
        //时间戳
        request.timeStamp = timestamp;
        //签名
        request.sign = sign;
        // sendReq passes the request to the WeChat app. Nothing here waits for the outcome, and
        // getPayinfo is not called on this path.
        api.sendReq(request);
    }

}
