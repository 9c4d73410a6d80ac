/*
 * Shows one test question from its fragment arguments and grades the user's picks against the
 * correct letters in "DaAnId". onCreateView inflates and initialises only once and keeps the view.
 * intView binds widgets and listeners, then intDate fills the text, shows the image or video, and
 * redraws an answer given earlier. A single-answer question locks after one tap. A 多选题 question
 * collects taps in choosedAns until bt_choosed is pressed. Wrong answers show bestanswer, are
 * reported to the host OrderTestActivity through wrongAS and setChoosedDate, and are sent by
 * AddErrorExaminSubject, which chains two GET requests like other screens do.
 */
package com.brasadex.fragment.students;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.brasadex.R;
import com.brasadex.activity.test.OrderTestActivity;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.constans.Constans;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.utils.BitmapUtils;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderTestFragment extends Fragment implements View.OnClickListener{
    private OrderTestActivity ac;

    /**
     * In AddErrorExaminSubject, "0" maps to course "1", and any other value maps to "4".
     */
    private String sub;
    private String id;
    private String count;
    /**
     * Combined with id as "id^oldId" for tiMuID and as "id:oldId" for the host's wrongAS list.
     */
    private String oldId;
    private String daAnId;
    /**
     * The correct answer as letters, for example "B" for one answer or "AC" for several. Grading
     * tests it with equals for single picks and indexOf for each letter.
     */
    private String newdaAnId;
    private String bestanswer;
    private String optionA,optionB,optionC,optionD;
    private String[] answer;
    /**
     * Index i pairs the letter answerID[i] with ansArray.get(i) and with the choosedAns key
     * String.valueOf(i).
     */
    private String[] answerID;
    /**
     * The letters picked on an earlier visit, which setChoosedAnswer redraws when isChoosed is
     * set.
     */
    private String falseOption;
    /**
     * Counts video reload attempts. It is never reset, so at most six retries happen over the
     * fragment's life.
     */
    private int errorTime=0;

    private boolean isImage;
    private boolean hasVideo;
    private boolean isRight;
    private boolean isChoosed;
    /**
     * Maps an option index "0" to "3" to "true" or "false" depending on whether that option is
     * correct. A repeated tap overwrites the same key.
     */
    private HashMap<String, String> choosedAns;
    private String imgUrl;
    private String tName;
    private String tiMuType;
    private int choose;
    private String tiMuID;
    /**
     * Reused for each confirm press, holding the letters of the correct picks.
     */
    private StringBuffer buf;

    private TextView tv_title;
    private TextView tv_type;
    private TextView tv_hint;
    private TextView tv_answer1;
    private TextView tv_answer2;
    private TextView tv_answer3;
    private TextView tv_answer4;
    private ImageView iv_img;
    private VideoView vv_video;
    private Button bt_choosed;
    private LinearLayout ll_answer1;
    private LinearLayout ll_answer2;
    private LinearLayout ll_answer3;
    private LinearLayout ll_answer4;
    private ImageView iv_answer1;
    private ImageView iv_answer2;
    private ImageView iv_answer3;
    private ImageView iv_answer4;
    private ImageView iv_prev,iv_next;

    /**
     * Answer icons in A-to-D order, so setImageResource calls can be made by option index.
     */
    private ArrayList<ImageView> ansArray;
    private static final int TAB_1 = 0;
    private static final int TAB_2 = 1;
    private static final int TAB_3 = 2;
    private static final int TAB_4 = 3;
    private static final int TAB_COUNT =3;

    private boolean loaded;
    /**
     * Gates all picking. It turns false after a single-answer pick, after a multi-answer confirm,
     * or when an earlier answer is restored.
     */
    private boolean couldChoose=true;
    /**
     * Kept across calls, so a recreated view reuses the widgets and grading state instead of
     * reinflating.
     */
    private View view;
    private MediaPlayer mMediaPlayer;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // intView must run before intDate, because intDate writes into the bound widgets.
        if (view==null){
            view=inflater.inflate(R.layout.fragment_error_test,null);
            intView(view);
            intDate();
        }
        // A cached view may still sit in its previous container. A View with a parent cannot be
        // added to another one, so it is detached first.
        if (view.getParent()!=null){
            ((ViewGroup)view.getParent()).removeView(view);
        }
        return view;
    }

    private void intView(View view) {
        tv_title= (TextView) view.findViewById(R.id.tv_title);
        tv_type= (TextView) view.findViewById(R.id.tv_type);
        tv_hint= (TextView) view.findViewById(R.id.tv_hint);
        iv_img= (ImageView) view.findViewById(R.id.iv_img);
        vv_video= (VideoView) view.findViewById(R.id.vv_video);
        ll_answer1= (LinearLayout) view.findViewById(R.id.ll_answer1);
        ll_answer2= (LinearLayout) view.findViewById(R.id.ll_answer2);
        ll_answer3= (LinearLayout) view.findViewById(R.id.ll_answer3);
        ll_answer4= (LinearLayout) view.findViewById(R.id.ll_answer4);
        iv_answer1= (ImageView) view.findViewById(R.id.iv_answer1);
        iv_answer2= (ImageView) view.findViewById(R.id.iv_answer2);
        iv_answer3= (ImageView) view.findViewById(R.id.iv_answer3);
        iv_answer4= (ImageView) view.findViewById(R.id.iv_answer4);
        tv_answer1= (TextView) view.findViewById(R.id.tv_answer1);
        tv_answer2= (TextView) view.findViewById(R.id.tv_answer2);
        tv_answer3= (TextView) view.findViewById(R.id.tv_answer3);
        tv_answer4= (TextView) view.findViewById(R.id.tv_answer4);
        bt_choosed= (Button) view.findViewById(R.id.bt_choosed);
        iv_prev= (ImageView) view.findViewById(R.id.iv_prev);
        iv_next= (ImageView) view.findViewById(R.id.iv_next);

        ansArray=new ArrayList<>();
        ansArray.add(iv_answer1);
        ansArray.add(iv_answer2);
        ansArray.add(iv_answer3);
        ansArray.add(iv_answer4);

        ll_answer1.setOnClickListener(this);
        ll_answer2.setOnClickListener(this);
        ll_answer3.setOnClickListener(this);
        ll_answer4.setOnClickListener(this);
        bt_choosed.setOnClickListener(this);
        iv_prev.setOnClickListener(this);
        iv_next.setOnClickListener(this);

        // Needs vv_video, so it runs only after the widgets are bound.
        setVideoListener();
    }

    /**
     * This plays or pauses only if intDate already found a video. A hint arriving before onCreateView sees
     * hasVideo false and does nothing.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser&&hasVideo){
            Log.i("第二步","第二步");
            vv_video.start();
        }else if (hasVideo){
            // A page scrolled out of view pauses its video so that only the visible question
            // plays.
            vv_video.pause();
        }
    }

    private void intDate() {
        buf=new StringBuffer();
        choosedAns=new HashMap<>();
        // The host must be OrderTestActivity. Navigation, wrongAS and setChoosedDate all go
        // through this cast.
        ac= (OrderTestActivity) getActivity();
        // Every string argument used below must be present. tiMuType.equals, imgUrl.isEmpty and
        // count.equals throw if it is missing.
        sub=getArguments().getString("sub");
        count=getArguments().getString("Count");
        id=getArguments().getString("ID");
        oldId=getArguments().getString("OldId");
        tName=getArguments().getString("TName");
        imgUrl=getArguments().getString("ImgUrl");
        tiMuType=getArguments().getString("TiMuType");
        daAnId=getArguments().getString("TDaAn");
        newdaAnId=getArguments().getString("DaAnId");
        bestanswer=getArguments().getString("Bestanswer");
        optionA=getArguments().getString("optionA");
        optionB=getArguments().getString("optionB");
        optionC=getArguments().getString("optionC");
        optionD=getArguments().getString("optionD");
        falseOption=getArguments().getString("falseOption");
        isChoosed=getArguments().getBoolean("isChoosed");
        isRight=getArguments().getBoolean("isRight");

        answer=new String[]{optionA,optionB,optionC,optionD};
        answerID=new String[]{"A","B","C","D"};

        tv_title.setText(tName);
        tv_type.setText(tiMuType);
        tv_answer1.setText(optionA);
        tv_answer2.setText(optionB);
        tv_answer3.setText(optionC);
        tv_answer4.setText(optionD);
        // A 判断题 question shows only options A and B.
        if (tiMuType.equals("判断题")){
            ll_answer3.setVisibility(View.GONE);
            ll_answer4.setVisibility(View.GONE);
        }else{
            ll_answer3.setVisibility(View.VISIBLE);
            ll_answer4.setVisibility(View.VISIBLE);
        }
        // Only 多选题 needs the confirm button. Other types are graded on the first tap in chooseAS.
        if (tiMuType.equals("多选题")){
            bt_choosed.setVisibility(View.VISIBLE);
        }else{
            bt_choosed.setVisibility(View.GONE);
        }

        if (imgUrl.isEmpty()){
            iv_img.setVisibility(View.GONE);
            vv_video.setVisibility(View.GONE);
        }else if (imgUrl.endsWith("flv")||imgUrl.endsWith("swf")||imgUrl.endsWith("mp4")||imgUrl.endsWith("avi")) {
            hasVideo=true;
            Log.i("第一步","第一步");
            vv_video.setVisibility(View.VISIBLE);
            iv_img.setVisibility(View.GONE);
            vv_video.setMediaController(new MediaController(getActivity()));
            Uri uri = Uri.parse(imgUrl);
            vv_video.setVideoURI(uri);
            vv_video.requestFocus();
            // Only the page with Count "1" starts at once. Other pages start when
            // setUserVisibleHint reports them visible.
            if (count.equals("1")){
                vv_video.start();
            }
        }else{
            isImage=true;
            iv_img.setVisibility(View.VISIBLE);
            vv_video.setVisibility(View.GONE);
            WindowManager wm = getActivity().getWindowManager();
            Display display = wm. getDefaultDisplay();
            Point size = new Point();
            display. getSize(size);
            // The image is requested at the screen width in pixels, with 560 as the height
            // argument.
            int width = size.x;
            BitmapUtils.ImagLodergetIMG(iv_img, imgUrl, getActivity().getApplicationContext(), R.drawable.loading_img, width, 560);
        }

        // A question answered before is shown locked, with its icons redrawn and the explanation
        // shown if it was wrong.
        if (isChoosed){
            couldChoose=false;
            setChoosedAnswer(falseOption);
            if (!isRight){
                tv_hint.setVisibility(View.VISIBLE);
                tv_hint.setText(bestanswer);
            }
        }

        // For example, id "12" and oldId "7" give "12^7", which AddErrorExaminSubject sends as the
        // question ID.
        tiMuID=id+"^"+oldId;
    }

    private void setVideoListener() {
        // The first six errors each schedule a reload of the same URL after 2000 ms and return
        // true, so VideoView treats the error as handled. From the seventh error on, it returns
        // false and VideoView's own error handling applies.
        vv_video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                boolean isContine=false;
                if (errorTime<6){
                    // The Handler binds to the looper of the thread that receives the error
                    // callback, and the delayed reload runs on that thread.
                    final Handler handler =new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            vv_video.setVideoURI(Uri.parse(imgUrl));
                            vv_video.start();
                        }
                    },2000);
                    errorTime++;
                    isContine=true;
                }
                return isContine;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Letters are built in A-to-D order from the picks, so picks 0 and 2 give "AC". The
            // result must equal newdaAnId exactly, so that string has to list its letters in the
            // same order. buf holds only correct picks, so the match requires every correct
            // letter; any wrong pick also fails the question.
            case R.id.bt_choosed://多选题确定按钮
                // Confirm counts once. Any later press does nothing.
                if (!couldChoose){
                    break;
                }
                couldChoose=false;
                // Clears letters left over from an earlier press before rebuilding.
                buf.setLength(0);
                for (int i = 0; i <answerID.length; i++) {
                    if ("true".equals(choosedAns.get(String.valueOf(i)))){
                        buf.append(answerID[i]);
                    }
                }
                if (choosedAns.containsValue("false") || !buf.toString().equals(newdaAnId)){
                    AddErrorExaminSubject();
                    tv_hint.setVisibility(View.VISIBLE);
                    tv_hint.setText(bestanswer);
                    // The host gets the correct letters picked together with false, and the page
                    // stays on so the explanation can be read.
                    ac.setChoosedDate(buf.toString(),false);
                }else{
                    ac.setChoosedDate(buf.toString(),true);
                    // Only a fully correct multi-answer moves to the next question on its own.
                    ac.toNextFragment();
                }
                break;
            case R.id.ll_answer1:
                chooseAS(0);
                break;
            case R.id.ll_answer2:
                chooseAS(1);
                break;
            case R.id.ll_answer3:
                chooseAS(2);
                break;
            case R.id.ll_answer4:
                chooseAS(3);
                break;
            case R.id.iv_prev:
                ac.toPrevFragment();
                break;
            case R.id.iv_next:
                ac.toNextFragment();
                break;
        }
    }

    /**
     * Marks each letter in choosedas. A correct letter gets right_as. For a wrong letter, every
     * correct letter is first marked right_as and then that one gets wrong_as. Example: newdaAnId
     * "B" and choosedas "C" mark B right and C wrong.
     */
    private void setChoosedAnswer(String choosedas) {
        for (int i = 0; i < 4; i++) {
            if (choosedas.indexOf(answerID[i])!=-1){
                if (newdaAnId.indexOf(answerID[i])==-1){
                    for (int j = 0; j <answerID.length; j++) {
                        if (newdaAnId.indexOf(answerID[j])!=-1){
                            ansArray.get(j).setImageResource(R.drawable.right_as);
                        }
                    }
                        ansArray.get(i).setImageResource(R.drawable.wrong_as);
                }else{
                    ansArray.get(i).setImageResource(R.drawable.right_as);
                }
            }
        }
    }

    /**
     * 选择答案
     */
    private void chooseAS(int options){
        // Taps are ignored once couldChoose is false. For 多选题, each tap is graded on its own and
        // picking stays open until confirm. For other types, the first tap locks the question.
        choose=options;
        if (couldChoose){
            for (int i = 0; i < 4; i++) {
                if (options==i){
                    if (tiMuType.equals("多选题")){
                        couldChoose=true;
                        // A correct multi-answer pick only marks the icon and records "true".
                        // Nothing is sent until confirm.
                        if (newdaAnId.indexOf(answerID[i])!=-1){
                            ansArray.get(i).setImageResource(R.drawable.right_as);
                            choosedAns.put(String.valueOf(i),"true");
                        }else{
                            // A wrong multi-answer pick is recorded, hinted and reported at once,
                            // and couldChoose stays true so more options can still be tapped.
                            ac.wrongAS.add(id+":"+oldId);
                            choosedAns.put(String.valueOf(i),"false");
                            ansArray.get(i).setImageResource(R.drawable.wrong_as);
                            tv_hint.setVisibility(View.VISIBLE);
                            tv_hint.setText(bestanswer);
                            ac.setChoosedDate(answerID[i],false);
                            AddErrorExaminSubject();
                        }
                    }else if (answerID[i].equals(newdaAnId)){
                        couldChoose=false;
                        ac.setChoosedDate(answerID[i],true);
                        ansArray.get(i).setImageResource(R.drawable.right_as);
                        ac.toNextFragment();
                    }else{
                        ac.wrongAS.add(id+":"+oldId);
                        couldChoose=false;
                        ansArray.get(i).setImageResource(R.drawable.wrong_as);
                        tv_hint.setVisibility(View.VISIBLE);
                        tv_hint.setText(bestanswer);
                        // Also shows the correct option, so the user sees both the wrong pick and
                        // the right one.
                        for (int j = 0; j < ansArray.size(); j++) {
                            if (answerID[j].equals(newdaAnId)){
                                ansArray.get(j).setImageResource(R.drawable.right_as);
                                break;
                            }
                        }
                        ac.setChoosedDate(answerID[i],false);
                        AddErrorExaminSubject();
                    }

                    break;
                }
            }
        }else {
            return;
        }
    }

    /**
     * 提交错题记录
     */
    private void AddErrorExaminSubject(){
        // The nested request is queued with this context because getActivity() can be null by the
        // time the first reply arrives.
        final Context appContext=getActivity().getApplicationContext();
        String url= URLForm.geturl(65537,null);
        final StringRequest stringRequest=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;
            private String getTestUrl;

            @Override
            public void onResponse(String response) {
                Log.i("s",response);
                // Keeps only the text from the first "{" to the last "}" before parsing.
                String str = response.subSequence(response.indexOf("{", 0), response.lastIndexOf("}") + 1).toString();
                Log.i("s",str);
                apiCodeEntity = GsonParseJson.fastParseJson(str);
                Log.i("apiCodeEntity", apiCodeEntity.toString());
                CommandBuilder commandBuilder = new CommandBuilder();
                commandBuilder.setSignature(apiCodeEntity.getSignature());
                commandBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                commandBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                commandBuilder.setAppRecordID(Constans.userID);
                // Subject "0" maps to course "1", and any other subject maps to course "4".
                commandBuilder.setCourse(sub.equals("0") ? "1" : "4");
                commandBuilder.setTiMuID(tiMuID);

                // Builds the error-record URL from the signed parameters, the course and tiMuID.
                getTestUrl = URLForm.geturl(65816, commandBuilder.getParams());
                Log.i("loginUrl", getTestUrl);

                StringRequest stringRequest = new StringRequest(Request.Method.GET, getTestUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("s", response);
                        String str = response.subSequence(response.indexOf("{", 0), response.lastIndexOf("}") + 1).toString();
                        try {
                            JSONObject json = new JSONObject(str);
                            // The reply is only parsed. Nothing on screen depends on whether the
                            // record succeeded.
                            json.getString("IsSuccessed");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        VolleyLog.d("volleyerror", volleyError.getMessage());
                    }
                });
                // The inner request waits up to 120000 ms with one retry and backoff multiplier
                // 1.0.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, 1, 1.0F));
                VolleySingleton.getVolleySingleton(appContext).addToRequestQueue(stringRequest);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                VolleyLog.d("volleyerror" , volleyError.getMessage());
            }
        });
        // The first request waits 60000 ms, with one retry and backoff multiplier 1.0.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1*60*1000, 1, 1.0F));
        VolleySingleton.getVolleySingleton(getActivity().getApplicationContext()).addToRequestQueue(stringRequest);
    }

}
