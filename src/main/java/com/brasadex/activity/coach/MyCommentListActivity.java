/*
 * Shows a coach's comments in four tabs backed by a ViewPager, with one CoachCommentListFragment
 * per tab that receives its GradeType and tab name as arguments. Clicking a tab title moves the
 * pager, and every page selection runs translateLine, which slides the underline and recolors the
 * titles. current_index remembers the previously selected tab so the animation starts from it. The
 * underline's offset and step are derived from the screen width divided by TAB_COUNT.
 */
package com.brasadex.activity.coach;

import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.brasadex.R;
import com.brasadex.activity.base.BaseFragmentActivity;
import com.brasadex.adapter.MyOrderPageAdapter;
import com.brasadex.fragment.coach.CoachCommentListFragment;
import com.brasadex.fragment.students.MyOrderFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class MyCommentListActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private ViewPager vPager;
	private TextView tv_first;
	private TextView tv_second;
	private TextView tv_third;
	private TextView tv_fourth;
	private View underline;
	private int offset = 0;// 动画图片偏移量
	private int lineWidth;// 图片宽度
	private int current_index = 0;// 当前页卡编号
	private static final int TAB_COUNT = 4; // TAB总个数
	private static final int TAB_0 = 0; // TAB0
	private static final int TAB_1 = 1; // TAB1
	private static final int TAB_2 = 2; // TAB2
	private static final int TAB_3 = 3; // TAB3
	private ArrayList<Fragment> listViews;
	private String teacherNo;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private Bundle bd;
	private MyOrderFragment first;
	private MyOrderFragment second;
	private MyOrderFragment third;
	private MyOrderFragment fourth;
	private TextView[] titles;
	private HashMap<String,String> map;
	private ArrayList<Fragment> fragments;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commentlist);
		intView();
		initUnderLineView();
		intDate();
		initVPager();
	}

	private void intView() {
		setHeader(true, "评论列表");
		tv_first = (TextView) findViewById(R.id.tv_first);
		tv_second = (TextView) findViewById(R.id.tv_second);
		tv_third = (TextView) findViewById(R.id.tv_third);
		tv_fourth = (TextView) findViewById(R.id.tv_fourth);
		underline = (View) findViewById(R.id.underline);
		vPager = (ViewPager) findViewById(R.id.vPager);
		tv_first.setOnClickListener(this);
		tv_second.setOnClickListener(this);
		tv_third.setOnClickListener(this);
		tv_fourth.setOnClickListener(this);
	}

	private void intDate() {
		titles = new TextView[] { tv_first, tv_second, tv_third, tv_fourth };
		initUnderLineView();
		initVPager();
	}

	private void initUnderLineView() {
		lineWidth = underline.getWidth(); // 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels; // 获取分辨率宽度
		// Centres the underline in one tab, e.g. screen 1080 px and lineWidth 100: (270 - 100) / 2
		// = 85.
		offset = (screenW / TAB_COUNT - lineWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
	}

	private void initVPager() {
		// The two arrays are paired by index with titles, so their order must match the title
		// order.
		String[] gradeTypes = { "0", "3", "2", "1" };
		String[] stateName = { "全部", "好评", "中评", "差评" };
		titles = new TextView[] { tv_first, tv_second, tv_third, tv_fourth };
		listViews = new ArrayList<Fragment>();
		for (int i = 0; i < titles.length; i++) {
			CoachCommentListFragment myorder = new CoachCommentListFragment();
			Bundle bd = new Bundle();
			bd.putString("GradeType", gradeTypes[i]);
			bd.putString("GradeTypeName", stateName[i]);
			myorder.setArguments(bd);
			listViews.add(myorder);
		}
		vPager.setAdapter(new MyOrderPageAdapter(getSupportFragmentManager(),
				listViews));
		vPager.setCurrentItem(0);
		// A limit of 4 keeps every tab's fragment alive, so switching tabs does not rebuild the
		// lists.
		vPager.setOffscreenPageLimit(titles.length);
		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			int one = offset * 2 + lineWidth;// 移动一页的偏移量,比如1->2,或者2->3

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				translateLine(position);
				vPager.setCurrentItem(position);
			}
		});
	}

	private void translateLine(int position) {
		// One tab's width, e.g. 85 * 2 + 100 = 270; moving from tab 0 to tab 2 animates from 0 to
		// 540 px.
		int one = offset * 2 + lineWidth;
		float fromX = current_index * one;
		float toX = position * one;
		Animation animation = new TranslateAnimation(fromX, toX, 0, 0);
		// The animation does not move the view itself, so fill-after keeps the underline at the
		// end position.
		animation.setFillAfter(true);
		animation.setDuration(500);
		underline.startAnimation(animation);
		// The new title is colored before current_index is overwritten, so the old index is still
		// available to reset the previous title.
		titles[position].setTextColor(Color.RED);
		titles[current_index].setTextColor(Color.BLACK);
		current_index = position;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_first:
			// Skips the call when the tab is already shown, so no extra page selection happens.
			if (vPager.getCurrentItem() != 0) {
				vPager.setCurrentItem(0);

			}
			break;
		case R.id.tv_second:
			if (vPager.getCurrentItem() != 1) {
				vPager.setCurrentItem(1);
			}
			break;
		case R.id.tv_third:
			if (vPager.getCurrentItem() != 2) {
				vPager.setCurrentItem(2);
			}
			break;
		case R.id.tv_fourth:
			if (vPager.getCurrentItem() != 3) {
				vPager.setCurrentItem(3);
			}
			break;
		default:
			break;
		}
	}
}
