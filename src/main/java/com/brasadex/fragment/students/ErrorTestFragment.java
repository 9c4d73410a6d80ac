/*
 * Shows one test question on its own page and grades the user's taps on it. onCreateView builds
 * and caches the view; intView binds widgets and listeners, then intDate fills them from the
 * fragment arguments and chooses an image, a video or nothing from the media URL's ending. Row
 * taps go through onClick to chooseAS, and "多选题" answers are settled by the submit button.
 * Outcomes go to the shared ErrorTestActivity through its score, wrongAS, errorKaoShiID,
 * setChoosedDate and page moves. An answer already given is redrawn from the arguments and locks
 * the page.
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
import com.brasadex.activity.test.ErrorTestActivity;
import com.brasadex.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ErrorTestFragment extends Fragment implements View.OnClickListener{

	private static final int TAB_1 = 0;
	private static final int TAB_2 = 1;
	private static final int TAB_3 = 2;
	private static final int TAB_4 = 3;
	private static final int TAB_COUNT = 3;
	private View view;
	private ImageView iv_prev,iv_next;
	private TextView tv_title,tv_type,tv_answer1,tv_answer2,tv_answer3,tv_answer4,tv_hint;
	private ImageView iv_img,iv_answer1,iv_answer2,iv_answer3,iv_answer4;
	private LinearLayout ll_answer1,ll_answer2,ll_answer3,ll_answer4;
	private Button bt_choosed;
	private ErrorTestActivity ac;
	private String sub,count,id,tName,imgUrl,tiMuType,daAnId,newdaAnId,optionA,optionB,optionC,optionD,bestanswer,oldId;
	private String[] answer,answerID;
	private int choose;
	/**
	 * Gate for all answer taps and the submit button; once false, the page ignores further answers
	 * while prev and next still work.
	 */
	private boolean couldChoose = true;
	/**
	 * Mark icons in row order, so index i pairs with answerID[i] ("A" for 0 through "D" for 3) in
	 * every grading loop.
	 */
	private ArrayList<ImageView> ansArray;
	private boolean isChoosed,isRight;
	private String falseOption;
	/**
	 * Keyed by row index as a string ("0" to "3"); a value of "true" means that row was tapped and
	 * is in the key, which is all the submit step reads.
	 */
	private HashMap<String, String> choosedAns = new HashMap<String, String>();
	private StringBuffer buf = new StringBuffer();
	/**
	 * Counts playback retries for the whole life of the fragment; it is never reset, so at most
	 * six reloads happen in total.
	 */
	private int errorTime=0;
	private VideoView vv_video;
	private MediaPlayer mMediaPlayer;
	private boolean loaded;
	private boolean hasVideo;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The view is built once and cached in the field, so marks and lock state survive when
		// onCreateView is called again for this fragment.
		if(view==null){
			view = inflater.inflate(R.layout.fragment_error_test, null);
			intView(view);
			intDate();
		}
		// The cached view may still be attached to its old container, and Android refuses to add a
		// view that already has a parent, so it is detached first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}
	
	private void intView(View view){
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
		// hasVideo is set only after vv_video has been looked up, so start or pause is never
		// called on an unset field. Pages without video ignore visibility changes.
		if (isVisibleToUser && hasVideo ) {
			Log.i("第二步", "第二步");
			vv_video.start();
		} else if (hasVideo) {
			vv_video.pause();
		}
	}
	
	private void intDate() {
		ac = (ErrorTestActivity) getActivity();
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
		optionB =getArguments(). getString("optionB");
		optionC = getArguments().getString("optionC");
		optionD = getArguments().getString("optionD");
		falseOption = getArguments().getString("falseOption");
		isChoosed = getArguments().getBoolean("isChoosed");
		isRight = getArguments().getBoolean("isRight");
		
		
		answer = new String[]{optionA,optionB,optionC,optionD};
		answerID = new String[]{"A","B","C","D"};
		tv_title.setText(tName);
		tv_type.setText(tiMuType);
		tv_answer1.setText(optionA);
		tv_answer2.setText(optionB);
		tv_answer3.setText(optionC);
		tv_answer4.setText(optionD);
		// A "判断题" offers only two choices, so rows C and D are hidden; the grading loops still
		// index all four rows.
		if(tiMuType.equals("判断题")){
			ll_answer3.setVisibility(View.GONE);
			ll_answer4.setVisibility(View.GONE);
		}else{
			ll_answer3.setVisibility(View.VISIBLE);
			ll_answer4.setVisibility(View.VISIBLE);
		}
		if(tiMuType.equals("多选题")){
			bt_choosed.setVisibility(View.VISIBLE);
		}else{
			bt_choosed.setVisibility(View.GONE);
		}
		if(imgUrl.isEmpty()){
			iv_img.setVisibility(View.GONE);
			vv_video.setVisibility(View.GONE);
		}else{
			// Any URL not ending in flv, swf, mp4 or avi is treated as an image: ".../q1.jpg" goes
			// to the image loader at screen width and height 560, ".../q1.mp4" to the VideoView.
			if((!imgUrl.endsWith("flv")) && (!imgUrl.endsWith("swf")) && (!imgUrl.endsWith("mp4")) && (!imgUrl.endsWith("avi"))){
				iv_img.setVisibility(View.VISIBLE);
				vv_video.setVisibility(View.GONE);
				
				WindowManager wm = this.getActivity().getWindowManager();
				@SuppressWarnings("deprecation")
				Display display=wm.getDefaultDisplay();
				Point point=new Point();
				display.getSize(point);
				int x = point.x;
				
				BitmapUtils.ImagLodergetIMG(iv_img, 
						imgUrl, 
						this.getActivity().getApplicationContext(),
						R.drawable.loading_img, x, 560);
			}else{
				hasVideo = true;
				Log.i("第一步", "第一步");
				vv_video.setVisibility(View.VISIBLE);
				iv_img.setVisibility(View.GONE);
				//获得播放控制条
				vv_video.setMediaController(new MediaController(getActivity()));
				//获得资源路径
				Uri uri = Uri.parse(imgUrl);
				vv_video.setVideoURI(uri);
				//获得焦点
				vv_video.requestFocus();
				//播放
				if(count.equals("1")){
					// Only the page whose Count is "1" starts at once; other video pages wait for
					// setUserVisibleHint to start them when shown.
					vv_video.start();
				}
				
			}
		}
		
		// For a question already answered, the stored choice in falseOption is redrawn and the
		// page locked before any tap; the hint appears only if that answer was wrong.
		if(isChoosed){
			couldChoose = false;
			setChoosedAnswer(falseOption);
			if(!isRight){
				tv_hint.setVisibility(View.VISIBLE);
				tv_hint.setText(bestanswer);
			}
		}

	}
	
	private void setVideoListener(){
		vv_video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				boolean flag = false;
				// Under six retries, each error schedules a reload of the same URL two seconds
				// later and returns true so VideoView treats it as handled; later errors return
				// false and fall to VideoView's default handling.
				if(errorTime<6){
					flag = true;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							vv_video.setVideoURI(Uri.parse(imgUrl));
							vv_video.start();
						}
					}, 2000);
					errorTime++;
				}
				return flag;
			}
		});
	}

	/**
	 * Each letter of choosedas is tested with indexOf, so order does not matter. With choosedas
	 * "AC" and key "AB", A is marked right; C is not in the key, so A and B are marked right and C
	 * wrong.
	 */
	private void setChoosedAnswer(String choosedas){
		for (int i = 0; i < 4; i++) {
			if(choosedas.indexOf(answerID[i])!=-1){
				if(newdaAnId.indexOf(answerID[i])!=-1){
					ansArray.get(i).setImageResource(R.drawable.right_as);
				}else{
					for (int j = 0; j < answerID.length; j++) {
						if(newdaAnId.indexOf(answerID[j])!=-1){
							ansArray.get(j).setImageResource(R.drawable.right_as);
						}
					}
					ansArray.get(i).setImageResource(R.drawable.wrong_as);
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_choosed:
			 // Submitting works once; a wrong tap in chooseAS also clears couldChoose, so after
			 // one the button does nothing.
			 if(!couldChoose){
				 break;
			 }
			 couldChoose = false;
			
			// Letters are appended in A to D order, not tap order: taps on B then A give "AB",
			// which equals a key of "AB".
			for (int i = 0; i < answerID.length; i++) {
				if("true".equals(choosedAns.get(String.valueOf(i)))){
					buf.append(answerID[i]);
				}
			}
			// The comparison is exact, so leaving out a correct letter fails too: with key "ABD",
			// taps on A and B give "AB" and the question counts as wrong.
			if(!buf.toString().equals(newdaAnId)){
				//添加到进错题数组
				if(ac.errorKaoShiID.length()==0){
					ac.errorKaoShiID.append(id+":"+oldId);
				}else{
					ac.errorKaoShiID.append(","+id+":"+oldId);
				}
				
				tv_hint.setVisibility(View.VISIBLE);
				tv_hint.setText(bestanswer);
				ac.setChoosedDate(buf.toString(), false);
			}else{
				ac.setChoosedDate(buf.toString(), true);
				ac.toNextFragment();
				ac.score++;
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
		default:
			break;
		}
	}

	/**
	 * For "多选题", a correct letter is marked and recorded, and further taps stay allowed. A wrong
	 * letter is marked, added to ac.wrongAS as "id:oldId", locks the page and ends the handling at once. Other
	 * types lock the page after one tap.
	 */
	private void chooseAS(int options) {
		choose = options;
		if(couldChoose){
			for (int i = 0; i < 4; i++) {
				if(options==i){
					if(tiMuType.equals("多选题")){
						couldChoose = true;
						// Multi-answer keys are tested for membership, so with key "ACD" a tap on
						// C counts as correct.
						if(newdaAnId.indexOf(answerID[i])!= -1){
							ansArray.get(i).setImageResource(R.drawable.right_as);
							choosedAns.put(String.valueOf(i), "true");
						}else{
							ac.wrongAS.add(id+":"+oldId);
							couldChoose = false;
							
							ansArray.get(i).setImageResource(R.drawable.wrong_as);
							tv_hint.setVisibility(View.VISIBLE);
							tv_hint.setText(bestanswer);
							
							ac.setChoosedDate(answerID[i], false);
							
							return;
						}
					}else{
						// Other types compare the tapped letter with the whole key, so the key
						// must be a single letter such as "B".
						if(answerID[i].equals(newdaAnId)){
							couldChoose = false;
							ac.setChoosedDate(answerID[i], true);
							ansArray.get(i).setImageResource(R.drawable.right_as);
							ac.toNextFragment();
							ac.score++;
						}else{
							//添加到进错题数组
							ac.wrongAS.add(id+":"+oldId);
							
							couldChoose = false;
							ansArray.get(i).setImageResource(R.drawable.wrong_as);
							tv_hint.setVisibility(View.VISIBLE);
							tv_hint.setText(bestanswer);
							// Marks the row whose letter equals the key so the user sees the right
							// choice next to the wrong one.
							for (int j = 0; j < ansArray.size(); j++) {
								if(answerID[j].equals(newdaAnId)){
									ansArray.get(j).setImageResource(R.drawable.right_as);
									break;
								}
							}
							
							ac.setChoosedDate(answerID[i], false);
						}
					}
					break;
				}
			}
		}
	}
}
