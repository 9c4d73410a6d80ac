/*
 * Lists store areas and opens AreaStore for the one the user taps. onCreate sets the header,
 * creates list and registers the click listener, then runs a two-step fetch. A first GET response,
 * parsed into ApiCodeEntity, supplies signature, nonce and timestamp to a CommandBuilder. A second
 * GET built from those parameters returns a Data array that fills list with RecordID, Name and
 * AreaImgUrl. onItemClick reads the row at the tapped position from list and passes those three
 * values to AreaStore as extras.
 */
package com.brasadex.activity.location;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;
import com.brasadex.adapter.StoreLocationAdapter;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：门店分布
 */
public class StoreLocation extends BaseActivity implements AdapterView.OnItemClickListener {

   private ListView lv_storelocation;
   /**
    * Shared by the adapter and onItemClick; a row's index here is its ListView position.
    */
   private ArrayList<HashMap<String,String>> list;
   private StoreLocationAdapter adapter;
    /**
     * Reassigned on every tap; it holds the Intent most recently started.
     */
    private Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storelocation);
        // intView creates list and finds the ListView, both of which the request handlers below
        // need.
        intView();
        intDate();
    }

    private void intView() {
        setHeader(true, "门店分布");
        lv_storelocation = (ListView) findViewById(R.id.lv_storelocation);
        list = new ArrayList<HashMap<String, String>>();
        // Attached before any data arrives; taps are only possible once the adapter has rows, and
        // each tap indexes list directly.
        lv_storelocation.setOnItemClickListener(this);
    }

    private void intDate() {
        getclassinfo();
    }
    /**
     * 方法描述：门店地区信息异步请求(拉取数据)
     */
    private void getclassinfo() {
        // Closed by the catch below, by either error listener, or at the start of the second
        // response.
        showWait();
        // First request: its URL comes from request code 65537 with no parameters.
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            // Kept on the listener so that the value set inside the try block can be read after
            // it.
            private ApiCodeEntity apiCodeEntity;

            @Override
            public void onResponse(String s) {
                Log.i("s", s);
                // Keeps the text from the first '{' through the last '}', so surrounding
                // characters are dropped. With no '{' in the body, indexOf gives -1, subSequence
                // throws, and the catch below shows an error hint.
                try {
                    String str = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                    Log.i("s", str);
                    apiCodeEntity = GsonParseJson.fastParseJson(str);
                    Log.i("apiCodeEntity", apiCodeEntity.toString());
                } catch (RuntimeException e) {
                    // Any unchecked exception from subSequence, fastParseJson or the toString call
                    // ends the chain here, with the wait closed and no second request sent.
                    dismissWait();
                    setErrorHintMsg("数据解析失败！");
                    return;
                }
                // Unlike AreaStore, no area ID is added; only the three signature values form the
                // parameters.
                CommandBuilder builder = new CommandBuilder();
                builder.setSignature(apiCodeEntity.getSignature());
                builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                //带hash字段生成请求地址
                String loginUrl = URLForm.geturl(65552, builder.getParams());
                // The second URL uses request code 65552 with the builder's parameters.
                Log.i("loginUrl", loginUrl);
                //发送门店地区请求
                StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Closed first, so every outcome of the second request removes the wait.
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
                            // With a false flag the server's Message is shown, and the list is
                            // still bound below with the rows it already had.
                            if ("true".equals(jsonObject.getString("IsSuccessed"))) {
                                jsonArray = jsonObject.getJSONArray("Data");
                                // A record missing any key makes getString throw; the catch then
                                // shows a hint, earlier rows stay in list, and no adapter is set.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    JSONObject mData = jsonArray.getJSONObject(i);
                                    map.put("RecordID", mData.getString("RecordID"));
                                    map.put("Name", mData.getString("Name"));
                                    // The image URL arrives with '&' escaped as "&amp;".
                                    // Unescaping restores the query string, e.g.
                                    // "a.jpg?w=1&amp;h=2" becomes "a.jpg?w=1&h=2". AreaStore loads
                                    // this URL as it is passed.
                                    map.put("AreaImgUrl", mData.getString("AreaImgUrl").replace("&amp;","&"));
                                    // Rows are appended and never cleared; getclassinfo runs once
                                    // per onCreate, so each load starts from the empty list made
                                    // in intView.
                                    list.add(map);
                                }
                            } else {
                                setErrorHintMsg(jsonObject.getString("Message"));
                            }
                            // list is always assigned in intView, so the adapter is also bound
                            // after a false IsSuccessed.
                            if (list != null){
                                adapter = new StoreLocationAdapter(StoreLocation.this, list);
                                lv_storelocation.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unlike AreaStore, a malformed second body also shows a hint.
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
                //设置请求超时时间
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
                // 120000 ms for the first attempt; the single retry gets 240000 ms because
                // multiplier 1.0 adds the current timeout again.
                VolleySingleton.getVolleySingleton(getApplicationContext()).
                        addToRequestQueue(stringRequest);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissWait();
                setErrorHintMsg("请求未响应！");
                // A failed first request stops here without sending the second.
                VolleyLog.d("volleyerror", volleyError.getMessage());
            }
        });
        // Same timeout and retry count as the second request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes list directly, so the adapter must show rows in list order.
        intent = new Intent(this,AreaStore.class);
        // RecordID is sent under "areaID", the key AreaStore reads when it builds its second
        // request.
        intent.putExtra("areaID", list.get(position).get("RecordID"));
        intent.putExtra("AreaImgUrl", list.get(position).get("AreaImgUrl"));
        // AreaStore sets its header from this Name extra.
        intent.putExtra("Name", list.get(position).get("Name"));
        startActivity(intent);
    }
}
