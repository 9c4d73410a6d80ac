/*
 * Shows the push messages of one message type and lets the user select and delete them. On
 * creation it reads the type and title from the launching intent, then loads messages through a
 * two-step Volley chain: a first request returns a signature, nonce and timestamp, which are set
 * on a CommandBuilder for a second request that returns the data. Each message is stored as a map
 * of string fields in the shared list, which backs a NotificationInfoAdapter whose position-keyed
 * selection map drives edit mode. Deleting joins the selected record IDs, sends them through the
 * same two-step chain, then clears the list and reloads it.
 */
package com.brasadex.activity.notification;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;
import com.brasadex.adapter.NotificationInfoAdapter;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.constans.Constans;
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
 * 通知详细信息
 */
public class NotificationInfoActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_editor;
    private ListView lv_notification_info;
    private Intent intent;
    /**
     * Created only when a non-empty list arrives; while it stays null, tapping the edit button
     * does nothing.
     */
    private NotificationInfoAdapter adapter;
    /**
     * One map per message with keys RecordID, Title, Content, PushDateTime, IsRead and
     * MsgTypeName; list positions match the integer keys of the adapter's selection map.
     */
    private ArrayList<HashMap<String, String>> list;
    /**
     * Message type taken from the launching intent and sent with every list request, so only that
     * type is loaded.
     */
    private String msgType;
    private RelativeLayout ll_bottom;
    private ImageView iv_allitem;
    private TextView tv_allitem;
    private TextView tv_delete;
    private LinearLayout ll_img;
    /**
     * Record IDs for the next delete, joined with "|"; emptied and rebuilt on each delete tap and
     * read when the signed delete request is built.
     */
    private StringBuffer deleteID;
    private static final int UPDATE = 1;

    /**
     * Whether the last select-all toggle selected every row; set back to false when edit mode
     * starts, so the first toggle then selects all rows.
     */
    private Boolean isAllChoose = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificationinfo);
        // Views are bound first because intDate sets the title and the load responses change
        // tv_editor and ll_img.
        intView();
        intDate();

    }

    @SuppressWarnings("ResourceType")
    private void intView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_editor = (TextView) findViewById(R.id.tv_editor);
        lv_notification_info = (ListView) findViewById(R.id.lv_notification_info);
        ll_bottom = (RelativeLayout) findViewById(R.id.ll_bottom);
        iv_allitem = (ImageView) findViewById(R.id.iv_allitem);
        tv_allitem = (TextView) findViewById(R.id.tv_allitem);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        ll_img = (LinearLayout) findViewById(R.id.ll_img);
        iv_back.setOnClickListener(this);
        tv_editor.setOnClickListener(this);
        iv_allitem.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        tv_allitem.setOnClickListener(this);
        lv_notification_info.setOnItemClickListener(this);


    }

    /**
     * Reads the intent extras and starts the first load; the list is created before the request is
     * queued, because the response appends to it.
     */
    private void intDate() {
        //MsgType
        msgType = getIntent().getStringExtra("MsgType");
        tv_title.setText(getIntent().getStringExtra("CodeName").toString());
        list = new ArrayList<HashMap<String,String>>();
        GetPushMessageList();
        deleteID = new StringBuffer();
    }


    /**
     * 取得消息列表 GetPushMessageList
     */
    private void GetPushMessageList() {
        // The wait indicator stays up across both requests; it is dismissed only by the second
        // request's callbacks or by either error listener.
        showWait();
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;
            @Override
            public void onResponse(String s) {
                Log.i("s", s);
                // Keeps the text from the first "{" to the last "}" inclusive, so a body such as
                // xyz{"a":1}abc is parsed as {"a":1}.
                final String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                Log.i("s", subSequence);
                apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
                Log.i("apiCodeEntity", apiCodeEntity.toString());
                CommandBuilder builder = new CommandBuilder();
                // The signature, nonce and timestamp from the first response are passed on
                // unchanged, along with the user ID and this screen's message type.
                builder.setSignature(apiCodeEntity.getSignature());
                builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                builder.setAppRecordID(Constans.userID);
                builder.setMsgType(msgType);
                String loginUrl = URLForm.geturl(65681, builder.getParams());
                Log.i("loginUrl", loginUrl);
                StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    dismissWait();
                    Log.i("s",s);
                    String subSequence = s.subSequence(s.indexOf("{",0),s.lastIndexOf("}")+1).toString();
                    try {
                        JSONObject obj = new JSONObject(subSequence);
                        if("true".equals(obj.getString("IsSuccessed"))){

                            JSONArray arr = obj.getJSONArray("Data");
                            // An empty Data array hides the edit button and shows ll_img, and
                            // leaves the adapter untouched.
                            if(arr.length() == 0){
                                tv_editor.setVisibility(View.GONE);
                                ll_img.setVisibility(View.VISIBLE);
                            }else{

                                for (int i = 0; i < arr.length(); i++) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    JSONObject jsonObject = arr.getJSONObject(i);
                                    map.put("RecordID",jsonObject.getString("RecordID"));
                                    map.put("Title", jsonObject.getString("Title"));
                                    map.put("Content", jsonObject.getString("Content"));
                                    map.put("PushDateTime", jsonObject.getString("PushDateTime"));
                                    map.put("IsRead", jsonObject.getString("IsRead"));
                                    map.put("MsgTypeName", jsonObject.getString("MsgTypeName"));
                                    list.add(map);
                                }
                                // A new adapter is created over the same list on every successful
                                // load, so the selection state starts fresh after a reload.
                                adapter = new NotificationInfoAdapter(NotificationInfoActivity.this,list);
                                lv_notification_info.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                ll_img.setVisibility(View.GONE);
                            }
                        }else{
                            // When IsSuccessed is not the string "true", the server's Message text
                            // is shown instead.
                            setErrorHintMsg(obj.getString("Message"));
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
                // Volley timeouts are in milliseconds: 120000 for the data request, against 60000
                // for the signing request, both with Volley's default retry count and backoff
                // multiplier.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
    }


    /**
     * 删除消息 DeletePushMessageInfo
     */
    private void DeletePushMessageInfo() {
        showWait();
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;
            @Override
            public void onResponse(String s) {
                Log.i("s", s);
                final String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                Log.i("s", subSequence);
                apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
                Log.i("apiCodeEntity", apiCodeEntity.toString());
                CommandBuilder builder = new CommandBuilder();
                builder.setSignature(apiCodeEntity.getSignature());
                builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                builder.setRecordID(deleteID.toString());
                String loginUrl = URLForm.geturl(65682, builder.getParams());
                Log.i("loginUrl", loginUrl);
                StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissWait();
                        Log.i("s",s);
                        String subSequence = s.subSequence(s.indexOf("{",0),s.lastIndexOf("}")+1).toString();
                        try{
                            JSONObject obj = new JSONObject(subSequence);
                            if("true".equals(obj.getString("IsSuccessed"))){
                                // The list is cleared before reloading because GetPushMessageList
                                // only appends; without this the remaining messages would appear
                                // twice.
                                list.clear();
                                GetPushMessageList();
                                // After a successful delete the screen leaves edit mode: the
                                // button label returns to "编辑" and the bottom bar is hidden.
                                tv_editor.setText("编辑");
                                ll_bottom.setVisibility(View.GONE);
                            }else{
                                setErrorHintMsg(obj.getString("Message"));
                            }
                        }catch (JSONException e){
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
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                // Returns result code 1 to the caller before closing.
                intent = new Intent(this,MyNotificationListActivity.class);
                setResult(1,intent);
                finish();
                break;
            case R.id.tv_editor:
                // Edit mode needs the adapter's checkboxes, so the button is ignored until a
                // non-empty list has loaded.
                if(adapter == null){
                    break;
                }
                // The button's own label holds the mode: "编辑" means not editing, "取消" means
                // editing, and onItemClick reads the same label.
                if(tv_editor.getText().toString().equals("编辑")){
                    adapter.showCheckBox();
                    isAllChoose = false;
                    // Entering edit mode resets the select-all icon to its unselected image to
                    // match isAllChoose being false.
                    iv_allitem.setBackgroundResource(R.drawable.news_bianj_img);
                    tv_editor.setText("取消");
                    ll_bottom.setVisibility(View.VISIBLE);
                }else{
                    adapter.closeCheckBox();
                    tv_editor.setText("编辑");
                    ll_bottom.setVisibility(View.GONE);
                    // Leaving edit mode clears every position's selection so a later edit starts
                    // with nothing checked.
                    for (int i = 0; i < list.size(); i++) {
                        adapter.getIsSelected().put(i, false);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.iv_allitem:
                // Select-all toggle: when every row was selected it clears all positions,
                // otherwise it marks positions 0 to list.size()-1 as selected and swaps the icon.
                if(isAllChoose){
                    for (int i = 0; i < list.size(); i++) {
                        adapter.getIsSelected().put(i, false);
                    }
                    iv_allitem.setBackgroundResource(R.drawable.news_bianj_img);
                    isAllChoose = false;
                }else{
                    for (int i = 0; i < list.size(); i++) {
                        adapter.getIsSelected().put(i, true);
                    }
                    isAllChoose = true;
                    iv_allitem.setBackgroundResource(R.drawable.news_xuanz_img);
                }
                adapter.notifyDataSetChanged();
                break;
            // The select-all label behaves exactly like the select-all icon, so tapping either
            // flips the same state.
            case R.id.tv_allitem:
                if(isAllChoose){
                    for (int i = 0; i < list.size(); i++) {
                        adapter.getIsSelected().put(i, false);
                    }
                    iv_allitem.setBackgroundResource(R.drawable.news_bianj_img);
                    isAllChoose = false;
                }else{
                    for (int i = 0; i < list.size(); i++) {
                        adapter.getIsSelected().put(i, true);
                    }
                    isAllChoose = true;
                    iv_allitem.setBackgroundResource(R.drawable.news_xuanz_img);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_delete:
                // Builds the ID string from the selection map by position: with positions 0 and 2
                // selected and record IDs A and C, deleteID becomes "A|C".
                deleteID.setLength(0);
                HashMap<Integer, Boolean> maps = adapter.getIsSelected();
                for (int i = 0; i < maps.size(); i++) {
                    if (maps.get(i)) {
                        if(deleteID.length() == 0){
                            deleteID.append(list.get(i).get("RecordID"));
                        }else{
                            deleteID.append("|" + list.get(i).get("RecordID"));
                        }
                    }
                }
                // A delete request is sent only when at least one row was selected.
                if(deleteID.length() != 0){
                    DeletePushMessageInfo();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row taps only act in edit mode, when the edit button reads "取消".
        if(tv_editor.getText().toString().equals("取消")){
            Log.i("点击ITEM","点击ITEM");
            // Uses the row's ViewHolder stored as the view tag to flip its checkbox directly.
            NotificationInfoAdapter.ViewHolder holder = (NotificationInfoAdapter.ViewHolder) view.getTag();
            holder.iv_check.toggle();
            // Records the new checked state under the tapped position, so the delete handler sees
            // rows checked by tap as well as by select-all.
            NotificationInfoAdapter.getIsSelected().put(position, holder.iv_check.isChecked());

        }
    }
}
