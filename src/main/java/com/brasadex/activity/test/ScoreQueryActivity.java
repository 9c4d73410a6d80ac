/*
 * Shows the signed-in user's exam score summary and past attempts for one of two subjects, chosen
 * by the "sub" extra. intDate sets the header, creates the shared row list, starts getScoreInfo
 * and then attaches the adapter to that same list. getScoreInfo chains two Volley GET requests:
 * the first reply supplies a signature, nonce and timestamp, which become parameters of the
 * second. The second reply fills the four summary TextViews and appends one map per attempt to the
 * list. The wait indicator is dismissed when either request fails, when the first reply has no
 * braces, and when the second reply arrives.
 */
package com.brasadex.activity.test;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;
import com.brasadex.adapter.ScoreListAdapter;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.constans.Constans;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.myView.ListViewForScrollView;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreQueryActivity extends BaseActivity {

    private ListViewForScrollView lv_score;
    private TextView tv_score, tv_pass, tv_counts, tv_max;
    /**
     * Rows shared with the adapter by reference; each map holds ExaminDate, Score, ScoreResult and
     * ExaminLongTime for one attempt.
     */
    private ArrayList<HashMap<String, String>> list;
    private ScoreListAdapter adapter;
    /**
     * Subject selector from the launching intent: 0 picks subject one for the header and the
     * request, while any other value, including the -1 default, picks subject four.
     */
    private int sub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scorequery);

        intView();
        intDate();
    }

    /**
     * 初始化控件
     */
    private void intView() {
        tv_score = (TextView) findViewById(R.id.tv_score);
        tv_pass = (TextView) findViewById(R.id.tv_pass);
        tv_counts = (TextView) findViewById(R.id.tv_counts);
        tv_max = (TextView) findViewById(R.id.tv_max);
        lv_score = (ListViewForScrollView) findViewById(R.id.lv_score);
    }

    /**
     * 初始化数据
     */
    private void intDate() {
        sub = getIntent().getIntExtra("sub", -1);
        if (sub == 0)
            setHeader(true, "科目一成绩");
        else
            setHeader(true, "科目四成绩");
        // The list is created before the request is queued and the adapter is attached right
        // after; Volley delivers replies on the main thread only once onCreate returns, so the
        // adapter exists when rows are appended.
        list = new ArrayList<>();
        getScoreInfo();
        adapter = new ScoreListAdapter(ScoreQueryActivity.this, list);
        lv_score.setAdapter(adapter);
    }

    /**
     * 查询成绩
     */
    private void getScoreInfo() {
        showWait();
        // First request: the 65537 URL with no parameters returns the signature, nonce and
        // timestamp that the score request must carry.
        String uri = URLForm.geturl(65537, null);
        StringRequest request = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {

            private String getTestUrl;
            private ApiCodeEntity apiCodeEntity;


            @Override
            public void onResponse(String response) {
                Log.i("s", response);
                // Rejects a reply with no '{' or whose last '}' comes before the first '{', e.g.
                // "}x{" gives 0 < 2; without this check the subSequence call below would be given
                // an invalid range.
                if (response.indexOf("{", 0) < 0 || response.lastIndexOf("}") < response.indexOf("{", 0)) {
                    dismissWait();
                    setErrorHintMsg("数据解析失败！");
                    return;
                }
                // Keeps the span from the first '{' to the last '}' inclusive, dropping
                // surrounding text: for ab{"k":1}cd the indexes are 2 and 8, so subSequence(2, 9)
                // yields {"k":1}.
                String s_json = response.subSequence(response.indexOf("{", 0), response.lastIndexOf("}") + 1).toString();
                Log.i("s", s_json);
                apiCodeEntity = GsonParseJson.fastParseJson(s_json);
                Log.i("apiCodeEntity", apiCodeEntity.toString());
                // The signing values from the first reply, plus the user id and the subject name,
                // become the parameters of the 65650 URL.
                CommandBuilder commandBuilder = new CommandBuilder();
                commandBuilder.setSignature(apiCodeEntity.getSignature());
                commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                commandBuilder.setAppRecordID(Constans.userID);
                commandBuilder.setExaminCourse(sub == 0 ? "科目一" : "科目四");

                getTestUrl = URLForm.geturl(65650, commandBuilder.getParams());
                Log.i("loginUrl", getTestUrl);
                StringRequest request = new StringRequest(Request.Method.GET, getTestUrl, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dismissWait();
                        Log.i("s", response);
                        if (response.indexOf("{", 0) < 0 || response.lastIndexOf("}") < response.indexOf("{", 0)) {
                            setErrorHintMsg("数据解析失败！");
                            return;
                        }
                        String s_json1 = response.subSequence(response.indexOf("{", 0), response.lastIndexOf("}") + 1).toString();
                        try {
                            JSONObject jsonObject = new JSONObject(s_json1);
                            // IsSuccessed is compared as text, so only the exact string "true"
                            // counts as success; any other value shows the server's Message.
                            if ("true".equals(jsonObject.getString("IsSuccessed"))) {
                                JSONObject data = jsonObject.getJSONObject("Data");
                                tv_score.setText(data.getString("AvgScore"));
                                tv_pass.setText(data.getString("PassCount"));
                                tv_counts.setText(data.getString("ExaminCount"));
                                tv_max.setText("您的历史最高成绩" + data.getString("MaxHistoryScore") + "分");
                                JSONArray examinList = data.getJSONArray("ExaminList");
                                // Each attempt becomes one row map appended to the existing list,
                                // so rows accumulate rather than replace earlier ones.
                                for (int i = 0; i < examinList.length(); i++) {
                                    HashMap<String, String> hashMap = new HashMap<String, String>();
                                    JSONObject jobj = examinList.getJSONObject(i);
                                    hashMap.put("ExaminDate", jobj.getString("ExaminDate"));
                                    hashMap.put("Score", jobj.getString("Score"));
                                    hashMap.put("ScoreResult", jobj.getString("ScoreResult"));
                                    hashMap.put("ExaminLongTime", jobj.getString("ExaminLongTime"));
                                    list.add(hashMap);
                                }
                            } else
                                setErrorHintMsg(jsonObject.getString("Message"));
                            // The adapter is refreshed only when rows exist; after a failure reply
                            // or an empty ExaminList nothing is redrawn.
                            if (list.size() != 0) {
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            setErrorHintMsg("数据解析失败！");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissWait();
                        setErrorHintMsg("请求未响应！");
                        VolleyLog.d("volleyerror", error.getMessage());
                    }
                });
                // The score request gets a 120000 ms timeout, twice the 60000 ms of the first
                // request, with Volley's default retry count and backoff multiplier.
                request.setRetryPolicy(new DefaultRetryPolicy(
                        120000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(request);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissWait();
                setErrorHintMsg("请求未响应！");
                VolleyLog.d("volleyerror", error.getMessage());
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(request);
    }
}
