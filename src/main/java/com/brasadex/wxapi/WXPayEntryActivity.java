/*
 * Receives the result of a WeChat Pay request and shows it on a result screen. The SDK handle is
 * created in onCreate and given each incoming intent, both at creation and in onNewIntent, so the
 * SDK can call back onResp. A success keeps the screen open with a success message and image; any
 * other code shows a toast and closes it. The submit button broadcasts a progress update and
 * closes every collected activity. getPayinfo chains two GET requests: one fetches a signature,
 * nonce and timestamp, and the next uses them with the stored trade number to ask the server for
 * the order's payment status.
 */
package com.brasadex.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 微信支付返回类
 */

    public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler
    ,View.OnClickListener{

        private String TAG="TAG";
        /**
         * WeChat SDK handle bound to the app id; onNewIntent relies on it having been created in
         * onCreate.
         */
        private IWXAPI api;
        private Button bt_submit;
        private ImageView iv_pay_state;
        private TextView tv_pay_word;
        private Intent intent;


        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_pay_success);

                // The handle must exist before handleIntent, since the launching intent carries
                // the payment result that is routed to onResp.
                api= WXAPIFactory.createWXAPI(this, Constans.WXappId);
                api.handleIntent(getIntent(), this);

                iv_pay_state=(ImageView)findViewById(R.id.iv_pay_state);
                tv_pay_word=(TextView)findViewById(R.id.tv_pay_word);
                bt_submit=(Button)findViewById(R.id.bt_submit);
                bt_submit.setOnClickListener(this);
        }

        @Override
        protected void onNewIntent(Intent intent) {
                super.onNewIntent(intent);
                // Replacing the stored intent keeps getIntent in step with the latest result when
                // the activity is reused rather than recreated.
                setIntent(intent);
                api.handleIntent(intent, this);
        }

        /**
         * Requests sent from WeChat to the app are ignored; only responses are acted on.
         */
        @Override
        public void onReq(BaseReq req) {
        }

        @Override
        public void onResp(BaseResp resp) {
                Log.i("返回码",String.valueOf(resp.errCode));
                // Only pay responses are handled; other response types end after the log line.
                if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                        switch (resp.errCode) {
                                // 0 is the success code; the screen stays open so the user can
                                // press the submit button.
                                case 0:
                                        tv_pay_word.setText("支付成功！");
                                        iv_pay_state.setImageResource(R.drawable.zfb_zfcg);
                                        break;
                                // Codes -1, -2 and -4 get their own toasts for failure,
                                // cancellation and refusal, and any other non-zero code gets a
                                // generic error toast; each of these closes the screen.
                                case -1:
                                        Toast.makeText(this, "支付失败！请重新支付!", Toast.LENGTH_SHORT).show();
                                        finish();
                                        break;
                                case -2:
                                        Toast.makeText(this, "支付被取消!", Toast.LENGTH_SHORT).show();
                                        finish();
                                        break;
                                case -4:
                                        Toast.makeText(this, "支付被拒绝!", Toast.LENGTH_SHORT).show();
                                        finish();
                                        break;
                                default:
                                        Toast.makeText(this, "支付发生错误!", Toast.LENGTH_SHORT).show();
                                        finish();
                                        break;
                        }
                }

        }

        @Override
        public void onClick(View view) {
        switch (view.getId()){
                case R.id.bt_submit:
                        // Receivers of the "updateprogress" action are notified before
                        // ActivityCollector.finishAll closes the collected activities; finish then
                        // closes this one as well.
                        intent=new Intent("updateprogress");
                        sendBroadcast(intent);
                        ActivityCollector.finishAll();
                        finish();

                        break;
        }

        }
        /**
         * 先获取接口签名，再向服务器查询订单的支付结果
         */
        private void getPayinfo() {
                // The wait dialog shown here is dismissed at every end of the chain: either error
                // listener, or the second request's success. The first success leaves it up
                // because the second request is still pending.
                showWait();
                final String url = URLForm.geturl(65537, null);
                StringRequest stringRequest = new StringRequest(Request.Method.GET,
                        url, new Response.Listener<String>() {
                        // Holds the built status URL, used only for logging and for the second
                        // request.
                        private String getTestUrl;
                        private ApiCodeEntity apiCodeEntity;

                        @Override
                        public void onResponse(String s) {
                                // Keeps the text from the first "{" to the last "}" so anything
                                // wrapped around the JSON is dropped, e.g. callback({"a":1})
                                // becomes {"a":1}.
                                String ss = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                                Log.i("s",ss);
                                apiCodeEntity = GsonParseJson.fastParseJson(ss);
                                Log.i("apiCodeEntity",apiCodeEntity.toString());
                                // The signature, nonce and timestamp from the first reply, plus
                                // Constans.out_trade_no as read from the shared static at this
                                // moment, become the query parameters of the status request.
                                CommandBuilder builder = new CommandBuilder();
                                builder.setSignature(apiCodeEntity.getSignature());
                                builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                                builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                                builder.setout_trade_no(Constans.out_trade_no);
                                String params = builder.getParams();
                                getTestUrl = URLForm.geturl(65635, params);
                                Log.i("loginUrl", getTestUrl);
                                StringRequest stringRequest = new StringRequest(Request.Method.GET,
                                        getTestUrl, new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String s) {
                                                Log.i("s",s);
                                                dismissWait();
                                                String ss=s.subSequence(s.indexOf("{",0),s.lastIndexOf("}")+1).toString();
                                                JSONObject jsonObject;
                                                try {
                                                        jsonObject=new JSONObject(ss);
                                                        // IsSuccessed is read as a string, so both a JSON
                                                        // boolean true and the text "true" pass; a missing
                                                        // key throws JSONException.
                                                        if("true".equals(jsonObject.getString("IsSuccessed"))){
                                                                JSONObject data=jsonObject.getJSONObject("Data");
                                                                // A result_code other than "true" shows the server's
                                                                // result_msg with the failure image.
                                                                if (data.getString("result_code").equals("true")){
                                                                               tv_pay_word.setText("支付成功！");
                                                                               iv_pay_state.setImageResource(R.drawable.zfb_zfcg);
                                                                }else{
                                                                               tv_pay_word.setText(data.getString("result_msg"));
                                                                               iv_pay_state.setImageResource(R.drawable.zfsb);
                                                                }

                                                        }
                                                        else {
                                                                // When the query itself fails, the server's Message
                                                                // goes to the error hint while the text asks the
                                                                // user to try again in five minutes.
                                                                setErrorHintMsg(jsonObject.getString("Message"));
                                                                tv_pay_word.setText("支付信息查询失败，请在5分钟后再进行查询！");
                                                                iv_pay_state.setImageResource(R.drawable.zfsb);
                                                        }
                                                } catch (
                                                        JSONException e
                                                        )
                                                {
                                                        // A parse error is only logged; the wait dialog is
                                                        // already gone, so the screen keeps whatever it
                                                        // showed before.
                                                        e.printStackTrace();
                                                }

                                        }
                                },
                                        new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError volleyError) {
                                                        dismissWait();
                                                        setErrorHintMsg("请求未响应！");
                                                        VolleyLog.d("volleyerror", volleyError.getMessage());
                                                }
                                        });
                                // The status query gets a 120000 ms timeout, twice the first
                                // request's, with Volley's default retry count and backoff
                                // multiplier.
                                stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                VolleySingleton.getVolleySingleton(getApplicationContext()).
                                        addToRequestQueue(stringRequest);
                        }
                },
                        new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                        dismissWait();
                                        setErrorHintMsg("请求未响应！");
                                        VolleyLog.d("volleyerror", volleyError.getMessage());
                                }
                        });
                // A 60000 ms timeout for the signature request; both requests go through the one
                // app-wide queue from VolleySingleton.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);

        }

    }
