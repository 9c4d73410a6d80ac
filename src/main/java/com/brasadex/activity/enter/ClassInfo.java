/*
 * Shows one class's details. Values passed in the launching Intent fill the price, cycle, hours
 * and image at once, and a two-step request fills the service, documents and flow texts. The first
 * GET returns a signature, nonce and timestamp; these, plus the RecordID extra, go through a
 * CommandBuilder into the second URL. For the class named 计时班, the second response also fills
 * three hourly-rate lines with optional discount text. The submit button forwards both prices and
 * the class code to FillClassInfo.
 */
package com.brasadex.activity.enter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.utils.ActivityCollector;
import com.brasadex.utils.BitmapUtils;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassInfo extends BaseActivity implements View.OnClickListener {


    private ImageView iv_pic;//大图
    private ImageView iv_recommend;//推荐图片

    private TextView tv_price;//价格

    private TextView tv_time;//考试周期

    private TextView tv_benefits;//练车学时

    private TextView tv_service;//服务内容

    private TextView tv_data;//所需资料

    private TextView tv_test;//考核流程
    private LinearLayout ll_charge_standard;//计时收费标准

    private TextView tv_charge_standard_one;//收费标准
    private TextView tv_charge_standard_two;//收费标准
    private TextView tv_charge_standard_three;//收费标准

    private Button bt_submit;


    private Intent intent;

    /**
     * Copies of the extras that ChooseClass writes. The ClassCode extra there holds the row's
     * RuleClass value, not its Class field.
     */
    private String recordID;
    private String className;
    private String classTitle;
    private String classCode;
    private String ClassImgUrl;
    private String examinCycle;
    private String examinHour;
    private String priceC1;
    private String priceC2;

    private String serviceContent;//服务内容


    private String signUpData;//报名资料

    private String examinFlow;//考核流程

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classinfo);
        ActivityCollector.addActivity(this);
        // intView must come before intDate, which writes to the views that intView finds.
        intView();
        intDate();
    }

    private void intView() {
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        iv_recommend = (ImageView) findViewById(R.id.iv_recommend);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_benefits = (TextView) findViewById(R.id.tv_benefits);
        tv_service = (TextView) findViewById(R.id.tv_service);
        tv_data = (TextView) findViewById(R.id.tv_data);
        tv_test = (TextView) findViewById(R.id.tv_test);
        ll_charge_standard = (LinearLayout) findViewById(R.id.ll_charge_standard);
        tv_charge_standard_one = (TextView) findViewById(R.id.tv_charge_standard_one);
        tv_charge_standard_two = (TextView) findViewById(R.id.tv_charge_standard_two);
        tv_charge_standard_three = (TextView) findViewById(R.id.tv_charge_standard_three);
        bt_submit = (Button) findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(this);
    }

    private void intDate() {


        recordID = getIntent().getStringExtra("RecordID");

        className = getIntent().getStringExtra("ClassName");
        classTitle = getIntent().getStringExtra("ClassTitle");
        classCode = getIntent().getStringExtra("ClassCode");
        ClassImgUrl = getIntent().getStringExtra("ClassImgUrl");
        examinCycle = getIntent().getStringExtra("ExaminCycle");
        examinHour = getIntent().getStringExtra("ExaminHour");
        priceC1 = getIntent().getStringExtra("PriceC1");
        priceC2 = getIntent().getStringExtra("PriceC2");

        setHeader(true, className);
        // Only PriceC1 is displayed. PriceC2 is used only when it is forwarded on submit.
        tv_price.setText("报名费用:" + priceC1);

        tv_time.setText("考试周期:" + examinCycle);

        tv_benefits.setText("练车学时:" + examinHour);

        // ClassImgUrl already had &amp; turned into & by ChooseClass before it was put in the
        // Intent.
        BitmapUtils.ImagLodergetIMG(iv_pic, ClassImgUrl, ClassInfo.this, R.drawable.people_default_image, 200, 200);

        // Starts the two-step details request after the Intent values are shown. Unlike
        // ChooseClass, no wait indicator is shown for it.
        getclassinfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bt_submit:
                // Forwards both prices and the class code. recordID and the other fields are not
                // passed to FillClassInfo.
                intent = new Intent(this, FillClassInfo.class);
                intent.putExtra("price1", priceC1);
                intent.putExtra("price2", priceC2);
                intent.putExtra("ClassCode", classCode);
                this.startActivity(intent);

                break;

        }
    }


    /**
     * 获取班级介绍信息
     */
    private void getclassinfo() {
        // First step, as in ChooseClass: a request with no params that returns the signature,
        // nonce and timestamp.
        String url = URLForm.geturl(65537, null);

        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {

                Log.i("s", s);
                // Trims the body to the span from the first '{' to the last '}', inclusive, so
                // text around the JSON object does not reach the parser.
                final String s1 = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                Log.i("s", s1);


                final ApiCodeEntity apiCodeEntity = GsonParseJson.fastParseJson(s1);

                Log.i("apiCodeEntity", apiCodeEntity.toString());


                CommandBuilder builder = new CommandBuilder();
                builder.setSignature(apiCodeEntity.getSignature());
                builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));

                // Reads the RecordID extra again instead of the recordID field. Both hold the same
                // value, and it selects which class's details come back.
                builder.setClassID(getIntent().getStringExtra("RecordID"));

                // The builder's params, including the class id, form the URL for the class
                // details.
                String loginUrl = URLForm.geturl(65544, builder.getParams());
                Log.i("loginUrl", loginUrl);

                StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, loginUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("s", s);
                        final String s1 = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();

                        try {
                            final JSONObject jsonObject = new JSONObject(s1);
                            if ("true".equals(jsonObject.getString("IsSuccessed"))) {
                                JSONArray jsonArray = jsonObject.getJSONArray("Data");

                                // Only the first Data element is read. An empty array makes
                                // getJSONObject throw JSONException, which is caught below, so no
                                // text is set.
                                JSONObject json = jsonArray.getJSONObject(0);

                                serviceContent = json.getString("ServiceContent");
                                signUpData = json.getString("SignUpData");
                                examinFlow = json.getString("ExaminFlow");
                                // The hourly rates are filled only when the class name is exactly
                                // 计时班. For any other class, ll_charge_standard is not made visible
                                // here.
                                if (className.equals("计时班")) {
                                    String hoursPrice = json.getString("HoursPrice");//每小时费用
                                    String hoursPriceRush = json.getString("HoursPriceRush");//高峰期费用每小时
                                    String discountRate = json.getString("DiscountRate");//标准收费折扣率
                                    String discountRateRush = json.getString("DiscountRateRush");//高峰期折扣率
                                    String hoursPriceHoliday = json.getString("HoursPriceHoliday");//节假日收费标准
                                    String discountRateHoliday = json.getString("DiscountRateHoliday");//节假日折扣率
                                    ll_charge_standard.setVisibility(View.VISIBLE);
                                    // A rate of exactly "1" or "1.0" means no discount, so only
                                    // the price is shown. Otherwise the rate times 10 is appended
                                    // before 折优惠; for example "0.5" gives 5.0. A value such as
                                    // "1.00" takes the else branch and shows 10.0.
                                    if (discountRate.equals("1")||discountRate.equals("1.0")){
                                        tv_charge_standard_one.setText("标 准  收 费：" + hoursPrice+"元/小时");
                                    }else {
                                        tv_charge_standard_one.setText("标 准  收 费：" + hoursPrice+"元/小时,手机专享"+
                                                String.valueOf(Double.parseDouble(discountRate)*10)+"折优惠");
                                    }
                                    // Peak rate uses the same rule. Only the standard line puts
                                    // 手机专享 before its discount.
                                    if (discountRateRush.equals("1")||discountRateRush.equals("1.0")){
                                        tv_charge_standard_two.setText("高峰期收费：" + hoursPriceRush+"元/小时");
                                    }else {
                                        tv_charge_standard_two.setText("高峰期收费：" + hoursPriceRush+"元/小时,"+
                                                String.valueOf(Double.parseDouble(discountRateRush)*10)+"折优惠");
                                    }
                                    // Holiday rate uses the same rule: "1" or "1.0" shows only the
                                    // price, and any other value shows the rate times 10.
                                    if (discountRateHoliday.equals("1")||discountRateHoliday.equals("1.0")){
                                        tv_charge_standard_three.setText("节假日收费：" + hoursPriceHoliday+"元/小时");
                                    }else {
                                        tv_charge_standard_three.setText("节假日收费：" + hoursPriceHoliday+"元/小时,"+
                                                String.valueOf(Double.parseDouble(discountRateHoliday)*10)+"折优惠");
                                    }
                                }

                                // Set for every successful response, whatever the class name.
                                tv_service.setText(serviceContent);
                                tv_data.setText(signUpData);
                                tv_test.setText(examinFlow);


                            } else {

                                // Shown when IsSuccessed is anything but the exact text true.
                                setErrorHintMsg(jsonObject.getString("Message"));
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        setErrorHintMsg("请求未响应！");
                        VolleyLog.d("volleyerror", volleyError.getMessage());

                    }
                });
                // Both requests in this screen use a 120000 ms timeout with one retry and a
                // backoff multiplier of 1.0.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 2000, 1, 1.0f));
                VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                setErrorHintMsg("请求未响应！");
                VolleyLog.d("volleyerror", volleyError.getMessage());

            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 2000, 1, 1.0f));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);

    }

}
