/*
 * Shows the current user's message types, one row per type with its new-message count, latest
 * content and time, and reloads them when a detail screen returns. getPushMessageTypeList empties
 * list and sends a first GET. That response, parsed into ApiCodeEntity, supplies signature, nonce
 * and timestamp, which together with Constans.userID form the parameters of a second GET. The
 * second GET's Data array refills list under a new NotificationListAdapter. A tap opens
 * NotificationInfoActivity through startActivityForResult, and onActivityResult calls
 * getPushMessageTypeList again when the result code equals UPDATE.
 */
package com.brasadex.activity.notification;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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
import com.brasadex.adapter.NotificationListAdapter;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.constans.Constans;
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

/**
 * 描述：我的通知列表
 */
public class MyNotificationListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView lv_notification_type;
    /**
     * Serves as the request code when opening NotificationInfoActivity and is compared with the
     * result code in onActivityResult, so the child must finish with result code 1 to trigger a
     * reload.
     */
    private static final int UPDATE = 1;
    /**
     * Shared by the adapter, the response handler and onItemClick; emptied at the start of every
     * load.
     */
    private ArrayList<HashMap<String, String>> list;
    private NotificationListAdapter adapter;
    /**
     * Reassigned on each tap; it holds the Intent most recently started.
     */
    private Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_ADJUST_PAN); //输入法弹出时平移窗口
        setContentView(R.layout.activity_mynotificationlist);
        ActivityCollector.addActivity(this);
        // intView must come first, because intDate sets the click listener on the ListView that
        // intView looks up.
        intView();
        intDate();
    }

    private void intDate() {
        setHeader(true,"我的消息");
        // Created before getPushMessageTypeList, which clears list as its first step.
        list = new ArrayList<HashMap<String, String>>();
        getPushMessageTypeList();
        // The request is only queued above; Volley posts its response to the main thread later, so
        // this listener is in place before any row exists.
        lv_notification_type.setOnItemClickListener(this);
    }

    private void intView() {
        lv_notification_type = (ListView) findViewById(R.id.lv_notification_type);
    }

    /**
     * 方法描述：推送消息类型列表
     */
    private void getPushMessageTypeList() {
        // Emptying list and notifying any existing adapter clears the old rows on screen while a
        // reload is in flight, so stale types are not shown or tapped.
        list.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Closed by the catch below, by either error listener, or at the start of the second
        // response.
        showWait();
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            // Kept on the listener so that the value set inside the try block can be read after
            // it.
            private ApiCodeEntity apiCodeEntity;
            @Override
            public void onResponse(String s) {
                Log.i("s", s);
                // Keeps the text from the first '{' through the last '}'. A body with no '{' makes
                // indexOf return -1 and subSequence throw, and the catch below shows an error hint.
                try {
                    String str = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}")+1).toString();
                    Log.i("s", str);
                    apiCodeEntity = GsonParseJson.fastParseJson(str);
                    Log.i("apiCodeEntity", apiCodeEntity.toString());
                } catch (RuntimeException e) {
                    // Any unchecked exception from extracting or parsing the first body closes the
                    // wait and stops before the second request.
                    dismissWait();
                    setErrorHintMsg("请求未响应！");
                    return;
                }

                CommandBuilder builder = new CommandBuilder();
                builder.setSignature(apiCodeEntity.getSignature());
                builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                // Unlike the location screens, the parameters also carry Constans.userID as
                // AppRecordID, read when this response arrives.
                builder.setAppRecordID(Constans.userID);

                //带hash字段生成请求地址
                String loginUrl = URLForm.geturl(65680, builder.getParams());
                Log.i("loginUrl", loginUrl);
                //发送消息类型列表请求
                StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Closed first, so the wait is gone on every outcome of the second
                        // request.
                        dismissWait();
                        Log.i("s", s);
                        if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
                            setErrorHintMsg("请求未响应！");
                            return;
                        }
                        String str = s.subSequence(s.indexOf("{",0), s.lastIndexOf("}")+1).toString();
                        JSONObject jsonObject;
                        JSONArray jsonArray;
                        try {
                            jsonObject = new JSONObject(str);
                            if ("true".equals(jsonObject.getString("IsSuccessed"))){
                                jsonArray = jsonObject.getJSONArray("Data");
                                // getString throws for a missing key, sending control to the catch
                                // below partway through the loop.
                                for (int i=0; i<jsonArray.length(); i++){
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    JSONObject mData = jsonArray.getJSONObject(i);
                                    map.put("CodeNO", mData.getString("CodeNO"));
                                    map.put("CodeName", mData.getString("CodeName"));
                                    map.put("NewCount", mData.getString("NewCount"));
                                    map.put("NewContent", mData.getString("NewContent"));
                                    map.put("NewDateTime", mData.getString("NewDateTime"));
                                    list.add(map);
                                }
                                // A new adapter over the same list is made on each successful
                                // load; after a false IsSuccessed the old adapter stays, showing
                                // the list cleared at the start.
                                adapter = new NotificationListAdapter(MyNotificationListActivity.this,list);
                                lv_notification_type.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }else{
                                setErrorHintMsg(jsonObject.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A failure partway through the loop may leave some rows in list;
                            // clearing them and notifying keeps the screen empty rather than
                            // half-filled.
                            list.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            setErrorHintMsg("请求未响应！");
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
                // The second request allows 120000 ms, then one retry at 240000 ms because
                // multiplier 1.0 adds the current timeout again.
                VolleySingleton.getVolleySingleton(getApplicationContext()).
                        addToRequestQueue(stringRequest);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissWait();
                setErrorHintMsg("请求未响应！");
                VolleyLog.d("volleyerror", volleyError.getMessage());
            }
        });
        // The first request here gets 60000 ms, and its one retry gets 120000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         // position indexes list directly, so the adapter must show rows in list order.
         intent = new Intent(MyNotificationListActivity.this, NotificationInfoActivity.class);
         // The type's CodeNO is passed under the "MsgType" key.
         intent.putExtra("MsgType",list.get(position).get("CodeNO"));
         intent.putExtra("CodeName",list.get(position).get("CodeName"));
         startActivityForResult(intent,UPDATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is compared. Any finish with result 1 reloads, while results such as
        // RESULT_OK (-1) or RESULT_CANCELED (0) leave the list as it is.
        switch (resultCode){
            case UPDATE:
                // Clears list and fetches every type again through both requests.
                getPushMessageTypeList();
                break;
            default:
                break;
        }
    }
}
