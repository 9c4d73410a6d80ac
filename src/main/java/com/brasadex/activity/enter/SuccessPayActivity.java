/*
 * Shows a fixed payment-success message and image. When the button is pressed, a "payname" extra
 * equal to "约车" broadcasts "updateprogress" and finishes every activity recorded in
 * ActivityCollector. Any other value opens ConfirmInfoActivity instead.
 */
package com.brasadex.activity.enter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;
import com.brasadex.utils.ActivityCollector;

public class SuccessPayActivity extends BaseActivity implements View.OnClickListener {

	private Button bt_submit;// 点击返回主页/确认信息
	private ImageView iv_pay_state;// 支付成功/失败
	private TextView tv_pay_word;// 支付成功/失败
	private TextView tv_price;// 价钱

	private String payname;//课程名字
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		ActivityCollector.addActivity(this);
		intView();
		intDate();
	}

	private void intView() {

		bt_submit = (Button) findViewById(R.id.bt_submit);// 点击返回主页
		iv_pay_state = (ImageView) findViewById(R.id.iv_pay_state);// 支付成功/失败
		tv_pay_word = (TextView) findViewById(R.id.tv_pay_word);// 支付成功/失败
		// 添加监听
		bt_submit.setOnClickListener(this);
	}

	private void intDate() {
		// 头布局
		setHeader(true, "确认信息");
		// 传递信息
		payname = getIntent().getStringExtra("payname");
		tv_pay_word.setText("支付成功！");
		iv_pay_state
				.setImageResource(R.drawable.zfb_zfcg);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit://提交确认信息
			if (payname.equals("约车")) {
				intent=new Intent("updateprogress");
				sendBroadcast(intent);
				// finishAll also closes this activity, which registered itself in onCreate.
				ActivityCollector.finishAll();
			}else{
				// This activity stays open beneath ConfirmInfoActivity, because it does not call
				// finish here.
				intent=new Intent(SuccessPayActivity.this, ConfirmInfoActivity.class);
				startActivity(intent);
			}
			break;
		}
	}
}
