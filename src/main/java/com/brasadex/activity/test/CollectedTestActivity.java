/*
 * Shows the user's collected questions in a swipeable pager and lets the user delete the one on
 * screen. On creation it reads the subject flag from the intent and runs a two-step GET chain. The
 * first reply supplies a signature, nonce and timestamp. These are packed with the user ID into
 * the parameters of a second request, which returns the question list. Each returned item becomes
 * a TestEntity in testList, which backs both the pager adapter and the "n/total" counter. Deleting
 * uses the same chain and, on success, removes the entry locally and rebuilds the adapter.
 */
package com.brasadex.activity.test;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class CollectedTestActivity extends BaseFragmentActivity implements View.OnClickListener{

    private ImageView iv_back;
    private TextView tv_time;
    private TextView tv_num;
    private Button bt_sub_four;
    private Button bt_sub_one;
    private ViewPager vPager;
    private Intent intent;
    private ArrayList<Fragment> listViews;

    private LinearLayout ll_error;
    private LinearLayout ll_test;
    private LinearLayout ll_collect;
    private LinearLayout ll_submit;
    private LinearLayout ll_delete;
    /**
     * Read from the intent extra "sub" (default 0). It picks the list route in getTestinfo and the
     * course value "1" or "4" in deleteError.
     */
    private int sub; //0,科目一，1，科目四
    /**
     * Questions in pager order, so page positions index straight into it. It is created in
     * intDate, filled by the list response and shrunk by removeCollected.
     */
    private ArrayList<TestEntity> testList;

    private MyFragmentStatePagerAdapter adapter;


    public StringBuffer errorKaoShiID = new StringBuffer();
    public ArrayList<String> wrongAS = new ArrayList<>();
    public int score = 0;



    private String examinLongTime;


    private String state;
    /**
     * Set in onClick from the current page just before deleteError, and read again when the delete
     * reply arrives to find the entry to remove.
     */
    private String subId; //删除列表选中的id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_test);
        // Views must be bound before intDate, which uses vPager and tv_num.
        intView();
        intDate();

    }

    private void intView() {
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        tv_num= (TextView) findViewById(R.id.tv_num);
        ll_delete= (LinearLayout) findViewById(R.id.ll_delete);
        vPager= (ViewPager) findViewById(R.id.vPager);

        iv_back.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
    }



    private void intDate() {
        sub = getIntent().getIntExtra("sub", 0);
        // getTestinfo only queues requests, so testList is assigned on the next line before any
        // reply can fill it; Volley delivers the callbacks later on the main thread.
        getTestinfo();
        testList = new ArrayList<>();
        //为vpage设置滚动监听，修改左右滑动题号
        vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The counter is refreshed on every scroll state change rather than in
                // onPageSelected; for example, page index 2 of 10 shows "3/10".
                tv_num.setText(new StringBuilder(String.valueOf(vPager.getCurrentItem() + 1)).append("/").
                        append(String.valueOf(testList.size())).toString());

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_delete:
                // With no questions there is nothing to delete, so the click is ignored.
                if (testList.isEmpty()) {
                    break;
                }
                // The ID is captured now because the delete reply arrives later and must act on
                // this question.
                subId=testList.get(vPager.getCurrentItem()).getiD();
                deleteError();
                break;
        }
    }



    /**
     * 初始化adapter
     */
    private void initVPager() {
        // Builds a fresh adapter over testList in "COLLECTEDTEST" mode. It is used after loading
        // and after each removal, so the pager matches the current list.
        adapter = new MyFragmentStatePagerAdapter(getSupportFragmentManager(),testList,"COLLECTEDTEST");
        vPager.setAdapter(adapter);
    }

    public void toNextFragment(){
            // Moves forward one page unless already on the last index.
            if(vPager.getCurrentItem() != testList.size()-1){
                vPager.setCurrentItem(vPager.getCurrentItem() + 1);
            }


    }
    /**
     * Removes the first entry whose ID matches and keeps the user on a sensible page. If the
     * removed item came before the current page, the index shifts down so the same question stays
     * on screen; removing index 1 while on index 3 shows index 2. A null id matches nothing.
     */
    private void removeCollected(String id) {
        for (int i = 0; i < testList.size(); i++) {
            if (id != null && id.equals(testList.get(i).getiD())) {
                int current = vPager.getCurrentItem();
                if (i < current) {
                    current--;
                }
                testList.remove(i);
                // The adapter is rebuilt rather than notified, and the position is then set
                // explicitly below.
                initVPager();
                // Clamps to the new range: removing the last of 5 while on index 4 gives min(4, 3)
                // = 3, and the counter shows "4/4".
                current = Math.max(0, Math.min(current, testList.size() - 1));
                vPager.setCurrentItem(current);
                // An emptied list yields current = max(0, -1) = 0, and the counter shows just "0".
                if (testList.isEmpty()) {
                    tv_num.setText("0");
                } else {
                    tv_num.setText((current + 1) + "/" + testList.size());
                }
                break;
            }
        }
    }

    public void toPrevFragment(){
        Log.i("当前fragment", String.valueOf(vPager.getCurrentItem()));
        // Stops at the first page.
        if(vPager.getCurrentItem() != 0){
            vPager.setCurrentItem(vPager.getCurrentItem() - 1);
        }

    }
    //或得单选题的数据将其装入testList
    public void setChoosedDate(String falseOption,Boolean isRight) {

        // Records the question on the current page as answered, together with its correctness and
        // the chosen wrong option, on its TestEntity.
        testList.get(vPager.getCurrentItem()).setIsChoosed(true);
        testList.get(vPager.getCurrentItem()).setIsRight(isRight);
        testList.get(vPager.getCurrentItem()).setFalseOption(falseOption);

    }


    /**
     * Loads the collected questions through two chained GETs. The second request is built from the
     * first reply's signature fields and is queued only from inside the first callback. showWait
     * is matched by dismissWait in the second reply and in either error listener.
     */
    private void getTestinfo() {
        showWait();
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;
            private String getTestUrl;

            @Override
            public void onResponse(String s) {
                Log.i("s", s);
                // Keeps the text from the first "{" to the last "}" inclusive, so a body such as
                // "x({...})" parses as "{...}".
                String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                Log.i("s", subSequence);
                apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
                Log.i("apiCodeEntity", apiCodeEntity.toString());
                CommandBuilder commandBuilder=new CommandBuilder();
                commandBuilder.setSignature(apiCodeEntity.getSignature());
                commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                commandBuilder.setAppRecordID(Constans.userID);

                // A sub of 0 picks route code 65605; any other value picks 65606.
                if(sub == 0){
                    getTestUrl = URLForm.geturl(65605, commandBuilder.getParams());
                    Log.i("loginUrl", getTestUrl);
                }else{
                    getTestUrl = URLForm.geturl(65606, commandBuilder.getParams());
                    Log.i("loginUrl", getTestUrl);
                }
                StringRequest stringRequest = new StringRequest(Request.Method.GET, getTestUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissWait();
                        Log.i("s", s);
                        String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        try {

                            JSONObject obj = new JSONObject(subSequence);
                            // IsSuccessed is compared as a string, so any value other than "true"
                            // takes the Message branch.
                            if ("true".equals(obj.getString("IsSuccessed"))) {
                                JSONArray arr = obj.getJSONArray("Data");
                                for (int i = 0; i < arr.length(); i++) {
                                    TestEntity testentity = new TestEntity();
                                    JSONObject data = arr.getJSONObject(i);
                                    testentity.setiD(data.getString("ID"));//ID
                                    testentity.setOldId(data.getString("OldId"));//OId
                                    testentity.settName(data.getString("TName"));//题目描述
                                    testentity.settDaAn(data.getString("TDaAn"));//文字答案
                                    testentity.setImgUrl(data.getString("ImgUrl"));//图片
                                    testentity.setTiMuType(data.getString("TiMuType"));//题目类型
                                    // Commas are stripped from the answer IDs; for example, "A,C"
                                    // becomes "AC".
                                    testentity.setDaAnId(data.getString("DaAnId").replace(",",""));//正确答案

                                    testentity.setBestanswer(data.getString("Bestanswer"));
                                    testentity.setOptionA(data.getString("optionA"));//A选项
                                    testentity.setOptionB(data.getString("optionB"));//B
                                    testentity.setOptionC(data.getString("optionC"));//C
                                    testentity.setOptionD(data.getString("optionD"));//D
                                    testentity.setSub(sub);
                                    // Each entity starts unanswered and marked right until
                                    // setChoosedDate records an answer.
                                    testentity.setIsChoosed(false);
                                    testentity.setIsRight(true);
                                    testList.add(testentity);
                                }
                            } else {
                                setErrorHintMsg(obj.getString("Message"));
                            }
                            //初始化vPager
                            if(!testList.isEmpty()) {
                                // The counter is set to "1/n" for the first page.
                                tv_num.setText("1" + "/" + String.valueOf(testList.size()));
                                initVPager();
                            }else {
                                // When the reply failed and nothing was added, this hint replaces
                                // the Message set above.
                                setErrorHintMsg("您还未添加收藏！");
                                tv_num.setText("0");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Entities added before the parse failure are discarded.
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
                // The list request gets a 120000 ms initial timeout, double the first request's,
                // with Volley's default retry count and backoff.
                stringRequest.setRetryPolicy(
                        new DefaultRetryPolicy(
                                120000,
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                        )
                );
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
        // The signature request gets a 60000 ms initial timeout.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        60000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);//请求放进队列
    }
    /**
     * Deletes the collected question whose ID is in subId, using the same signature-then-action
     * chain as getTestinfo. The action request also carries the course ("1" when sub is 0,
     * otherwise "4") and the question ID. Only a successful reply changes testList; every other
     * outcome only sets a hint message.
     */
    private void deleteError() {
        showWait();
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;
            private String getTestUrl;

            @Override
            public void onResponse(String s) {
                Log.i("s", s);
                String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                Log.i("s", subSequence);
                apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
                Log.i("apiCodeEntity", apiCodeEntity.toString());
                CommandBuilder commandBuilder=new CommandBuilder();
                commandBuilder.setSignature(apiCodeEntity.getSignature());
                commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                commandBuilder.setAppRecordID(Constans.userID);
                commandBuilder.setCourse(sub==0?"1":"4");
                commandBuilder.setStrKaoShiId(subId);

				// Route code 65607 is used whatever sub is; the subject travels in the course
				// parameter.
				getTestUrl = URLForm.geturl(65607, commandBuilder.getParams());
				Log.i("loginUrl", getTestUrl);
                StringRequest stringRequest = new StringRequest(Request.Method.GET, getTestUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissWait();
                        Log.i("s", s);
                        String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        try {

                            JSONObject obj = new JSONObject(subSequence);
                            if ("true".equals(obj.getString("IsSuccessed"))) {
                                setErrorHintMsg("删除收藏成功！");
                                // Removes the question; the next one takes its place, or the
                                // previous one on the last page.
                                removeCollected(subId);
                            } else {
                                setErrorHintMsg(obj.getString("Message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On a parse error the list is left unchanged.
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
                stringRequest.setRetryPolicy(
                        new DefaultRetryPolicy(
                                120000,
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                        )
                );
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
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        60000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);//请求放进队列
    }


}
