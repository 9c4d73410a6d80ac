/*
 * Shows the comments for one grade type in a pull-to-refresh list. The code casts its activity to
 * MyCommentListActivity, so that activity must host it. Loading starts the first time the page
 * becomes visible, and again on each pull. Each load is two chained GET requests through the
 * shared Volley queue. The first returns a signature, nonce and timestamp, which the second sends
 * with the teacher number and grade type to fetch the rows. The rows become maps in list, which
 * backs a fresh CommentListAdapter, or the empty-state image is shown when there are none.
 */
package com.brasadex.fragment.coach;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brasadex.R;
import com.brasadex.activity.coach.MyCommentListActivity;
import com.brasadex.adapter.CommentListAdapter;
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

public class CoachCommentListFragment extends Fragment{
    private String gradeType;
    private String gradeTypeName;
    private String stateName;
    private String teacherNo;

    private PullToRefreshListView lv_studentlist;
    private CommentListAdapter adapter;
    private ArrayList<HashMap<String, String>> list;
    private LinearLayout ll_img;
    private TextView tv_num;
    /**
     * Guards the one-time automatic load in setUserVisibleHint.
     */
    private boolean loaded=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_studentlist, null);
        // intView must run first, because intDate and initIndicator both use lv_studentlist.
        intView(view);
        intDate();
        initIndicator();
        return view;
    }
    private void intView(View view) {
        lv_studentlist = (PullToRefreshListView) view.findViewById(R.id.lv_studentlist);
        ll_img= (LinearLayout) view.findViewById(R.id.ll_img);
        tv_num= (TextView) view.findViewById(R.id.tv_num);
    }
    private void intDate() {
        // The GradeType fragment argument is sent as the grade filter in the second request.
        gradeType = getArguments().getString("GradeType");
        gradeTypeName= getArguments().getString("GradeTypeName");
        lv_studentlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getMyStudentsList();
            }
        });
    }
    private void initIndicator() {
        ILoadingLayout startLabels = lv_studentlist.getLoadingLayoutProxy();
        startLabels.setPullLabel("你可劲拉，拉...");
        startLabels.setRefreshingLabel("好嘞，正在刷新...");
        startLabels.setReleaseLabel("你敢放，我就敢刷新...");

    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // loaded becomes true as soon as the request is queued, not on success. A failed first
        // load is therefore retried only by pulling.
        if (isVisibleToUser&&!loaded) {
            getMyStudentsList();
            loaded=true;
        }
    }
    private void getMyStudentsList() {
        // A new list per load means rows from an earlier load are dropped, not duplicated, when
        // the new response is added.
        list = new ArrayList<HashMap<String, String>>();
        ((MyCommentListActivity)getActivity()).showWait();
        // The wait indicator from showWait stays up across both requests. Each final callback,
        // success or error, dismisses it.
        String encoded = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, encoded, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;
            @Override
            public void onResponse(String s) {
                // Responses can arrive after the fragment is detached. Without this check
                // getActivity() is null and the casts below throw.
                if (getActivity() == null) {
                    return;
                }
                Log.i("s", s);
                // Keeps only the text from the first { to the last } inclusive, so a body such as
                // xx{"a":1}yy becomes {"a":1} before parsing.
                String apiCode = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                Log.i("s", apiCode);
                apiCodeEntity = GsonParseJson.fastParseJson(apiCode);
                Log.i("apiCodeEntity", apiCodeEntity.toString());
                CommandBuilder builder = new CommandBuilder();
                builder.setSignature(apiCodeEntity.getSignature());
                builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                // The teacher number comes from the shared Constans.teacherNo, not from this
                // fragment's teacherNo field.
                builder.setTeacherNo(Constans.teacherNo);
                builder.setGradeType(gradeType);
                String loginUrl = URLForm.geturl(65585, builder.getParams());
                Log.i("loginUrl", loginUrl);
                StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (getActivity() == null) {
                            return;
                        }
                        ((MyCommentListActivity)getActivity()).dismissWait();
                        Log.i("s", s);
                        String apiCode = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        try {
                            JSONObject obj = new JSONObject(apiCode);
                            // getString turns a JSON boolean into text, so a true result matches
                            // whether the server sends it as a boolean or as a string.
                            if ("true".equals(obj.getString("IsSuccessed"))) {
                                JSONArray arr = obj.getJSONArray("Data");
                                for (int i = 0; i < arr.length(); i++) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    JSONObject myObject = arr.getJSONObject(i);
                                    // Every row must carry these four keys. A missing key throws
                                    // and jumps to the catch, which skips the view update.
                                    map.put("GradeContent", myObject.getString("GradeContent"));
                                    map.put("ReviewDate", myObject.getString("ReviewDate"));
                                    map.put("username",myObject.getString("username"));
                                    map.put("Grade", myObject.getString("Grade"));
                                    list.add(map);
                                }
                            }else{
                                ((MyCommentListActivity)getActivity()).setErrorHintMsg(obj.getString("Message"));
                            }
                            // On a failed result the message is shown and list stays empty, so the
                            // empty-state image appears. With three rows the counter reads 共3条评论.
                            if (!list.isEmpty()){
                                lv_studentlist.setVisibility(View.VISIBLE);
                                ll_img.setVisibility(View.GONE);
                                // A new adapter is bound on every load rather than reusing the old
                                // one, so it always wraps the current list.
                                adapter = new CommentListAdapter(getActivity(), list);
                                lv_studentlist.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                tv_num.setVisibility(View.VISIBLE);
                                tv_num.setText("共"+String.valueOf(list.size())+"条评论");
                            }else {
                                ll_img.setVisibility(View.VISIBLE);
                                lv_studentlist.setVisibility(View.GONE);
                            }
                            // Every exit path, including parse and network errors, calls
                            // onRefreshComplete. Leaving one out keeps the pull header spinning.
                            lv_studentlist.onRefreshComplete();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ((MyCommentListActivity)getActivity()).setErrorHintMsg("数据解析失败！");
                            lv_studentlist.onRefreshComplete();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (getActivity() == null) {
                            return;
                        }
                        ((MyCommentListActivity)getActivity()).dismissWait();
                        ((MyCommentListActivity)getActivity()).setErrorHintMsg("请求未响应！");
                        lv_studentlist.onRefreshComplete();
                        VolleyLog.d("volleyerror", volleyError.getMessage());
                    }
                });
                // Only the second request gets this policy, a 120000 ms timeout with one retry.
                // The first request keeps Volley's default policy.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        120000,
                        1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // This request is queued from inside the first request's success callback, so it
                // never starts unless the first one succeeded.
                VolleySingleton.getVolleySingleton(getActivity().getApplicationContext()).addToRequestQueue(stringRequest);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failure of the first request ends the load here, with the same cleanup as a
                // failure of the second.
                if (getActivity() == null) {
                    return;
                }
                ((MyCommentListActivity)getActivity()).dismissWait();
                ((MyCommentListActivity)getActivity()).setErrorHintMsg("请求未响应！");
                lv_studentlist.onRefreshComplete();
                VolleyLog.d("volleyerror", volleyError.getMessage());
            }
        });
        VolleySingleton.getVolleySingleton(getActivity().getApplicationContext()).addToRequestQueue(stringRequest);

    }
}
