/*
 * Shows the coach's personal page. The name and photo come from shared values in Constans, and
 * three fee fields come from the server. getclassinfo makes two chained Volley GETs: request code
 * 65537 returns a signature, nonce and timestamp, which a CommandBuilder combines with
 * Constans.teacherNo for request code 65584. The first Data entry of that reply fills tv_refuse,
 * tv_clear and tv_service. The Constans values are shown right away, without waiting for the
 * reply.
 */
package com.brasadex.activity.coach;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.brasadex.utils.BitmapUtils;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_pic;
    private ArrayList<HashMap<String, String>> list;
    private TextView tv_complain /**投诉*/, tv_clear/**单盘服务费*/, tv_refuse/**单练服务费*/, tv_service/**服务费*/, tv_name;

    /**
     * Views are bound before intDate runs, because both the local values and the server reply
     * write into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_userinfo);
        intView();
        intDate();
    }

    private void intView() {
        tv_complain = (TextView) findViewById(R.id.tv_complain);
        tv_clear = (TextView) findViewById(R.id.tv_clear);
        tv_refuse = (TextView) findViewById(R.id.tv_refuse);
        tv_service = (TextView) findViewById(R.id.tv_service);
        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
    }

    private void intDate() {
        setHeader(true, "个人中心");
        // The request starts first, but Volley delivers its reply later on the main thread, so the
        // name and photo below are always set before the fee fields.
        getclassinfo();
        //用户名
        if (!"null".equals(Constans.userName) && Constans.userName != null) {
            tv_name.setText(Constans.userName);
        } else {
            tv_name.setText(Constans.login);
        }

        //图片
        if (!"null".equals(Constans.PhotoAddress) && Constans.PhotoAddress != null) {
            // Passes the photo address, the coach_tx drawable and the size 160 by 160 to
            // BitmapUtils for iv_pic.
            BitmapUtils.ImagLodergetIMG(iv_pic, Constans.PhotoAddress, this, R.drawable.coach_tx, 160, 160);
        }

    }


    //班级详情
    private void getclassinfo() {
        // The indicator is cleared by either error listener or by the second reply. A successful
        // first reply leaves it up.
        showWait();

        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            // Holds the parsed signing values for this one request chain.
            private ApiCodeEntity apiCodeEntity;

            @Override
            public void onResponse(String s) {
                Log.i("s", s);
                if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
                    dismissWait();
                    setErrorHintMsg("请求未响应！");
                    return;
                }
                String subSequence = s.subSequence(s.indexOf("{", 0),
                        s.lastIndexOf("}") + 1).toString();
                Log.i("s", subSequence);
                apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
                Log.i("apiCodeEntity", apiCodeEntity.toString());

                CommandBuilder builder = new CommandBuilder();
                builder.setSignature(apiCodeEntity.getSignature());
                builder.setNonce(String.valueOf(apiCodeEntity
                        .getNonce()));
                builder.setTimestamp(String.valueOf(apiCodeEntity
                        .getTimestamp()));
                // teacherNo is the only value added beyond the three signing fields.
                builder.setTeacherNo(Constans.teacherNo);
                // Second step: the signed parameters go to request code 65584.
                String loginUrl = URLForm.geturl(
                        65584,
                        builder.getParams());
                Log.i("loginUrl", loginUrl);
                StringRequest stringRequest = new StringRequest(
                        Request.Method.GET,
                        loginUrl,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String s) {
                                // Cleared before parsing, so every outcome below, including a
                                // malformed body, ends with the indicator gone.
                                dismissWait();
                                Log.i("s", s);
                                // This takes the text from the first '{' through the last '}',
                                // dropping anything around the JSON. A body with no '{' is
                                // reported as an unanswered request.
                                if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
                                    setErrorHintMsg("请求未响应！");
                                    return;
                                }
                                String subSequence = s.subSequence(
                                        s.indexOf("{", 0),
                                        s.lastIndexOf("}") + 1
                                ).toString();
                                try {
                                    JSONObject obj = new JSONObject(
                                            subSequence);
                                    String isSuccess = obj.getString("IsSuccessed");
                                    // Message is shown on success as well as on failure. Because
                                    // IsSuccessed and Message are read first, a reply lacking
                                    // either skips the field updates and ends in the catch.
                                    setErrorHintMsg(obj.getString("Message"));
                                    if ("true".equals(isSuccess)) {
                                        // Only the first entry of the Data array is used. An empty
                                        // array or a missing key throws, and the catch leaves all
                                        // three fields unchanged.
                                        JSONObject data = obj.getJSONArray("Data").getJSONObject(0);
                                        // The mapping crosses names: To_single fills tv_refuse,
                                        // and Single_fire fills tv_clear.
                                        tv_refuse.setText(data.getString("To_single"));
                                        tv_clear.setText(data.getString("Single_fire"));
                                        tv_service.setText(data.getString("Service"));
                                    }
                                } catch (JSONException e) {
                                    // Parse failures are only printed and show no hint; the
                                    // indicator was already cleared above.
                                    e.printStackTrace();
                                }
                            }

                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                dismissWait();
                                setErrorHintMsg("请求未响应！");
                                VolleyLog.d("volleyerror",
                                        volleyError.getMessage());
                            }
                        });
                // A 120000 ms initial timeout with Volley's default retry count and backoff
                // multiplier, the same as the first request.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed first step never sends the second, so the indicator has to be cleared
                // here.
                dismissWait();
                setErrorHintMsg("请求未响应！");
                VolleyLog.d("volleyerror", volleyError.getMessage());
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * The body is empty, so a click on any view given this listener does nothing.
     */
    @Override
    public void onClick(View v) {
    }
}
