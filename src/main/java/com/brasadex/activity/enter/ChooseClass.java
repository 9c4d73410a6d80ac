/*
 * Shows a list of classes that comes from two chained GET requests, and opens ClassInfo for the
 * tapped row. The first request returns a signature, nonce and timestamp, which are set on a
 * CommandBuilder. The builder's params form the second URL, whose response fills the shared list
 * of string maps behind ClassAdapter. Clicks read the same list by position, so the adapter and
 * the click handler must see one list in one order. A wait indicator covers both requests and is
 * dismissed by the second response or by either error listener.
 */
package com.brasadex.activity.enter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;
import com.brasadex.adapter.ClassAdapter;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.utils.ActivityCollector;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseClass extends BaseActivity implements AdapterView.OnItemClickListener{


    private ListView lv_classlist;
    /**
     * Holds one map per Data element of the second response. Both ClassAdapter and onItemClick
     * index it by position, so its order must match the adapter's rows.
     */
    private ArrayList<HashMap<String,String>> list;
    private Intent intent;
    private ClassAdapter   adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooseclass);
        ActivityCollector.addActivity(this);
        // intView must run before intDate: it creates list and finds the ListView, and the request
        // callbacks started from intDate write to both.
        intView();
        intDate();
    }

    private void intView(){
        lv_classlist = (ListView) findViewById(R.id.lv_classlist);
        list = new ArrayList<>();
        lv_classlist.setOnItemClickListener(this);
    }

    private void intDate(){

        setHeader(true,"班别");
        getclassinfo();

    }




    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Copies the tapped row's fields into extras for ClassInfo. The ClassCode extra carries
        // the row's RuleClass value, not its ClassCode entry, and Remark and Invalid are not
        // passed.
        intent = new Intent(this, ClassInfo.class);
        intent.putExtra("RecordID", list.get(position).get("RecordID"));
        intent.putExtra("ClassName", list.get(position).get("ClassName"));
        intent.putExtra("ClassCode", list.get(position).get("RuleClass"));
        intent.putExtra("ClassTitle", list.get(position).get("ClassTitle"));
        intent.putExtra("ClassImgUrl", list.get(position).get("ClassImgUrl"));
        intent.putExtra("ExaminCycle", list.get(position).get("ExaminCycle"));
        intent.putExtra("ExaminHour", list.get(position).get("ExaminHour"));
        intent.putExtra("PriceC1", list.get(position).get("PriceC1"));
        intent.putExtra("PriceC2", list.get(position).get("PriceC2"));
        this.startActivity(intent);

    }

    /**
     * 请求获取班级列表信息
     */
    private void getclassinfo(){
        // Stays up after the first request succeeds. It is dismissed only in the second response
        // handler or in either error listener.
        showWait();
        // First step: a request with no params that returns the signature, nonce and timestamp the
        // second step needs.
        String url = URLForm.geturl(65537, null);

        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {

                Log.i("s",s);
                // Keeps only the text from the first '{' to the last '}', inclusive, so characters
                // around the JSON object are dropped; for example x{"a":1}y becomes {"a":1}.
                final  String s1 = s.subSequence(s.indexOf("{",0),s.lastIndexOf("}")+1).toString();
                Log.i("s",s1);


                // The parsed signature, nonce and timestamp are copied into the CommandBuilder
                // below.
                final ApiCodeEntity apiCodeEntity = GsonParseJson.fastParseJson(s1);

                Log.i("apiCodeEntity",apiCodeEntity.toString());


                CommandBuilder builder = new CommandBuilder();
                builder.setSignature(apiCodeEntity.getSignature());
                builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));

                // The builder's params carry the three values into this URL, which returns the
                // class list.
                String loginUrl=URLForm.geturl(65543,builder.getParams());
                Log.i("loginUrl",loginUrl);

                StringRequest stringRequest = new StringRequest(StringRequest.Method.GET,loginUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissWait();
                        Log.i("s",s);
                        final String s1 = s.subSequence(s.indexOf("{",0),s.lastIndexOf("}")+1).toString();

                        try {
                            final JSONObject jsonObject = new JSONObject(s1);
                            // IsSuccessed is compared as text, so only the exact string true
                            // enters the success branch. Anything else shows the server's Message.
                            if("true".equals(jsonObject.getString("IsSuccessed"))){
                                JSONArray jsonArray = jsonObject.getJSONArray("Data");

                                // Each element becomes one map. A missing key makes getString
                                // throw JSONException, which ends the loop and also skips the
                                // adapter setup below, so the rows already added are never shown.
                                for(int i = 0 ;i<jsonArray.length();i++){

                                    HashMap<String,String> map = new HashMap<>();
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    map.put("RecordID",json.getString("RecordID"));
                                    map.put("ClassName",json.getString("ClassName"));
                                    map.put("ClassTitle",json.getString("ClassTitle"));
                                    map.put("ClassCode",json.getString("Class"));
                                    // Image URLs arrive with ampersands escaped as "&amp;". They
                                    // are unescaped so the address can be loaded.
                                    map.put("ClassImgUrl",json.getString("ClassImgUrl").replace("&amp;", "&"));
                                    map.put("ExaminCycle",json.getString("ExaminCycle"));
                                    map.put("ExaminHour",json.getString("ExaminHour"));
                                    map.put("Remark",json.getString("Remark"));
                                    map.put("RuleClass",json.getString("RuleClass"));
                                    map.put("PriceC1",json.getString("PriceC1"));
                                    map.put("PriceC2",json.getString("PriceC2"));
                                    map.put("Invalid",json.getString("Invalid"));
                                    list.add(map);

                                }

                            }else {

                                setErrorHintMsg(jsonObject.getString("Message"));
                            }

                            // Runs after both branches, so a failed response still sets an adapter
                            // over whatever list holds. A new ClassAdapter is built over the same
                            // list on each response.
                            if(list!=null){

                                adapter = new ClassAdapter(ChooseClass.this,list);
                                lv_classlist.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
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
                // A 120000 ms timeout with one retry and a backoff multiplier of 1.0.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(60*2000, 1, 1.0f));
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
        // A 60000 ms timeout with one retry, half of what the second request gets.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60*1000, 1, 1.0f));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);

    }



}
