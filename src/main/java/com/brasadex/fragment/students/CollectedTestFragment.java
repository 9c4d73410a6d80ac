/*
 * Shows one question from the user's collected wrong-answer list and grades taps on its options.
 * It reads the question text, type, options, correct letters and any earlier pick from the
 * fragment arguments, and shows either an image or a retrying video. onCreateView builds the view
 * once: intView must run before intDate, because intDate writes into the widgets intView looks up.
 * Single-choice questions are graded on the first tap. Multi-select taps are collected in
 * choosedAns and graded when the confirm button is pressed. Results go to the hosting
 * CollectedTestActivity through setChoosedDate, score, wrongAS, errorKaoShiID and its page
 * navigation.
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
import com.brasadex.activity.test.CollectedTestActivity;
import com.brasadex.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的错题单个试题fragment
 * 
 */
public class CollectedTestFragment extends Fragment implements View.OnClickListener {
	private TextView tv_title, tv_type, tv_hint,tv_answer1, tv_answer2, tv_answer3, tv_answer4;
	private VideoView vv_video;
	private ImageView iv_img, iv_answer1, iv_answer2, iv_answer3, iv_answer4,
			iv_prev, iv_next;
	private LinearLayout ll_answer1, ll_answer2, ll_answer3, ll_answer4;
	private Button bt_choosed;
	private String sub, id,oldId, count, tName, imgUrl, tiMuType, daAnId,
			optionA, optionB, optionC, optionD, newdaAnId, bestanswer;
	private int choose;
	private String[] answer, answerID;
	private ArrayList<ImageView> ansArray;
	private View view;

	// 是否开放点击
	private boolean couldChoose = true;
	// 记录是否已经选择过答案
	private HashMap<String, String> choosedAns = new HashMap<String, String>();
	private StringBuffer buf = new StringBuffer();
	private CollectedTestActivity ac;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept in a field, so a recreated page returns the same tree and the
		// arguments are read only once per fragment instance.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_error_test, null);
			intView(view);
			intDate();
		}
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void intView(View view) {
		this.tv_title = (TextView) view.findViewById(R.id.tv_title);
		this.tv_type = (TextView) view.findViewById(R.id.tv_type);
		this.tv_hint = (TextView) view.findViewById(R.id.tv_hint);
		this.iv_img = (ImageView) view.findViewById(R.id.iv_img);
		this.vv_video = (VideoView) view.findViewById(R.id.vv_video);
		this.ll_answer1 = (LinearLayout) view.findViewById(R.id.ll_answer1);
		this.ll_answer2 = (LinearLayout) view.findViewById(R.id.ll_answer2);
		this.ll_answer3 = (LinearLayout) view.findViewById(R.id.ll_answer3);
		this.ll_answer4 = (LinearLayout) view.findViewById(R.id.ll_answer4);
		this.iv_answer1 = (ImageView) view.findViewById(R.id.iv_answer1);
		this.iv_answer2 = (ImageView) view.findViewById(R.id.iv_answer2);
		this.iv_answer3 = (ImageView) view.findViewById(R.id.iv_answer3);
		this.iv_answer4 = (ImageView) view.findViewById(R.id.iv_answer4);
		this.tv_answer1 = (TextView) view.findViewById(R.id.tv_answer1);
		this.tv_answer2 = (TextView) view.findViewById(R.id.tv_answer2);
		this.tv_answer3 = (TextView) view.findViewById(R.id.tv_answer3);
		this.tv_answer4 = (TextView) view.findViewById(R.id.tv_answer4);
		this.bt_choosed = (Button) view.findViewById(R.id.bt_choosed);
		this.iv_prev = (ImageView) view.findViewById(R.id.iv_prev);
		this.iv_next = (ImageView) view.findViewById(R.id.iv_next);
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
		// The error listener is attached here, before intDate can set the video URI and start
		// playback.
		setVideoListener();
	}

	/**
	 * A pager calls this as the page becomes or stops being current. Before intDate runs, hasVideo
	 * is still false, so vv_video is not touched.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (hasVideo) {
				// 视频
				// 可见的
				Log.i("第二步", "第二步");
				vv_video.start();
			}
		} else if (hasVideo) {
			vv_video.pause();
		}
	}
	private String falseOption;
	private boolean isChoosed,isRight;
	/**
	 * The host activity must be a CollectedTestActivity or the cast fails. Grading uses the
	 * "DaAnId" argument (newdaAnId), not "TDaAn".
	 */
	private void intDate() {
		ac = (CollectedTestActivity) getActivity();
		sub = getArguments().getString("sub");
		count = getArguments().getString("Count");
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
		falseOption= getArguments().getString("falseOption");
		isChoosed= getArguments().getBoolean("isChoosed");
		isRight= getArguments().getBoolean("isRight");
		// Index 0-3 lines up across answer, answerID and ansArray, so option i is letter
		// answerID[i] and its mark icon ansArray.get(i).
		answer = new String[] { optionA, optionB, optionC, optionD };
		answerID = new String[] { "A", "B", "C", "D" };
		tv_title.setText(tName);
		tv_type.setText(tiMuType);
		tv_answer1.setText(optionA);
		tv_answer2.setText(optionB);
		tv_answer3.setText(optionC);
		tv_answer4.setText(optionD);

		// A judgement-type question hides rows C and D, leaving two options.
		if (tiMuType.equals("判断题")) {
			ll_answer3.setVisibility(View.GONE);
			ll_answer4.setVisibility(View.GONE);
		} else {
			ll_answer3.setVisibility(View.VISIBLE);
			ll_answer4.setVisibility(View.VISIBLE);
		}
		// Only multi-select questions need the confirm button; the other types are graded in
		// chooseAS on the first tap.
		if (tiMuType.equals("多选题")) {
			bt_choosed.setVisibility(View.VISIBLE);
		} else {
			bt_choosed.setVisibility(View.GONE);
		}
		// imgUrl must be non-null; an empty value hides both the image and the video view.
		if (imgUrl.isEmpty()) {
			iv_img.setVisibility(View.GONE);
			vv_video.setVisibility(View.GONE);

		} else {
			// The file extension picks the media kind, e.g. a URL ending in "mp4" plays as video
			// and anything else loads as an image.
			if (imgUrl.endsWith("flv") || imgUrl.endsWith("swf")
					|| imgUrl.endsWith("mp4") || imgUrl.endsWith("avi")) {
				hasVideo=true;
				Log.i("第一步", "第一步");
				vv_video.setVisibility(View.VISIBLE);
				iv_img.setVisibility(View.GONE);
				MediaController mmc = new MediaController(getActivity());
				vv_video.setMediaController(mmc);
				Uri uri = Uri.parse(imgUrl);
				// 设置视频URI
				vv_video.setVideoURI(uri);
				vv_video.requestFocus();
				// Only a page whose Count is "1" autoplays here; other pages start their video
				// from setUserVisibleHint.
				if (count.equals("1")) {
					vv_video.start();
				}
			} else {
				iv_img.setVisibility(View.VISIBLE);
				vv_video.setVisibility(View.GONE);
				WindowManager wm = getActivity().getWindowManager();
				Display display = wm.getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int width = size.x;
				// The image is loaded at screen width and a fixed height of 560.
				BitmapUtils.ImagLodergetIMG(iv_img, imgUrl, getActivity()
						.getApplicationContext(), R.drawable.loading_img, width,
						560);
			}
		}
		// An already answered question is locked, its marks are redrawn from falseOption, and the
		// hint appears only if that answer was wrong.
		if(isChoosed){
			couldChoose = false;
			setChoosedAnswer(falseOption);
			if(!isRight){
				  tv_hint.setVisibility(View.VISIBLE);
				  tv_hint.setText(bestanswer); 
			}
		}
	}
	private int errorTime=0;
	private boolean loaded;
	private boolean hasVideo;
	private MediaPlayer mMediaPlayer;
	/**
	 * 视频监听
	 */
	private void setVideoListener() {

		// 异常监听：出错后延时重试，最多6次
		vv_video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// errorTime is never reset, so a fragment gets at most six retries in total, each
				// reloading the URI 2 s later. Returning true suppresses the default error
				// handling; the seventh error returns false and lets VideoView handle it.
				if(errorTime<6){
					new Handler().postDelayed(new Runnable() {
						public void run() {
							vv_video.setVideoURI(Uri.parse(imgUrl));
							vv_video.start();
						}
					},2000);
					errorTime++;
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Each letter found in choosedas is matched with indexOf, so order does not matter. For
	 * example, choosedas "AC" with newdaAnId "AB" marks A right, then for C marks A and B right
	 * and C wrong.
	 */
	private void setChoosedAnswer(String choosedas) {
		for (int i = 0; i < 4; i++) {
			if (choosedas.indexOf(answerID[i]) != -1) {
				if (newdaAnId.indexOf(answerID[i]) == -1) {
					for (int j = 0; j < answerID.length; j++) {
						if (newdaAnId.indexOf(answerID[j]) != -1) {
							ansArray.get(j).setImageResource(R.drawable.right_as);
						}
					}
					ansArray.get(i).setImageResource(R.drawable.wrong_as);
				} else {
					ansArray.get(i).setImageResource(R.drawable.right_as);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_choosed:
			// couldChoose is set false before grading, so the confirm button grades a question
			// only once.
			if (!couldChoose) {
				break;
			}
			couldChoose = false;
			// buf is built in A-D order, e.g. true entries at 0 and 2 give "AC", so the equality
			// test needs newdaAnId stored in that same order.
			for (int i = 0, count = answerID.length; i < count; i++) {
				if ("true".equals(choosedAns.get(String.valueOf(i)))) {
					buf.append(answerID[i]);
				}
			}
			// buf holds only correct picks, so it equals the answer only when every correct
			// letter was tapped; any wrong pick also fails the question.
			if (choosedAns.containsValue("false") || !buf.toString().equals(newdaAnId)) {
				// errorKaoShiID collects comma-separated "id:oldId" entries, with no comma before
				// the first.
				if(ac.errorKaoShiID.length() == 0){
					ac.errorKaoShiID.append(id+":"+oldId);
				}else{
					ac.errorKaoShiID.append("," + id+":"+oldId);
				}
				tv_hint.setVisibility(View.VISIBLE);
				tv_hint.setText(bestanswer);
				ac.setChoosedDate(buf.toString(), false);
			}else{
				// On a correct answer the result is reported, the pager advances, and the
				// activity's score goes up by one.
				ac.setChoosedDate(buf.toString(), true);
				ac.toNextFragment();
				ac.score++;
			}
			break;

		// The four option rows map to indexes 0-3 for chooseAS.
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
		default:
			break;
		}
	}

	/**
	 * Taps are ignored once couldChoose is false. In multi-select each tap is marked at once and
	 * choosedAns keeps one entry per option index, so a repeated tap overwrites it. A wrong tap
	 * records the question in wrongAS and shows the hint, but further taps stay open.
	 * Single-choice compares the letter to newdaAnId exactly and then locks the question either
	 * way.
	 */
	private void chooseAS(int options) {
		choose = options;
		if (couldChoose) {
			for (int i = 0, count = ansArray.size(); i < count; i++) {
				if (options == i) {
					if (tiMuType.equals("多选题")) {
						couldChoose = true;
						if (newdaAnId.indexOf(answerID[i]) != -1) {
							ansArray.get(i).setImageResource(R.drawable.right_as);
							choosedAns.put(String.valueOf(i), "true");
						} else {
							ac.wrongAS.add(id+":"+oldId);
							choosedAns.put(String.valueOf(i), "false");
							ansArray.get(i).setImageResource(
									R.drawable.wrong_as);
							tv_hint.setVisibility(View.VISIBLE);
							tv_hint.setText(bestanswer);
							ac.setChoosedDate(answerID[i],false);
						}
					} else {
						if (answerID[i].equals(newdaAnId)) {
							couldChoose = false;
							ac.setChoosedDate(answerID[i],true);
							ansArray.get(i)
									.setImageResource(R.drawable.right_as);
							ac.toNextFragment();
							ac.score++;
						} else {
							ac.wrongAS.add(id+":"+oldId);
							couldChoose = false;
							ansArray.get(i).setImageResource(
									R.drawable.wrong_as);
							tv_hint.setVisibility(View.VISIBLE);
							tv_hint.setText(bestanswer);
							// After a wrong single-choice pick, the loop finds the row whose
							// letter equals newdaAnId and shows its correct mark.
							for (int j = 0, count1 = ansArray.size(); j < count1; j++) {
								if (answerID[j].equals(newdaAnId)) {
									ansArray.get(j).setImageResource(R.drawable.right_as);
									break;
								}
							}
							ac.setChoosedDate(answerID[i],false);
						}
					}
					return;
				}
			}
		}
	}
}
