/*
 * Shows a coach's profile, rating and reviews, and lets the user dial the coach, open the full
 * review list, book time, or bind to the coach. Each server call is a two-step Volley chain. A
 * first GET, whose URL comes from URLForm.geturl(65537, null), returns a signature, nonce and
 * timestamp, and CommandBuilder adds these to the request parameters to build the URL of a second
 * GET. onCreate finds the views before intDate picks teachID; then getCoachInfo fills the header
 * and, only on success, calls getCommentList, which reads teachType and applyDriverLicenseType
 * saved from the coach response. The order button's text doubles as a mode flag: when it reads
 * 绑定教练 a click binds instead of booking.
 */
package com.brasadex.activity.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;
import com.brasadex.adapter.TopCommentListAdapter;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.constans.Constans;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.utils.ActivityCollector;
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
 * Implements View.OnClickListener itself, so the phone, review-rate, all-comments and order views
 * share the single onClick switch below, keyed by view id.
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener
{
    private ListView lv_comment;

    private Intent intent;

    private Button bt_order;

    private TextView tv_name;

    private TextView tv_phone;

    private TextView tv_scope;

    private TextView tv_price;

    private TextView tv_service_counts;

    private TextView tv_bad_review;

    /**
     * The five star images in display order: index i is star i+1, so showing the first n entries
     * draws an n-star rating.
     */
    private ArrayList<ImageView> list;

    private ImageView iv_pic;

    /**
     * Coach id sent with every request and every Intent this screen starts; set once in intDate
     * before getCoachInfo runs.
     */
    private String teachID;

    /**
     * Holds the coach fields from getCoachInfo until getCommentList replaces it with a fresh empty
     * map, so read it only between those two responses.
     */
    private HashMap<String, String> map;

    private TextView tv_subjects;

    private TextView tv_teach_age;

    private TextView tv_type;

    private TextView tv_num;

    private TextView tv_all_comments;

    private TextView tv_Introduction;
    
    /**
     * Good, middle and bad review counts parsed in the coach response; totle is their sum, and all
     * four are passed as strings to CommentListActivity when the rate text is tapped.
     */
    private int good, midde, wrong, totle;

    private TopCommentListAdapter adapter,goodadapter,midadapter,badadapter;

    /**
     * allCommentlist is created in intDate; the other lists are only read in getCommentList when
     * gradeType names their grade.
     */
    private ArrayList<HashMap<String, String>> commentList, allCommentlist,middleCommentlist,wrongCommentlist,goodCommentlist;

    private static final int TAB_COUNT = 4;

    private static final int TAB_0 = 0;

    private static final int TAB_1 = 1;

    private static final int TAB_2 = 2;

    private static final int TAB_3 = 3;

    private int lineWidth;

    private int offset = 0;

    private int current_index = 0;

    private View underline;

    /**
     * Saved from the coach response and sent back as query parameters of the comment request, so
     * getCommentList must run after getCoachInfo succeeds.
     */
    private String teachType;

    private String orderRecordID;

    private String applyDriverLicenseType;

    private boolean haveUnfinished = false;
    
    /**
     * Grade filter sent to the comment request; intDate sets it to the empty string, which routes
     * every row to allCommentlist and its adapter.
     */
    private String gradeType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // ActivityCollector.addActivity registers this screen so that ActivityCollector.finishAll
        // after a successful bind also closes it; intView must precede intDate because intDate
        // changes bt_order.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        ActivityCollector.addActivity(this);
        intView();
        intDate();
    }

    private void intView()
    {
        // Looks up every view and wires the click listeners; all fields set here are needed before
        // intDate or any network callback touches them.
        iv_pic = (ImageView) findViewById(R.id.iv_pic);

        tv_name = (TextView) findViewById(R.id.tv_name);

        tv_phone = (TextView) findViewById(R.id.tv_phone);
        
        tv_service_counts = (TextView) findViewById(R.id.tv_service_counts);
        
        tv_bad_review = (TextView) findViewById(R.id.tv_bad_review);

        tv_subjects = (TextView) findViewById(R.id.tv_subject);

        tv_teach_age = (TextView) findViewById(R.id.tv_teach_age);

        tv_type = (TextView) findViewById(R.id.tv_type);

        tv_num = (TextView) findViewById(R.id.tv_num);

        tv_all_comments = (TextView) findViewById(R.id.tv_all_comments);

        tv_price = (TextView) findViewById(R.id.tv_price);
        
        tv_scope = (TextView) findViewById(R.id.tv_scope);
        
        tv_Introduction = (TextView) findViewById(R.id.tv_Introduction);
        
        lv_comment = (ListView) findViewById(R.id.lv_comment);

        bt_order = (Button) findViewById(R.id.bt_order);
        
        tv_all_comments.setOnClickListener(this);

        bt_order.setOnClickListener(this);
        
        tv_bad_review.setOnClickListener(this);
        
        tv_phone.setOnClickListener(this);
        
        list = new ArrayList<ImageView>();

        list.add((ImageView) findViewById(R.id.iv_star1));

        list.add((ImageView) findViewById(R.id.iv_star2));

        list.add((ImageView) findViewById(R.id.iv_star3));

        list.add((ImageView) findViewById(R.id.iv_star4));

        list.add((ImageView) findViewById(R.id.iv_star5));
        
        
        // Tapping any comment row opens the full list with only TeacherNo, unlike the rate-text
        // click, which also passes the four review counts.
        lv_comment.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                intent =
                    new Intent(OrderActivity.this,
                        CommentListActivity.class);
                intent.putExtra("TeacherNo", teachID);
                startActivity(intent);
               
            }
        });
       
    }
    
    private void intDate()
    {

    	// Sets the header, resets gradeType and the all-comments list, chooses teachID and the
    	// button mode, then starts the coach request.
    	setHeader(true, "教练信息");
      
    	gradeType = "";
    	allCommentlist = new ArrayList<HashMap<String,String>>();
        // Outside the hours model an empty TeachID extra means the bound coach from
        // Constans.bindTeacherNo with a normal order button; a non-empty one relabels the button
        // so a click binds that coach. Calling isEmpty requires the extra to be present, or a
        // NullPointerException is thrown.
        if (!Constans.isHoursModel)
        {
            
        	if(getIntent().getStringExtra("TeachID").isEmpty()){
        		teachID = Constans.bindTeacherNo;
        		bt_order.setVisibility(View.VISIBLE);
        		
        	}else{
        		teachID = getIntent().getStringExtra("TeachID");
        		bt_order.setText("绑定教练");
        	}
        }
        else
        {
            // In the hours model the TeachID extra is always used and the button keeps its layout
            // text, so a click books time.
            teachID = getIntent().getStringExtra("TeachID");
            bt_order.setVisibility(View.VISIBLE);
        }
        getCoachInfo();
    }
    
    @Override
    public void onClick(View v)
    {
        // Dispatches on view id; only the four views given this listener in intView reach here.
        switch (v.getId())
        {
        // ACTION_DIAL opens the dialer with the coach's number filled in from the text view, so
        // the user still confirms the call.
        case R.id.tv_phone:
        	intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + tv_phone.getText()));
			startActivity(intent);
			break;
		// Counts go out as strings, e.g. good 8, midde 1, wrong 1 are sent as "8", "1", "1" and
		// totle "10"; before the coach response arrives they are all "0".
		case R.id.tv_bad_review:
			intent = new Intent(OrderActivity.this,CommentListActivity.class);
			intent.putExtra("TeacherNo", teachID);
			intent.putExtra("Good", String.valueOf(good));
			intent.putExtra("Midde", String.valueOf(midde));
			intent.putExtra("Wrong", String.valueOf(wrong));
			intent.putExtra("totle", String.valueOf(totle));
			startActivity(intent);
		
			break;
        case R.id.bt_order:
        	// Compares against the same literal intDate set, so the label must stay identical in
        	// both places or binding never triggers.
        	if(bt_order.getText().toString().equals("绑定教练")){
        		 SetBindTeachStudentInfo();
        	}else{
        		// Booking passes the coach id, the displayed name and phone as shown on screen,
        		// and a fixed "0" for UnfinishedNUM.
        		intent = new Intent(this,OrderTimeNewActivity.class);
            	intent.putExtra("UnfinishedNUM", "0");
            	intent.putExtra("TeachID", teachID);
            	intent.putExtra("UserName", tv_name.getText().toString());
            	intent.putExtra("Phone", tv_phone.getText().toString());
            	startActivity(intent);
        	}
        	break;
        default:
            break;
        }
    }

 
    
    /** 获取教练详细信息**/
    private void getCoachInfo()
    {

        // Shows the wait indicator, which is dismissed only in the inner callbacks; the first
        // request fetches signing values, whose handler builds and queues the coach-detail
        // request.
        showWait();
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Method.GET, url,
            new Response.Listener<String>()
            {
                private ApiCodeEntity apiCodeEntity;

                @Override
                public void onResponse(String response)
                {
                    Log.i("s", response);
                    // Keeps the text from the first '{' through the last '}', dropping any wrapper
                    // around the JSON; a reply with no brace makes indexOf return -1 and
                    // subSequence throw.
                    response = response.subSequence(response.indexOf("{", 0),
                    		response.lastIndexOf("}") + 1).toString();
                    Log.i("s", response);
                    apiCodeEntity = GsonParseJson.fastParseJson(response);

                    Log.i("apiCodeEntity", apiCodeEntity.toString());

                    CommandBuilder commandBuilder = new CommandBuilder();

                    // Signature, nonce and timestamp from the first reply are combined with
                    // teachID and the user id; CommandBuilder.getParams then supplies the query
                    // for code 65556.
                    commandBuilder.setSignature(apiCodeEntity.getSignature());
                    commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                    commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                    commandBuilder.setTeachID(teachID);
                    commandBuilder.setAppRecordID(Constans.userID);
                    String loginUrl = URLForm.geturl(65556, commandBuilder.getParams());
                    Log.i("loginUrl", loginUrl);
                    StringRequest stringRequest =
                        new StringRequest(Method.GET, loginUrl,
                            new Response.Listener<String>()
                            {

                                @Override
                                public void onResponse(String response)
                                {
                                    // Dismissed before parsing so the indicator hides whether
                                    // parsing succeeds or fails; getCommentList shows it again
                                    // later.
                                    dismissWait();
                                    Log.i("s", response);
                                    response = response.subSequence(response.indexOf("{", 0),
                                        response.lastIndexOf("}") + 1).toString();
                                    try
                                    {

                                        JSONObject jsonObject = new JSONObject(response);
                                        // IsSuccessed is compared as the string "true", so any
                                        // other value, or a missing key raising JSONException,
                                        // skips filling the screen.
                                        if ("true".equals(jsonObject.getString("IsSuccessed")))
                                        {
                                            map = new HashMap<String, String>();
                                            JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                                // Only the first element of Data is read; an empty
                                                // array throws JSONException, which the catch below
                                                // logs, leaving the screen unfilled.
                                                JSONObject jsonObject2 = jsonArray.getJSONObject(0);
                                                
                                                map.put("Good", jsonObject2.getString("Good"));
                                                map.put("Midde", jsonObject2.getString("Midde"));
                                                map.put("Wrong", jsonObject2.getString("Wrong"));
                                                map.put("UserName", jsonObject2.getString("UserName"));
                                                map.put("UserID", jsonObject2.getString("UserID"));
                                                map.put("Phone", jsonObject2.getString("Phone"));
                                                map.put("Seniority", jsonObject2.getString("Seniority"));
                                                map.put("LicensePlate", jsonObject2.getString("LicensePlate"));
                                                map.put("CarModel", jsonObject2.getString("CarModel"));
                                                map.put("TeachType", jsonObject2.getString("TeachType"));
                                                map.put("StuNumber", jsonObject2.getString("StuNumber"));
                                                teachType = jsonObject2.getString("TeachType");
                                                applyDriverLicenseType =
                                                    jsonObject2.getString("ApplyDriverLicenseType");
                                                
                                                tv_name.setText(jsonObject2.getString("UserName"));
                                                tv_phone.setText(jsonObject2.getString("Phone"));
                                                tv_scope.setText(jsonObject2.getString("ServiceArea"));
                                                tv_price.setText(jsonObject2.getString("Price") + "元/学时");
                                                tv_service_counts.setText("服务次数：" +jsonObject2.getString("Total")+"次");
                                                tv_Introduction.setText(jsonObject2.getString("Introduction"));
                                                
                                                // Grade is parsed as a double and truncated, e.g.
                                                // "4.6" becomes 4; non-numeric text raises
                                                // NumberFormatException, which the JSONException
                                                // catch does not handle.
                                                int counts = (int) Double.parseDouble((jsonObject2.getString("Grade")));
                                                // For 1 to 4, e.g. counts 3, stars 1-3 are shown and
                                                // 4-5 hidden; for 0 or 5 the stars keep their
                                                // current visibility. The loops assume a value from
                                                // 0 to 5, as list holds exactly five stars.
                                                if (counts != 0 && counts != 5)
                                                {
                                                    for (int i = 0; i < counts; i++)
                                                    {
                                                        list.get(i).setVisibility(View.VISIBLE);
                                                    }
                                                    for (int i = counts; i < 5; i++)
                                                    {
                                                        list.get(i).setVisibility(View.GONE);
                                                    }
                                                }
                                                
                                            // The address has each "&amp;" turned back into "&"
                                            // before it goes to BitmapUtils with the coach_tx
                                            // drawable and a 200 by 200 size.
                                            if (!jsonObject2.getString("PhotoAddress").isEmpty()
                                                && jsonObject2.getString("PhotoAddress") != "null")
                                            {
                                                BitmapUtils.ImagLodergetIMG(iv_pic,
                                                    jsonObject2
                                                        .getString(
                                                            "PhotoAddress").toString().replace("&amp;", "&"),
                                                            OrderActivity.this,
                                                    R.drawable.coach_tx,
                                                    200,
                                                    200);
                                            }
                                            if(null != map){
                                                // The counts come from the map filled above;
                                                // Integer.parseInt needs whole-number strings, so
                                                // "3.0" would throw.
                                                good = Integer.parseInt(map.get("Good"));
                                                midde = Integer.parseInt(map.get("Midde"));
                                                wrong = Integer.parseInt(map.get("Wrong"));
                                                totle = good + midde + wrong;
                                                // Rate is good over total, truncated to a whole
                                                // percent, e.g. good 2, midde 1, wrong 0 gives 2/3 =
                                                // 0.666… and shows 66%; with no reviews the
                                                // zero-division case is avoided by showing 100%.
                                                if(totle != 0 )
                                                    tv_bad_review.setText("好评率："+String.valueOf((int)(((double) good/totle )*100))+"%");
                                                else
                                                    tv_bad_review.setText("好评率："+"100%");
                                                	
                                                tv_subjects.setText(map.get("TeachType"));
                                                tv_teach_age.setText(map.get("Seniority") + "年");
                                                tv_type.setText(map.get("StuNumber") + "人" );
                                                tv_num.setText(map.get("LicensePlate"));
                                                tv_all_comments.setText("评价("+String.valueOf(totle)+")");
                                            }
                                           
                                            // Chained here so the comment request runs only after
                                            // a successful coach response has set teachType and
                                            // applyDriverLicenseType.
                                            getCommentList();
                                        }
                                        else
                                        {
                                            // The server's Message is shown as is; the wait
                                            // indicator was already dismissed above.
                                            setErrorHintMsg(jsonObject.getString("Message"));
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener()
                            {
                                @Override
                                public void onErrorResponse(VolleyError volleyError)
                                {
                                    // Failure of the second request hides the indicator and shows
                                    // the fixed no-response message; the first request's failure
                                    // below does the same.
                                    dismissWait();
                                    setErrorHintMsg("请求未响应！");
                                    VolleyLog.d("volleyerror", volleyError.getMessage());
                                }
                            });
                    // Each attempt may wait up to 120000 ms, with Volley's default retry count and
                    // backoff multiplier.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError volleyError)
                {
                    dismissWait();
                    setErrorHintMsg("请求未响应！");
                    VolleyLog.d("volleyerror", volleyError.getMessage());
                }
            });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared VolleySingleton queue; responses arrive on the main thread, which
        // is why the callbacks update views directly.
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    
    /** 绑定教练**/
    private void SetBindTeachStudentInfo() {
        // Same signing handshake as getCoachInfo, but the coach id goes in as TeacherNo and the
        // second request uses code 65683.
        showWait();
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Method.GET, url,
        	new Response.Listener<String>()
            {
                private ApiCodeEntity apiCodeEntity;
                
                @Override
                public void onResponse(String response)
                {
                    Log.i("s", response);
                    // Same brace trimming as the coach request; a reply without braces throws
                    // here.
                    response = response.subSequence(response.indexOf("{", 0),
                    		response.lastIndexOf("}") + 1).toString();
                    Log.i("s", response);
                    apiCodeEntity = GsonParseJson.fastParseJson(response);
                    
                    Log.i("apiCodeEntity", apiCodeEntity.toString());

                    CommandBuilder commandBuilder = new CommandBuilder();

                    commandBuilder.setSignature(apiCodeEntity.getSignature());
                    commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                    commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                    commandBuilder.setTeacherNo(teachID);
                    commandBuilder.setAppRecordID(Constans.userID);
                    String loginUrl = URLForm.geturl(65683, commandBuilder.getParams());
                    Log.i("loginUrl", loginUrl);
                    StringRequest stringRequest =
                        new StringRequest(Method.GET, loginUrl,
                            new Response.Listener<String>()
                            {

                                @Override
                                public void onResponse(String response)
                                {
                                    // Dismissed first so that both outcomes below leave no
                                    // indicator showing.
                                    dismissWait();
                                    Log.i("s", response);
                                    response = response.subSequence(response.indexOf("{", 0),
                                    		response.lastIndexOf("}") + 1).toString();
                                    try
                                    {
                                        
                                        JSONObject jsonObject = new JSONObject(response);
                                        if ("true".equals(jsonObject.getString("IsSuccessed")))
                                        {
                                        	
                                        	// On success every activity registered with
                                        	// ActivityCollector is finished, this one included,
                                        	// and the server message is then shown.
                                        	ActivityCollector.finishAll();
                                        	setErrorHintMsg(jsonObject.getString("Message"));
                                        }
                                        else
                                        {
                                            // On failure the screen stays open and only the
                                            // server's Message is shown.
                                            setErrorHintMsg(jsonObject.getString("Message"));
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            },                    
                            new Response.ErrorListener()
                            {
                                @Override
                                public void onErrorResponse(VolleyError volleyError)
                                {
                                    // A network or timeout failure of the bind call shows the
                                    // fixed no-response message.
                                    dismissWait();
                                    setErrorHintMsg("请求未响应！");
                                    VolleyLog.d("volleyerror", volleyError.getMessage());
                                }
                            });
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError volleyError)
                {
                    dismissWait();
                    setErrorHintMsg("请求未响应！");
                    VolleyLog.d("volleyerror", volleyError.getMessage());
                }
            });
        // Same 120000 ms timeout and default retry settings as the other requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
        
    }
   
    
    
    /** 获取评论列表**/
    private void getCommentList()
    {

        // Shows the wait indicator again, since the coach response dismissed it before calling
        // here.
        showWait();
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Method.GET, url,
            new Response.Listener<String>()
            {
                private ApiCodeEntity apiCodeEntity;

                @Override
                public void onResponse(String response)
                {
                    Log.i("s", response);
                    response = response.subSequence(response.indexOf("{", 0),
                    		response.lastIndexOf("}") + 1).toString();
                    // Logs the trimmed reply before parsing; GsonParseJson turns it into the
                    // signing values used below.
                    Log.i("s", response);
                    apiCodeEntity = GsonParseJson.fastParseJson(response);

                    Log.i("apiCodeEntity", apiCodeEntity.toString());

                    CommandBuilder commandBuilder = new CommandBuilder();

                    commandBuilder.setSignature(apiCodeEntity.getSignature());
                    commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                    commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                    commandBuilder.setTeachID(teachID);
                    // Both values come from the coach response, which is why this method is called
                    // only from there.
                    commandBuilder.setApplyDriverLicenseType(applyDriverLicenseType);
                    commandBuilder.setTeachType(teachType);
                    commandBuilder.setGradeType(gradeType);
                    // gradeType is sent as the grade filter; with the empty string from intDate no
                    // particular grade is named.
                    String loginUrl = URLForm.geturl(65557, commandBuilder.getParams());
                    Log.i("loginUrl", loginUrl);
                    StringRequest stringRequest =
                        new StringRequest(Method.GET, loginUrl,
                            new Response.Listener<String>()
                            {

                                @Override
                                public void onResponse(String response)
                                {
                                    // Dismissed before parsing, so parse errors still leave the
                                    // screen usable.
                                    dismissWait();
                                    Log.i("s", response);
                                    response = response.subSequence(response.indexOf("{", 0),
                                    		response.lastIndexOf("}") + 1).toString();
                                    try
                                    {
                                        
                                        JSONObject jsonObject = new JSONObject(response);
                                        if ("true".equals(jsonObject.getString("IsSuccessed")))
                                        {
                                            // Replaces the coach map with an empty one; the review
                                            // counts survive because they were already copied into
                                            // good, midde and wrong.
                                            map = new HashMap<String, String>();
                                            JSONArray jsonArray = jsonObject.getJSONArray("Data");

                                            // Each Data element becomes a map of four strings;
                                            // lists are only appended to, and allCommentlist is
                                            // created once in intDate, so rows from each call are
                                            // added to those already held.
                                            for (int i = 0; i < jsonArray.length(); i++)
                                            {
                                                HashMap<String, String> commentMap = new HashMap<String, String>();
                                                
                                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                                
                                                commentMap.put("Grade", jsonObject2.getString("Grade"));
                                                commentMap.put("GradeContent", jsonObject2.getString("GradeContent"));
                                                commentMap.put("ReviewDate", jsonObject2.getString("ReviewDate"));
                                                commentMap.put("GradeType", jsonObject2.getString("GradeType"));
                                                
                                                // The row goes to the list matching gradeType; with
                                                // the empty string from intDate every row falls to
                                                // allCommentlist.
                                                if(gradeType == "3"){
                                                	goodCommentlist.add(commentMap);
                                                }else if(gradeType == "2"){
                                                    middleCommentlist.add(commentMap);                                                	
                                                }else if(gradeType =="1"){
                                                	wrongCommentlist.add(commentMap);
                                                }else {
                                                	allCommentlist.add(commentMap);
                                                }
                                            }
                                        }
                                        else
                                        {
                                            // Server-reported failure shows its Message, and the
                                            // adapter below is still rebuilt from the list as it
                                            // stands.
                                            setErrorHintMsg(jsonObject.getString("Message"));
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                	// Runs after the try/catch, so on success, server failure or
                                	// parse error alike a new adapter is set from the list chosen
                                	// by gradeType.
                                	if(gradeType == "3"){// 好评
                                		goodadapter = new TopCommentListAdapter(OrderActivity.this, goodCommentlist);
                                        lv_comment.setAdapter(goodadapter);
                                        goodadapter.notifyDataSetChanged();
                                	}else if(gradeType == "2"){//中评
                                		midadapter = new TopCommentListAdapter(OrderActivity.this, middleCommentlist);
                                        lv_comment.setAdapter(midadapter);
                                        midadapter.notifyDataSetChanged();
                                	}else if(gradeType =="1"){//差评
                                		badadapter = new TopCommentListAdapter(OrderActivity.this, wrongCommentlist);
                                        lv_comment.setAdapter(badadapter);
                                        badadapter.notifyDataSetChanged();
                                	}else{
                                		 // A new adapter over allCommentlist replaces any earlier
                                		 // one each time this response arrives.
                                		 adapter = new TopCommentListAdapter(OrderActivity.this, allCommentlist);
                                         lv_comment.setAdapter(adapter);
                                         adapter.notifyDataSetChanged();
                                	}
                                  
                                }
                            },
                            new Response.ErrorListener()
                            {
                                @Override
                                public void onErrorResponse(VolleyError volleyError)
                                {
                                    // A network or timeout failure leaves the comment list as it
                                    // was and shows the fixed message.
                                    dismissWait();
                                    setErrorHintMsg("请求未响应！");
                                    VolleyLog.d("volleyerror", volleyError.getMessage());
                                }
                            });
                    // Same 120000 ms timeout with Volley's default retries and backoff.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError volleyError)
                {
                    // Failure of the signing request also ends the chain, so no comment request is
                    // sent.
                    dismissWait();
                    setErrorHintMsg("请求未响应！");
                    VolleyLog.d("volleyerror", volleyError.getMessage());
                }
            });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared singleton queue like the other requests; this returns at once and
        // the list fills in later.
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);

    }
}
