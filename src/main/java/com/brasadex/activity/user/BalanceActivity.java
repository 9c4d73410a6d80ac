/*
 * Shows the user's fund balance and links to its detail and recharge screens. On creation it
 * registers with ActivityCollector, binds the views and calls GetRechargeFundAccountInfo. The
 * second response of that call writes the balance into tv_money and stores recordID. The click
 * handlers pass recordID on to DetailActivity and RechargeActivity. RechargeActivity is started
 * for a result, and a result code of 1 loads the balance again.
 */
package com.brasadex.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额类；
 *
 */

public class BalanceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This is the request code for the recharge screen. onActivityResult checks only the result
     * code, not this value.
     */
    private static final int UPDATA = 1;
    private TextView tv_money;
    private Button bt_recharge;
    private TextView tv_detail;
    private ImageView iv_back;

    private Intent intent;
    /**
     * Stays null until the account response succeeds, so a tap on detail or recharge before then
     * passes a null "recordID" extra.
     */
    private String recordID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        ActivityCollector.addActivity(this);

        intView();
        intDate();
    }

    private void intView() {
        tv_money = (TextView) findViewById(R.id.tv_money);
        bt_recharge = (Button) findViewById(R.id.bt_recharge);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        iv_back = (ImageView) findViewById(R.id.iv_back);

        bt_recharge.setOnClickListener(this);
        tv_detail.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    private void intDate() {
        GetRechargeFundAccountInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_detail:
                intent = new Intent(BalanceActivity.this, DetailActivity.class);
                intent.putExtra("recordID", recordID);
                startActivity(intent);
                break;
            case R.id.bt_recharge:
                intent = new Intent(BalanceActivity.this, RechargeActivity.class);
                intent.putExtra("recordID", recordID);
                // Started for a result so that a successful recharge can trigger a fresh balance
                // load through onActivityResult.
                startActivityForResult(intent, UPDATA);
                break;
            default:
                break;
        }
    }

    /**
     * Runs two chained GET requests. The first returns a signature, nonce and timestamp, and these
     * sign the second call, which loads the user's fund account. The wait indicator stays up
     * across both requests and is dismissed only by the second response, by either error
     * handler, or when the first response holds no JSON object.
     */
    private void GetRechargeFundAccountInfo() {
        showWait();
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;
            private String loginUrl;

            @Override
            public void onResponse(String s) {
                Log.i("s", s);
                // The response may carry text around the JSON. If there is no '{', or the last '}'
                // comes before the first '{', the request counts as failed.
                int index = s.indexOf("{", 0);
                if (index < 0 || s.lastIndexOf("}") < index) {
                    dismissWait();
                    setErrorHintMsg("请求未响应！");
                    return;
                }
                // Keeps only the text from the first '{' to the last '}'. For example,
                // "x{\"a\":1}y" becomes "{\"a\":1}".
                s = s.subSequence(index, s.lastIndexOf("}") + 1).toString();
                Log.i("s", s);
                // The parsed signature, nonce and timestamp become the signing parameters of the
                // second request, together with the global Constans.userID.
                apiCodeEntity = GsonParseJson.fastParseJson(s);
                Log.i("apiCodeEntity", apiCodeEntity.toString());
                CommandBuilder builder = new CommandBuilder();
                builder.setSignature(apiCodeEntity.getSignature());
                builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                builder.setAppRecordID(Constans.userID);
                // The builder's parameters are folded into the second URL, so this request can
                // only be built after the first response arrives.
                loginUrl = URLForm.geturl(65797, builder.getParams());
                Log.i("loginUrl", loginUrl);

                StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The indicator is hidden before any check, so every path through this
                        // handler removes it.
                        dismissWait();
                        Log.i("s", s);
                        int index = s.indexOf("{", 0);
                        if (index < 0 || s.lastIndexOf("}") < index) {
                            setErrorHintMsg("请求未响应！");
                            return;
                        }
                        s = s.subSequence(index, s.lastIndexOf("}") + 1).toString();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(s);
                            // org.json's getString returns "true" for both a boolean true and the
                            // string "true". A missing key throws JSONException.
                            if ("true".equals(jsonObject.getString("IsSuccessed"))) {
                                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                // Only the first account in Data is read. An empty array throws
                                // JSONException, which leaves the balance text unchanged.
                                JSONObject jsonObject2 = jsonArray.getJSONObject(0);
                                String fundNum = jsonObject2.getString("FundNum");
                                recordID = jsonObject2.getString("RecordID");
                                tv_money.setText("￥" + fundNum);
                            } else {
                                setErrorHintMsg(jsonObject.getString("Message"));
                            }
                        } catch (JSONException e) {
                            // A parse failure is only printed. No hint is shown, and the wait
                            // indicator is already gone.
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
                // Volley's DefaultRetryPolicy gives the first attempt 120000 ms and allows one
                // retry. With a multiplier of 1.0, the retry's timeout grows by 120000 to 240000
                // ms.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));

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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));

        // Both requests go through the shared VolleySingleton queue, which is built from the
        // application context rather than this activity.
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any screen returning result code 1 reloads the balance, whatever request code it was
        // started with.
        if (resultCode == 1) {
            GetRechargeFundAccountInfo();
        }
    }

}
