/*
 * Shows the stores of one area. It reads the area's image URL, name and ID from the launching
 * Intent, loads the image into the header view, and fills a list with one row per store. The data
 * comes from two chained Volley GET requests. The first response is parsed into an ApiCodeEntity,
 * and its signature, nonce and timestamp, together with the areaID extra, are put on a
 * CommandBuilder whose parameters build the URL of the second request. The second response's Data
 * array becomes the HashMap rows in list, which AreaStoreAdapter shows.
 */
package com.brasadex.activity.location;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;
import com.brasadex.adapter.AreaStoreAdapter;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.utils.BitmapUtils;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  描述：地区门店
 */
public class AreaStore extends BaseActivity {

   private ListView lv_areastore;
   /**
    * Adapter rows, one map per store, keyed by the JSON field names; created in intView before any
    * request is sent, and rows are only ever appended.
    */
   private ArrayList<HashMap<String, String>> list;
   private AreaStoreAdapter adapter;
   private ImageView iv_img;
   /**
    * Copies of the launching Intent's extras, read once in intView.
    */
   private String area,areaImgUrl, name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_areastore);
        // intView must run first because it creates list, which the response handler appends to.
        intView();
        intDate();
    }

    private void intView() {
        area = getIntent().getStringExtra("area");
        areaImgUrl = getIntent().getStringExtra("AreaImgUrl");
        name = getIntent().getStringExtra("Name");
        // This title is set before the one in intDate, which uses the Name extra and is the last
        // setHeader call made.
        setHeader(true, area);
        lv_areastore = (ListView) findViewById(R.id.lv_areastore);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        list = new ArrayList<HashMap<String, String>>();
        BitmapUtils.ImagLodergetIMG(iv_img, areaImgUrl, this, R.drawable.class_default_image, 0, 320);
    }

    private void intDate() {
        // Runs after the setHeader call in intView, so the Name extra is the title passed last.
        setHeader(true, name);
        getclassinfo();
    }

    /**
     * 方法描述：地区门店信息异步请求(拉取数据)
     */
    private void getclassinfo() {
        // The wait opened here is closed by the early return below, by either error listener, or
        // at the start of the second response.
        showWait();
        // First request: its URL is built from request code 65537 with no parameters, and its body
        // supplies the signature values for the second request.
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            // Holds the parsed first response so its fields can be copied into the builder.
            private ApiCodeEntity apiCodeEntity;

            @Override
            public void onResponse(String s) {
                Log.i("s", s);
                // Keeps the text from the first '{' through the last '}', so a body like
                // "x({...})" parses as "{...}". A body without such a span closes the dialog and
                // shows an error hint.
                int start = s.indexOf("{", 0);
                if (start < 0 || s.lastIndexOf("}") < start) {
                    dismissWait();
                    setErrorHintMsg("请求未响应！");
                    return;
                }
                // Uses the same first '{' and last '}' that the check above accepted, so the range
                // is never reversed.
                String str = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                Log.i("s", str);
                apiCodeEntity = GsonParseJson.fastParseJson(str);
                Log.i("apiCodeEntity", apiCodeEntity.toString());
                // getParams later hands the signature, the String forms of nonce and timestamp,
                // and the area ID to URLForm.geturl for the second URL.
                CommandBuilder builder = new CommandBuilder();
                builder.setSignature(apiCodeEntity.getSignature());
                builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                // Read from the Intent at response time; StoreLocation puts the tapped row's
                // RecordID under this key.
                builder.setAreaID(getIntent().getStringExtra("areaID"));
                //带hash字段生成请求地址
                String loginUrl = URLForm.geturl(65553, builder.getParams());
                Log.i("loginUrl", loginUrl);
                //发送地区门店请求
                StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Closed first, so the dialog is gone on every outcome of the second
                        // request, including the parse failure below.
                        dismissWait();
                        Log.i("s", s);
                        if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
                            setErrorHintMsg("请求未响应！");
                            return;
                        }
                        String str = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        JSONObject jsonObject;
                        JSONArray jsonArray;
                        try {
                            jsonObject = new JSONObject(str);
                            // getString coerces a JSON boolean true to "true", so the check passes
                            // whether IsSuccessed is a boolean or the string "true".
                            if ("true".equals(jsonObject.getString("IsSuccessed"))) {
                                jsonArray = jsonObject.getJSONArray("Data");
                                // getString throws JSONException when a record lacks a key; the
                                // loop then stops, rows already added stay in list, and no adapter
                                // is created.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    JSONObject mData = jsonArray.getJSONObject(i);
                                    map.put("RecordID", mData.getString("RecordID"));
                                    map.put("AreaID", mData.getString("AreaID"));
                                    map.put("CodeName", mData.getString("CodeName"));
                                    map.put("RegistDeptNO", mData.getString("RegistDeptNO"));
                                    map.put("Addr", mData.getString("Addr"));
                                    map.put("Tel", mData.getString("Tel"));
                                    map.put("CreatedOn", mData.getString("CreatedOn"));
                                    map.put("IsValid", mData.getString("IsValid"));
                                    map.put("Name", mData.getString("Name"));
                                    list.add(map);
                                }
                            } else {
                                setErrorHintMsg(jsonObject.getString("Message"));
                            }
                            // list is assigned in intView, so this branch also runs after a false
                            // IsSuccessed and binds the adapter to whatever rows list holds.
                            if (list != null){
                                adapter = new AreaStoreAdapter(AreaStore.this, list);
                                lv_areastore.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // Only the stack trace is printed; the wait is already closed, and the
                            // list gets no adapter.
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
                //设置请求超时时间
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
                // Volley delivers both listeners on the main thread, which lets them touch views;
                // the policy above allows 120000 ms, then one retry, which with multiplier 1.0
                // gets 240000 ms.
                VolleySingleton.getVolleySingleton(getApplicationContext()).
                        addToRequestQueue(stringRequest);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed first request ends the chain here, so no second request is sent.
                dismissWait();
                setErrorHintMsg("请求未响应！");
                VolleyLog.d("volleyerror", volleyError.getMessage());
            }
        });
        // Same timeout and retry count as the inner request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
    }

}
