/*
 * Shows the feedback records belonging to Constans.userID in a list and opens FeedBackActivity to
 * add a new one. GetFeedbackList empties the shared feedBackList and then makes two chained
 * requests. The first, built from URLForm code 65537, yields a signature, nonce and timestamp.
 * These go with the user ID through CommandBuilder into the query of the second request, built
 * from code 65814. Each element of the reply's Data array becomes a map of strings appended to
 * feedBackList, which the adapter displays. When FeedBackActivity returns result code 1,
 * onActivityResult loads the list again.
 */
package com.brasadex.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.brasadex.adapter.FeedBackListAdapter;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.constans.Constans;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询反馈列表
 */
public class FeedbackListActivity extends BaseActivity implements View.OnClickListener {

    private ListView lv_feedbacklist;
    private TextView tv_feedback;
    private ImageView iv_back;

    private FeedBackListAdapter feedBackAdapter;
    /**
     * This list is shared by the adapter and the request callbacks. Each load clears it first and
     * the response appends to it, and every entry holds the same twelve keys.
     */
    private ArrayList<HashMap<String, String>> feedBackList;
    private Intent intent;
    /**
     * Used as the request code when starting FeedBackActivity. It also equals the result code that
     * activity sets on a successful submit, and onActivityResult compares against that result
     * code.
     */
    private static final int UPDATE_FEEDBACK_LIST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedbacklist);
        intView();
        // intView must run first, because intDate binds the adapter to lv_feedbacklist.
        intDate();
    }
    private void intView(){
        lv_feedbacklist = (ListView) findViewById(R.id.lv_feedbacklist);
        tv_feedback = (TextView) findViewById(R.id.tv_feedback);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_feedback.setOnClickListener(this);
    }
    private void intDate(){
        feedBackList = new ArrayList<>();
        feedBackAdapter = new FeedBackListAdapter(this,feedBackList);
        lv_feedbacklist.setAdapter(feedBackAdapter);

        GetFeedbackList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_feedback:
                intent = new Intent(FeedbackListActivity.this,FeedBackActivity.class);
                startActivityForResult(intent, UPDATE_FEEDBACK_LIST);
                break;
        }
    }
    //查询意见反馈列表
    private void GetFeedbackList(){
        showWait();
        // Clearing and notifying before the request removes the old rows while waiting, so a
        // reload does not duplicate entries.
        feedBackList.clear();
        feedBackAdapter.notifyDataSetChanged();
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;

            @Override
            public void onResponse(final String s) {
                Log.i("s", s);
                String strJson;
                int start = s.indexOf("{", 0);
                int end = s.lastIndexOf("}");
                if (start < 0 || end < start) {
                    dismissWait();
                    setErrorHintMsg("请求未响应！");
                    return;
                }
                strJson = s.subSequence(start, end + 1).toString();
                Log.i("s", strJson);
                apiCodeEntity = GsonParseJson.fastParseJson(strJson);
                Log.i("apiCodeEntity", apiCodeEntity.toString());
                CommandBuilder commandBuilder = new CommandBuilder();
                commandBuilder.setSignature(apiCodeEntity.getSignature());
                commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                commandBuilder.setAppRecordID(Constans.userID);

                String loginUrl = URLForm.geturl(65814,commandBuilder.getParams());
                Log.i("loginUrl", loginUrl);
                StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The wait indicator is closed first, so every outcome below ends with it
                        // dismissed.
                        dismissWait();
                        Log.i("s", s);
                        String strJson;
                        int start = s.indexOf("{", 0);
                        int end = s.lastIndexOf("}");
                        if (start < 0 || end < start) {
                            setErrorHintMsg("请求未响应！");
                            return;
                        }
                        strJson = s.subSequence(start, end + 1).toString();
                        try {
                            JSONObject jsonObject = new JSONObject(strJson);
                            if (jsonObject.getString("IsSuccessed").equals("true")) {

                                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                // Each record becomes a map keyed by the same field names as the
                                // JSON. If any of these fields is missing, JSONException is thrown
                                // and the catch below refreshes the adapter with the rows added so far.
                                for (int i = 0; i < jsonArray.length(); i++){
                                    HashMap<String,String> hashMap = new HashMap<>();
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    hashMap.put("RecordID", jsonObject1.getString("RecordID"));
                                    hashMap.put("Type", jsonObject1.getString("Type"));
                                    hashMap.put("Content", jsonObject1.getString("Content"));
                                    hashMap.put("Contact", jsonObject1.getString("Contact"));
                                    hashMap.put("StateName", jsonObject1.getString("StateName"));
                                    hashMap.put("State", jsonObject1.getString("State"));
                                    hashMap.put("CreatedOn", jsonObject1.getString("CreatedOn"));
                                    hashMap.put("ImgFile", jsonObject1.getString("ImgFile"));
                                    hashMap.put("ReplyContent", jsonObject1.getString("ReplyContent"));
                                    hashMap.put("ReplyDatedOn", jsonObject1.getString("ReplyDatedOn"));
                                    hashMap.put("ReplyUserID", jsonObject1.getString("ReplyUserID"));
                                    hashMap.put("ReplyUserName", jsonObject1.getString("ReplyUserName"));

                                    feedBackList.add(hashMap);
                                }
                            } else {
                                setErrorHintMsg(jsonObject.getString("Message"));
                            }
                            // A fresh adapter over the same feedBackList is bound and refreshed.
                            // On a failed reply it shows an empty list, because the list was
                            // cleared before the request.
                            if (feedBackList != null) {
                                feedBackAdapter = new FeedBackListAdapter(FeedbackListActivity.this,feedBackList);
                                lv_feedbacklist.setAdapter(feedBackAdapter);
                                feedBackAdapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            feedBackAdapter.notifyDataSetChanged();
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
                // The second request uses a 120000 ms timeout with one retry.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        2 * 60 * 1000, //超时时间，毫秒
                        1, //最大重试次数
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
        // The first request uses 1 × 60 × 1000 = 60000 ms, half the timeout of the request it
        // chains to, with one retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                1 * 60 * 1000, //超时时间，毫秒
                1, //最大重试次数
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch is on resultCode, not requestCode. Only result 1, which FeedBackActivity sets
        // after a successful submit, triggers a reload, while going back from that screen returns
        // a different code and leaves the list as it is.
        switch (resultCode){
            case UPDATE_FEEDBACK_LIST:
                GetFeedbackList();
                break;
        }
    }
}
