/*
 * Shows an exam result passed in through intent extras: the score, the time taken in seconds, the
 * wrong questions and the subject. It marks the result as a pass at 90 or above. Every way out
 * sends a "backtofirst" broadcast before finishing. The buttons lead back, to a review of the
 * wrong questions, or to a new exam in the same subject.
 */
package com.brasadex.activity.test;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;
import com.brasadex.adapter.ScoreListAdapter;
import com.brasadex.entity.TestEntity;
import com.brasadex.myView.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;

public class ScoreActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_score;
	private TextView tv_time;
	private TextView tv_max;
	private TextView tv_pass;
	private ImageView iv_back;
	private TextView tv_counts;
	private TextView tv_ispass;
	private Intent intent;
	private ListViewForScrollView lv_score;
	private ArrayList<HashMap<String, String>> list;
	private ScoreListAdapter adapter;
	private LinearLayout ll_test;
	private LinearLayout ll_error;
	private String score;
	private ArrayList<TestEntity> errorList;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_errorreview);
		intView();
		intDate();
	}

	private void intView() {
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_ispass = (TextView) findViewById(R.id.tv_ispass);
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		ll_test = (LinearLayout) findViewById(R.id.ll_test);
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}

	private void intDate() {
		setHeader(true, "成绩");
		list = new ArrayList<HashMap<String, String>>();
		score = getIntent().getStringExtra("Score");
		errorList = (ArrayList<TestEntity>) getIntent().getSerializableExtra("ErrorList");
		tv_score.setText(score);
		// The "Score" extra must be an integer string, or parseInt throws. A score of 89 is shown
		// in red as a fail, and 90 in green as a pass.
		if (Integer.parseInt(score) < 90) {
			tv_score.setTextColor(Color.RED);
			tv_ispass.setText("不合格");
		} else {
			tv_ispass.setText("合格");
			tv_score.setTextColor(Color.parseColor("#19cd62"));
		}
		// The "examinLongTime" extra is a count of seconds shown as mm:ss with zero padding. For
		// example, 125 becomes 2 minutes and 5 seconds, shown as "02:05".
		int time = Integer.parseInt(getIntent().getStringExtra("examinLongTime"));
		String time_minutes = "";
		if((time / 60) >= 10) {
			time_minutes = String.valueOf(time/60);
		} else {
			time_minutes = "0"+String.valueOf(time/60);
		}
		String time_seconds = "";
		if((time % 60) >= 10) {
			time_seconds = String.valueOf(time % 60);
		} else {
			time_seconds = "0"+String.valueOf(time % 60);
		}
		tv_time.setText(time_minutes + ":" + time_seconds);
		ll_error.setOnClickListener(this);
		ll_test.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back://返回主页
			intent = new Intent("backtofirst");
			sendBroadcast(intent);
			finish();
			break;
		case R.id.ll_error:
			intent = new Intent("backtofirst");
			sendBroadcast(intent);
			// The error list taken from the intent is passed on unchanged to the review screen.
			intent = new Intent(ScoreActivity.this,ErrorReviewTestActivity.class);
			intent.putExtra("ErrorList", errorList);
			startActivity(intent);
			finish();
			break;
		case R.id.ll_test:
			intent = new Intent("backtofirst");
			sendBroadcast(intent);
			// finish() only schedules this screen to close, so the new exam below still starts. It
			// carries the same subject index.
			finish();
			intent = new Intent(ScoreActivity.this,TestActivity.class);
			intent.putExtra("sub", getIntent().getIntExtra("sub", 0));
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back sends the broadcast and closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intent = new Intent("backtofirst");
			sendBroadcast(intent);
			finish();
		}
		// After Back has already been handled above, the key still goes to the default handler.
		return super.onKeyDown(keyCode, event);
	}
}
