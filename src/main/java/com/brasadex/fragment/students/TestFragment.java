/*
 * Shows one quiz question with up to four lettered options and an optional image or video, grades
 * the user's taps against the correct-letter string, and reports results to the hosting
 * TestActivity. onCreateView inflates the layout once. intView then binds views and click
 * listeners, and intDate reads the fragment arguments and fills the screen. Later taps reach
 * onClick, which hands option taps to chooseAS and handles the multiple-choice submit button
 * itself. couldChoose, choosedAns and buf carry the answering state between taps, while score,
 * wrongAS, errorKaoShiID and the saved choices live on the activity.
 */
package com.brasadex.fragment.students;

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

import com.brasadex.R;
import com.brasadex.activity.test.TestActivity;
import com.brasadex.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TestFragment extends Fragment implements View.OnClickListener {

    /**
     * Cached root view, so a recreated view hierarchy reuses the already filled-in question
     * instead of inflating and reading the arguments again.
     */
    private View view;

    // 题目
    private TextView tv_id, tv_title, tv_type, tv_hint;
    private ImageView iv_img;
    private VideoView vv_video;

    // 选项
    private LinearLayout ll_answer1, ll_answer2, ll_answer3, ll_answer4;

    private ImageView iv_answer1, iv_answer2, iv_answer3, iv_answer4, iv_prev,
            iv_next;
    private TextView tv_answer1, tv_answer2, tv_answer3, tv_answer4;

    private Button bt_choosed;

    /**
     * Result icons in option order, so index i here matches answer[i] and answerID[i].
     */
    private ArrayList<ImageView> ansArray;

    /**
     * Question data copied from the fragment arguments in intDate. count is the question's display
     * position, and the video branch compares it with "1".
     */
    private String sub, count, id, oldId, tName, imgUrl, bestanswer, daAnId,
            tiMuType;

    // 已答题是否答对标示
    private boolean isRight;

    /**
     * Parallel arrays: answer[i] is the text and answerID[i] the letter of option i, e.g. index 2
     * is optionC with letter "C".
     */
    private String[] answer;
    private String[] answerID;
    // 选项内容数组；选项ID数组

    private static final int TAB_COUNT = 3;
    private static final int TAB_1 = 0;
    private static final int TAB_2 = 1;
    private static final int TAB_3 = 2;
    private static final int TAB_4 = 3;

    /**
     * Host activity, set in intDate. It receives scores, wrong-question records and saved choices,
     * and moves between question pages.
     */
    private TestActivity ac;

    /**
     * Gates chooseAS. It starts true and becomes false once a single-answer question is answered,
     * the multiple-choice answer is submitted, or the arguments say the question was already
     * answered.
     */
    private boolean couldChoose = true;

    /**
     * Multiple-choice picks keyed "0" to "3": "" means untouched, "true" a correct pick, "false" a
     * wrong pick. Only seeded for multiple-choice questions, whose submit button is the sole
     * reader.
     */
    private HashMap<String, String> choosedAns = new HashMap<String, String>();

    /**
     * Letters of the submitted multiple-choice picks, built in onClick.
     */
    private StringBuffer buf = new StringBuffer();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation and data binding run only on the first call. Later calls return the cached
        // view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_test, null);
            intView(view);
            intDate();
        }
        // The cached view may still be attached to its previous container, and a View with a
        // parent cannot be added to another one, so it is detached first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    private void intView(View view) {

        tv_id = (TextView) view.findViewById(R.id.tv_id);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_type = (TextView) view.findViewById(R.id.tv_type);
        tv_hint = (TextView) view.findViewById(R.id.tv_hint);
        iv_img = (ImageView) view.findViewById(R.id.iv_img);
        vv_video = (VideoView) view.findViewById(R.id.vv_video);
        ll_answer1 = (LinearLayout) view.findViewById(R.id.ll_answer1);
        ll_answer2 = (LinearLayout) view.findViewById(R.id.ll_answer2);
        ll_answer3 = (LinearLayout) view.findViewById(R.id.ll_answer3);
        ll_answer4 = (LinearLayout) view.findViewById(R.id.ll_answer4);
        iv_answer1 = (ImageView) view.findViewById(R.id.iv_answer1);
        iv_answer2 = (ImageView) view.findViewById(R.id.iv_answer2);
        iv_answer3 = (ImageView) view.findViewById(R.id.iv_answer3);
        iv_answer4 = (ImageView) view.findViewById(R.id.iv_answer4);
        iv_prev = (ImageView) view.findViewById(R.id.iv_prev);
        iv_next = (ImageView) view.findViewById(R.id.iv_next);
        tv_answer1 = (TextView) view.findViewById(R.id.tv_answer1);
        tv_answer2 = (TextView) view.findViewById(R.id.tv_answer2);
        tv_answer3 = (TextView) view.findViewById(R.id.tv_answer3);
        tv_answer4 = (TextView) view.findViewById(R.id.tv_answer4);
        bt_choosed = (Button) view.findViewById(R.id.bt_choosed);

        // Added in A to D order so list indices line up with answerID.
        ansArray = new ArrayList<ImageView>();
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

        // The error listener is installed here, before intDate gives the VideoView a URI.
        setVideoListener();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // hasVideo is only set in intDate, after the views are bound, so vv_video is non-null
        // whenever either branch runs. The first question (count "1") is started in intDate
        // instead, since it is already showing.
        if (isVisibleToUser && hasVideo) {
            // 是当前页
            Log.i("第二步", "第二步");
            vv_video.start();
        } else if (hasVideo) {
            vv_video.pause();
        }
    }

    /**
     * newdaAnId holds the correct letters compared against picks, e.g. "B" for single-answer
     * questions or a string like "AC" for multiple choice. falseOption holds the letters picked on
     * an earlier visit.
     */
    private String optionA, optionB, optionC, optionD, newdaAnId;
    private boolean isChoosed;
    private String falseOption;

    /**
     * Must run after intView because it writes into the bound views. getArguments() must be
     * non-null, and tiMuType and imgUrl must be non-null, since they are dereferenced directly.
     */
    private void intDate() {
        ac = (TestActivity) getActivity();
        sub = getArguments().getString("sub");
        count = getArguments().getString("Count"); // 题目顺序
        id = getArguments().getString("ID");
        oldId = getArguments().getString("OldId");
        tName = getArguments().getString("TName");
        imgUrl = getArguments().getString("ImgUrl");
        tiMuType = getArguments().getString("TiMuType");
        daAnId = getArguments().getString("TDaAn");
        newdaAnId = getArguments().getString("DaAnId");
        bestanswer = getArguments().getString("Bestanswer");
        optionA = getArguments().getString("optionA");
        optionB = getArguments().getString("optionB");
        optionC = getArguments().getString("optionC");
        optionD = getArguments().getString("optionD");
        falseOption = getArguments().getString("falseOption");
        isChoosed = getArguments().getBoolean("isChoosed");
        isRight = getArguments().getBoolean("isRight");

        answer = new String[]{optionA, optionB, optionC, optionD};
        answerID = new String[]{"A", "B", "C", "D"};

        tv_id.setText(count + "、");
        tv_title.setText(tName);
        tv_type.setText(tiMuType);

        tv_answer1.setText(optionA);
        tv_answer2.setText(optionB);
        tv_answer3.setText(optionC);
        tv_answer4.setText(optionD);

        // True/false questions use only the first two options, so rows three and four are hidden.
        // Other types restore them, because the same layout serves every type.
        if (tiMuType.equals("判断题")) {
            ll_answer3.setVisibility(View.GONE);
            ll_answer4.setVisibility(View.GONE);
        } else {
            ll_answer3.setVisibility(View.VISIBLE);
            ll_answer4.setVisibility(View.VISIBLE);
        }

        // Only multiple-choice questions get the submit button and the four empty entries in
        // choosedAns that onClick reads when it is pressed.
        if (tiMuType.equals("多选题")) {
            bt_choosed.setVisibility(View.VISIBLE);
            for (int i = 0; i < 4; i++) {
                choosedAns.put(String.valueOf(i), "");
            }
        } else {
            bt_choosed.setVisibility(View.GONE);
        }

        // With no media URL both the image and the video views are hidden.
        if (imgUrl.isEmpty()) {
            // 如果 图片的url为空，设置为不显示
            iv_img.setVisibility(View.GONE);
            vv_video.setVisibility(View.GONE);
        } else {
            // The type is decided by a case-sensitive suffix match, so "clip.mp4" plays as video
            // while "clip.MP4" goes to the image branch.
            if ((imgUrl.endsWith("flv") || imgUrl.endsWith("swf")
                    || imgUrl.endsWith("mp4") || imgUrl.endsWith("avi"))) {

                hasVideo = true;

                Log.i("第一步", "第一步");

                vv_video.setVisibility(View.VISIBLE);
                iv_img.setVisibility(View.GONE);

                MediaController mMediaController = new MediaController(
                        getActivity());
                vv_video.setMediaController(mMediaController);

                Uri uri = Uri.parse(imgUrl);
                vv_video.setVideoURI(uri);
                vv_video.requestFocus();
                // Only the first question starts playing here. Other pages start when
                // setUserVisibleHint reports them visible.
                if (count.equals("1")) {
                    vv_video.start();
                }
            } else {
                iv_img.setVisibility(View.VISIBLE);
                vv_video.setVisibility(View.GONE);

                // 获取屏幕宽度
                WindowManager wm = getActivity().getWindowManager();
                Display display = wm.getDefaultDisplay();
                android.graphics.Point size = new android.graphics.Point();
                display.getSize(size);
                int width = size.x;
                // 按屏幕宽度加载图片
                BitmapUtils.ImagLodergetIMG(iv_img, imgUrl,
                        getActivity().getApplicationContext(),
                        R.drawable.loading_img, width, 560);
            }
        }

        // Revisiting an answered question: choosing is locked, the earlier picks in falseOption
        // are redrawn as right or wrong, and the best-answer hint is shown again if the answer was
        // wrong.
        if (isChoosed) {
            // 如果选择过、禁止再次选择
            couldChoose = false;
            setChoosedAnswer(falseOption);
            if (!isRight) {
                tv_hint.setVisibility(View.VISIBLE);
                tv_hint.setText(bestanswer);
            }
        }
    }

    /**
     * 按已选答案标记各选项的正误图标
     *
     * @param choosedas 已选的选项ID
     */
    private void setChoosedAnswer(String choosedas) {
        // Checks each letter of choosedas for presence. Example: choosedas "AB", newdaAnId "AC". A
        // is correct and gets right_as. B is not in "AC", so every correct letter (A and C) gets
        // right_as and B gets wrong_as.
        for (int i = 0; i < 4; i++) {
            if (choosedas.indexOf(answerID[i]) != -1) { // 该选项被选过
                if (newdaAnId.indexOf(answerID[i]) == -1) {
                    // 把所有正确的答案设置为正确图标
                    for (int j = 0; j < answerID.length; j++) {
                        if (newdaAnId.indexOf(answerID[j]) != -1) {
                            ansArray.get(j).setImageResource(R.drawable.right_as);
                        }
                    }
                    ansArray.get(i).setImageResource(R.drawable.wrong_as);
                } else { // 正确
                    ansArray.get(i).setImageResource(R.drawable.right_as);
                }
            }
        }
    }

    /**
     * errorTime counts video reload attempts made by the error listener.
     */
    private int errorTime = 0;// 视频加载错误次数累积
    private MediaPlayer mMediaPlayer;
    /**
     * Set true in intDate only when the URL has a video suffix. It lets setUserVisibleHint start
     * or pause playback as the page is shown or hidden.
     */
    private boolean hasVideo;
    private boolean loaded;

    /**
     * 视频播放组件监听
     */
    private void setVideoListener() {
        vv_video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Each playback error reloads the video and starts it after 2 s, up to 6 times per
                // fragment. errorTime is never reset. Returning true suppresses VideoView's own
                // error handling; after the sixth retry, false hands the error back to it.
                if (errorTime < 6) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            vv_video.setVideoURI(Uri.parse(imgUrl));
                            vv_video.start();
                        }
                    }, 2000);
                    errorTime++;
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_choosed:
                // 选择一个多选题答案点击判断对错按钮
                couldChoose = false;

                // Collects the letters of every option touched, in A to D order, into buf.
                for (int i = 0; i < answerID.length; i++) {
                    if (!choosedAns.get(String.valueOf(i)).equals("")) {
                        buf.append(answerID[i]);
                    }
                }
                // The selected letters are appended in A–D order, so a pick of options 0 and 2
                // gives "AC". This must equal newdaAnId exactly, so the correct letters are
                // expected in the same order. Options marked "false" are included too.
                if (!buf.toString().equals(newdaAnId)) {
                    // 答案错误
                    ac.addErrorTest();
                    // errorKaoShiID is a comma-separated list of "id:oldId" entries, and only the
                    // first entry goes in without a leading comma, e.g. "12:7" then "12:7,15:9".
                    if(ac.errorKaoShiID.length()==0){
                        ac.errorKaoShiID.append(id+":"+oldId);
                    }else{
                        ac.errorKaoShiID.append(","+id+":"+oldId);
                    }
                    tv_hint.setVisibility(View.VISIBLE);
                    tv_hint.setText(bestanswer);
                    bt_choosed.setVisibility(View.GONE);

                    // 存储用户选择的正误信息及选择的答案
                    ac.setChoosedDate(buf.toString(), false);
                } else {
                    // A correct submission saves the letters as right, moves to the next page and
                    // adds 1 point when sub is "0", otherwise 2.
                    ac.setChoosedDate(buf.toString(), true);
                    ac.toNextFragment();
                    bt_choosed.setVisibility(View.GONE);
                    // 正确加分
                    if (sub.equals("0")) {
                        ac.score = ac.score + 1;
                    } else {
                        ac.score = ac.score + 2;
                    }
                }

                break;

            // Each option row maps to its zero-based index, which chooseAS uses for answerID and
            // ansArray.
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
            // Arrow taps only ask the activity to change pages. Answer state here is left as it
            // is.
            case R.id.iv_prev:
                ac.toPrevFragment();
                break;
            case R.id.iv_next:
                ac.toNextFragment();
                break;

            default:
                break;
        }

    }

    private int choose;

    /**
     * Handles a tap on option index options. Taps are ignored once couldChoose is false. The loop
     * only locates the matching index and returns after handling it.
     */
    private void chooseAS(int options) {
        choose = options;
        if (couldChoose) {
            for (int i = 0; i < 4; i++) {
                if (options == i) {
                    // Multiple choice keeps couldChoose true, so several options can be tapped
                    // before submitting. Each tap is graded at once: a correct letter gets
                    // right_as and "true". A wrong letter gets "false", is added to wrongAS and
                    // saved as wrong, and the hint is shown.
                    if (tiMuType.equals("多选题")) {
                        // 是多选
                        Log.i("多选题", "多选题");
                        couldChoose = true;
                        if (newdaAnId.indexOf(answerID[i]) != -1) {
                            // 设置单个选择为正确答案
                            ansArray.get(i).setImageResource(R.drawable.right_as);
                            // 设置为true被选择
                            choosedAns.put(String.valueOf(i), "true");
                        } else {
                            choosedAns.put(String.valueOf(i), "false");
                            ac.wrongAS.add(id + ":" + oldId);
                            ansArray.get(i).setImageResource(R.drawable.wrong_as);
                            tv_hint.setVisibility(View.VISIBLE);
                            tv_hint.setText(bestanswer);

                            // 存储用户选择的正误信息及选择的答案
                            ac.setChoosedDate(answerID[i], false);

                        }
                    } else {
                        // A single-answer pick must equal newdaAnId exactly, e.g. tapping index 1
                        // ("B") is right only when newdaAnId is "B". Either outcome locks further
                        // choosing.
                        if (answerID[i].equals(newdaAnId)) {// 答对
                            couldChoose = false;

                            // 存储用户选择的正误信息及选择的答案
                            ac.setChoosedDate(answerID[i], true);

                            ansArray.get(i).setImageResource(R.drawable.right_as);
                            ac.toNextFragment();

                            // Scoring matches the multiple-choice submit: 1 point when sub is "0",
                            // otherwise 2.
                            if (sub.equals("0")) {
                                ac.score = ac.score + 1;
                            } else {
                                ac.score = ac.score + 2;
                            }

                        } else { // 答错了
                            // A wrong single answer is recorded in wrongAS and counted with
                            // addErrorTest, and the question is appended to errorKaoShiID below.
                            ac.wrongAS.add(id + ":" + oldId);
                            ac.addErrorTest();

                            couldChoose = false;

                            // 存储用户选择的正误信息及选择的答案
                            ac.setChoosedDate(answerID[i], false);

                            ansArray.get(i).setImageResource(R.drawable.wrong_as);
                            tv_hint.setVisibility(View.VISIBLE);
                            tv_hint.setText(bestanswer);
                            // 显示正确答案位置
                            for (int j = 0; j < ansArray.size(); j++) {
                                // Marks the one option whose letter equals newdaAnId as right,
                                // stopping at the first match.
                                if (answerID[j].equals(newdaAnId)) {
                                    ansArray.get(j).setImageResource(
                                            R.drawable.right_as);
                                    break;
                                }
                            }

                            if(ac.errorKaoShiID.length()==0){
                                ac.errorKaoShiID.append(id+":"+oldId);
                            }else{
                                ac.errorKaoShiID.append(","+id+":"+oldId);
                            }

                        }
                    }
                    return;
                }
            }
        }


    }
}
