/*
 * Lists the user's bookings in five tabs in a ViewPager, one MyOrderFragment per tab. Each
 * fragment is given a state code and a state name matched to its page index. Tapping a tab title
 * moves the pager, and each page selection animates a shared underline and recolours the titles.
 * onCreate looks up the views first. It then calls intDate, which builds the titles array and
 * itself calls initUnderLineView and initVPager. After that, onCreate calls both methods again.
 */
package com.brasadex.activity.order;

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
import com.brasadex.fragment.students.MyOrderFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的预约界面
 */
public class MyOrderActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private Bundle bd;
	private ViewPager vPager;
	private TextView tv_first, tv_second, tv_third, tv_fourth, tv_fiveth;
	private View underline;
	/**
	 * Margin that centres the underline within one fifth of the screen width.
	 */
	private int offset = 0;// 下划线偏移量
	private int lineWidth;// 下划线的宽度
	/**
	 * Currently highlighted tab; translateLine reads it before overwriting it.
	 */
	private int current_index = 0;// 当前页卡编号
	private ArrayList<Fragment> listViews; // 主要用来存放fragment
	private MyOrderFragment first, second, third, fourth;
	private ArrayList<Fragment> fragments; // fragment容器
	private TextView[] titles;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private HashMap<String, String> map;
	private static final int TAB_0 = 0, TAB_1 = 1, TAB_2 = 2, TAB_3 = 3,
			TAB_4 = 4;
	private static final int TAB_COUNT = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		// The views found here are used by every later step, so this call has to come first.
		intView();
		initUnderLineView();
		intDate();
		initVPager();
	}

	private void intView() {
		super.setHeader(true, "我的预约");
		tv_first = (TextView) findViewById(R.id.tv_first);
		tv_second = (TextView) findViewById(R.id.tv_second);
		tv_third = (TextView) findViewById(R.id.tv_third);
		tv_fourth = (TextView) findViewById(R.id.tv_fourth);
		tv_fiveth = (TextView) findViewById(R.id.tv_fiveth);
		underline = findViewById(R.id.underline);
		vPager = (ViewPager) findViewById(R.id.vPager);
		tv_first.setOnClickListener(this);
		tv_second.setOnClickListener(this);
		tv_third.setOnClickListener(this);
		tv_fourth.setOnClickListener(this);
		tv_fiveth.setOnClickListener(this);
	}

	private void intDate() {
		titles = new TextView[] { tv_first, tv_second, tv_third, tv_fourth,
				tv_fiveth }; // 加载各个TextView
		initUnderLineView();
		initVPager();
	}

	/*
	 * 初始化动画
	 */
	private void initUnderLineView() {
		lineWidth = underline.getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// For a 1080 px screen and a 100 px line, the tab width is 216 and the offset is (216 -
		// 100) / 2 = 58; integer division drops any remainder.
		offset = (screenW / 5 - lineWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
	}

	private void initVPager() {
		// states[i] and stateName[i] go to page i, so their order has to match the order of
		// titles.
		String[] states = { "1", "3", "2", "4", "5" };
		String[] stateName = { "预约成功", "已缺席", "未评价", "已评价", "已支付" };
		// titles is assigned here as well, so the loop bound and translateLine have the array even
		// when this method runs on its own.
		titles = new TextView[] { tv_first, tv_second, tv_third, tv_fourth,
				tv_fiveth };
		listViews = new ArrayList<Fragment>();
		for (int i = 0; i < titles.length; i++) {
			MyOrderFragment myorder = new MyOrderFragment();
			Bundle bd = new Bundle();
			bd.putString("state", states[i]);
			bd.putString("stateName", stateName[i]);
			myorder.setArguments(bd);
			listViews.add(myorder);
		}
		vPager.setAdapter(new MyOrderPageAdapter(getSupportFragmentManager(),
				listViews));
		vPager.setCurrentItem(0);
		// Setting the limit to the tab count keeps all five booking pages in memory.
		vPager.setOffscreenPageLimit(titles.length);
		// 页卡切换监听
		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			int one = offset * 2 + lineWidth;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Swipes and tab taps both reach this callback, so the underline moves the same
				// way for either.
				translateLine(position);
				vPager.setCurrentItem(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/*
	 * 改变下划线的位置
	 */
	private void translateLine(int position) {
		// 根据页卡个数适配间隔宽度
		int one = offset * 2 + lineWidth; // 两个相邻页面的偏移量
		// With one = 2 * 58 + 100 = 216, a move from tab 0 to tab 4 animates from 0 to 864 px.
		float fromX = current_index * one; // line的偏移量
		float toX = one * position;
		Animation animation = new TranslateAnimation(fromX, toX, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(500);
		underline.startAnimation(animation);
		// The new title turns red before the previous one turns black, and both steps read
		// current_index before it is updated below.
		titles[position].setTextColor(Color.RED);
		titles[current_index].setTextColor(Color.BLACK);
		current_index = position;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_first:
			// No call is made when the tapped tab's page is already current, so this listener does
			// not trigger a page change.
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
		// Each case maps a title's view id to its page index, following the order of the titles
		// array.
		case R.id.tv_fiveth:
			if (vPager.getCurrentItem() != 4) {
				vPager.setCurrentItem(4);
			}
			break;
		default:
			break;
		}
	}

}
