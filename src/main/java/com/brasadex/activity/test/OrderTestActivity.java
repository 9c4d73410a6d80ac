/*
 * Runs an ordered practice session for one of two subjects, chosen by the "sub" extra, with one
 * ViewPager page per question. Questions arrive in pages through a two-step request: the first
 * call returns a signature, nonce and timestamp, and the second call uses them to fetch the
 * questions. Those questions are appended to testList, the same list the pager adapter reads.
 * onDestroy saves the current index in SharedPreferences, and on the next visit a dialog offers to
 * jump back to it. Collecting a question uses the same two-step request pattern. The question
 * fragments call the public navigation and answer-recording methods.
 */
package com.brasadex.activity.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

/**
 * 顺序考试题页面 class
 */
public class OrderTestActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Questions loaded so far, in server order. The adapter is built over this same list, so
     * entries appended by getTestinfo become new pages once notifyDataSetChanged runs.
     */
    public ArrayList<TestEntity> testList;
    private ViewPager vPager;
    public StringBuffer errorKaoShiID = new StringBuffer();
    public ArrayList<String> wrongAS = new ArrayList<String>();
    public int score = 0;
    private MyFragmentStatePagerAdapter vPagerAdapter;
    /**
     * Page number sent as "pag" with each question request. It starts at 1 and is set from the
     * number of loaded questions just before asking for the next page.
     */
    private int pageSize = 1;
    /**
     * loading is true from the start of getTestinfo until its question response or either error
     * handler runs, and it stops onPageSelected from requesting another page meanwhile.
     * resumePending records that the user chose to resume before any question had arrived.
     */
    private boolean loading, resumePending;
    private ImageView iv_back, iv_sc;
    private TextView tv_time, tv_sc,tv_num;
    private String examinLongTime;
    //顺序练科目一和科目四已做到的题号
    private long testItemone,testItemfour;
    private LinearLayout ll_test, ll_error, ll_delete, ll_collect, ll_submit;
    private Intent intent;
    private Button bt_sub_one,bt_sub_four;
    /**
     * ID and OldId of the question being collected. onClick copies them from the current question
     * just before calling getSubmit, whose response handler reads them later.
     */
    private String subId,subOldId;
    //科目id(0：科目一，1：科目四)
    private int sub;
    /**
     * Sent as "top", the number of questions per request. It stays "100" unless a saved position
     * of 100 or more makes the first request larger.
     */
    private String state, titleSize = "100";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_test);
        intView();
        intDate();
    }

    private void intView() {
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_sc = (ImageView) findViewById(R.id.iv_sc);
        ll_collect = (LinearLayout) findViewById(R.id.ll_collect);
        vPager = (ViewPager) findViewById(R.id.vPager);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_sc = (TextView) findViewById(R.id.tv_sc);
        iv_back.setOnClickListener(this);
        ll_collect.setOnClickListener(this);
    }

    private void intDate() {
        SharedPreferences sp = getApplicationContext().getSharedPreferences(
                "userInfo", Activity.MODE_PRIVATE);
        // These are pager indexes saved by onDestroy; 0 means there is no saved position, the same
        // as on a first run.
        testItemone = sp.getLong("testItemone", 0);
        testItemfour = sp.getLong("testItemfour", 0);
        // A missing extra falls back to 0, subject one.
        sub = getIntent().getIntExtra("sub", 0);
        //如果是科目一
        if (sub == 0) {
            if (testItemone != 0) {
                // A saved index below 100 already falls inside the first 100-question page.
                // From 100 on, the first request asks for whole pages up to and including the
                // resume position. For example, a saved 250 gives top=300, pag=1.
                if (testItemone >= 100) {
                    titleSize = String.valueOf((testItemone / 100 + 1) * 100);
                }
            }
            // The counter shows a fixed total per subject, not the size of the loaded list.
            tv_num.setText("1/"+1330);
        } else {//科目四
            if (testItemfour != 0) {
                if (testItemfour >= 100) {
                    titleSize = String.valueOf((testItemfour / 100 + 1) * 100);
                }
            }
            tv_num.setText("1/"+1127);
        }
        // The list must exist before getTestinfo queues its requests and before the adapter is
        // built on it. Volley delivers the responses on the main thread, and only after the
        // adapter is in place.
        testList = new ArrayList<TestEntity>();
        getTestinfo();
        vPagerAdapter = new MyFragmentStatePagerAdapter(
                getSupportFragmentManager(), testList, "ORDERTEST");
        vPager.setAdapter(vPagerAdapter);
        vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // The next page is requested when the user reaches the last loaded question. With
                // 100 questions loaded, pag = (100 + 99) / 100 + 1 = 2. After a resume that loaded
                // 300, pag = 399 / 100 + 1 = 4, and because top has gone back to 100, that page
                // holds questions 301 to 400.
                if (!loading && testList.size() == vPager.getCurrentItem() + 1) {
                    pageSize = (testList.size() + 99) / 100 + 1;
                    getTestinfo();
                }
                // The collect icon and label colour follow the IsCollection flag of the question
                // now shown: "1" is green, anything else white.
                if (testList.get(vPager.getCurrentItem()).getIsCollection().equals("1")) {
                    iv_sc.setImageResource(R.drawable.test_sc2);
                    tv_sc.setTextColor(Color.parseColor("#00a83c"));
                } else {
                    iv_sc.setImageResource(R.drawable.test_sc);
                    tv_sc.setTextColor(Color.parseColor("#ffffff"));
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The "n/total" counter is refreshed on each scroll-state change, using a 1-based
                // position.
                if (sub == 0) {
                    tv_num.setText((vPager.getCurrentItem() +1)+ "/" + 1330);
                } else {
                    tv_num.setText((vPager.getCurrentItem() +1)+ "/" + 1127);
                }
            }
        });
        //判断当前是不是第一次进入练习，如果不是显示接着上次未做的题目继续练习对话框
        if (testItemone != 0 && sub == 0) {
            showDialog();
        } else if (testItemfour != 0 && sub != 0) {
            showDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.ll_collect://收藏
                // Nothing happens on an empty list or when the question's flag is not "0", so a
                // question already collected is not sent again.
                if (!testList.isEmpty() && testList.get(vPager.getCurrentItem()).getIsCollection().equals("0")) {
                    subId = testList.get(vPager.getCurrentItem()).getiD();
                    subOldId = testList.get(vPager.getCurrentItem()).getOldId();
                    getSubmit();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        //关闭Activity时保存背题的位置
        SharedPreferences sp = getApplicationContext().getSharedPreferences(
                "userInfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        if (sub == 0) {
            // The index is stored under the key of the current subject, so the other subject's
            // saved position is left as it was.
            edit.putLong("testItemone", vPager.getCurrentItem());
        } else {
            edit.putLong("testItemfour", vPager.getCurrentItem());
        }
        // commit writes synchronously, so the position is stored before the activity is torn down.
        edit.commit();
        super.onDestroy();
    }

    //到前一道题目去
    public void toPrevFragment() {
        Log.i("当前fragment", String.valueOf(vPager.getCurrentItem()));
        // On the first question the call does nothing.
        if (vPager.getCurrentItem() != 0) {
            vPager.setCurrentItem(vPager.getCurrentItem() - 1);
        }
    }

    //到后一道题目去
    public void toNextFragment() {
        // It stops at the last loaded question. More questions are loaded only by onPageSelected.
        if (vPager.getCurrentItem() != (testList.size() - 1)) {
            vPager.setCurrentItem(vPager.getCurrentItem() + 1);
        }
    }

    //把用户选择的答案返回到此Activity，记录用户所选答案
    public void setChoosedDate(String falseOption, Boolean isRight) {
        // The answer is recorded on whichever question the pager shows now, so callers must invoke
        // this while their own question is current.
        testList.get(vPager.getCurrentItem()).setIsChoosed(true);
        testList.get(vPager.getCurrentItem()).setIsRight(isRight);
        testList.get(vPager.getCurrentItem()).setFalseOption(falseOption);
    }

    //显示弹框，让用户选择是否继续完成未完成的考题
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(OrderTestActivity.this);
        builder.setMessage("是否接着上次练习");
        builder.setTitle("请确认");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // If no question has loaded yet, the jump is deferred. getTestinfo performs it
                // after the first non-empty load.
                if (testList.isEmpty()) {
                    // The jump waits until the first page has arrived.
                    resumePending = true;
                } else if (testItemone != 0 && sub == 0) {
                    // The saved long index is narrowed to an int pager position. If it is beyond
                    // the loaded list, ViewPager clamps it to the last page.
                    vPager.setCurrentItem((int) testItemone);
                } else if (testItemfour != 0) {
                    vPager.setCurrentItem((int) testItemfour);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    //请求考题数据
    private void getTestinfo() {
        // The wait indicator and the loading flag stay set until one of the three handlers below
        // clears them: the question response or either of the two error listeners.
        showWait();
        loading = true;
        String url = URLForm.geturl(65537, null);
        // The first request returns the signature, nonce and timestamp that must go into the
        // parameters of the question request. That is why the second request is built and queued
        // only inside this callback.
        StringRequest getNonce = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            private String getTestUrl;
            private ApiCodeEntity apiCodeEntity;
            @Override
            public void onResponse(String s) {
                Log.i("s", s);
                // This keeps the text from the first "{" through the last "}", dropping anything
                // the server wraps around the JSON object.
                String ds = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                Log.i("s", ds);
                apiCodeEntity = GsonParseJson.fastParseJson(ds);
                Log.i("apiCodeEntity", apiCodeEntity.toString());
                CommandBuilder commandBuilder = new CommandBuilder();
                commandBuilder.setSignature(apiCodeEntity.getSignature());
                commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                commandBuilder.setAppRecordID(Constans.userID);
                // titleSize is the page size and pageSize the page number. On a fresh first load
                // these are top=100 and pag=1.
                commandBuilder.settop(titleSize);
                commandBuilder.setpag(String.valueOf(pageSize));
                // The question endpoint depends on the subject. Both endpoints take the same
                // parameters.
                if (sub == 0) {
                    getTestUrl = URLForm.geturl(65602, commandBuilder.getParams());
                    Log.i("loginUrl", getTestUrl);
                } else {
                    getTestUrl = URLForm.geturl(65603, commandBuilder.getParams());
                    Log.i("loginUrl", getTestUrl);
                }
                StringRequest getTest = new StringRequest(Request.Method.GET, getTestUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissWait();
                        loading = false;
                        Log.i("s", s);
                        String ds = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        try {
                            JSONObject jsonObject = new JSONObject(ds);
                            String IsSuccessed = jsonObject.getString("IsSuccessed");
                            if ("true".equals(IsSuccessed)) {
                                JSONArray jsonArry = jsonObject.getJSONArray("Data");
                                // Each Data item becomes one TestEntity. DaAnId has its commas
                                // stripped, so "1,2" becomes "12". Each question starts unanswered
                                // and marked right until setChoosedDate changes it.
                                for (int i = 0; i < jsonArry.length(); i++) {
                                    TestEntity testentity = new TestEntity();
                                    JSONObject sonObject = jsonArry.getJSONObject(i);
                                    testentity.setiD(sonObject.getString("ID"));
                                    testentity.setOldId(sonObject.getString("OldId"));
                                    testentity.settName(sonObject.getString("TName"));
                                    testentity.settDaAn(sonObject.getString("TDaAn"));
                                    testentity.setIsCollection(sonObject.getString("IsCollection"));
                                    testentity.setImgUrl(sonObject.getString("ImgUrl"));
                                    testentity.setTiMuType(sonObject.getString("TiMuType"));
                                    testentity.setDaAnId(sonObject.getString("DaAnId").replace(",", ""));
                                    testentity.setBestanswer(sonObject.getString("Bestanswer"));
                                    testentity.setOptionA(sonObject.getString("optionA"));
                                    testentity.setOptionB(sonObject.getString("optionB"));
                                    testentity.setOptionC(sonObject.getString("optionC"));
                                    testentity.setOptionD(sonObject.getString("optionD"));
                                    testentity.setSub(sub);
                                    testentity.setIsChoosed(false);
                                    testentity.setIsRight(true);
                                    testList.add(testentity);
                                }
                            } else {
                                // When IsSuccessed is anything other than "true", the server
                                // Message is shown and no questions are added.
                                setErrorHintMsg(jsonObject.getString("Message"));
                            }
                            // The steps below run after any response once the list holds
                            // questions, including a failed later page.
                            if (testList != null && testList.size() != 0) {
                                vPagerAdapter.notifyDataSetChanged();
                                // The deferred resume jump happens at most once, on the first load
                                // that yields questions.
                                if (resumePending) {
                                    resumePending = false;
                                    vPager.setCurrentItem((int) (sub == 0 ? testItemone : testItemfour));
                                }
                                if (testList.get(vPager.getCurrentItem()).getIsCollection().equals("1")) {
                                    iv_sc.setImageResource(R.drawable.test_sc2);
                                    tv_sc.setTextColor(Color.parseColor("#00a83c"));
                                } else {
                                    iv_sc.setImageResource(R.drawable.test_sc);
                                    tv_sc.setTextColor(Color.parseColor("#ffffff"));
                                }
                                // Only the first request may be enlarged to reach a saved
                                // position. Every later page asks for 100 questions.
                                titleSize = "100";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissWait();
                        loading = false;
                        setErrorHintMsg("请求未响应！");
                        VolleyLog.d("volleyerror", volleyError.getMessage());
                    }
                });
                // The timeout is 120 seconds with one retry, twice the allowance of the signature
                // request.
                getTest.setRetryPolicy(new DefaultRetryPolicy(
                        120 * 1000,
                        1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(getTest);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissWait();
                loading = false;
                setErrorHintMsg("请求未响应！");
                VolleyLog.d("volleyerror", volleyError.getMessage());
            }
        });
        // The signature request gets a 60-second timeout and one retry. If it fails, the question
        // request is never sent.
        getNonce.setRetryPolicy(new DefaultRetryPolicy(
                60 * 1000,
                1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(getNonce);
    }

    private void getSubmit() {
        // The question is captured now, so the result is applied to it even if the user swipes
        // away before the response arrives.
        final TestEntity collectItem = testList.get(vPager.getCurrentItem());
        showWait();
        String url = URLForm.geturl(65537, null);
        StringRequest getNonce = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            private String getTestUrl;
            private ApiCodeEntity apiCodeEntity;
            @Override
            public void onResponse(String s) {
                Log.i("s", s);
                String ds = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                Log.i("s", ds);
                apiCodeEntity = GsonParseJson.fastParseJson(ds);
                Log.i("apiCodeEntity", apiCodeEntity.toString());
                CommandBuilder commandBuilder = new CommandBuilder();
                commandBuilder.setSignature(apiCodeEntity.getSignature());
                commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                commandBuilder.setAppRecordID(Constans.userID);
                // The subject index is sent as course "1" or "4".
                commandBuilder.setCourse(sub==0?"1":"4");
                commandBuilder.setStrKaoShiId(subId);
                commandBuilder.setStrKaoShiOldId(subOldId);
                getTestUrl = URLForm.geturl(65604, commandBuilder.getParams());
                Log.i("loginUrl", getTestUrl);
                StringRequest getTest = new StringRequest(Request.Method.GET, getTestUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissWait();
                        Log.i("s", s);
                        String ds = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        try {
                            JSONObject jsonObject = new JSONObject(ds);
                            String IsSuccessed = jsonObject.getString("IsSuccessed");
                            // The server Message is shown on both success and failure.
                            setErrorHintMsg(jsonObject.getString("Message"));
                            if ("true".equals(IsSuccessed)) {
                               // The collected mark goes on the question that was current when
                               // the request was made.
                               collectItem.setIsCollection("1");
                               // The icon is switched only if the collected question is still the
                               // one on screen. Otherwise onPageSelected shows the new flag when
                               // the user returns to it.
                               if (testList.get(vPager.getCurrentItem()) == collectItem) {
                                   iv_sc.setImageResource(R.drawable.test_sc2);
                                   tv_sc.setTextColor(Color.parseColor("#00a83c"));
                               }
                            }
                        } catch (JSONException e) {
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
                getTest.setRetryPolicy(new DefaultRetryPolicy(
                        120 * 1000,
                        1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(getTest);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissWait();
                setErrorHintMsg("请求未响应！");
                VolleyLog.d("volleyerror", volleyError.getMessage());
            }
        });
        getNonce.setRetryPolicy(new DefaultRetryPolicy(
                60 * 1000,
                1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(getNonce);
    }
}
