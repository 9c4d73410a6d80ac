/*
 * One page of an error-review test: it reads a question, its options, the answer key and any
 * earlier answer from the arguments, shows an image or a video, and grades taps. For single-answer
 * types, one tap locks the page, marks it right or wrong and reports through setChoosedDate; a
 * right answer also moves to the next page. For "多选题", each tap is marked at once and stored in
 * choosedAns, and bt_choosed submits the set. Wrong answers are added to the host's wrongAS or
 * errorKaoShiID as "id:oldId". The host must be an ErrorReviewTestActivity.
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
import com.brasadex.activity.test.ErrorReviewTestActivity;
import com.brasadex.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ErrorReviewFragment extends Fragment implements View.OnClickListener {
	private View view;
	/**
	 * Option indexes 0 to 3 passed to chooseAS; the same index selects the entry in ansArray,
	 * answer and answerID.
	 */
	private static final int TAB_1 = 0x000;
	private static final int TAB_2 = 0x001;
	private static final int TAB_3 = 0x002;
	private static final int TAB_4 = 0x003;
	private static final int TAB_COUNT = 3;
	private String sub;
	private String count;
	private String id;
	private String imgUrl;
	private String tiMuType;
	private String daAnId;
	private String newdaAnId;
	private String bestanswer;
	private String optionA;
	private String optionB;
	private String optionC;
	private String optionD;
	private String tName;
	private String falseOption;
	/**
	 * answer holds the option texts and answerID the letters A to D, aligned by index.
	 */
	private String[] answer;
	private String[] answerID;
	private boolean isChoosed;
	private boolean isRight;
	
	/**
	 * Cleared when a single-answer question is answered, when a multiple-choice set is submitted,
	 * or when the question was answered earlier; after that, option taps and submit are ignored.
	 */
	private boolean couldChoose = true;
	private int choose;
	
	private TextView tv_title;
	private TextView tv_type;
	private TextView tv_hint;
	private ImageView iv_img;
	private ImageView iv_answer1;
	private ImageView iv_answer2;
	private ImageView iv_answer3;
	private ImageView iv_answer4;
	private TextView tv_answer1;
	private TextView tv_answer2;
	private TextView tv_answer3;
	private TextView tv_answer4;
	private LinearLayout ll_answer1;
	private LinearLayout ll_answer2;
	private LinearLayout ll_answer3;
	private LinearLayout ll_answer4;
	private Button bt_choosed;
	private ImageView iv_prev;
	private ImageView iv_next;
	private ErrorReviewTestActivity ac;
	private String oldId;
	private ArrayList<ImageView> ansArray;
	/**
	 * Maps an option index as a string, such as "2", to "true" or "false" for each option tapped
	 * in a multiple-choice question; tapping again overwrites the entry.
	 */
	private HashMap<String, String> choosedAns=new HashMap<String, String>();
	private StringBuffer buf = new StringBuffer();
	private VideoView vv_video;
	private MediaPlayer mMediaPlayer;
	private boolean hasVideo;
	/**
	 * Counts playback retries across the fragment's life; it is never reset.
	 */
	private int errorTime=0;
	private boolean loaded;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated and filled only once and then reused. Removing it from its old
		// parent avoids the IllegalStateException Android throws when a view that already has a
		// parent is added again.
		if (view==null) {
			view=inflater.inflate(R.layout.fragment_error_test, null);
			intView(view);
			intDate();
		}
		if (view.getParent()!=null) {
			((ViewGroup)view.getParent()).removeView(view);
		}
		return view;
	}
	private void intView(View view) {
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
		
		tv_answer1 = (TextView) view.findViewById(R.id.tv_answer1);
		tv_answer2 = (TextView) view.findViewById(R.id.tv_answer2);
		tv_answer3 = (TextView) view.findViewById(R.id.tv_answer3);
		tv_answer4 = (TextView) view.findViewById(R.id.tv_answer4);
		bt_choosed = (Button) view.findViewById(R.id.bt_choosed);
		
		iv_prev = (ImageView) view.findViewById(R.id.iv_prev);
		iv_next = (ImageView) view.findViewById(R.id.iv_next);
		
		// List order matches answerID, so ansArray.get(i) is the mark icon for letter answerID[i].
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
		
		setVideoListener();
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Starts the video each time the page becomes visible and pauses it when hidden. hasVideo
		// is set only in intDate.
		if (isVisibleToUser&&hasVideo) {
			Log.i("第二步", "第二步");
			vv_video.start();
		} else if (hasVideo) {
			vv_video.pause();
		}
	}
	/**
	 * Must run after intView, because it writes straight into the views found there.
	 */
	private void intDate() {
		ac = (ErrorReviewTestActivity) getActivity();
		this.sub = getArguments().getString("sub");
		this.count = getArguments().getString("Count");
		this.id = getArguments().getString("ID");
		this.oldId = getArguments().getString("OldId");
		this.tName = getArguments().getString("TName");
		this.imgUrl = getArguments().getString("ImgUrl");
		this.tiMuType = getArguments().getString("TiMuType");
		this.daAnId = getArguments().getString("TDaAn");
		this.newdaAnId=getArguments().getString("DaAnId");
		this.bestanswer=getArguments().getString("Bestanswer");
		this.optionA=getArguments().getString("optionA");
		this.optionB=getArguments().getString("optionB");
		this.optionC=getArguments().getString("optionC");
		this.optionD=getArguments().getString("optionD");
		this.falseOption=getArguments().getString("falseOption");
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
		// For "判断题" only the first two options stay visible.
		if(tiMuType.equals("判断题")){
			ll_answer3.setVisibility(View.GONE);
			ll_answer4.setVisibility(View.GONE);
		}else{
			ll_answer3.setVisibility(View.VISIBLE);
			ll_answer4.setVisibility(View.VISIBLE);
		}
		
		// Only "多选题" needs an explicit submit, since its option taps do not finish the question.
		if (tiMuType.equals("多选题")) {
			bt_choosed.setVisibility(View.VISIBLE);
		}else {
			bt_choosed.setVisibility(View.GONE);
		}
		
		// The URL's ending decides the media: "" hides both views, "x.mp4" plays in the VideoView,
		// and any other value is loaded as an image.
		if (imgUrl.isEmpty()) {
			iv_img.setVisibility(View.GONE);
			vv_video.setVisibility(View.GONE);
		}else if (imgUrl.endsWith("flv")||imgUrl.endsWith("swf")||imgUrl.endsWith("mp4")||imgUrl.endsWith("avi")) {
			hasVideo=true;
			Log.i("第一步", "第一步");
			vv_video.setVisibility(View.VISIBLE);
			iv_img.setVisibility(View.GONE);
			
			vv_video.setMediaController(new MediaController(getActivity()));
			
			Uri uri = Uri.parse(imgUrl);  
			vv_video.setVideoURI(uri);
			vv_video.requestFocus();
			// Only the page whose Count is "1" starts on its own; other pages start when
			// setUserVisibleHint reports them visible.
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
			// The image is requested at full screen width and a height of 560.
			int width = size.x;
			BitmapUtils.ImagLodergetIMG(iv_img, imgUrl, getActivity().getApplicationContext(), R.drawable.loading_img, width, 560);	
		}
		
		// Re-shows an earlier answer: the page is locked, falseOption's marks are redrawn, and the
		// best answer is shown if that attempt was wrong.
		if (isChoosed) {
			couldChoose = false;
			setChoosedAnswer(falseOption);
			if (!isRight) {
				tv_hint.setVisibility(View.VISIBLE);
				tv_hint.setText(bestanswer);
			}
		}
	}
	/**
	 * Returning true marks the error as handled and schedules a reload of the same URI 2000 ms
	 * later. After six retries it returns false and leaves the error to VideoView's default
	 * handling.
	 */
	private void setVideoListener() {
		vv_video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// retry playback after a delay, at most 6 times
				if (errorTime<6) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							vv_video.setVideoURI(Uri.parse(imgUrl));
							vv_video.start();
						}
					}, 2000);
					errorTime++;
					return true;
				}else{
					return false;
				}
				
			}
		});
		
	}
	/**
	 * Matches letters by substring. Example: key "AC" and choice "AB". A is in the key, so it is
	 * marked right. B is not, so every key letter (A and C) is marked right and B wrong. C was not
	 * chosen and is skipped, but it keeps the right mark from B's pass.
	 */
	private void setChoosedAnswer(String choosedas) {
		for (int i = 0; i < 4; i++) {
			if(choosedas.indexOf(answerID[i]) != -1){
				if (newdaAnId.indexOf(answerID[i]) == -1) {
					for (int j = 0; j < answerID.length; j++) {
						if (newdaAnId.indexOf(answerID[j]) != -1) {
							ansArray.get(j).setImageResource(R.drawable.right_as);
						}
					}
					ansArray.get(i).setImageResource(R.drawable.wrong_as);	
				}else {
					ansArray.get(i).setImageResource(R.drawable.right_as);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_choosed:
			if (!couldChoose) {
				break;
			}
			couldChoose = false;
			// Rebuilds the submitted letters from the options marked "true", in index order, so
			// tapping C then A gives "AC".
			buf.setLength(0);
			for (int i = 0; i < answer.length; i++) {
				if ("true".equals(choosedAns.get(String.valueOf(i)))) {
					if (buf==null) {
						buf.append(answer[i]);
					} else {
						buf.append(answerID[i]);
					}
				}
			}
			// Correct only if no tapped option was wrong and the letters equal the key exactly;
			// for key "AC", tapping only A gives "A" and counts as wrong.
			if (!choosedAns.containsValue("false") && buf.toString().equals(newdaAnId)) {
				ac.setChoosedDate(buf.toString(), true);
				ac.toNextFragment();
			} else {
				// Keeps errorKaoShiID a comma-separated list with no leading comma, for example
				// "5:3,8:7".
				if (ac.errorKaoShiID.length()==0) {
					ac.errorKaoShiID.append(id+":"+oldId);
				} else {
					ac.errorKaoShiID.append(","+id+":"+oldId);
				}
				tv_hint.setVisibility(View.VISIBLE);
				tv_hint.setText(bestanswer);
				ac.setChoosedDate(buf.toString(), false);
			}
		
			break;
		case R.id.ll_answer1:
			chooseAS(TAB_1);
			break;
		case R.id.ll_answer2:
			chooseAS(TAB_2);
			break;
		case R.id.ll_answer3:
			chooseAS(TAB_3);
			break;
		case R.id.ll_answer4:
			chooseAS(TAB_4);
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
	 * Stores the tapped index in choose and does nothing once couldChoose is false. A
	 * multiple-choice tap is graded on its own: a wrong option is recorded and reported at once,
	 * but the page stays open until submit.
	 */
	private void chooseAS(int options) {
		choose = options;
		if(couldChoose){
			for (int i = 0; i < 4; i++) {
				if (options == i) {
					if (tiMuType.equals("多选题")) {
						couldChoose = true;
						if (newdaAnId.indexOf(answerID[i]) != -1) {
							ansArray.get(i).setImageResource(R.drawable.right_as);
							choosedAns.put(String.valueOf(i), "true");
						} else {
							ac.wrongAS.add(id+":"+oldId);
							choosedAns.put(String.valueOf(i), "false");
							ansArray.get(i).setImageResource(R.drawable.wrong_as);
							tv_hint.setVisibility(View.VISIBLE);
							tv_hint.setText(bestanswer);
							ac.setChoosedDate(answerID[i], false);
						}
						return;
					} else {
						// A single answer is right only when its letter equals the whole key
						// string.
						if (answerID[i].equals(newdaAnId)) {
							couldChoose = false;
							ac.setChoosedDate(answerID[i], true);
							ansArray.get(i).setImageResource(R.drawable.right_as);
							ac.toNextFragment();
							return;
						} else {
							ac.wrongAS.add(id+":"+oldId);
							couldChoose = false;
							ansArray.get(i).setImageResource(R.drawable.wrong_as);
							// After a wrong single answer, also marks the option whose letter
							// equals the key, so both marks are visible.
							for (int j = 0; j < ansArray.size(); j++) {
								if (answerID[j].equals(newdaAnId)) {
									ansArray.get(j).setImageResource(R.drawable.right_as);
									break;
								}
							}
							tv_hint.setVisibility(View.VISIBLE);
							tv_hint.setText(bestanswer);
							ac.setChoosedDate(answerID[i], false);
							return;
						}
					}
				}
			}
		}
	}
}
