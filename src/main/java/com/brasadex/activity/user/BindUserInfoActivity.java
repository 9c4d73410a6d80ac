/*
 * Binds the signed-in user to a student record. The user enters phone, SMS code, real name and ID
 * card number, requests a code, then submits. Each server call is a pair of chained Volley GET
 * requests: the first, built from code 0x00010001 with no parameters, returns a signature, nonce
 * and timestamp, and the second sends those along with its own fields. A successful code request
 * starts a 120-second countdown that locks the code button, and registers an SMS content observer
 * whose handler fills the code field. Submitting checks the form, sends the binding, then fetches
 * the bound teacher info; on success that lookup writes static fields in Constans and closes the
 * screen.
 */
package com.brasadex.activity.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.PhoneCheck;
import com.brasadex.utils.SMSObserver;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every click copies the form text into tel, name, idCard and checkcode. The nested response
 * listeners read these fields only when their replies arrive, so a request uses the values
 * captured by the latest click.
 */
public class BindUserInfoActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Created once in setDate. It is started only when a code request reports IsSuccessed "true".
     */
    private CountDownTimer time; // 120秒倒计时
    private EditText et_tel; // 电话号码
    private EditText et_yzm; // 验证码
    private EditText et_name; // 真实姓名
    private EditText et_iDcard; // 身份证号
    private Button bt_yzm; // 获取验证码
    private Button bt_reg; // 下一步
    private ImageView iv_back;// 取消返回按钮
    private String name; // 姓名
    private String idCard; // 身份证号
    private String tel; // 电话号码
    private String res; // 返回值
    private Intent intent; // 得到intent
    private String checkcode; // 输入的验证码
    /**
     * Holds the IsSuccessed string from the last code-request reply. Only the exact string "true"
     * counts as success.
     */
    private String isSuccess;

    private static final int SMS_RECEIVED_CODE = 1; // 收到短信时的标识
    private SMSObserver myObserver; // 短信观察者

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so setText here runs on the UI thread. The SMS observer receives this
     * handler, and a message whose what is 1 carries the code string in obj.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == SMS_RECEIVED_CODE) {
                String msmcode = (String) msg.obj; // 读取短信中的验证码
                et_yzm.setText(msmcode); // 将读取到的短信验证码填充到项
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_userinfo);
        setView();
        setDate();
    }

    private void setView() {
        et_tel = (EditText) findViewById(R.id.et_tel);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        et_name = (EditText) findViewById(R.id.et_name);
        et_iDcard = (EditText) findViewById(R.id.et_iDcard);
        bt_yzm = (Button) findViewById(R.id.bt_yzm);
        bt_reg = (Button) findViewById(R.id.bt_reg);
        iv_back = (ImageView) findViewById(R.id.iv_back);

        bt_yzm.setOnClickListener(this);
        bt_reg.setOnClickListener(this);
        iv_back.setOnClickListener(this);

    }

    private void setDate() {
        setHeader(true, "绑定学员信息");
        // 120000 ms in total with a tick every 1000 ms gives roughly 120 label updates on the code
        // button.
        time = new TimeCount(120000, 1000);

    }


    @Override
    public void onClick(View v) {
        // All four fields are read before the switch so that every branch sees the current text.
        // checkText relies on name and checkcode being set here.
        tel = et_tel.getText().toString();
        name = et_name.getText().toString();
        idCard = et_iDcard.getText().toString();
        checkcode = et_yzm.getText().toString(); // 读取验证码
        switch (v.getId()) {
            case R.id.iv_back://返回键
                finish();
                break;

            case R.id.bt_yzm:
                tel = et_tel.getText().toString();
                // 先判断手机号码
                if (!TextUtils.isEmpty(tel) && PhoneCheck.isMobileNO(tel)) {
                    getSMS();
                } else {
                    setErrorHintMsg("请输入正确的手机号");
                }
                break;

            case R.id.bt_reg:
                // 先校验输入信息
                if (checkText()) {
                    // Reached only when checkText passes. The wait dialog that bindStudentUserInfo
                    // opens stays up through both bind requests and the teacher lookup.
                    bindStudentUserInfo();
                }
                break;
        }
    }

    // 注册短信监听
    private void registSMSObserver(Context context, Handler handler) {
        // Unregistering the previous observer before replacing it means repeated code requests do
        // not leave several observers attached to the SMS provider.
        if (myObserver != null) {
            getContentResolver().unregisterContentObserver(myObserver);
        }
        myObserver = new SMSObserver(context, handler);
        Uri uri = Uri.parse("content://sms");
        getContentResolver().registerContentObserver(uri, true, myObserver);
    }

    /**
     * Returns the first message that applies, or null when the first argument has at least 6
     * characters and the code is non-empty. For example, ("12345", "9") returns the
     * password-length message.
     */
    private String check(String psd, String checkCode) {
        if (TextUtils.isEmpty(psd) || psd.length() < 6) {
            return "请输入6~32位密码";
        } else if (TextUtils.isEmpty(checkCode)) {
            return "请输入手机验证码";
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer exists only after a successful SMS request, hence the null check. Destroying
        // the screen stops code autofill.
        if (myObserver != null) {
            // 用完就注销短信监听
            getContentResolver().unregisterContentObserver(myObserver);
        }
    }

    /**
     * 获取验证码
     */
    private void getSMS() {
        showWait();
        // This first request carries no parameters. Its reply supplies the signature, nonce and
        // timestamp that the second request must carry.
        String url = URLForm.geturl(0x00010001, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;
            @Override
            public void onResponse(String s) {
                Log.i("s", s);
                String loginUrl = null;
                // Keeps the text from the first '{' through the last '}'. For example, xx{"a":1}yy
                // becomes {"a":1}.
                String json = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();//接收返回的值并且截取
                Log.i("s", json);
                apiCodeEntity = GsonParseJson.fastParseJson(json);
                Log.i("apiCodeEntity", apiCodeEntity.toString());
                //设置请求的各项参数
                CommandBuilder builder = new CommandBuilder();
                // tel is the number read at the click that started this chain, and isMobileNO
                // already accepted it before getSMS ran.
                builder.setphone(tel);
                builder.setSignature(apiCodeEntity.getSignature());
                builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                loginUrl = URLForm.geturl(0x00010070, builder.getParams());
                Log.i("loginUrl", loginUrl);
                StringRequest stringRequest = new StringRequest(Request.Method.GET,
                        loginUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {//一次请求获取的内容
                        Log.i("s", s);
                        // The wait dialog is dismissed as soon as any reply arrives, before
                        // parsing, so a JSONException below does not leave it showing.
                        dismissWait();
                        String json = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();//接收返回的值并且截取
                        JSONObject loginJson;
                        try {
                            loginJson = new JSONObject(json);
                            isSuccess = loginJson.getString("IsSuccessed");//获取请求状态
                            if (isSuccess.equals("true")) {//成功验证码验证
                                // start triggers onTick, which makes bt_yzm unclickable until
                                // onFinish. No new code can be requested during the countdown.
                                time.start();//验证码倒计时开始
                                //注册短信验证监听器
                                registSMSObserver(BindUserInfoActivity.this, handler);
                            }
                            // Runs after both success and failure, so the server's Message is
                            // shown either way.
                            setErrorHintMsg(loginJson.getString("Message"));//接收错误信息并弹出提示框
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
                //设置请求超时时间为120秒
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        20 * 6 * 1000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // The retry policy sets an initial timeout of 20 * 6 * 1000 = 120000 ms, with
                // Volley's default retry count and backoff multiplier. The outer request below
                // uses the same policy.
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
        //设置请求超时时间为120秒
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20 * 6 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
    }


    /**
     * 绑定学员信息
     */
    private void bindStudentUserInfo() {
        // This dialog closes when either bind request fails, or when the teacher lookup replies or
        // errors. A successful bind reply does not close it.
        showWait();
        String url = URLForm.geturl(0x00010001, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;

            @Override
            public void onResponse(String s) {
                Log.i("s", s);
                String loginUrl = null;
                String json = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();//接收返回的值并且截取
                Log.i("s", json);
                apiCodeEntity = GsonParseJson.fastParseJson(json);
                Log.i("apiCodeEntity", apiCodeEntity.toString());
                //设置请求的各项参数
                CommandBuilder builder = new CommandBuilder();
                builder.setSignature(apiCodeEntity.getSignature());
                builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                // Constans.userID is sent as AppRecordID alongside the phone, code, ID card and
                // name captured at the click that passed checkText.
                builder.setAppRecordID(Constans.userID);
                builder.setPhoneNumber(tel);
                builder.setPhoneCode(checkcode);
                builder.setIdentityCard(idCard);
                builder.setName(name);
                loginUrl = URLForm.geturl(0x00010069, builder.getParams());
                StringRequest stringRequest = new StringRequest(Request.Method.GET,
                        loginUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {//一次请求获取的内容
                        Log.i("s", s);
                        String json = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();//接收返回的值并且截取
                        JSONObject loginJson;
                        try {
                            loginJson = new JSONObject(json);
                            // On success the server Message is shown and the teacher lookup
                            // follows, with the wait dialog still open. On failure the dialog
                            // closes and only the Message is shown.
                            if ("true".equals(loginJson.getString("IsSuccessed"))) {
                                setErrorHintMsg(loginJson.getString("Message"));//接收错误信息并弹出提示框
                                GetStudentBindTeachInfo();
                            } else {
                                dismissWait();
                                setErrorHintMsg(loginJson.getString("Message"));//接收错误信息并弹出提示框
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
                //设置请求超时时间为120秒
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        20 * 6 * 1000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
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
        //设置请求超时时间为120秒
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20 * 6 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /*
    获取学员绑定教师信息
     */
    private void GetStudentBindTeachInfo() {
        // Has no showWait of its own because its only caller is a successful bind, whose dialog is
        // still showing.
        String url = URLForm.geturl(0x00010001, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;

            private String loginUrl;

            @Override
            public void onResponse(String s) {
                Log.i("s", s);
                String json = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();//接收返回的值并且截取
                Log.i("s", json);
                apiCodeEntity = GsonParseJson.fastParseJson(json);
                Log.i("apiCodeEntity", apiCodeEntity.toString());
                CommandBuilder builder = new CommandBuilder();
                builder.setSignature(apiCodeEntity.getSignature());
                builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                builder.setAppRecordID(Constans.userID);


                loginUrl = URLForm.geturl(0x00010087, builder.getParams());
                Log.i("loginUrl", loginUrl);
                StringRequest stringRequest = new StringRequest(Request.Method.GET,
                        loginUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Closes the dialog opened in bindStudentUserInfo, whatever the reply
                        // contains.
                        dismissWait();
                        Log.i("s", s);
                        String json = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();//接收返回的值并且截取
                        JSONObject loginJson;
                        try {
                            loginJson = new JSONObject(json);
                            // If IsSuccessed is not "true", nothing further happens. The dialog is
                            // already gone and the screen stays open without a message.
                            if ("true".equals(loginJson.getString("IsSuccessed"))) {
                                // org.json's getJSONObject throws JSONException when Data is
                                // missing or is not an object, so those cases go to the catch and
                                // the screen stays open.
                                JSONObject data = loginJson.getJSONObject("Data");
                                if (data != null) {
                                    // The teacher number and the student flag go into static
                                    // fields of Constans, so they outlive this activity. finish
                                    // runs only after both are set.
                                    Constans.bindTeacherNo = data.getString("TeachNo");
                                    Constans.isStudent = true;
                                    finish();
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
                //设置请求超时时间为60秒
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        10 * 6 * 1000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Both teacher-lookup requests use 10 * 6 * 1000 = 60000 ms, half the initial
                // timeout of the other calls in this class.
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
        //设置请求超时时间为60秒
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10 * 6 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * 短信验证倒计时
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the original label and makes the button clickable again, so another code
            // can be requested.
            bt_yzm.setText("获取验证码");
            bt_yzm.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // The integer division drops the remainder. For example, with 119400 ms left the label
            // reads 119秒.
            bt_yzm.setClickable(false);
            bt_yzm.setText(millisUntilFinished / 1000 + "秒");

        }

    }

    /**
     * 检验身份证号码的合法性
     */
    public boolean personIdValidation(String text) {
        // matches() requires the whole string to fit, so three forms pass: 17 digits then x, 15
        // digits, or 18 digits. checkText lowercases the input first, so a trailing X passes as x.
        // Empty text fits none of the patterns and gives false.
        String regx = "[0-9]{17}x";
        String reg1 = "[0-9]{15}";
        String regex = "[0-9]{18}";
        return text.matches(regx) || text.matches(reg1) || text.matches(regex);
    }

    /**
     * name and checkcode come from the fields read in onClick, so this must run after them. Phone,
     * name and code are only checked for emptiness and the ID card also for its form, in the order
     * phone, ID card, then name and code together. The
     * first empty item's message wins.
     */
    private Boolean checkText() {
        Boolean mark;
        if (et_tel.getText().toString().isEmpty()) {
            setErrorHintMsg("请输入正确的手机号码!");
            mark = false;
        } else if (et_iDcard.getText().toString().isEmpty() || !personIdValidation(et_iDcard.getText().toString().toLowerCase())) {
            setErrorHintMsg("请输入正确的身份证号码!");
            mark = false;
        } else if (name.isEmpty() || checkcode.isEmpty()) {
            setErrorHintMsg("请填写完整资料");
            mark = false;
        } else {
            mark = true;
        }
        return mark;
    }

    /**
     * 检验手机号码的合法性
     */
    public static boolean isMobileNO(String mobiles) {
        // Matches exactly 11 digits, where the first is 1 and the second is one of 3 to 9.
        // For example, "15912345678" passes and "12012345678" fails.
        String telRegex = "[1][3456789]\\d{9}";
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        } else {
            return mobiles.matches(telRegex);
        }
    }

}
