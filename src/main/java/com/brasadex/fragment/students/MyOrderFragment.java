/*
 * Shows the list of orders for one state, where the state code and its label come from the
 * fragment arguments. Loading takes two chained GET requests. The first reply is parsed into an
 * ApiCodeEntity. Its signature, nonce and timestamp, together with the user ID and the state,
 * build the second URL, and the JSON "Data" array in that reply becomes the list rows. The fetch
 * runs when the view is created while visible, each time the fragment becomes visible with a view,
 * and after OrderInfoActivity returns. The host must be MyOrderActivity, because the wait
 * indicator and the error hint are shown through casts to it.
 */
package com.brasadex.fragment.students;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.brasadex.R;
import com.brasadex.activity.order.MyOrderActivity;
import com.brasadex.activity.order.OrderInfoActivity;
import com.brasadex.adapter.OrderListAdapter;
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

public class MyOrderFragment extends Fragment implements AdapterView.OnItemClickListener{
    private boolean loaded;

    private ListView lv_myorder;
    /**
     * One map per order, with keys stateName, OrderDateTime, UserName, ReservedHours, Course and
     * RecordID. The second reply refills it, and onItemClick reads it by position, so its order
     * must match the adapter's rows.
     */
    private ArrayList<HashMap<String,String>> list;
    private LinearLayout ll_img;
    private String state;
    private String stateName;

    /**
     * Used as the request code when OrderInfoActivity starts, and compared with the result code in
     * onActivityResult.
     */
    private static final int UPDATA=1;
    private Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_myorder,null);
        intView(view);
        intDate();
        // A visibility hint that arrives before the view exists is skipped by the getView() check
        // in setUserVisibleHint, so a fragment that is already visible loads here instead.
        if (getUserVisibleHint()){
            getCarOrderInfo();
        }
        return view;
    }

    private void intView(View view) {
        lv_myorder= (ListView) view.findViewById(R.id.lv_myorder);
        ll_img= (LinearLayout) view.findViewById(R.id.ll_img);
    }

    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        // Without a view, lv_myorder and ll_img are still null, so loading waits for onCreateView.
        if (isVisibleToUser && getView() != null){
            getCarOrderInfo();
        }
    }

    private void intDate() {
        list=new ArrayList<>();
        // Both arguments must be set. state.equals and Log.i throw if "state" is missing.
        state=getArguments().getString("state");
        stateName=getArguments().getString("stateName");
        Log.i("state",state);
        // Rows of state "0" get no click listener, so they cannot open a detail screen.
        if (!state.equals("0")){
            lv_myorder.setOnItemClickListener(this);
        }

    }

    /**
     * 按状态获取订单列表
     */
    private void getCarOrderInfo(){
        ((MyOrderActivity)getActivity()).showWait();
        // The first request only fetches the signature, nonce and timestamp that the second URL
        // needs.
        String url= URLForm.geturl(65537,null);
        final StringRequest stringRequest=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;
            @Override
            public void onResponse(String response) {

                Log.i("s",response);
                // This keeps the text from the first "{" to the last "}". For example, "x{"a":1}y"
                // becomes "{"a":1}". A reply with no braces is shown as an error.
                if (getActivity() == null) return;
                int start = response.indexOf("{", 0);
                int end = response.lastIndexOf("}");
                // The wait indicator is dismissed here because no second request follows. On
                // success it stays up until the second reply or its error arrives.
                if (start < 0 || end < start) {
                    ((MyOrderActivity)getActivity()).dismissWait();
                    ((MyOrderActivity)getActivity()).setErrorHintMsg("请求未响应！");
                    return;
                }
                String str = response.subSequence(start, end + 1).toString();
                Log.i("s",str);
                apiCodeEntity = GsonParseJson.fastParseJson(str);
                Log.i("apiCodeEntity", apiCodeEntity.toString());
                CommandBuilder commandBuilder = new CommandBuilder();
                commandBuilder.setSignature(apiCodeEntity.getSignature());
                commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                commandBuilder.setAppRecordID(Constans.userID);
                // The state from the arguments decides which orders the server returns.
                commandBuilder.setState(state);
                // Builds the list URL from the signed parameters, and the request goes to the
                // volley queue below.
                String loginUrl = URLForm.geturl(65558, commandBuilder.getParams());
                Log.i("loginUrl", loginUrl);

                StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // After the fragment detaches, getActivity() is null, so the reply is
                        // dropped before any cast to MyOrderActivity.
                        if (getActivity() == null) return;
                        ((MyOrderActivity)getActivity()).dismissWait();
                        Log.i("s", response);
                        int start = response.indexOf("{", 0);
                        int end = response.lastIndexOf("}");
                        if (start < 0 || end < start) {
                            ((MyOrderActivity)getActivity()).setErrorHintMsg("请求未响应！");
                            return;
                        }
                        String str = response.subSequence(start, end + 1).toString();
                        try {
                            JSONObject json = new JSONObject(str);
                            // The previous rows are dropped first, so an empty answer empties the list.
                            list.clear();
                            // IsSuccessed is compared as the string "true". When it is not "true",
                            // && skips the Data lookup and the else branch shows Message. A
                            // missing key throws a JSONException, which is caught and printed
                            // below.
                            if ("true".equals(json.getString("IsSuccessed"))&&json.getJSONArray("Data").length()!=0){
                                JSONArray items=json.getJSONArray("Data");
                                for (int i = 0; i < items.length(); i++) {
                                    HashMap< String,String> hmap=new HashMap<>();
                                    JSONObject item=items.getJSONObject(i);
                                    // Each row carries the same stateName, which lets the adapter
                                    // show the state label next to each order.
                                    hmap.put("stateName",stateName);
                                    hmap.put("OrderDateTime",item.getString("OrderDateTime"));
                                    hmap.put("UserName",item.getString("UserName"));
                                    hmap.put("ReservedHours",item.getString("ReservedHours"));
                                    hmap.put("Course",item.getString("Course"));
                                    hmap.put("RecordID", item.getString("RecordID"));
                                    list.add(hmap);
                                }
                            }else{
                                ((MyOrderActivity)getActivity()).setErrorHintMsg(json.getString("Message"));
                            }
                            if (!list.isEmpty()) {
                                lv_myorder.setVisibility(View.VISIBLE);
                                ll_img.setVisibility(View.GONE);
                                // A new adapter is built on every load, so a reload shows the
                                // freshly cleared and refilled list.
                                OrderListAdapter adapter = new OrderListAdapter(getActivity(), list);
                                lv_myorder.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            } else {
                                // ll_img is the placeholder shown in place of the list when no
                                // orders came back.
                                ll_img.setVisibility(View.VISIBLE);
                                lv_myorder.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (getActivity() == null) return;
                        ((MyOrderActivity)getActivity()).dismissWait();
                        ((MyOrderActivity)getActivity()).setErrorHintMsg("请求未响应！");
                        VolleyLog.d("volleyerror" , volleyError.getMessage());
                    }
                });
                // Volley retry policy: a 120000 ms timeout, one retry, and backoff multiplier 1.0,
                // so the retry also waits 120000 ms.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(120*1000, 1, 1.0F));
                VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(stringRequest);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() == null) return;
                ((MyOrderActivity)getActivity()).dismissWait();
                ((MyOrderActivity)getActivity()).setErrorHintMsg("请求未响应！");
                VolleyLog.d("volleyerror" , volleyError.getMessage());
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120*1000, 1, 1.0F));
        VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(stringRequest);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        intent=new Intent(getActivity().getApplicationContext(),OrderInfoActivity.class);
        // The row's RecordID, UserName and this fragment's state go to the detail screen.
        intent.putExtra("RecordID",list.get(position).get("RecordID"));
        intent.putExtra("UserName",list.get(position).get("UserName"));
        intent.putExtra("State",state);
        startActivityForResult(intent,UPDATA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list reloads only when the returned result code equals UPDATA (1), so
        // OrderInfoActivity must finish with that code for the list to refresh.
        switch (resultCode){
            case UPDATA:
                getCarOrderInfo();
        }
    }
}
