/*
 * Shows a coach's booking orders for one order state, passed in as the "SingleState" argument, in
 * a pull-to-refresh list with a name filter. Each load runs two chained GET requests. The first
 * returns a signature, nonce and timestamp, which are combined with Constans.teacherNo and the
 * state to build the second request, and that one returns the orders. The full result is kept in
 * list and the filtered rows in newlist; the search box, the load callback and item clicks all
 * choose between them by whether the search text is empty. Loading starts when the fragment
 * becomes visible, on pull-down, and when a child screen returns result code 1.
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
import com.brasadex.activity.coach.CoachMainActivity;
import com.brasadex.activity.coach.MyStudentActivity;
import com.brasadex.adapter.CoachOrderListAdapter;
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

/***
 * 教练预约订单列表页
 */
public class MyOrderListFragment extends Fragment implements AdapterView.OnItemClickListener
{
    private boolean loaded = false;

    private PullToRefreshListView lv_studentlist;
    private EditText etSearch;
    private CoachOrderListAdapter adapter;
    /**
     * Every order from the last load, one map per order. Values are strings keyed by the server's
     * field names, plus a combined ReservedTime. Replaced by a new empty list at the start of each
     * load.
     */
    private ArrayList<HashMap<String, String>> list;
    /**
     * Filtered subset of list. getNewData clears and refills this same instance, so an adapter
     * built on it sees its contents change on the next search.
     */
    private ArrayList<HashMap<String, String>> newlist;
    private Intent intent;
    /**
     * Order state sent to the server and switched on in onItemClick. It is read from the arguments
     * as a string but parsed as an int there.
     */
    private String singleState;
    /**
     * Request code for opening the student screen, and also the result code that onActivityResult
     * answers with a reload.
     */
    public static final int GET_UPDET_DATA = 1;
    //刷新图片
    private LinearLayout ll_img;
    private TextView tv_num;
    private String stateName ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coachorderlist, null);
        // The setup steps run in this order because intDate and initIndicator attach listeners to
        // views that intView looks up.
        intView(view);
        intDate();
        initIndicator();
        return view;
    }

    private void intView(View view)
    {
        lv_studentlist = (PullToRefreshListView) view.findViewById(R.id.lv_studentlist);
        ll_img = (LinearLayout) view.findViewById(R.id.ll_img);
        etSearch = (EditText) view.findViewById(R.id.etSearch);
        tv_num = (TextView) view.findViewById(R.id.tv_num);
    }

    private void intDate()
    {
        // The fragment must be created with arguments that contain "SingleState"; there is no
        // fallback here.
        singleState= getArguments().getString("SingleState");
        Log.i("SingleState",singleState);
        newlist = new ArrayList<>();
        lv_studentlist.setOnItemClickListener(this);
        etSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {
                // A non-empty query shows the UserName matches and an empty one shows the full
                // list, with a new adapter set each time. onItemClick uses the same empty-text
                // test to pick its list, so clicks index the rows actually shown.
                if(!etSearch.getText().toString().isEmpty())
                {
                    newlist = getNewData(etSearch.getText().toString());
                    adapter = new CoachOrderListAdapter(getActivity(),newlist);
                    lv_studentlist.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }else
                {
                    adapter = new CoachOrderListAdapter(getActivity(),list);
                    lv_studentlist.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
            }
            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads every time the page becomes visible, for example each time a ViewPager swipes to
        // it, not only the first time.
        if(isVisibleToUser)
        {
            getCarOrderInfo();
        }
    }

    private void getCarOrderInfo()
    {
        // A fresh list is made before any network call. If the server then reports failure, the
        // list stays empty and the empty-state branch below runs.
        list = new ArrayList<HashMap<String, String>>();
        ((CoachMainActivity) getActivity()).showWait();
        // First request: fetches the signing values the order request needs. The wait indicator
        // shown above stays up until the second request finishes or either request fails.
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            private ApiCodeEntity apiCodeEntity;

            @Override
            public void onResponse(String s) {
                // The fragment may be detached by the time Volley calls back; with no activity
                // there is nothing to update, so the response is dropped.
                if (getActivity() == null) return;
                Log.i("s", s);
                // Keeps the text from the first '{' to the last '}', which drops anything wrapped
                // around the JSON. For example, x{"a":1}y becomes {"a":1}. A body without a '{'
                // before a '}' is handled like a failed request.
                if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
                    ((CoachMainActivity) getActivity()).dismissWait();
                    ((CoachMainActivity) getActivity()).setErrorHintMsg("请求未响应！");
                    lv_studentlist.onRefreshComplete();
                    return;
                }
                s = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}")+1).toString();
                Log.i("s", s);
                apiCodeEntity = GsonParseJson.fastParseJson(s);
                Log.i("apiCodeEntity", apiCodeEntity.toString());
                // The order request's query is built from the signing values, the coach's number
                // and the state, and URLForm.geturl turns it and code 65571 into the URL.
                CommandBuilder commandBuilder = new CommandBuilder();
                commandBuilder.setSignature(apiCodeEntity.getSignature());
                commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                commandBuilder.setTeacherNo(Constans.teacherNo);
                commandBuilder.setSingleState(singleState);

                String loginUrl = URLForm.geturl(65571, commandBuilder.getParams());
                Log.i("loginUrl", loginUrl);
                StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        if (getActivity() == null) return;
                        ((CoachMainActivity) getActivity()).dismissWait();
                        Log.i("s", s);
                        if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
                            ((CoachMainActivity) getActivity()).setErrorHintMsg("请求未响应！");
                            lv_studentlist.onRefreshComplete();
                            return;
                        }
                        s = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}")+1).toString();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Success is compared as the string "true", so a JSON boolean true,
                            // which getString returns as "true", also passes.
                            if ("true".equals(jsonObject.getString("IsSuccessed"))) {
                                list.clear();
                                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                                    // getString throws JSONException when any key is missing. The
                                    // catch then skips the view update, shows an error and stops
                                    // the spinner.
                                    map.put("RecordID", jsonObj.getString("RecordID"));
                                    map.put("StudentNO", jsonObj.getString("StudentNO"));
                                    map.put("StartTime", jsonObj.getString("StartTime"));
                                    map.put("EndTime", jsonObj.getString("EndTime"));
                                    map.put("CreatedOn", jsonObj.getString("CreatedOn"));
                                    map.put("UserName", jsonObj.getString("UserName"));
                                    map.put("Course", jsonObj.getString("Course"));
                                    map.put("ReservedHours", jsonObj.getString("ReservedHours"));
                                    // Display text for the booking slot: ReservedTime, two spaces,
                                    // then StartTime-EndTime. For example, ReservedTime X with
                                    // times 08:00 and 10:00 gives "X  08:00-10:00".
                                    String reservedTime = jsonObj.getString("ReservedTime") + "  " + jsonObj.getString("StartTime") + "-" + jsonObj.getString("EndTime");
                                    map.put("ReservedTime", reservedTime);
                                    map.put("SignInDateTime", jsonObj.getString("SignInDateTime"));
                                    map.put("SignOutDateTime", jsonObj.getString("SignOutDateTime"));
                                    list.add(map);
                                }
                            } else {
                                ((CoachMainActivity) getActivity()).setErrorHintMsg(jsonObject.getString("Message"));
                            }
                            // Runs after both the success and failure branches. An empty list
                            // hides the list view and the count and shows the ll_img placeholder.
                            if(!list.isEmpty())
                            {
                                lv_studentlist.setVisibility(View.VISIBLE);
                                ll_img.setVisibility(View.GONE);
                                // If a query is already typed, the new data is filtered at once so
                                // the shown rows still match the search box.
                                adapter = new CoachOrderListAdapter(getActivity(), etSearch.getText().toString().isEmpty() ? list : getNewData(etSearch.getText().toString()));
                                lv_studentlist.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                tv_num.setVisibility(View.VISIBLE);
                                // Counts all loaded orders, not the filtered rows: 5 orders show
                                // 共5个订单 even while a search shows only 2.
                                tv_num.setText("共"+String.valueOf(list.size())+"个订单");
                            }else
                            {
                                tv_num.setVisibility(View.GONE);
                                ll_img.setVisibility(View.VISIBLE);
                                lv_studentlist.setVisibility(View.GONE);
                            }
                            // onRefreshComplete is called on every exit path so the pull-down
                            // header stops spinning.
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
                        if (getActivity() == null) return;
                        ((CoachMainActivity) getActivity()).dismissWait();
                        ((CoachMainActivity) getActivity()).setErrorHintMsg("请求未响应！");
                        lv_studentlist.onRefreshComplete();
                        VolleyLog.d("volleyerror", volleyError.getMessage());
                    }

                });
                // 120000 ms gives each attempt up to two minutes before Volley retries or reports
                // an error, using Volley's default retry count and backoff.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        120000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Queued from inside the first response, so the order request starts only after
                // the signing values have arrived.
                VolleySingleton.getVolleySingleton(getActivity().getApplicationContext()).addToRequestQueue(stringRequest);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() == null) return;
                ((CoachMainActivity) getActivity()).dismissWait();
                ((CoachMainActivity) getActivity()).setErrorHintMsg("请求未响应！");
                lv_studentlist.onRefreshComplete();
                VolleyLog.d("volleyerror", volleyError.getMessage());
            }

        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getVolleySingleton(getActivity().getApplicationContext()).addToRequestQueue(stringRequest);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        // Integer.parseInt throws for a non-numeric state. Only states 0, 1 and 3 open the student
        // screen, and any other value, such as 2, ignores the click. States 0 and 1 send the same
        // extras; 3 labels the screen 已缺席 instead of 工单.
        switch (Integer.parseInt(singleState)) {
            case 0:
                intent = new Intent(getActivity(), MyStudentActivity.class);
                intent.putExtra("ExaminName", "工单");
                if(!etSearch.getText().toString().isEmpty())
                {
                    // Rows are read at position-1, so click position 1 maps to index 0 of the
                    // shown list. newlist is read while the search box has text because that is
                    // what the adapter shows.
                    intent.putExtra("StudentNO", newlist.get(position-1).get("StudentNO"));
                    intent.putExtra("SignInDateTime", newlist.get(position-1).get("SignInDateTime"));
                    intent.putExtra("SignOutDateTime", newlist.get(position-1).get("SignOutDateTime"));
                    intent.putExtra("RecordID", newlist.get(position-1).get("RecordID"));
                }else
                {
                    intent.putExtra("StudentNO", list.get(position-1).get("StudentNO"));
                    intent.putExtra("SignInDateTime", list.get(position-1).get("SignInDateTime"));
                    intent.putExtra("SignOutDateTime", list.get(position-1).get("SignOutDateTime"));
                    intent.putExtra("RecordID", list.get(position-1).get("RecordID"));
                }
                startActivityForResult(intent, GET_UPDET_DATA);
                break;
            case 1:
                intent = new Intent(getActivity(), MyStudentActivity.class);
                // Makes the same list choice as the branches below, written inline.
                intent.putExtra("StudentNO", (etSearch.getText().toString().isEmpty() ? list : newlist).get(position-1).get("StudentNO"));
                intent.putExtra("ExaminName", "工单");
                if(!etSearch.getText().toString().isEmpty())
                {
                    intent.putExtra("SignInDateTime", newlist.get(position-1).get("SignInDateTime"));
                    intent.putExtra("SignOutDateTime", newlist.get(position-1).get("SignOutDateTime"));
                    intent.putExtra("RecordID", newlist.get(position-1).get("RecordID"));
                }else
                {
                    intent.putExtra("SignInDateTime", list.get(position-1).get("SignInDateTime"));
                    intent.putExtra("SignOutDateTime", list.get(position-1).get("SignOutDateTime"));
                    intent.putExtra("RecordID", list.get(position-1).get("RecordID"));
                }

                startActivityForResult(intent, GET_UPDET_DATA);
                break;
            case 3://已缺席
                intent = new Intent(getActivity(), MyStudentActivity.class);
                intent.putExtra("ExaminName", "已缺席");
                if(!etSearch.getText().toString().isEmpty())
                {
                    intent.putExtra("StudentNO", newlist.get(position-1).get("StudentNO"));
                    intent.putExtra("SignInDateTime", newlist.get(position-1).get("SignInDateTime"));
                    intent.putExtra("SignOutDateTime", newlist.get(position-1).get("SignOutDateTime"));
                    intent.putExtra("RecordID", newlist.get(position-1).get("RecordID"));
                }else
                {
                    intent.putExtra("StudentNO", list.get(position-1).get("StudentNO"));
                    intent.putExtra("SignInDateTime", list.get(position-1).get("SignInDateTime"));
                    intent.putExtra("SignOutDateTime", list.get(position-1).get("SignOutDateTime"));
                    intent.putExtra("RecordID", list.get(position-1).get("RecordID"));
                }
                startActivityForResult(intent, GET_UPDET_DATA);
                break;
        }
    }

    private void initIndicator() { // 初始化下拉标签
        // Pulling down re-runs the full two-request load.
        lv_studentlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getCarOrderInfo();
            }
        });
        // The proxy sets the header texts shown while pulling, while refreshing, and once the pull
        // passes the release point.
        ILoadingLayout startLabels = lv_studentlist.getLoadingLayoutProxy();

        startLabels.setPullLabel("你可劲拉，拉...");
        startLabels.setRefreshingLabel("好嘞，正在刷新...");
        startLabels.setReleaseLabel("你敢放，我就敢刷新...");

    }

    //模糊查询
    private ArrayList<HashMap<String, String>> getNewData(String input_info) {
        // Clears and refills the shared newlist and returns that instance, so callers and earlier
        // adapters all see the same object. Matching is a case-sensitive substring test on
        // UserName: "ab" matches "cab" but not "AB", and an empty input matches every order.
        newlist.clear();
        for (int i = 0; i < list.size(); i++) {
            HashMap<String, String> domain = list.get(i);
            if(domain.get("UserName").contains(input_info))
            {
                newlist.add(domain);
            }
        }
        return newlist;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode, not requestCode, so the reload runs only when MyStudentActivity
        // finishes with result code 1, whatever request started it.
        switch (resultCode) {
            case GET_UPDET_DATA:
                getCarOrderInfo();
                break;
        }
    }
}
