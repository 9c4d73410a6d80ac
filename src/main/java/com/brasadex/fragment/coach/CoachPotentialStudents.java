/*
 * Shows a coach's potential students in a pull-to-refresh list with a search box that filters them
 * by name. Loading runs once per fragment instance, when the page is first visible with its view
 * built, as two chained GET requests: the first response supplies a signature, nonce and
 * timestamp, which become the parameters of the second request, whose "Data" array fills list. The
 * search watcher and the second response handler both rebuild the adapter over either list or its
 * filtered copy newlist. A row click looks up the same list the adapter is showing and opens
 * MyPotentialStudentInfoActivity with that student's RecordID and InputNum.
 */
package com.brasadex.fragment.coach;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brasadex.R;
import com.brasadex.activity.coach.CoachMainActivity;
import com.brasadex.activity.coach.MyPotentialStudentInfoActivity;
import com.brasadex.adapter.PotentalStudentListAdapter;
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

/*
* 教练界面-潜在学员列表*/
public class CoachPotentialStudents extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener {
    
    /**
     * Full result of the last successful load, one map per student with the six keys copied in the
     * second response handler; it gets a new instance at each load.
     */
    private ArrayList<HashMap<String, String>> list;
    /**
     * Filtered subset refilled in place by getNewData; it holds the same map objects as list, not
     * copies.
     */
    private ArrayList<HashMap<String, String>> newlist;
    private LinearLayout ll_img;
    private TextView tv_num;
    
    private PotentalStudentListAdapter adapter;
    private PullToRefreshListView lv_studentlist;
    private Intent intent;
    private EditText etSearch;
    /**
     * Set once the load has started and never reset, so the requests run at most once for this
     * fragment instance.
     */
    private boolean loaded=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The student data loads the first time the page is visible once this view has been
        // built.
        View view = inflater.inflate(R.layout.fragment_coach_potential_student, null);
        intView(view);
        intDate();
        // The visibility hint can arrive before or after the view exists, so both this method and
        // setUserVisibleHint check it, and whichever sees a visible page with a built view first
        // starts the load.
        if (getUserVisibleHint() && !loaded) {
            getMyStudentsList();
            loaded=true;
        }
        return view;
    }
    
    private void intView(View v) {
        lv_studentlist = (PullToRefreshListView) v.findViewById(R.id.lv_studentlist);
        ll_img = (LinearLayout) v.findViewById(R.id.ll_img);
        etSearch = (EditText) v.findViewById(R.id.etSearch);
        tv_num = (TextView) v.findViewById(R.id.tv_num);
        lv_studentlist.setOnItemClickListener(this);
    }
    
    private void intDate() {
        lv_studentlist.setOnItemClickListener(this);
        newlist = new ArrayList<>();
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any non-empty text shows the matches, and clearing the box puts the full list
                // back; for example typing "Li" keeps every student whose Name contains "Li".
                if (!etSearch.getText().toString().isEmpty()) {
                    newlist = getNewData(etSearch.getText().toString());
                    adapter = new PotentalStudentListAdapter(getActivity(), newlist);
                    lv_studentlist.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                else {
                    adapter = new PotentalStudentListAdapter(getActivity(), list);
                    lv_studentlist.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
            
            @Override
            public void afterTextChanged(Editable editable) {
            
            }
        });
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Without the getView() check the request could start before intView has found the list
        // and hint views that the response handler updates; onCreateView covers that case instead.
        if (isVisibleToUser && !loaded && getView() != null) {
            getMyStudentsList();
            loaded=true;
        }
    }
    
    /**
     * Uses a case-sensitive substring match on Name and returns newlist itself, so an adapter
     * built on an earlier result sees the new contents too.
     */
    private ArrayList<HashMap<String, String>> getNewData(String input_info) {
        newlist.clear();
        for (int i = 0; i < list.size(); i++) {
            HashMap<String, String> domain = list.get(i);
            if (domain.get("Name").contains(input_info)) {
                newlist.add(domain);
            }
        }
        return newlist;
    }
    private void getMyStudentsList() {
        list = new ArrayList<>();
        ((CoachMainActivity) getActivity()).showWait();
        // The first request carries no parameters; its response only provides the values that sign
        // the real query.
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url
                , new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;
            
            @Override
            public void onResponse(String s) {
                if (getActivity() == null) {
                    return;
                }
                Log.i("s", s);
                // Keeps the text from the first "{" to the last "}", so anything wrapped around
                // the JSON is dropped; for example "xx{"a":1}yy" becomes {"a":1}.
                String sresult = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                Log.i("s", sresult);
                apiCodeEntity = GsonParseJson.fastParseJson(sresult);
                Log.i("apiCodeEntity", apiCodeEntity.toString());
                // Signature, nonce and timestamp from the first response are paired with the
                // current coach's number to build the query parameters.
                CommandBuilder getStudentDetailInfo = new CommandBuilder();
                getStudentDetailInfo.setSignature(apiCodeEntity.getSignature());
                getStudentDetailInfo.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                getStudentDetailInfo.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                getStudentDetailInfo.setUserID(Constans.teacherNo);
                String loginUrl = URLForm.geturl(65652, getStudentDetailInfo.getParams());
                Log.i("loginUrl", loginUrl);
                StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl
                        , new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (getActivity() == null) {
                            return;
                        }
                        ((CoachMainActivity) getActivity()).dismissWait();
                        Log.i("s", s);
                        String sresult = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        try {
                            JSONObject jo = new JSONObject(sresult);
                            // IsSuccessed is compared as the text "true", so a missing or other
                            // value goes to the error branch.
                            if ("true".equals(jo.getString("IsSuccessed"))) {
                                list.clear();
                                JSONArray ja = jo.getJSONArray("Data");
                                for (int i = 0; i < ja.length(); i++) {
                                    HashMap<String, String> map = new HashMap<>();
                                    JSONObject jsonObject = ja.getJSONObject(i);
                                    map.put("RecordID", jsonObject.getString("RecordID"));
                                    map.put("Name", jsonObject.getString("Name"));
                                    map.put("Tel", jsonObject.getString("Tel"));
                                    map.put("IdentityCard", jsonObject.getString("IdentityCard"));
                                    map.put("InputNum", jsonObject.getString("InputNum"));
                                    map.put("ExpiredOn", jsonObject.getString("ExpiredOn"));
                                    list.add(map);
                                }
                            } else {
                                ((CoachMainActivity) getActivity()).setErrorHintMsg(jo.getString("Message"));
                            }
                            
                            if (!list.isEmpty()) {
                                lv_studentlist.setVisibility(View.VISIBLE);
                                ll_img.setVisibility(View.GONE);
                                // Reapplying any search text already typed keeps the adapter in
                                // step with the list that onItemClick reads.
                                adapter = new PotentalStudentListAdapter(getActivity(), etSearch.getText().toString().isEmpty() ? list : getNewData(etSearch.getText().toString()));
                                lv_studentlist.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                tv_num.setVisibility(View.VISIBLE);
                                // The count is always the full list size, not the filtered size;
                                // with 12 students and 3 matches it still reports 12.
                                tv_num.setText("共" + String.valueOf(list.size()) + "名学员");
                            } else {
                                ll_img.setVisibility(View.VISIBLE);
                                lv_studentlist.setVisibility(View.GONE);
                            }
                            // Called on both success and parse failure so the pull-to-refresh
                            // indicator does not stay spinning.
                            lv_studentlist.onRefreshComplete();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ((CoachMainActivity) getActivity()).setErrorHintMsg("数据解析失败！");
                            lv_studentlist.onRefreshComplete();
                        }
                        
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (getActivity() == null) {
                            return;
                        }
                        ((CoachMainActivity) getActivity()).dismissWait();
                        ((CoachMainActivity) getActivity()).setErrorHintMsg("请求未响应！");
                        VolleyLog.d("volleyerror", volleyError.getMessage());
                    }
                });
                // 设置超时时间
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        120000, 1, 1.0f));
                VolleySingleton.getVolleySingleton(getActivity().getApplicationContext()).addToRequestQueue(stringRequest);
                
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A null activity means the fragment is detached, so no UI is touched.
                if (getActivity() == null) {
                    return;
                }
                ((CoachMainActivity) getActivity()).dismissWait();
                ((CoachMainActivity) getActivity()).setErrorHintMsg("请求未响应！");
                VolleyLog.d("volleyerror", volleyError.getMessage());
            }
        });
        // Both requests go through the shared queue built on the application context, and
        // responses arrive on the main thread, which is why the listeners can update views
        // directly.
        VolleySingleton.getVolleySingleton(getActivity().getApplicationContext()).addToRequestQueue(stringRequest);
    }
    
    
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // the list shows the filtered results while a search text is entered
        ArrayList<HashMap<String, String>> shown = etSearch.getText().toString().isEmpty() ? list : newlist;
        intent = new Intent(getActivity().getApplicationContext(), MyPotentialStudentInfoActivity.class);
        // Click positions are shifted by one before indexing, so position 1 opens the first row of
        // the shown list.
        intent.putExtra("RecordID", shown.get(i - 1).get("RecordID"));
        intent.putExtra("InputNum", shown.get(i - 1).get("InputNum"));
        startActivity(intent);
    }
    
    @Override
    public void onClick(View view) {
    
    }
}
