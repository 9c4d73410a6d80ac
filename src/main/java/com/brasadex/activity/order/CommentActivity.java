/*
 * Shows a screen for rating a teacher and sends that rating to a server. On creation it binds the
 * views, then fetches the teacher's profile with two chained Volley GETs. The first GET returns a
 * signature, nonce and timestamp, and the second sends those values with the TeacherNo extra and
 * fills the header views. Taps on three grade buttons and four five-star rows update string
 * fields. The confirm button checks those fields and sends them, with the RecordID extra, through
 * the same two-request chain; on success the activity sets result code 2 and finishes.
 */
package com.brasadex.activity.order;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.entity.ApiCodeEntity;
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
 * One click listener serves every grade button, every star and the confirm button, and onClick
 * tells them apart by view id. The grade fields sit between the taps that set them and the submit
 * request that reads them.
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener{

    /**
     * The twenty star ImageViews are kept as fields only so they can be placed into the four row
     * lists below.
     */
    private ImageView iv_pic,iv_teach_count1,iv_teach_count2,iv_teach_count3,iv_teach_count4,iv_teach_count5, iv_service_count1, iv_service_count2, iv_service_count3, iv_service_count4, iv_service_count5, iv_hygiene_count1, iv_hygiene_count2,
            iv_hygiene_count3, iv_hygiene_count4, iv_hygiene_count5,iv_askfor_count1, iv_askfor_count2, iv_askfor_count3, iv_askfor_count4, iv_askfor_count5;
    private TextView tv_name,tv_othername,tv_subjects,tv_car_num,tv_teach_age,tv_teach_time;
    private Button bt_good,bt_middle,bt_bad,bt_ensure;
    private ArrayList<Button> buttonList;
    /**
     * Each list holds the five stars of one row in order, so index i is star i+1. setStarsCounts
     * depends on that order when it colors the first n entries.
     */
    private ArrayList<ImageView> teachlist,servicelist, hygienelist, askforlist;
    /**
     * Grades are kept as strings because they are passed unchanged to the CommandBuilder setters.
     * "0" marks a star row not yet rated, and checkComment rejects it. gradeType starts at "3",
     * and the taps in this class only ever set it to "1", "2" or "3". gradeContent stays null
     * until the first click copies the EditText into it.
     */
    private String gradeType="3",gradeContent,gradeTeach="0",gradeService="0",gradeHygiene="0",gradeAskfor="0";
    private EditText et_comment;
    /**
     * Created only when the profile response reports success, then filled from the first Data
     * element. It stays null before that, and the display block tests for null.
     */
    private HashMap<String,String> map;
    private static final int GET_COMMENT_CODE = 2;//评论提交成功后的结果码。


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // Views must be bound before intDate starts the profile fetch, because that fetch's
        // callbacks write into tv_name, the other TextViews and iv_pic.
        intView();
        intDate();
    }


    // 初始化控件
    private void intView() {
        iv_pic = (ImageView) findViewById(R.id.iv_pic);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_othername = (TextView) findViewById(R.id.tv_othername);
        tv_subjects = (TextView) findViewById(R.id.tv_subjects);
        tv_car_num = (TextView) findViewById(R.id.tv_car_num);
        tv_teach_age = (TextView) findViewById(R.id.tv_teach_age);
        tv_teach_time = (TextView) findViewById(R.id.tv_teach_time);

        bt_good = (Button) findViewById(R.id.bt_good);
        bt_middle = (Button) findViewById(R.id.bt_middle);
        bt_bad = (Button) findViewById(R.id.bt_bad);
        bt_ensure= (Button) findViewById(R.id.bt_ensure);
        et_comment = (EditText) findViewById(R.id.et_comment);

        //评价按钮数组集（差、中、好）
        buttonList =new ArrayList<Button>();
        // The add order gives index 0 to bad, 1 to middle and 2 to good. setButtonColor picks
        // index code-1, so gradeType "1", "2" and "3" map to these buttons in that order.
        buttonList.add(bt_bad);
        buttonList.add(bt_middle);
        buttonList.add(bt_good);
        bt_good.setOnClickListener(this);
        bt_middle.setOnClickListener(this);
        bt_bad.setOnClickListener(this);
        bt_ensure.setOnClickListener(this);

        //星星数组集

        teachlist=new ArrayList<ImageView>();
        servicelist=new ArrayList<ImageView>();
        hygienelist=new ArrayList<ImageView>();
        askforlist=new ArrayList<ImageView>();

        iv_teach_count1= (ImageView) findViewById(R.id.iv_teach_count1);
        iv_teach_count2= (ImageView) findViewById(R.id.iv_teach_count2);
        iv_teach_count3= (ImageView) findViewById(R.id.iv_teach_count3);
        iv_teach_count4= (ImageView) findViewById(R.id.iv_teach_count4);
        iv_teach_count5= (ImageView) findViewById(R.id.iv_teach_count5);
        teachlist.add(iv_teach_count1);
        teachlist.add(iv_teach_count2);
        teachlist.add(iv_teach_count3);
        teachlist.add(iv_teach_count4);
        teachlist.add(iv_teach_count5);
        // Each star is registered on the same listener as the buttons, so onClick needs a case for
        // every star id.
        for (int i=0;i<teachlist.size();i++)
        {
            teachlist.get(i).setOnClickListener(this);
        }

        iv_service_count1 = (ImageView) findViewById(R.id.iv_service_count1);
        iv_service_count2 = (ImageView) findViewById(R.id.iv_service_count2);
        iv_service_count3 = (ImageView) findViewById(R.id.iv_service_count3);
        iv_service_count4 = (ImageView) findViewById(R.id.iv_service_count4);
        iv_service_count5 = (ImageView) findViewById(R.id.iv_service_count5);
        servicelist.add(iv_service_count1);
        servicelist.add(iv_service_count2);
        servicelist.add(iv_service_count3);
        servicelist.add(iv_service_count4);
        servicelist.add(iv_service_count5);
        for (int i=0;i<servicelist.size();i++)
        {
            servicelist.get(i).setOnClickListener(this);
        }

        iv_hygiene_count1 = (ImageView) findViewById(R.id.iv_hygiene_count1);
        iv_hygiene_count2 = (ImageView) findViewById(R.id.iv_hygiene_count2);
        iv_hygiene_count3 = (ImageView) findViewById(R.id.iv_hygiene_count3);
        iv_hygiene_count4 = (ImageView) findViewById(R.id.iv_hygiene_count4);
        iv_hygiene_count5 = (ImageView) findViewById(R.id.iv_hygiene_count5);
        hygienelist.add(iv_hygiene_count1);
        hygienelist.add(iv_hygiene_count2);
        hygienelist.add(iv_hygiene_count3);
        hygienelist.add(iv_hygiene_count4);
        hygienelist.add(iv_hygiene_count5);
        for (int i=0;i<hygienelist.size();i++)
        {
            hygienelist.get(i).setOnClickListener(this);
        }

        iv_askfor_count1 = (ImageView) findViewById(R.id.iv_askfor_count1);
        iv_askfor_count2 = (ImageView) findViewById(R.id.iv_askfor_count2);
        iv_askfor_count3 = (ImageView) findViewById(R.id.iv_askfor_count3);
        iv_askfor_count4 = (ImageView) findViewById(R.id.iv_askfor_count4);
        iv_askfor_count5 = (ImageView) findViewById(R.id.iv_askfor_count5);
        askforlist.add(iv_askfor_count1);
        askforlist.add(iv_askfor_count2);
        askforlist.add(iv_askfor_count3);
        askforlist.add(iv_askfor_count4);
        askforlist.add(iv_askfor_count5);
        for (int i=0;i<askforlist.size();i++)
        {
            askforlist.get(i).setOnClickListener(this);
        }
    }
    // 初始化数据
    private void intDate() {
        setHeader(true,"评价");
        // The profile fetch starts here, once per onCreate. It runs on its own and does not block
        // the rating controls.
        getCoachInfo();
    }

    @Override
    public void onClick(View v) {
        // The comment text is copied on every click, not only on confirm. This way checkComment
        // always sees the current text, and gradeContent is never null when the confirm branch
        // runs.
        gradeContent=et_comment.getText().toString();
        switch (v.getId())
        {
            case R.id.bt_ensure:
            {
                // Nothing is sent unless checkComment passes. When it fails, only a hint is shown
                // and the current grades stay as they are.
                if (checkComment())
                {
                    GetAddCommentInfo();
                }
            }
            break;
            case R.id.bt_good:
            {
                // Tapping the button that is already selected does nothing, which skips a redraw.
                // Integer.valueOf turns the new string into 1 to 3 for setButtonColor.
                if (!gradeType.equals("3"))
                {
                    gradeType="3";
                    setButtonColor(Integer.valueOf(gradeType));
                }
            }break;
            case R.id.bt_middle:
            {
                if (!gradeType.equals("2"))
                {
                    gradeType="2";
                    setButtonColor(Integer.valueOf(gradeType));
                }
            }break;
            case R.id.bt_bad:
            {
                if (!gradeType.equals("1"))
                {
                    gradeType="1";
                    setButtonColor(Integer.valueOf(gradeType));
                }
            }break;
            case R.id.iv_teach_count1:
            {
                // Tapping star n sets the row's grade to n and recolors the row. Tapping the same
                // star again is ignored, so once a row is rated it cannot go back to "0", only to
                // another value from 1 to 5.
                if (!gradeTeach.equals("1"))
                {
                    gradeTeach="1";
                    setStarsCounts(teachlist, Integer.valueOf(gradeTeach));
                }
            }break;
            case R.id.iv_teach_count2:
            {
                if (!gradeTeach.equals("2"))
                {
                    gradeTeach="2";
                    setStarsCounts(teachlist, Integer.valueOf(gradeTeach));
                }
            }break;
            case R.id.iv_teach_count3:
            {
                if (!gradeTeach.equals("3"))
                {
                    gradeTeach="3";
                    setStarsCounts(teachlist, Integer.valueOf(gradeTeach));
                }
            }break;
            case R.id.iv_teach_count4:
            {
                if (!gradeTeach.equals("4"))
                {
                    gradeTeach="4";
                    setStarsCounts(teachlist, Integer.valueOf(gradeTeach));
                }
            }break;
            case R.id.iv_teach_count5:
            {
                if (!gradeTeach.equals("5"))
                {
                    gradeTeach="5";
                    setStarsCounts(teachlist, Integer.valueOf(gradeTeach));
                }
            }break;
            // The service row works like the teaching row but writes gradeService and recolors
            // servicelist.
            case R.id.iv_service_count1:
            {
                if (!gradeService.equals("1"))
                {
                    gradeService="1";
                    setStarsCounts(servicelist, Integer.valueOf(gradeService));
                }
            }break;
            case R.id.iv_service_count2:
            {
                if (!gradeService.equals("2"))
                {
                    gradeService="2";
                    setStarsCounts(servicelist, Integer.valueOf(gradeService));
                }
            }break;
            case R.id.iv_service_count3:
            {
                if (!gradeService.equals("3"))
                {
                    gradeService="3";
                    setStarsCounts(servicelist, Integer.valueOf(gradeService));
                }
            }break;
            case R.id.iv_service_count4:
            {
                if (!gradeService.equals("4"))
                {
                    gradeService="4";
                    setStarsCounts(servicelist, Integer.valueOf(gradeService));
                }
            }break;
            case R.id.iv_service_count5:
            {
                if (!gradeService.equals("5"))
                {
                    gradeService="5";
                    setStarsCounts(servicelist, Integer.valueOf(gradeService));
                }
            }break;
            // The hygiene row follows the same pattern with gradeHygiene and hygienelist.
            case R.id.iv_hygiene_count1:
            {
                if (!gradeHygiene.equals("1"))
                {
                    gradeHygiene="1";
                    setStarsCounts(hygienelist, Integer.valueOf(gradeHygiene));
                }
            }break;
            case R.id.iv_hygiene_count2:
            {
                if (!gradeHygiene.equals("2"))
                {
                    gradeHygiene="2";
                    setStarsCounts(hygienelist, Integer.valueOf(gradeHygiene));
                }
            }break;
            case R.id.iv_hygiene_count3:
            {
                if (!gradeHygiene.equals("3"))
                {
                    gradeHygiene="3";
                    setStarsCounts(hygienelist, Integer.valueOf(gradeHygiene));
                }
            }break;
            case R.id.iv_hygiene_count4:
            {
                if (!gradeHygiene.equals("4"))
                {
                    gradeHygiene="4";
                    setStarsCounts(hygienelist, Integer.valueOf(gradeHygiene));
                }
            }break;
            case R.id.iv_hygiene_count5:
            {
                if (!gradeHygiene.equals("5"))
                {
                    gradeHygiene="5";
                    setStarsCounts(hygienelist, Integer.valueOf(gradeHygiene));
                }
            }break;
            // The askfor row follows the same pattern with gradeAskfor and askforlist.
            case R.id.iv_askfor_count1:
            {
                if (!gradeAskfor.equals("1"))
                {
                    gradeAskfor="1";
                    setStarsCounts(askforlist, Integer.valueOf(gradeAskfor));
                }
            }break;
            case R.id.iv_askfor_count2:
            {
                if (!gradeAskfor.equals("2"))
                {
                    gradeAskfor="2";
                    setStarsCounts(askforlist, Integer.valueOf(gradeAskfor));
                }
            }break;
            case R.id.iv_askfor_count3:
            {
                if (!gradeAskfor.equals("3"))
                {
                    gradeAskfor="3";
                    setStarsCounts(askforlist, Integer.valueOf(gradeAskfor));
                }
            }break;
            case R.id.iv_askfor_count4:
            {
                if (!gradeAskfor.equals("4"))
                {
                    gradeAskfor="4";
                    setStarsCounts(askforlist, Integer.valueOf(gradeAskfor));
                }
            }break;
            case R.id.iv_askfor_count5:
            {
                if (!gradeAskfor.equals("5"))
                {
                    gradeAskfor="5";
                    setStarsCounts(askforlist, Integer.valueOf(gradeAskfor));
                }
            }break;
        }
    }
//检查评论信息是否有效
private  Boolean checkComment()
{
    // The check fails if any grade is still "0" or the comment is empty. isEmpty checks only the
    // length, so a comment made only of spaces passes. When the check fails, a hint is shown and
    // false is returned.
    Boolean isSuccessed;

    //检查前台信息。
    if (gradeType.equals("0")||gradeTeach.equals("0")||gradeService.equals("0")||gradeHygiene.equals("0")||gradeAskfor.equals("0")||gradeContent.isEmpty())
    {
        setErrorHintMsg("请完整填写评论信息");
        isSuccessed=false;
    }else {
        isSuccessed=true;
    }

    return isSuccessed;
}

//设置按钮点击后显示的颜色
    private  void setButtonColor(int code)
    {
        // code is 1-based. For code 1, index 0 (bad) gets the red background, white text and white
        // star. Indices 1 and 2 get the white background, grey #878787 text and grey star. Each
        // call restyles all three buttons, so only one button ever looks selected.
        for (int i=0;i<buttonList.size();i++)
        {
            if (i==code-1)
            {
                buttonList.get(i).setBackgroundResource(R.drawable.button_comment_corner_red);
                buttonList.get(i).setTextColor(Color.parseColor("#ffffff"));
                Drawable drawableleft = getResources().getDrawable(R.drawable.star_white);
                // setCompoundDrawables draws a drawable within its bounds, so the bounds are set
                // to the drawable's minimum size first. With zero bounds the star would not
                // appear.
                drawableleft.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());
                buttonList.get(i).setCompoundDrawables(drawableleft, null, null, null);
            }else
            {
                buttonList.get(i).setBackgroundResource(R.drawable.button_comment_corner_white);
                buttonList.get(i).setTextColor(Color.parseColor("#878787"));
                Drawable drawableleft = getResources().getDrawable(R.drawable.star_gray);
                drawableleft.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());
                buttonList.get(i).setCompoundDrawables(drawableleft, null, null, null);
            }
        }
    }
    //设置星星点击后显示的个数。
    private  void setStarsCounts(ArrayList<ImageView> list,int code)
    {
        // For code 3, the first loop colors indices 0 to 2 yellow and the second loop greys
        // indices 3 and 4. The second loop runs up to a fixed 5, so the list must hold at least
        // five views.
        if(code<5)
        {
            for (int i=0;i<code;i++)
            {
                list.get(i).setImageResource(R.drawable.cm_star_yl);
            }
            for (int i=code;i<5;i++)
            {
                list.get(i).setImageResource(R.drawable.cm_star_grey);
            }
        }else {
            // With code 5, every star in the list is yellow and none are greyed.
            for (int i=0;i<list.size();i++)
            {
                list.get(i).setImageResource(R.drawable.cm_star_yl);
            }
        }
    }

//获取教练信息。

    private void getCoachInfo() {
        // The wait dialog opens here and closes on each path out: the first request's error
        // listener, the first response failing the brace check, or either outcome of the second
        // request.
        showWait();
        // The first GET has no parameters. Its reply supplies the signature, nonce and timestamp
        // that the second request must carry, so the two requests have to run in this order.
        String url = URLForm.geturl(65537,null);
        // Both requests in this method use a 120000 ms timeout, one retry and a backoff multiplier
        // of 1.0. A request can therefore make two attempts of 120 s each before its error
        // listener runs.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    private ApiCodeEntity apiCodeEntity;
                    @Override
                    public void onResponse(String s) {
                        Log.i("s",s);
                        // Keeps only the text from the first "{" to the last "}" inclusive, so
                        // anything around the JSON body is dropped. A body without both braces
                        // closes the wait dialog and shows an error hint.
                        if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
                            dismissWait();
                            setErrorHintMsg("请求未响应！");
                            return;
                        }
                        s = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        Log.i("s",s);
                        // The trimmed body is parsed into an ApiCodeEntity. Its nonce and
                        // timestamp are turned into strings with String.valueOf because the
                        // builder setters take strings.
                        apiCodeEntity= GsonParseJson.fastParseJson(s);
                        Log.i("apiCodeEntity",apiCodeEntity.toString());
                        CommandBuilder builder=new CommandBuilder();
                        builder.setSignature(apiCodeEntity.getSignature());
                        builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                        builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                        // TeacherNo comes from the intent that started this activity.
                        // getStringExtra returns null when that extra is absent, and this code
                        // passes that null on.
                        builder.setTeachID(getIntent().getStringExtra("TeacherNo"));

                        // The params built here are handed to URLForm.geturl with a different code
                        // from the first request. This code tells the profile lookup apart from
                        // the token request and from the submit request.
                        String loginUrl=URLForm.geturl(65556,builder.getParams());
                        Log.i("loginUrl",loginUrl);
                        //发出请求
                        StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String s) {
                                        // The dialog is closed before any parsing. This way it
                                        // also closes when the body fails the brace check or
                                        // throws a JSONException.
                                        dismissWait();
                                        Log.i("s",s);
                                        if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
                                            setErrorHintMsg("请求未响应！");
                                            return;
                                        }
                                        s = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                                        JSONObject jsonObject = null;
                                        try {
                                            jsonObject = new JSONObject(s);
                                            // IsSuccessed is compared as text, so only a value
                                            // that reads as "true" is treated as success. Any
                                            // other value shows the server's Message as a hint.
                                            if ("true".equals(jsonObject.getString("IsSuccessed"))){
                                                map = new HashMap<String, String>();
                                                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                                // Only the first element of Data is used. If one of
                                                // the ten keys is missing, getString throws and
                                                // control jumps to the catch. The map has already
                                                // been created by then, but the display block below
                                                // is skipped.
                                                JSONObject jsonData = jsonArray.getJSONObject(0);
                                                map.put("UserName", jsonData.getString("UserName"));
                                                map.put("NickName", jsonData.getString("NickName"));
                                                map.put("UserID", jsonData.getString("UserID"));
                                                map.put("Phone", jsonData.getString("Phone"));
                                                map.put("Total", jsonData.getString("Total"));
                                                map.put("Seniority", jsonData.getString("Seniority"));
                                                map.put("LicensePlate", jsonData.getString("LicensePlate"));
                                                map.put("CarModel", jsonData.getString("CarModel"));
                                                map.put("TeachType", jsonData.getString("TeachType"));
                                                map.put("PhotoAddress", jsonData.getString("PhotoAddress"));
                                            }else {
                                                setErrorHintMsg(jsonObject.getString("Message"));
                                            }
                                            // After a failed response, map keeps its earlier
                                            // value, which is null on the first load. In that case
                                            // the views keep their layout defaults.
                                            if (map!=null)
                                            {
                                                tv_name.setText(map.get("UserName"));
                                                tv_othername.setText(map.get("NickName"));
                                                tv_car_num.setText(map.get("LicensePlate"));
                                                tv_subjects.setText(map.get("TeachType"));
                                                // Seniority and Total are shown after the fixed
                                                // labels "教龄：" and "教学：". For example, a Seniority
                                                // of 5 appears as "教龄：5".
                                                tv_teach_age.setText("教龄："+map.get("Seniority"));
                                                tv_teach_time.setText("教学："+map.get("Total"));
                                                // PhotoAddress is loaded into iv_pic through
                                                // BitmapUtils, which gets the coach_tx drawable, 200
                                                // and 200 as its remaining arguments.
                                                BitmapUtils.ImagLodergetIMG(iv_pic, map.get("PhotoAddress"), CommentActivity.this,R.drawable.coach_tx,200,200);
                                            }
                                        } catch (JSONException e) {
                                            // A parse error here is only printed. No hint is
                                            // shown, and the wait dialog has already closed.
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // This runs after the second request fails or times out on both
                                // attempts. It shows the same hint as the first request's error
                                // path.
                                dismissWait();
                                setErrorHintMsg("请求未响应！");
                                VolleyLog.d("volleyerror",volleyError.getMessage());
                            }
                        });
                        //设置等待时间和重试次数
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
                        //将请求添加到请求队列中
                        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The dialog is closed here because a failure of the first request means the
                // second request, which would close it, never starts.
                dismissWait();
                setErrorHintMsg("请求未响应！");
                VolleyLog.d("volleyerror", volleyError.getMessage());
            }
        });
        //设置等待时间和重试次数
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        //将请求添加到请求队列中
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);

    }

    //提交评论
        private void GetAddCommentInfo() {

        // This uses the same token-then-request chain as getCoachInfo, with the same retry policy
        // and the same trimming. Only the second request's parameters and its success handling
        // differ.
        showWait();
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    private ApiCodeEntity apiCodeEntity;
                    @Override
                    public void onResponse(String s) {
                        Log.i("s",s);
                        if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
                            dismissWait();
                            setErrorHintMsg("请求未响应！");
                            return;
                        }
                        s = s.subSequence(s.indexOf("{",0),s.lastIndexOf("}")+1).toString();
                        Log.i("s",s);

                        // A new signature, nonce and timestamp are fetched for each submit. Tokens
                        // from the profile request are not reused.
                        apiCodeEntity= GsonParseJson.fastParseJson(s);
                        Log.i("apiCodeEntity",apiCodeEntity.toString());


                        CommandBuilder builder=new CommandBuilder();
                        builder.setSignature(apiCodeEntity.getSignature());
                        builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                        builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                        // RecordID comes from the launching intent and identifies what the rating
                        // is attached to. A missing extra passes null.
                        builder.setRecordID(getIntent().getStringExtra("RecordID"));
                        // The grades and comment are read when the first response arrives, not
                        // when confirm was tapped. A tap made while the dialog is showing would
                        // therefore change what is sent.
                        builder.setGradeType(gradeType);
                        builder.setGradeContent(gradeContent);
                        builder.setGradeTeach(gradeTeach);
                        builder.setGradeService(gradeService);
                        builder.setGradeHygiene(gradeHygiene);
                        builder.setGradeAskfor(gradeAskfor);

                        // A third code is given to URLForm.geturl with all six grade parameters
                        // plus the token values and RecordID.
                        String loginUrl=URLForm.geturl(65573,builder.getParams());
                        Log.i("loginUrl",loginUrl);
                        //发出请求
                        StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl,
                                new Response.Listener<String>() {
                                    private Intent intent;

                                    @Override
                                    public void onResponse(String s) {
                                        // Closing the dialog first means every outcome of the
                                        // submit response leaves the dialog closed, including the
                                        // early return and the catch.
                                        dismissWait();
                                        Log.i("s",s);
                                        // Same trimming as above. A body without a "{" and a "}"
                                        // shows an error hint.
                                        if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
                                            setErrorHintMsg("请求未响应！");
                                            return;
                                        }
                                        s = s.subSequence(s.indexOf("{",0),s.lastIndexOf("}")+1).toString();

                                        JSONObject jsonObject = null;
                                        try {
                                            jsonObject = new JSONObject(s);
                                            // Success is judged by the same text comparison on
                                            // IsSuccessed as in the profile lookup. On failure the
                                            // server's Message is shown and the screen stays open,
                                            // so the user can retry.
                                            if ("true".equals(jsonObject.getString("IsSuccessed"))){
                                                // The caller receives result code 2 in
                                                // onActivityResult with no data intent. finish then
                                                // closes the screen, so nothing after this line
                                                // touches the views.
                                                setResult(GET_COMMENT_CODE);
                                                finish();
                                            }else {
                                                setErrorHintMsg(jsonObject.getString("Message"));
                                            }
                                        } catch (JSONException e) {
                                            // Unlike the profile lookup, a parse failure here also
                                            // shows the "请求未响应！" hint, so the user knows the
                                            // submit did not go through.
                                            e.printStackTrace();
                                            setErrorHintMsg("请求未响应！");
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                dismissWait();
                                setErrorHintMsg("请求未响应！");
                                VolleyLog.d("volleyerror",volleyError.getMessage());
                            }
                        });
                        //设置等待时间和重试次数
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
                        //将请求添加到请求队列中
                        VolleySingleton.getVolleySingleton(CommentActivity.this).addToRequestQueue(stringRequest);
                        }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failure of the token request for a submit ends here. No submit is sent, and
                // the entered grades and text remain for another try.
                dismissWait();
                setErrorHintMsg("请求未响应！");
                VolleyLog.d("volleyerror", volleyError.getMessage());
            }
        });
        //设置等待时间和重试次数
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        //将请求添加到请求队列中
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);

        }
}
