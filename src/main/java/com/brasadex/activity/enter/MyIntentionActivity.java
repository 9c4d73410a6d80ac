/*
 * Shows the current user's registration: name, ID card, referrer and phone. As in the other
 * screens, a first GET returns a signature, nonce and timestamp. These go with Constans.userID
 * through a CommandBuilder into the second URL. The first Data element of the second response
 * fills the four text views, and an empty Data array shows a not-yet-registered hint instead. A
 * wait indicator covers both requests and is dismissed by the second response or by either error
 * listener.
 */
package com.brasadex.activity.enter;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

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
import com.brasadex.utils.ActivityCollector;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称： MyIntentionActivity
 * 类描述：我的意向
 */
public class MyIntentionActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Set only from a successful second response with a non-empty Name. Otherwise they are not
     * written.
     */
    private TextView tv_name;
    private TextView tv_card;
    private TextView tv_referees;
    private TextView tv_tel;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//弹出软键盘时平移窗口
        setContentView(R.layout.activity_myintention);
        ActivityCollector.addActivity(this);
        // intView runs first so that the views exist before the request callbacks write to them.
        intView();
        intDate();
    }

    private void intDate(){
        setHeader(true, "我的意向");
        getIntentionInfo();
    }

    private void intView(){
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_card = (TextView) findViewById(R.id.tv_card);
        tv_referees = (TextView) findViewById(R.id.tv_referees);
        tv_tel = (TextView) findViewById(R.id.tv_tel);
    }

    @Override
    public void onClick(View v) {

    }

    //个人意向信息
    private void getIntentionInfo() {
       // Dismissed only by the second response or by an error listener, so it stays up between the
       // two requests.
       showWait();
        String url = URLForm.geturl(65537, null);

        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {

                Log.i("s", s);
                // Trims the body to the span from the first '{' to the last '}', inclusive, before
                // it is parsed into the signature, nonce and timestamp.
                final String s1 = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                Log.i("s", s1);


                final ApiCodeEntity apiCodeEntity = GsonParseJson.fastParseJson(s1);

                Log.i("apiCodeEntity", apiCodeEntity.toString());


                CommandBuilder builder = new CommandBuilder();
                builder.setSignature(apiCodeEntity.getSignature());
                builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                // Adds Constans.userID to the params, so the second request is made for that id.
                builder.setAppRecordID(Constans.userID);

                // The builder's params, signature, nonce, timestamp and user id, form the URL for
                // the intention record.
                String loginUrl = URLForm.geturl(65668, builder.getParams());
                Log.i("loginUrl", loginUrl);

                StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, loginUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Dismissed before parsing, so the wait indicator is gone even when
                        // parsing fails below.
                        dismissWait();
                        Log.i("s", s);
                        final String s1 = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();

                        try {
                            final JSONObject jsonObject = new JSONObject(s1);
                            if ("true".equals(jsonObject.getString("IsSuccessed"))) {
                                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                // An empty Data array means no record came back for the id, and it
                                // is reported with the not-yet-registered hint.
                                if (jsonArray.length() != 0){
                                    JSONObject json = jsonArray.getJSONObject(0);
                                    // When Name is empty, none of the four fields is written. The
                                    // other fields are filled only when Name has text.
                                    if (json.getString("Name").isEmpty() || json.getString("Name")=="null"){

                                    }else {
                                        tv_name.setText(json.getString("Name").toString());//姓名
                                        tv_card.setText(json.getString("IdentityCard").toString());//身份证
                                        tv_tel.setText(json.getString("Tel").toString());//电话
                                        // An empty Recommend, or the text null, is shown as 无.
                                        if (json.getString("Recommend").toString().isEmpty() || json.getString("Recommend").toString().equals("null")){
                                            tv_referees.setText("无");//推荐人
                                        }else {
                                            tv_referees.setText(json.getString("Recommend").toString());//推荐人
                                        }

                                    }


                                }else {
                                    setErrorHintMsg("您还未登记报名！");
                                }

                            } else {

                                setErrorHintMsg(jsonObject.getString("Message"));
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unlike the other screens, a parse failure here also shows the
                            // no-response hint.
                            setErrorHintMsg("请求未响应！");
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
                // Both requests here use a 120000 ms timeout with one retry and a backoff
                // multiplier of 1.0.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 2000, 1, 1.0f));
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 2000, 1, 1.0f));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);

    }
}
