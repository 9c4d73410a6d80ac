/*
 * Shows a coach's students with their booking counts for a chosen period, subject and sort order,
 * and filters them by name as the user types. onCreate binds the views, sets up the list adapter
 * over studentlist, starts the first fetch, then registers the three filter panels with the tab
 * bar and attaches the listeners. Each filter choice updates the shared query fields (course,
 * type, number, startdate, enddate) and calls getMyStudentsList. That method chains two GET
 * requests: the first returns a signature, nonce and timestamp, and the second sends them with the
 * query fields to fetch the students. Search results are kept in newlist, and row clicks read from
 * newlist or studentlist depending on whether the search box has text.
 */
package com.brasadex.activity.coach;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;
import com.brasadex.adapter.StudentOrderTimeListAdapter;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.constans.Constans;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.utils.ActivityCollector;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.MyView.filter.ExpandTabView;
import com.brasadex.utils.MyView.filter.FilterDataSource;
import com.brasadex.utils.MyView.filter.MiddleFilterView;
import com.brasadex.utils.MyView.filter.RightFilterView;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教练端按时间段（年、月、周）统计学生预约信息
 */
public class StudentOrderTimeInfoActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;//返回
	private EditText etSearch;//搜索框
	private ExpandTabView expandtab_view;//筛选项面板
    private MiddleFilterView time_view;//时间筛选面板
    private RightFilterView sub_view;//科目筛选面板
    private RightFilterView order_view;//排序筛选面板
    /**
     * The order of this list sets each tab's index (0 time, 1 subject, 2 sort), which getPositon
     * and the setTitle calls rely on.
     */
    private ArrayList<View> mViewArray = new ArrayList<View>();

	private TextView tv_amount;//车次汇总
	private PullToRefreshListView lv_students;//学生信息列表
	private StudentOrderTimeListAdapter studentAdapter;

	/**
	 * Holds the same map objects as studentlist whose Name matches the search text; getNewData
	 * refills this one instance.
	 */
	private ArrayList<HashMap<String, String>> newlist;//搜索结果
	private ArrayList<HashMap<String, String>> studentlist;//学生列表

	private Intent intent;
    /**
     * "1" is sent for 科目二 and "3" for 科目三.
     */
    private String course="1";//课程
    /**
     * The time listener fills either type and number (relative period, dates empty) or startdate
     * and enddate (one calendar month, type and number empty), never both.
     */
    private String type="";//查询类型
    private String number="";//查询类型编号
    private String startdate="";//开始时间
    private String enddate="";//结束时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_student_order_time_info);
		ActivityCollector.addActivity(this);
		// intView must run first because intDate and the listeners use the views it looks up.
		intView();
		intDate();
	}

	private void intDate() {
		studentlist=new ArrayList<HashMap<String,String>>();
		newlist=new ArrayList<HashMap<String,String>>();
		// The adapter exists before the request is queued, so the response can clear, refill and
		// notify it.
		studentAdapter=new StudentOrderTimeListAdapter(this, studentlist);
		lv_students.setAdapter(studentAdapter);
        getMyStudentsList();
		initVaule();
		initListener();
	}
    private void initVaule() {
        mViewArray.add(time_view);
        mViewArray.add(sub_view);
        mViewArray.add(order_view);
        ArrayList<String> mTextArray = new ArrayList<String>();
        mTextArray.add("时间");
        mTextArray.add("科目二");
        mTextArray.add("排序");
        // setValue pairs each title with the panel at the same index in mViewArray.
        expandtab_view.setValue(mTextArray, mViewArray);
        expandtab_view.setTitle(mTextArray.get(0), 0);
        expandtab_view.setTitle(mTextArray.get(1), 1);
        expandtab_view.setTitle(mTextArray.get(2), 2);
    }

	private void intView() {
		etSearch=(EditText) findViewById(R.id.etSearch);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		expandtab_view = (ExpandTabView) findViewById(R.id.expandtab_view);
		tv_amount=(TextView) findViewById(R.id.tv_amount);
		lv_students=(PullToRefreshListView) findViewById(R.id.lv_students);
        // The panels are built in code, not found in the layout; the subject and sort panels take
        // their items from FilterDataSource.
        time_view = new MiddleFilterView(this);
        sub_view = new RightFilterView(this,FilterDataSource.createSubFilterItems());
        order_view = new RightFilterView(this,FilterDataSource.createOrderFilterItems());
	}

	private void initListener() {
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A new adapter is set on every keystroke, so the studentAdapter field always
				// wraps the list currently shown, and later notify calls refresh that list.
				if (!etSearch.getText().toString().isEmpty()) {
					newlist=getNewData(etSearch.getText().toString());
					studentAdapter=new StudentOrderTimeListAdapter(StudentOrderTimeInfoActivity.this, newlist);
					lv_students.setAdapter(studentAdapter);
					studentAdapter.notifyDataSetChanged();
				}
				else {
					studentAdapter=new StudentOrderTimeListAdapter(StudentOrderTimeInfoActivity.this, studentlist);
					lv_students.setAdapter(studentAdapter);
					studentAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//根据时间筛选结果
		time_view.setOnSelectListener(new MiddleFilterView.OnItemSelectListener() {

			@Override
			public void getValue(String showText,String year,int position) {
				// An empty year means a relative period was picked: position 0 clears type, 1
				// selects week and any other position selects month, and number comes from the
				// code table at the same position.
				if (year.isEmpty()) {
					onRefresh(time_view, showText);
					if (position==1) {
						type="week";
					}else if (position==0) {
						type="";
					}else {
						type="month";
					}
					number=FilterDataSource.createCurrentTimeFilterItemsCode()[position];
					startdate="";
					enddate="";
				}else {
					onRefresh(time_view, year+"年"+showText);
					type="";
					number="";
					startdate=year+"-"+String.valueOf(position+1)+"-"+"01";
					if (position==11) {
						enddate=String.valueOf(Integer.valueOf(year)+1)+"-"+"01"+"-"+"01";
					}else {
						enddate=year+"-"+String.valueOf(position+2)+"-"+"01";
					}
				}
				getMyStudentsList();
			}
		});
		//根据科目筛选结果
		sub_view.setOnSelectListener(new RightFilterView.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				onRefresh(sub_view, showText);
				// Any other text leaves course unchanged, but the list is still fetched again.
				if (showText.equals("科目二")) {
					course="1";
				}else if (showText.equals("科目三")) {
					course="3";
				}
				getMyStudentsList();
			}
		});
		//排序
		order_view.setOnSelectListener(new RightFilterView.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				onRefresh(order_view, showText);
				// Sorts studentlist in place by CompleteNumber parsed as an integer, with no new
				// request. For values 5 and 3 the comparator returns 1 here, so 3 comes first. 倒序
				// flips the test, giving descending order.
				if (showText.equals("正序")) {
					Collections.sort(studentlist, new Comparator<HashMap<String, String>>(){

						@Override
						public int compare(HashMap<String, String> lhs,
								HashMap<String, String> rhs) {
							return Integer.valueOf(lhs.get("CompleteNumber")) > Integer.valueOf(rhs.get("CompleteNumber")) ? 1
									:Integer.valueOf(lhs.get("CompleteNumber")).equals(Integer.valueOf(rhs.get("CompleteNumber"))) ? 0 :-1;
						}
					});
				}else if (showText.equals("倒序")) {
					Collections.sort(studentlist, new Comparator<HashMap<String, String>>(){

						@Override
						public int compare(HashMap<String, String> lhs,
										   HashMap<String, String> rhs) {
							return Integer.valueOf(lhs.get("CompleteNumber")) < Integer.valueOf(rhs.get("CompleteNumber")) ? 1
									:Integer.valueOf(lhs.get("CompleteNumber")).equals(Integer.valueOf(rhs.get("CompleteNumber"))) ? 0 :-1;
						}
					});
				}
				// Refreshes whichever list the current adapter wraps.
				studentAdapter.notifyDataSetChanged();
			}
		});

		lv_students.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// position - 1 maps the clicked row to a data index, treating row 0 as the
				// pull-to-refresh header.
				intent=new Intent(getApplicationContext(), StudentCarOrderInfoActivity.class);
				if (!etSearch.getText().toString().isEmpty()) {
					intent.putExtra("StudentNO", newlist.get(position-1).get("StudentNO"));
				}else {
					intent.putExtra("StudentNO", studentlist.get(position-1).get("StudentNO"));
				}
				// Forwards the orderID extra that this activity was started with.
				intent.putExtra("orderID", getIntent().getStringExtra("orderID"));
				startActivity(intent);
			}
		});


		iv_back.setOnClickListener(this);
	}
    /**
     * Closes the open panel, then sets the tab title only if the view is one of the registered
     * panels and its text changed.
     */
    private void onRefresh(View view, String showText) {
        expandtab_view.onPressBack();
        int position = getPositon(view);
        if (position >= 0 && !expandtab_view.getTitle(position).equals(showText)) {
            expandtab_view.setTitle(showText, position);
        }
    }

    /**
     * Matches by reference, not equals. It returns -1 for a view not in mViewArray, and onRefresh
     * then skips the title update.
     */
    private int getPositon(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

	/**
	 * Clears and refills newlist in place with entries whose Name contains the input as a
	 * case-sensitive substring. It returns that same instance, so assigning the result to newlist
	 * keeps the same object.
	 */
	private ArrayList<HashMap<String, String>> getNewData(String input_info) {

		newlist.clear();
		for (int i = 0; i < studentlist.size(); i++) {
			HashMap<String, String> domain=studentlist.get(i);
			if (domain.get("Name").contains(input_info)) {
				newlist.add(domain);
			}
		}

		return newlist;
	}

    private void getMyStudentsList() {
        // The wait indicator is dismissed in both error listeners and at the start of the second
        // request's response.
        showWait();
        String url= URLForm.geturl(65537, null);
        StringRequest stringRequest=new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    private ApiCodeEntity apiCodeEntity;
                    @Override
                    public void onResponse(String s) {
                        Log.i("s", s);
                        // 截取响应中的 JSON 部分
                        String subSequence=s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}")+1).toString();
                        Log.i("s", subSequence);
                        apiCodeEntity=GsonParseJson.fastParseJson(subSequence);
                        Log.i("apiCodeEntity", apiCodeEntity.toString());
                        // The filter fields are read when the first response arrives, so a filter
                        // change made before then still reaches the second request.
                        CommandBuilder builder=new CommandBuilder();
                        builder.setSignature(apiCodeEntity.getSignature());
                        builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                        builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                        builder.setAppRecordID(Constans.userID);
                        builder.setCourse(course);
                        builder.setQueryType(type);
                        builder.setQueryNumber(number);
                        builder.setStartDate(startdate);
                        builder.setEndDate(enddate);
                        String loginUrl=URLForm.geturl(65688, builder.getParams());
                        Log.i("loginUrl", loginUrl);
                        StringRequest stringRequest=new StringRequest(Request.Method.GET, loginUrl,
                                new Response.Listener<String>() {
                                    /* 总单数 */
                                    private int totleOrder=0;
                                    @Override
                                    public void onResponse(String s) {
                                        dismissWait();
                                        Log.i("s", s);
                                        String subSequence=s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}")+1).toString();
                                        try {
                                            JSONObject obj=new JSONObject(subSequence);
                                            // IsSuccessed is compared as the string "true".
                                            if ("true".equals(obj.getString("IsSuccessed"))) {
                                                // studentlist is cleared and refilled rather than
                                                // replaced, so adapters holding it stay valid.
                                                studentlist.clear();
                                                JSONArray arr=obj.getJSONArray("Data");
                                                for (int i = 0; i < arr.length(); i++) {
                                                    HashMap<String, String> map=new HashMap<String, String>();
                                                    JSONObject data=arr.getJSONObject(i);
                                                    map.put("StudentNO", data.getString("StudentNO"));
                                                    map.put("Name", data.getString("Name"));
                                                    map.put("Tel", data.getString("Tel"));
                                                    map.put("Class", data.getString("Class"));
                                                    map.put("ClassName", data.getString("ClassName"));
                                                    map.put("CompleteNumber", data.getString("CompleteNumber"));
                                                    map.put("AbsentNumber", data.getString("AbsentNumber"));
                                                    map.put("CancelNumber", data.getString("CancelNumber"));
                                                    map.put("WaitNumber", data.getString("WaitNumber"));
                                                    map.put("TotalNumber", data.getString("TotalNumber"));
                                                    studentlist.add(map);
                                                }
                                                // Filters the search results again against the new
                                                // data, so an active search still shows matching
                                                // students.
                                                if (!etSearch.getText().toString().isEmpty()) {
                                                    getNewData(etSearch.getText().toString());
                                                }
                                                studentAdapter.notifyDataSetChanged();
                                                // The total covers every student returned, not only
                                                // the search matches. For CompleteNumber values 3, 5
                                                // and 0 the label reads 共约车8次.
                                                for (int i = 0; i < studentlist.size(); i++) {
                                                    totleOrder+=Integer.valueOf(studentlist.get(i).get("CompleteNumber"));
                                                }
                                                tv_amount.setText("共约车"+String.valueOf(totleOrder)+"次");
                                            } else {
                                                // On failure the server's Message is shown and the
                                                // previous list is left as it was.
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
                        // 120000 ms timeout with one retry and backoff multiplier 1.0, so the
                        // retry also waits 120 s. The first request keeps Volley's default policy.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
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

        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);

    }

	@Override
	public void onClick(View v) {
		// Only the back button is handled: it closes this screen.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

}
