/*
 * Shows the user's saved wrong-answer questions one per page in a pager and lets the user delete
 * the question on screen. Loading and deleting each make two chained GET requests: the first
 * returns a signature, nonce and timestamp, which are combined with the user ID into the
 * parameters of the second. Loading fills testList, which the pager adapter, the page counter and
 * the delete handler all read. After a confirmed delete, removeError drops that item and rebuilds
 * the adapter. The sub extra chooses between the two subject variants for both requests, and the
 * public navigation and answer-recording methods act on whichever page is current.
 */
package com.brasadex.activity.test;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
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
import com.brasadex.activity.base.BaseFragmentActivity;
import com.brasadex.adapter.MyFragmentStatePagerAdapter;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.constans.Constans;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.entity.TestEntity;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorTestActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView iv_back;
    private ViewPager vPager;
    private LinearLayout ll_test;
    private LinearLayout ll_collect;
    private LinearLayout ll_error;
    private LinearLayout ll_submit;
    private Button bt_sub_one;
    private Button bt_sub_four;
    private LinearLayout ll_delete;
    /**
     * A value of 0 selects the subject-1 question set and course "1"; any other value selects
     * subject 4 and course "4".
     */
    private int sub;
    private Intent intent;
    public StringBuffer errorKaoShiID = new StringBuffer();//错误题目id
    public ArrayList<String> wrongAS = new ArrayList<String>();//选错答案
    public int score = 0;
    private TextView tv_time;
    private TextView tv_num;
    private String examinLongTime;
    private String state;
    /**
     * Questions in pager order, so pager position i shows element i; filled only by the load
     * response and shrunk only by removeError.
     */
    private ArrayList<TestEntity> testList;
    /**
     * ID of the question being deleted, taken when delete is clicked, so the delete response
     * removes that question even if the user has swiped to another page meanwhile.
     */
    private String subId;

    /**
     * Views must be bound before intDate, which registers a listener on the pager and starts the
     * load request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_error_test);
        intView();
        intDate();

    }

    /**
     * 初始化控件
     * */
    private void intView() {
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_num = (TextView) findViewById(R.id.tv_num);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_delete = (LinearLayout) findViewById(R.id.ll_delete);
        vPager = (ViewPager) findViewById(R.id.vPager);
        // The back icon and the delete bar share this activity as click listener; onClick tells
        // them apart by view ID.
        iv_back.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
    }

    /**
     * 初始化数据
     * */
    private void intDate() {
        Intent intent = getIntent();
        // A missing extra falls back to 0, the subject-1 set.
        sub = intent.getIntExtra("sub",0);
        getTestinfo();
        testList = new ArrayList<TestEntity>();
        vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // The counter is refreshed on scroll-state changes rather than on page selection,
                // reading the current item each time; on page index 2 of 7 it shows 3/7.
                tv_num.setText(String.valueOf(vPager.getCurrentItem() + 1) + "/" + String.valueOf(testList.size()));
            }
        });


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.ll_delete:
                // With nothing loaded there is no current question to delete.
                if (testList.isEmpty()) {
                    break;
                }
                // The current pager index works as a list index because the adapter is built from
                // testList in the same order.
                subId = testList.get(vPager.getCurrentItem()).getiD();
                deleteError();
                break;
        }
    }
    /**
     * fragment页面逻辑*/
    private void initVPager() {
        // A new adapter is built on each call so the pager reflects the current testList; a
        // ViewPager given a new adapter starts again at the first page, so removeError sets the
        // position again afterwards.
        vPager.setAdapter(new MyFragmentStatePagerAdapter(getSupportFragmentManager(), testList, "ERRORTEST"));
    }

    /**
     * Moves forward one page unless already on the last one.
     */
    public void toNextFragment() {
        if (vPager.getCurrentItem() != testList.size() - 1) {
            vPager.setCurrentItem(vPager.getCurrentItem() + 1);
        }
    }

    /**
     * Removes the first question whose ID matches and keeps a sensible page shown. If the removed
     * entry lies before the current page, the index is decremented so the same question stays in
     * view: current 3, removing index 1, gives 2. The index is then clamped to the shrunken list:
     * on the last of 5 pages (index 4), removing it leaves 4 items and min(4, 3) picks index 3.
     * Removing the only item gives max(0, -1) = 0 and the counter shows 0. A null id matches
     * nothing.
     */
    private void removeError(String id) {
        for (int i = 0; i < testList.size(); i++) {
            if (id != null && id.equals(testList.get(i).getiD())) {
                int current = vPager.getCurrentItem();
                if (i < current) {
                    current--;
                }
                testList.remove(i);
                initVPager();
                current = Math.max(0, Math.min(current, testList.size() - 1));
                vPager.setCurrentItem(current);
                if (testList.isEmpty()) {
                    tv_num.setText("0");
                } else {
                    tv_num.setText((current + 1) + "/" + testList.size());
                }
                break;
            }
        }
    }

    /**
     * Moves back one page unless already on the first.
     */
    public void toPrevFragment() {
        Log.i("当前fragment", String.valueOf(vPager.getCurrentItem()));
        if (vPager.getCurrentItem() != 0) {
            vPager.setCurrentItem(vPager.getCurrentItem() - 1);
        }
    }

    /**
     * 接口，记录当前页所在fragment题目的作答结果
     */
    public void setChoosedDate(String falseOption, Boolean isRight) {
        // Records the answer for the question on the current page: marks it answered, stores
        // whether it was right and keeps the wrong option chosen.
        testList.get(vPager.getCurrentItem()).setIsChoosed(true);
        testList.get(vPager.getCurrentItem()).setIsRight(isRight);
        testList.get(vPager.getCurrentItem()).setFalseOption(falseOption);
    }
    /**
     * 获得练习试题
     * */
    private void getTestinfo() {
        // The wait indicator stays up across both chained requests and is dismissed only in the
        // final success handler or in either error handler.
        showWait();
        String url = URLForm.geturl(65537, null);//获得temp

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;
            private String getTestUrl;

            @Override
            public void onResponse(String s) {
                Log.i("s", s);
                // Keeps the text from the first { to the last } inclusive, so any wrapper around
                // the JSON is dropped; cb({"a":1}); becomes {"a":1}.
                int ret = s.indexOf("{", 0);
                int lret = s.lastIndexOf("}");
                String reScr = s.subSequence(ret, lret + 1).toString();
                Log.i("s", reScr);
                // The parsed entity supplies the signature, nonce and timestamp that go into the
                // parameters of the follow-up request.
                apiCodeEntity = GsonParseJson.fastParseJson(reScr);
                Log.i("apiCodeEntity", apiCodeEntity.toString());

                CommandBuilder builder = new CommandBuilder();
                builder.setSignature(apiCodeEntity.getSignature());
                builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                builder.setAppRecordID(Constans.userID);
                if (sub == 0) {
                    getTestUrl = URLForm.geturl(65593, builder.getParams());//请求获得错题集subject=1
                    Log.i("loginUrl", getTestUrl);
                } else {
                    getTestUrl = URLForm.geturl(65600, builder.getParams());//请求获得错题集subject=4
                    Log.i("loginUrl", getTestUrl);
                }

                StringRequest stringRequest = new StringRequest(Request.Method.GET, getTestUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissWait();
                        Log.i("s", s);
                        int ret = s.indexOf("{", 0);
                        int lret = s.lastIndexOf("}");
                        String reScr = s.subSequence(ret, lret + 1).toString();
                        try {
                            JSONObject jsonObject = new JSONObject(reScr);
                            // IsSuccessed is compared as text; org.json's getString turns a JSON
                            // boolean true into "true", so both forms pass.
                            if ("true".equals(jsonObject.getString("IsSuccessed"))) {
                                JSONArray data = jsonObject.getJSONArray("Data");
                                for (int i = 0; i < data.length(); i++) {
                                    TestEntity testentity = new TestEntity();
                                    JSONObject list = data.getJSONObject(i);
                                    testentity.setiD(list.getString("ID"));
                                    testentity.setOldId(list.getString("OldId"));
                                    testentity.settName(list.getString("TName"));
                                    testentity.settDaAn(list.getString("TDaAn"));
                                    testentity.setImgUrl(list.getString("ImgUrl"));
                                    testentity.setTiMuType(list.getString("TiMuType"));
                                    // Commas are stripped from the answer IDs, so "A,C" is stored
                                    // as "AC".
                                    testentity.setDaAnId(list.getString("DaAnId").replace(",", ""));
                                    testentity.setBestanswer(list.getString("Bestanswer"));
                                    testentity.setOptionA(list.getString("optionA"));
                                    testentity.setOptionB(list.getString("optionB"));
                                    testentity.setOptionC(list.getString("optionC"));
                                    testentity.setOptionD(list.getString("optionD"));
                                    testentity.setSub(sub);
                                    // Each question starts unanswered and counted as right;
                                    // setChoosedDate overwrites both for the current page.
                                    testentity.setIsChoosed(false);
                                    testentity.setIsRight(true);
                                    testList.add(testentity);
                                }
                            } else {
                                setErrorHintMsg(jsonObject.getString("Message"));
                            }
                            // This check also runs after a failure message, so a failed or empty
                            // result ends with the no-errors hint and a counter of 0.
                            if (!testList.isEmpty()) {
                                tv_num.setText(1 + "/" + String.valueOf(testList.size()));
                                initVPager();
                            }else{
                                setErrorHintMsg("您还没有错题！");
                                tv_num.setText(0+"");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Items added before the parse error are discarded so the list is not
                            // left half filled; the adapter is not set on this path.
                            testList.clear();
                            setErrorHintMsg("数据解析失败！");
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
                // 120 s timeout with one retry; with the default backoff multiplier of 1 the retry
                // waits up to 240 s.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 60 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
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
        // The token request times out after 60 s and is retried once with the timeout doubled to
        // 120 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1 * 60 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * 删除错题
     * */
    private void deleteError() {
        // Same two-step flow as getTestinfo, but the second request also carries the course and
        // the subject ID captured in onClick.
        showWait();
        String url = URLForm.geturl(65537, null);//获得temp
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;
            private String getTestUrl;

            @Override
            public void onResponse(String s) {
                Log.i("s", s);
                int ret = s.indexOf("{", 0);
                int lret = s.lastIndexOf("}");
                String reScr = s.subSequence(ret, lret + 1).toString();
                Log.i("s", reScr);
                apiCodeEntity = GsonParseJson.fastParseJson(reScr);
                Log.i("apiCodeEntity", apiCodeEntity.toString());

                CommandBuilder builder = new CommandBuilder();
                builder.setSignature(apiCodeEntity.getSignature());
                builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                builder.setAppRecordID(Constans.userID);
                // subId is read here when the token arrives, not when the click happened, so it
                // must still hold the clicked question's ID.
                builder.setCourse(sub == 0 ? "1" : "4");
                builder.setSubjectID(subId);
                getTestUrl = URLForm.geturl(65601, builder.getParams());//请求删除错题集
                Log.i("loginUrl", getTestUrl);


                StringRequest stringRequest = new StringRequest(Request.Method.GET, getTestUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissWait();
                        Log.i("s", s);
                        int ret = s.indexOf("{", 0);
                        int lret = s.lastIndexOf("}");
                        String reScr = s.subSequence(ret, lret + 1).toString();
                        try {
                            JSONObject jsonObject = new JSONObject(reScr);
                            // A successful delete shows a message and removes the question; the
                            // next one takes its place, or the previous one on the last page.
                            if ("true".equals(jsonObject.getString("IsSuccessed"))) {
                                setErrorHintMsg("删除错题成功！");
                                removeError(subId);
                            } else {
                                // On failure the list and pager stay as they were and the server's
                                // message is shown.
                                setErrorHintMsg(jsonObject.getString("Message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            setErrorHintMsg("数据解析失败！");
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
                // Same timeouts and single retry as the matching requests in getTestinfo.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 60 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1 * 60 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);

    }
}
