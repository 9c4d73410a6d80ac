/*
 * Runs a timed mock exam for one of two subjects: it loads the questions, shows each as a fragment
 * in a ViewPager, counts down 45 minutes and submits the result. getTestinfo chains a signing
 * request and a question request, then fills testList, builds the pager and starts the timer.
 * Question fragments call the public methods to change page, record answers and collect wrong
 * questions. getSubmit sends state, score, elapsed time and error ids, and on success opens
 * ScoreActivity. The back icon, back key or a "backtofirst" broadcast finish the screen; onDestroy
 * cancels the timer and unregisters the receiver.
 */
package com.brasadex.activity.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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

public class TestActivity extends BaseFragmentActivity implements View.OnClickListener {

    private LinearLayout ll_submit;
    private ImageView iv_back;
    private TextView tv_time;
    private ViewPager vPager;
    /**
     * Subject selector, default 0: 0 picks the 65590 question URL and the subject-one course name,
     * while any other value picks 65591 and subject four.
     */
    private int sub;

    /**
     * Questions in pager order; the current pager index is used directly as an index into this
     * list by the navigation and answer methods.
     */
    private ArrayList<TestEntity> testList;

    /**
     * Wrongly answered questions in the order addErrorTest was called; passed whole to
     * ScoreActivity after a successful submit.
     */
    public ArrayList<TestEntity> errorlist;
    /**
     * Wrong-question ids sent as a single string in the submit request; this class only reads it.
     */
    public StringBuffer errorKaoShiID = new StringBuffer();
    public ArrayList<String> wrongAS = new ArrayList<String>();
    /**
     * Score sent on submit and passed to ScoreActivity; it starts at 0 and is not changed inside
     * this class.
     */
    public int score = 0;
    /**
     * Elapsed whole seconds as text, rewritten on each timer tick and sent on submit.
     */
    private String examinLongTime;
    private Intent intent;
    /**
     * Submission state read by getSubmit: "2" when the user presses submit, "3" when the time runs
     * out.
     */
    private String state;

    private ArrayList<Fragment> listViews;

    /**
     * Broadcast action that closes this screen; registered in onCreate and unregistered in
     * onDestroy.
     */
    private String BACK_TO_FIRST = "backtofirst";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        intView();
        intDate();
        registerBoradcastReceiver();
    }

    /**
     * 初始化控件
     */
    private void intView() {
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_submit = (LinearLayout) findViewById(R.id.ll_submit);
        vPager = (ViewPager) findViewById(R.id.vPager);

        iv_back.setOnClickListener(this);
        ll_submit.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void intDate() {
        sub = getIntent().getIntExtra("sub", 0);
        // The question request is queued before the lists exist; Volley replies run on the main
        // thread only after onCreate returns, by which point both lists have been created.
        getTestinfo();
        testList = new ArrayList<>();
        errorlist = new ArrayList<>();
    }

    /**
     * 监听事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_submit:
                state = "2";
                getSubmit();
                break;
        }

    }

    /**
     * 内容区域viewpager
     */
    private void initVPager() {
        // Adapter built over testList with the "TEST" mode tag; called once the question reply has
        // been handled.
        vPager.setAdapter(new MyFragmentStatePagerAdapter(getSupportFragmentManager(), testList, "TEST"));

    }

    /**
     * 下一个
     */
    public void toNextFragment() {
        // Stays on the last page: with 10 questions, index 9 is not advanced.
        if (vPager.getCurrentItem() != testList.size() - 1)
            vPager.setCurrentItem(vPager.getCurrentItem() + 1);
    }

    /**
     * 上一个
     */
    public void toPrevFragment() {
        Log.i("当前fragment", String.valueOf(vPager.getCurrentItem()));
        // Stays on page 0 instead of moving below the first question.
        if (vPager.getCurrentItem() != 0)
            vPager.setCurrentItem(vPager.getCurrentItem() - 1);
    }

    /**
     * Records the answer on the question currently shown: marks it chosen, stores whether it was
     * right and keeps the wrong option picked.
     */
    public void setChoosedDate(String falseOption, Boolean isRight) {
        testList.get(vPager.getCurrentItem()).setIsChoosed(true);
        testList.get(vPager.getCurrentItem()).setIsRight(isRight);
        testList.get(vPager.getCurrentItem()).setFalseOption(falseOption);
    }

    /**
     * Adds the question currently shown, so two calls on the same page add the same entry twice.
     */
    public void addErrorTest() {
        errorlist.add(testList.get(vPager.getCurrentItem()));
    }

    /**
     * 获取考试问题
     */
    private void getTestinfo() {
        showWait();
        // First request: the 65537 reply supplies the signature, nonce and timestamp attached to
        // the question request.
        String uri = URLForm.geturl(65537, null);
        StringRequest request = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {

            private String getTestUrl;
            private ApiCodeEntity apiCodeEntity;


            @Override
            public void onResponse(String response) {
                Log.i("s", response);
                // Keeps only the text from the first '{' to the last '}' inclusive before parsing.
                String s_json = response.subSequence(response.indexOf("{", 0), response.lastIndexOf("}") + 1).toString();
                Log.i("s", s_json);
                apiCodeEntity = GsonParseJson.fastParseJson(s_json);
                Log.i("apiCodeEntity", apiCodeEntity.toString());
                CommandBuilder commandBuilder = new CommandBuilder();
                commandBuilder.setSignature(apiCodeEntity.getSignature());
                commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                // sub decides which question URL receives the signed parameters.
                if (sub == 0) {
                    getTestUrl = URLForm.geturl(65590, commandBuilder.getParams());
                    Log.i("loginUrl", getTestUrl);
                } else {
                    getTestUrl = URLForm.geturl(65591, commandBuilder.getParams());
                    Log.i("loginUrl", getTestUrl);
                }
                StringRequest request = new StringRequest(Request.Method.GET, getTestUrl, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dismissWait();
                        Log.i("s", response);
                        String s_json1 = response.subSequence(response.indexOf("{", 0), response.lastIndexOf("}") + 1).toString();
                        try {
                            JSONObject jsonObject = new JSONObject(s_json1);
                            // Only the exact text "true" counts as success; otherwise the server's
                            // Message is shown.
                            if ("true".equals(jsonObject.getString("IsSuccessed"))) {
                                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    TestEntity testentity = new TestEntity();
                                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                    testentity.setiD(jsonObject2.getString("ID"));
                                    testentity.setOldId(jsonObject2.getString("OldId"));
                                    testentity.settName(jsonObject2.getString("TName"));
                                    testentity.settDaAn(jsonObject2.getString("TDaAn"));
                                    testentity.setImgUrl(jsonObject2.getString("ImgUrl"));
                                    testentity.setTiMuType(jsonObject2.getString("TiMuType"));
                                    // Commas are stripped from DaAnId, e.g. "1,3" becomes "13", so
                                    // answer ids are stored as one plain character sequence.
                                    testentity.setDaAnId(jsonObject2.getString("DaAnId").replace(",", ""));
                                    testentity.setBestanswer(jsonObject2.getString("Bestanswer"));
                                    testentity.setOptionA(jsonObject2.getString("optionA"));
                                    testentity.setOptionB(jsonObject2.getString("optionB"));
                                    testentity.setOptionC(jsonObject2.getString("optionC"));
                                    testentity.setOptionD(jsonObject2.getString("optionD"));
                                    testentity.setSub(sub);
                                    // Each question starts unanswered and marked right;
                                    // setChoosedDate overwrites both when the user answers.
                                    testentity.setIsChoosed(false);
                                    testentity.setIsRight(true);
                                    testList.add(testentity);
                                }
                            } else
                                setErrorHintMsg(jsonObject.getString("Message"));
                            // Runs after both branches, so the pager and the 45-minute timer start
                            // even when the server reports failure, in that case over an empty
                            // list.
                            if (testList != null) {
                                initVPager();
                                timer.start();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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
                // The question request gets a 120000 ms timeout, twice the 60000 ms of the signing
                // request, with Volley's default retries and backoff.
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

    /**
     * Counts down 2700000 ms (45 minutes) in 1000 ms ticks; started once the questions load and
     * cancelled on a successful submit or in onDestroy.
     */
    private CountDownTimer timer = new CountDownTimer(2700000, 1000) {
        @Override
        public void onTick(long l) {
            // Shows minutes and seconds left without zero padding: l = 125000 gives 125000 / 60000
            // = 2 and 125000 % 60000 / 1000 = 5, displayed as "2:5".
            tv_time.setText(new StringBuilder(String.valueOf(String.valueOf(l / 60000))).append(":")
                    .append(String.valueOf(l % 60000 / 1000)).toString());
            // Elapsed whole seconds: at l = 125000 this is (2700000 - 125000) / 1000 = 2575.
            examinLongTime = String.valueOf((2700000 - l) / 1000);
            // The text turns red once less than one minute remains and stays red for the rest of
            // the countdown.
            if (l < 60000)
                tv_time.setTextColor(Color.RED);
        }

        @Override
        public void onFinish() {
            // A timeout submits with state "3", and finish() is called right after the request is
            // queued, without waiting for its reply.
            state = "3";
            setErrorHintMsg("您的考试时间已到！");
            getSubmit();
            finish();
        }
    };

    /**
     * 提交答案
     */
    private void getSubmit() {
        // Submits through the same two-step chain as loading: signing values first, then the 65592
        // URL with course, user id, state, score, elapsed time, the fixed exam type and the
        // wrong-question ids.
        showWait();
        String uri = URLForm.geturl(65537, null);
        StringRequest request = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {

            private String getTestUrl;
            private ApiCodeEntity apiCodeEntity;


            @Override
            public void onResponse(String response) {
                Log.i("s", response);
                String s_json = response.subSequence(response.indexOf("{", 0), response.lastIndexOf("}") + 1).toString();
                Log.i("s", s_json);
                apiCodeEntity = GsonParseJson.fastParseJson(s_json);
                Log.i("apiCodeEntity", apiCodeEntity.toString());
                CommandBuilder commandBuilder = new CommandBuilder();
                commandBuilder.setSignature(apiCodeEntity.getSignature());
                commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                commandBuilder.setExaminCourse(sub == 0 ? "科目一" : "科目四");
                commandBuilder.setAppRecordID(Constans.userID);
                commandBuilder.setState(state);
                commandBuilder.setScore(String.valueOf(score));
                commandBuilder.setExaminLongTime(examinLongTime);
                commandBuilder.setExaminType("全真模拟");
                commandBuilder.setErrorKaoShiID(errorKaoShiID.toString());

                getTestUrl = URLForm.geturl(65592, commandBuilder.getParams());
                Log.i("loginUrl", getTestUrl);
                StringRequest request = new StringRequest(Request.Method.GET, getTestUrl, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dismissWait();
                        Log.i("s", response);
                        String s_json1 = response.subSequence(response.indexOf("{", 0), response.lastIndexOf("}") + 1).toString();
                        try {
                            JSONObject jsonObject = new JSONObject(s_json1);
                            String isSuccse = jsonObject.getString("IsSuccessed");
                            // The server's Message is shown whatever the outcome; only "true"
                            // cancels the timer and opens ScoreActivity.
                            setErrorHintMsg(jsonObject.getString("Message"));
                            if ("true".equals(isSuccse)) {
                                timer.cancel();
                                intent = new Intent(TestActivity.this, ScoreActivity.class);
                                // ScoreActivity receives the subject, the wrong-question list, the
                                // score as text and the elapsed seconds.
                                intent.putExtra("sub", sub);
                                intent.putExtra("ErrorList", errorlist);
                                intent.putExtra("Score", String.valueOf(score));
                                Log.i("Score", String.valueOf(score));
                                intent.putExtra("examinLongTime", examinLongTime);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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
                // The submit request gets a 120000 ms timeout, with Volley's default retries and
                // backoff.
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

    /**
     * Finishes this screen when any sender broadcasts the backtofirst action.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BACK_TO_FIRST))
                finish();

        }
    };

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(BACK_TO_FIRST);
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onFinish from submitting after the screen is gone;
        // unregistering pairs with the registration made in onCreate.
        timer.cancel();
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press finishes the screen directly; repeated events from a held key fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
