/*
 * Shows the mock-exam home screen, where the user picks one of two subjects and opens one of five
 * practice screens for it. intView binds the views and sends every click to onClick. onClick
 * either switches the selected subject and repaints both tabs, or starts the chosen activity with
 * the current subject as the int extra "sub". The field sub is the only state kept between clicks,
 * and it starts at 0, so the first subject is selected by default.
 */
package com.brasadex.activity.test;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class TestMainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Declared here, but no method in this class reads or writes it.
     */
    private ArrayList<HashMap<String, String>> list;
    /**
     * One Intent field is reused by every launch branch in onClick, and each click overwrites it
     * before use.
     */
    private Intent intent;

    //科目一
    private LinearLayout ll_km_one;
    private ImageView iv_km_one;
    private TextView tv_km_one;
    private View view1;

    // 科目四
    private LinearLayout ll_km_four;
    private ImageView iv_km_four;
    private TextView tv_km_four;

    private LinearLayout ll_sxlx; // 顺序练习
    private LinearLayout ll_cthg; // 错题回顾
    private LinearLayout ll_sc; // 收藏
    private LinearLayout ll_cx;// 成绩
    private ImageView iv_logo;

    /**
     * Only ever set to 0 or 1 by the two tab branches in onClick, and every launched screen
     * receives this value as the "sub" extra.
     */
    private int sub = 0;// 0、科目一，1、科目四

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_main);

        intView();
        intDate();
    }

    private void intView() {
        ll_km_one = (LinearLayout) findViewById(R.id.ll_km_one);
        ll_km_four = (LinearLayout) findViewById(R.id.ll_km_four);
        ll_sxlx = (LinearLayout) findViewById(R.id.ll_sxlx);
        ll_cthg = (LinearLayout) findViewById(R.id.ll_cthg);
        ll_cx = (LinearLayout) findViewById(R.id.ll_cx);
        ll_sc = (LinearLayout) findViewById(R.id.ll_sc);
        iv_km_four = (ImageView) findViewById(R.id.iv_km_four);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        iv_km_one = (ImageView) findViewById(R.id.iv_km_one);
        tv_km_one = (TextView) findViewById(R.id.tv_km_one);
        tv_km_four = (TextView) findViewById(R.id.tv_km_four);
        view1 = (View) findViewById(R.id.view1);

        // Each clickable view registers this activity as its listener. A view id that is not among
        // onClick's cases falls through to the default branch and does nothing.
        ll_km_one.setOnClickListener(this);
        ll_km_four.setOnClickListener(this);
        ll_sxlx.setOnClickListener(this);
        ll_cthg.setOnClickListener(this);
        ll_cx.setOnClickListener(this);
        ll_sc.setOnClickListener(this);
        iv_logo.setOnClickListener(this);
    }

    private void intDate() {
        setHeader(true, "模拟考试");
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_km_one:
                // The guard skips the repaint when the tapped subject is already selected, so
                // repeated taps do not reset the images.
                if (sub != 0) {
                    sub = 0;
                    // The selected tab gets text color #00a83c and the kmy1 image, view1 gets the
                    // kyll background, and the other tab is set back to white text and kme.
                    tv_km_one.setTextColor(Color.parseColor("#00a83c"));
                    iv_km_one.setImageResource(R.drawable.kmy1);
                    view1.setBackgroundResource(R.drawable.kyll);
                    tv_km_four.setTextColor(Color.parseColor("#ffffff"));
                    iv_km_four.setImageResource(R.drawable.kme);
                }
                break;
            case R.id.ll_km_four:
                if (sub != 1) {
                    sub = 1;
                    tv_km_one.setTextColor(Color.parseColor("#ffffff"));
                    iv_km_one.setImageResource(R.drawable.kmy);
                    // This mirrors the first-subject branch: subject four takes the highlight
                    // color and kme1, view1 switches to ksll, and subject one goes back to white
                    // and kmy.
                    view1.setBackgroundResource(R.drawable.ksll);
                    tv_km_four.setTextColor(Color.parseColor("#00a83c"));
                    iv_km_four.setImageResource(R.drawable.kme1);
                }
                break;
            case R.id.iv_logo:
                // The logo opens TestActivity. Like the other four launch branches, it passes the
                // subject selected at tap time, so switching tabs afterwards does not affect a
                // screen that is already open.
                intent = new Intent(TestMainActivity.this, TestActivity.class);
                intent.putExtra("sub", sub);
                startActivity(intent);
                break;
            case R.id.ll_sxlx:
                intent = new Intent(TestMainActivity.this, OrderTestActivity.class);
                intent.putExtra("sub", sub);
                startActivity(intent);
                break;
            case R.id.ll_cthg:
                intent = new Intent(TestMainActivity.this, ErrorTestActivity.class);
                intent.putExtra("sub", sub);
                startActivity(intent);
                break;
            case R.id.ll_sc:
                intent = new Intent(TestMainActivity.this, CollectedTestActivity.class);
                intent.putExtra("sub", sub);
                startActivity(intent);
                break;
            case R.id.ll_cx:
                intent = new Intent(TestMainActivity.this, ScoreQueryActivity.class);
                intent.putExtra("sub", sub);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
