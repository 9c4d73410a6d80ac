/*
 * Collects one feedback entry and posts it to the server: a type picked from a server-supplied
 * list, free text, an optional contact and an optional picked image. Each network operation is two
 * chained Volley requests. A GET built from URLForm code 65537 returns JSON that is parsed into an
 * ApiCodeEntity holding a signature, timestamp and nonce, and a second request then carries those
 * three values. GetFeedbackTypeList runs at creation and fills the spinner and the matching keys,
 * onActivityResult fills imgFile, and onClick reads the text boxes and starts AddFeedbackInfo. A
 * successful submit sets result code 1 and finishes the activity.
 */
package com.brasadex.activity.user;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;
import com.brasadex.adapter.SpinnerArrayAdapter;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.constans.Constans;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.utils.BitmapUtils;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_content;
    private EditText et_contect;
    private ImageView iv_img;
    private Button bt_ensure;
    /**
     * Both strings are copied from the two text boxes at submit time and read again later by
     * getParams, when the POST body is built.
     */
    private String content;
    private String contect;
    private Spinner sp_type;
    private SpinnerArrayAdapter areaadapter;
    /**
     * Stays null until the spinner reports a selection. It is sent as the "Type" parameter.
     */
    private String  type; //反馈类型Key
    /**
     * typelist holds the display labels and typeNolist the key at the same index, so spinner
     * position i maps to typeNolist[i].
     */
    private String[] typelist;
    private String[] typeNolist;
    /**
     * Holds the Base64 text of the last accepted image. Whenever reading or the size check fails
     * it is reset to the initial value, so an earlier image is dropped rather than sent.
     */
    private String imgFile = "";
    private String photoimg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // intView must run first, because the type-list callbacks started here use sp_type.
        intView();
        intDate();

    }

    //初始化View
    private void intView(){
        et_content = (EditText) findViewById(R.id.et_content);
        et_contect = (EditText) this.findViewById(R.id.et_contect);
        iv_img = (ImageView) this.findViewById(R.id.iv_img);
        sp_type =(Spinner)this.findViewById(R.id.sp_type);
        bt_ensure = (Button) this.findViewById(R.id.bt_ensure);

        // Both the image and the submit button are handled by the onClick switch.
        iv_img.setOnClickListener(this);
        bt_ensure.setOnClickListener(this);
    }

    //初始化数据
    private void intDate(){
        setHeader(true,"意见反馈") ;
        GetFeedbackTypeList();
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.iv_img:
                // The chooser lists any app that can supply an openable image. Request code 1 is
                // the one onActivityResult checks.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent,"选择图片"), 1);
                break;
            case R.id.bt_ensure:
                content = et_content.getText().toString();
                contect = et_contect.getText().toString();
                // An empty contact box falls back to Constans.login, so "Contact" is always
                // filled.
                if (contect.isEmpty())
                {
                    contect = Constans.login;
                }
                // Submission happens only with non-empty feedback text. Otherwise the click does
                // nothing and shows no message.
                if (!content.isEmpty()){
                    AddFeedbackInfo();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick is ignored, which keeps any image chosen earlier.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    ContentResolver resolver = getContentResolver();
                    Bitmap photo =null;
                    try {
                        Uri originalUri = data.getData(); //获得图片的uri
                        // Some pickers return no URI and instead put a Bitmap in the "data" extra.
                        // If neither is present, photo stays null and the image state is left
                        // unchanged.
                        if (originalUri == null){
                            Bundle bundle = data.getExtras();
                            if (bundle != null) {
                                photo = (Bitmap) bundle.get("data");
                            }
                        }else
                        photo = MediaStore.Images.Media.getBitmap(resolver, originalUri); //得到bitmap图片
                        if (photo != null) {
                            // smallBitmap is scaled to the ImageView for the preview, and
                            // preBitmap is compressed for upload. photo is recycled only after
                            // both calls, since each reads from it.
                            Bitmap smallBitmap = BitmapUtils.zoomBitmap(photo, iv_img.getWidth(), iv_img.getHeight());
                            Bitmap preBitmap = BitmapUtils.compressImage(photo);
                            photo.recycle();
                            // The size check runs on the compressed bitmap. If it passes, the
                            // preview and the Base64 upload text are both set. If it fails, the
                            // previous preview stays but imgFile is cleared.
                            if (BitmapUtils.judgeSize(preBitmap)){
                                iv_img.setImageBitmap(smallBitmap);
                                imgFile  = BitmapUtils.bitmapToBase64(preBitmap);
                            }else {
                                imgFile = "";
                                setErrorHintMsg("图片过大，请重新上传");
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        imgFile = "";
                        setErrorHintMsg("图片读取失败，请重新上传");
                    } catch (IOException e) {
                        e.printStackTrace();
                        imgFile = "";
                        setErrorHintMsg("图片读取失败，请重新上传");
                    }
                    break;
            }
        }
    }

    //添加意见反馈内容
    private void AddFeedbackInfo(){
        // Every exit path calls dismissWait: the brace check failing, either error listener, and
        // the start of the second response handler.
        showWait();
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;

            @Override
            public void onResponse(final String s) {
                Log.i("s", s);
                String strJson;
                // Keeps the text from the first "{" to the last "}" inclusive, dropping anything
                // wrapped around the JSON. A response without both braces is reported as an error.
                int start = s.indexOf("{", 0);
                int end = s.lastIndexOf("}");
                if (start < 0 || end < start) {
                    dismissWait();
                    setErrorHintMsg("请求未响应！");
                    return;
                }
                strJson = s.subSequence(start, end + 1).toString();
                Log.i("s", strJson);
                // The entity is kept in a listener field so that getParams of the nested request
                // can read it when Volley builds the body.
                apiCodeEntity = GsonParseJson.fastParseJson(strJson);
                Log.i("apiCodeEntity", apiCodeEntity.toString());

                // This second request is a POST whose signature, timestamp and nonce travel in the
                // form body instead of the URL.
                String loginUrl = URLForm.geturl(65686, "");
                Log.i("loginUrl", loginUrl);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, loginUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissWait();
                        Log.i("s", s);
                        String strJson;
                        if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
                            setErrorHintMsg("请求未响应！");
                            return;
                        }
                        strJson = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        try {
                            JSONObject jsonObject = new JSONObject(strJson);
                            // getString turns a JSON boolean into text, so both true and "true"
                            // count as success. Result code 1 is what FeedbackListActivity checks
                            // to reload. A missing IsSuccessed or Message field ends in the
                            // JSONException branch.
                            if (jsonObject.getString("IsSuccessed").equals("true")){
                                setResult(1);
                                finish();
                            }
                            setErrorHintMsg(jsonObject.getString("Message"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                            setErrorHintMsg("提交失败，请重试");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissWait();
                        setErrorHintMsg("请求未响应！");
                        VolleyLog.d("volleyerror", volleyError.getMessage());
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("signature", apiCodeEntity.getSignature());
                        map.put("timestamp", String.valueOf(apiCodeEntity.getTimestamp()));
                        map.put("nonce", String.valueOf(apiCodeEntity.getNonce()));
                        map.put("AppRecordID", Constans.userID);
                        map.put("Type", type);
                        map.put("Content", content);
                        map.put("ImgFile", imgFile);
                        Log.i("图片",imgFile);
                        map.put("Contact", contect);

                        return map;

                    }
                };
                // The timeout is 2 × 60 × 1000 = 120000 ms with one retry. With the default
                // backoff multiplier of 1, the retry waits 120000 + 120000 = 240000 ms.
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                2 * 60 * 1000, //超时时间，毫秒
                1, //最大重试次数
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
    }


    //获取反馈类型
    private void GetFeedbackTypeList(){
        // Same two-step pattern as AddFeedbackInfo. Here the second call is a GET, and
        // CommandBuilder puts the signature, nonce and timestamp into the URL for code 65687.
        showWait();
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;

            @Override
            public void onResponse(final String s) {
                Log.i("s", s);
                String strJson;
                if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
                    dismissWait();
                    setErrorHintMsg("请求未响应！");
                    return;
                }
                strJson = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                Log.i("s", strJson);
                apiCodeEntity = GsonParseJson.fastParseJson(strJson);
                Log.i("apiCodeEntity", apiCodeEntity.toString());
                CommandBuilder commandBuilder = new CommandBuilder();
                commandBuilder.setSignature(apiCodeEntity.getSignature());
                commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));

                String loginUrl = URLForm.geturl(65687,commandBuilder.getParams());
                Log.i("loginUrl", loginUrl);
                StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissWait();
                        Log.i("s", s);
                        String strJson;
                        if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
                            setErrorHintMsg("请求未响应！");
                            return;
                        }
                        strJson = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        try {
                            JSONObject jsonObject = new JSONObject(strJson);
                            if (jsonObject.getString("IsSuccessed").equals("true")) {

                                // Each Data element supplies a DisplayMember label and a
                                // ValueMember key, stored at the same index in two arrays sized to
                                // the element count.
                                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                typelist = new String[jsonArray.length()];
                                typeNolist = new String[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++){

                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    typelist[i] = jsonObject1.getString("DisplayMember");
                                    typeNolist[i] = jsonObject1.getString("ValueMember");
                                }
                            }
                            // The adapter is built from typelist, and the listener below maps each
                            // selected position back to its key.
                            areaadapter = new SpinnerArrayAdapter(FeedBackActivity.this, typelist);
                            areaadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            sp_type.setAdapter(areaadapter);

                            sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                                    // i is the spinner position, which is the same index used to
                                    // fill typeNolist.
                                    type = typeNolist[i]; //得到反馈类型Key
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> arg0){

                                }
                            });

                        } catch (JSONException e) {
                            // JSON errors here are only logged. No message is shown, and the wait
                            // indicator was already dismissed at the top of this handler.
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                2 * 60 * 1000, //超时时间，毫秒
                1, //最大重试次数
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
    }

}
