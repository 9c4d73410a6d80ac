/*
 * Registers a prospective learner on a coach's behalf from a form holding name, ID card number,
 * phone and an SMS verification code. Requesting a code and submitting the form both chain two
 * Volley GETs: the first (geturl 65537) returns a signature, nonce and timestamp, which go into a
 * CommandBuilder with the form values to build the second URL. A successful code request starts a
 * 120-second countdown on the code button and registers an SMS content observer whose handler
 * fills the code field. Submission needs checkText to pass and a confirmation click; a success
 * reply sets result 1 and finishes. The name, tel, identityCard and aPPCode fields carry the
 * values captured at the last click into the network callbacks.
 */
package com.brasadex.activity.coach;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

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
import com.brasadex.utils.PhoneCheck;
import com.brasadex.utils.SMSObserver;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *教练快速登记
 */
public class CoachQuickAddPotentialActivity extends BaseActivity implements View.OnClickListener{
    private String[] slaesNamelist;
    private String[] slaesCodelist;
    private String inputString;
    private String salesman;
    private String name;
    private String tel;
    private String identityCard;
    private String yzm;
    // 短信监听
    private SMSObserver myObserver;
    /**
     * The handler acts only on messages whose what equals this value; any other message is
     * ignored.
     */
    private static final int SMS_RECEIVED_CODE = 1;
    /**
     * Receives messages from the SMSObserver registered in registSMSObserver and writes msg.obj
     * into the code field; obj must be a String or the cast throws ClassCastException.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==SMS_RECEIVED_CODE){
                String msmcode = (String)msg.obj;
                et_yzm.setText(msmcode);
            }
        }
    };

    private EditText et_name;
    private EditText et_card;
    private EditText et_tel;
    private EditText et_yzm;
    private Button bt_ensure;
    private Button bt_yzm;

    /**
     * Verification code typed by the user, set in checkText and sent with the registration.
     */
    private String aPPCode;

    /**
     * 倒计时
     */
    private CountDownTimer time;
    public static final int GET_UPDATE_DATA=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window so the focused field stays visible above the keyboard instead of
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_coach_add_potential);
        ActivityCollector.addActivity(this);
        intView();
        // Runs after intView because the timer's callbacks write to bt_yzm, which must already be
        // looked up.
        intDate();
    }

    private void intView() {
        et_name = (EditText) findViewById(R.id.et_name);
        et_card = (EditText) findViewById(R.id.et_card);
        et_tel = (EditText) findViewById(R.id.et_tel);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        bt_ensure = (Button) findViewById(R.id.bt_ensure);
        bt_yzm = (Button) findViewById(R.id.bt_yzm);

        bt_ensure.setOnClickListener(this);
        bt_yzm.setOnClickListener(this);
    }

    private void intDate(){
        setHeader(true,"学车登记");
        // Total 120000 ms in 1000 ms steps; integer division in onTick turns, for example, 119450
        // ms left into "119秒". The one timer is reused, and each start() restarts the full 120
        // seconds.
        time= new TimeCount(120000,1000);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_yzm:
                // Stored in the field because getSMS's callback reads tel later; the number must
                // be non-empty, exactly 11 characters and pass PhoneCheck.isMobileNO before any
                // request is sent.
                tel= et_tel.getText().toString();
                if (!(TextUtils.isEmpty(tel))&&tel.length()==11&&PhoneCheck.isMobileNO(tel)){
                    getSMS();
                }else {
                    setErrorHintMsg("请输入正确的手机号");
                }
                break;
            case R.id.bt_ensure:
                // The dialog, not this click, triggers the upload, so the user sees the entered
                // values before anything is sent.
                if(checkText()){
                    showDialog();
                }
                break;
        }
    }

    /**
     * Checks phone, ID, name, then code, and shows only the first failure. Here the phone is only
     * required to be non-empty; the format check is in the bt_yzm branch.
     */
    private Boolean checkText(){
        name = et_name.getText().toString();
        tel= et_tel.getText().toString();
        identityCard= et_card.getText().toString();
        aPPCode = et_yzm.getText().toString();
        Boolean b;
        if (tel==null||tel.isEmpty()){
            setErrorHintMsg("请输入正确的手机号码!");
            b=false;
        }else if (identityCard==null||identityCard.isEmpty()||!personIdValidation(identityCard.toLowerCase())){
                setErrorHintMsg("请输入正确的身份证号码!");
                b=false;
        }else if (name==null||name.isEmpty()){
            setErrorHintMsg("请输入姓名!");
            b=false;
        }else if (aPPCode==null||aPPCode.isEmpty()){
            setErrorHintMsg("请输入验证码!");
            b=false;
        }else {
            b=true;
        }
        return b;
    }

    /**
     * Submits the registration, showing the wait indicator until one of the callbacks dismisses
     * it.
     */
    private void postStudentinfo(){
        showWait();

        //  First step
        String url= URLForm.geturl(65537,null);
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;
            @Override
            public void onResponse(String s) {
                // Keeps the text from the first "{" to the last "}" inclusive, so a reply such as
                // abc{"a":1}xyz becomes {"a":1}; no opening brace, or a closing one before it, is
                // treated as no response.
                int start = s.indexOf("{", 0);
                int end = s.lastIndexOf("}");
                if (start < 0 || end < start) {
                    dismissWait();
                    setErrorHintMsg("请求未响应！");
                    return;
                }
                s = s.subSequence(start, end + 1).toString();
                // The parsed entity supplies the signature, nonce and timestamp the second request
                // carries.
                apiCodeEntity= GsonParseJson.fastParseJson(s);
                CommandBuilder builder = new CommandBuilder();
                builder.setSignature(apiCodeEntity.getSignature());
                builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                builder.setName(name);
                // Identity type is always sent as "1" with the ID card number.
                builder.setIdentityType("1");
                builder.setIdentityCard(identityCard);
                builder.setTel(tel);
                builder.setAPPCode(aPPCode);
                // Salesman and record ID come from static values in Constans, not from the form.
                builder.setSalesman(Constans.teacherNo);
                builder.setAppRecordID(Constans.userID);

                // The second URL is built from every parameter set on the builder above.
                String loginUrl = URLForm.geturl(65664, builder.getParams());

                // 提交登记
                StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, loginUrl, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        // Dismissed first so every branch below, including parse failures, hides
                        // the wait indicator.
                        dismissWait();
                        Log.i("s",s);
                        if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
                            setErrorHintMsg("请求未响应！");
                            return;
                        }
                        s= s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        try {
                            JSONObject obj=new JSONObject(s);
                            // IsSuccessed is compared as the string "true"; a missing key makes
                            // getString throw JSONException, which the catch turns into the
                            // generic message.
                            if (obj.getString("IsSuccessed").equals("true")){
                                // Result 1 is set before finish so the calling screen receives it,
                                // and the server's message is still shown.
                                setResult(1);
                                setErrorHintMsg(obj.getString("Message"));
                                finish();

                            }else{
                                setErrorHintMsg(obj.getString("Message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            setErrorHintMsg("请求未响应！");
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissWait();
                        setErrorHintMsg("请求未响应！");
                        VolleyLog.d("volleyerror",volleyError.getMessage());
                    }
                });
                // 设置重连机制
                DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(
                        120000,
                        1,
                        1f);
                // Same policy as the first request: 120 s timeout and one retry.
                stringRequest.setRetryPolicy(defaultRetryPolicy);
                // 加入请求到requestQueue
                VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissWait();
                setErrorHintMsg("请求未响应！");
                VolleyLog.d("volleyerror",volleyError.getMessage());
            }
        });
        // 设置重连机制
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(
                120000,
                1,
                1f);
        // Volley adds timeout times the multiplier on each retry, so with 1f the single retry
        // waits 240 s, for up to about 360 s before the error listener runs.
        stringRequest.setRetryPolicy(defaultRetryPolicy);
        // 加入请求到requestQueue
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Asks the server to text a verification code to tel, using the same token step as
     * postStudentinfo before the phone request.
     */
    private void getSMS(){
        showWait();
        String url= URLForm.geturl(65537,null);
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;
            @Override
            public void onResponse(String s) {
                if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
                    dismissWait();
                    setErrorHintMsg("请求未响应！");
                    return;
                }
                s = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                apiCodeEntity= GsonParseJson.fastParseJson(s);
                CommandBuilder builder = new CommandBuilder();
                builder.setSignature(apiCodeEntity.getSignature());
                builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                // Only the phone is added beside the token values; the number was validated in
                // onClick before this call.
                builder.setphone(tel);

                String loginUrl = URLForm.geturl(65653, builder.getParams());

                // 请求短信验证码
                StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, loginUrl, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        dismissWait();
                        Log.i("s",s);
                        if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
                            setErrorHintMsg("请求未响应！");
                            return;
                        }
                        s= s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        try {
                            JSONObject obj=new JSONObject(s);
                            // Only on success does the countdown start and the SMS observer get
                            // registered; the server's message is shown either way.
                            if (obj.getString("IsSuccessed").equals("true")){
                                time.start();
                                // Passes this activity's handler so an incoming code ends up in
                                // et_yzm.
                                registSMSObserver(CoachQuickAddPotentialActivity.this,handler);
                            }
                            setErrorHintMsg(obj.getString("Message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            setErrorHintMsg("请求未响应！");
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissWait();
                        setErrorHintMsg("请求未响应！");
                        VolleyLog.d("volleyerror",volleyError.getMessage());
                    }
                });
                // 设置重连机制
                DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(
                        120000,
                        1,
                        1f);
                stringRequest.setRetryPolicy(defaultRetryPolicy);
                // 加入请求到requestQueue
                VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissWait();
                setErrorHintMsg("请求未响应！");
                VolleyLog.d("volleyerror",volleyError.getMessage());
            }
        });
        // 设置重连机制
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(
                120000,
                1,
                1f);
        stringRequest.setRetryPolicy(defaultRetryPolicy);
        // 加入请求到requestQueue
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * 弹出dialog
     */
    private void showDialog(){
        // The dialog echoes name, ID and phone but not the code; only the "是" button calls
        // postStudentinfo, and "否" just closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("姓名："+name+"\n身份证："+identityCard+"\n手机号："+tel);
        builder.setTitle("请确认信息");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                postStudentinfo();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Inner, not static, so it can reach bt_yzm; it keeps the code button disabled during the
     * countdown.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onFinish()
        {//计时完毕时触发
            // On finish the label is restored and the button becomes clickable again, allowing a
            // new code request.
            bt_yzm.setText("获取验证码");
            bt_yzm.setClickable(true);
        }
        @Override
        public void onTick(long millisUntilFinished)
        {//计时过程显示
            // Set on every tick, so the button stays disabled for the whole countdown.
            bt_yzm.setClickable(false);
            bt_yzm.setText(millisUntilFinished /1000+"秒");
        }
    }

    /**
     * The whole string must be exactly 15 digits, 18 digits, or 17 digits followed by a lowercase
     * x; only length and characters are checked. Callers pass lowercased text so an uppercase X is
     * accepted.
     */
    public boolean personIdValidation(String text) {
        String regx = "[0-9]{17}x";
        String reg1 = "[0-9]{15}";
        String regex = "[0-9]{18}";
        return text.matches(regx) || text.matches(reg1) || text.matches(regex);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from writing to the button after destruction, and the observer is
        // released only if one was registered.
        time.cancel();
        if (myObserver != null) {
            getContentResolver().unregisterContentObserver(myObserver);
            myObserver = null;
        }
        super.onDestroy();
    }

    private void registSMSObserver(Context context,Handler handler) {
        // An earlier observer is unregistered first, so repeated code requests leave only one
        // registered.
        if (myObserver != null) {
            getContentResolver().unregisterContentObserver(myObserver);
        }
        myObserver=new SMSObserver(context,handler);
        Uri uri = Uri.parse("content://sms");
        getContentResolver().registerContentObserver(uri, true, myObserver);
    }

}
