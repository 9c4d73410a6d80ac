/*
 * Shows a teacher's comments in four tabs: all, good, medium and bad. Each tab is a page in a
 * ViewPager holding a CommentListFragment, which gets the teacher number plus a grade code and a
 * name chosen by the page's index. The tab labels show counts taken from the launching intent's
 * extras. Tapping a label moves the pager. Every page selection slides a shared underline under
 * the chosen tab and turns that tab's title red.
 */
package com.brasadex.activity.order;

import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.brasadex.R;
import com.brasadex.activity.base.BaseFragmentActivity;
import com.brasadex.adapter.MyOrderPageAdapter;
import com.brasadex.fragment.students.CommentListFragment;
import com.brasadex.fragment.students.MyOrderFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 评论列表界面
 */
public class CommentListActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private Bundle bd;
	private ViewPager vPager;
	private TextView tv_first, tv_second, tv_third, tv_fourth;
	private View underline;
	/**
	 * Left margin that centres the underline inside one quarter-width tab; initUnderLineView sets
	 * it.
	 */
	private int offset = 0;// 下划线偏移量
	private int lineWidth;// 下划线的宽度
	/**
	 * Index of the highlighted tab; translateLine uses it as the start point of the animation,
	 * then replaces it with the new index.
	 */
	private int current_index = 0;// 当前页卡编号
	private ArrayList<Fragment> listViews; // 主要用来存放fragment
	private MyOrderFragment first, second, third, fourth;
	private TextView[] titles;
	private HashMap<String, String> map;
	private static final int TAB_0 = 0, TAB_1 = 1, TAB_2 = 2, TAB_3 = 3;
	private static final int TAB_COUNT = 4;
	private String teacherNo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commentlist);
		// intView has to run first because every later step reads the views it looks up, and
		// intDate has to fill titles before initVPager reads titles.length.
		intView();
		initUnderLineView();
		intDate();
		initVPager();
	}

	private void intView() {
		super.setHeader(true, "评论列表");
		tv_first = (TextView) findViewById(R.id.tv_first);
		tv_second = (TextView) findViewById(R.id.tv_second);
		tv_third = (TextView) findViewById(R.id.tv_third);
		tv_fourth = (TextView) findViewById(R.id.tv_fourth);
		underline =  findViewById(R.id.underline);
		vPager = (ViewPager) findViewById(R.id.vPager);
		tv_first.setOnClickListener(this);
		tv_second.setOnClickListener(this);
		tv_third.setOnClickListener(this);
		tv_fourth.setOnClickListener(this);
	}

	private void intDate() {
		teacherNo = this.getIntent().getStringExtra("TeacherNo");
		// Each label concatenates a string extra, so when that extra is absent the label reads
		// "null" inside the parentheses.
		tv_first.setText("全部("+this.getIntent().getStringExtra("totle")+")");
		tv_second.setText("好评("+this.getIntent().getStringExtra("Good")+")");
		tv_third.setText("中评("+this.getIntent().getStringExtra("Midde")+")");
		tv_fourth.setText("差评("+this.getIntent().getStringExtra("Wrong")+")");
		// The array index of each title matches the page index used by translateLine and by
		// onClick.
		titles = new TextView[] { tv_first, tv_second, tv_third, tv_fourth };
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
		// With a screen 1080 px wide and an underline 100 px wide, the offset is (270 - 100) / 2 =
		// 85, which centres the line in a 270 px tab.
		offset = (screenW / 4 - lineWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
	}

	private void initVPager() {
		// Page i gets gradeValues[i] and stateName[i], so both arrays must stay in the same order
		// as titles and hold at least titles.length entries.
		String[] gradeValues = {"0","3","2","1"};
		String[] stateName = { "全部", "好评", "中评", "差评" };
		listViews = new ArrayList<Fragment>();
		for (int i = 0; i < titles.length; i++) {
			CommentListFragment myorder = new CommentListFragment();
			Bundle bd = new Bundle();
			bd.putString("TeacherNo", this.teacherNo);
			bd.putString("GradeType", gradeValues[i]);
			bd.putString("GradeTypeName", stateName[i]);
			myorder.setArguments(bd);
			listViews.add(myorder);
		}
		vPager.setAdapter(new MyOrderPageAdapter(getSupportFragmentManager(),
				listViews));
		vPager.setCurrentItem(0);
		// A limit equal to the page count keeps all four fragments alive while the user swipes
		// between them, so none is rebuilt.
		vPager.setOffscreenPageLimit(titles.length);
		// 页卡切换监听
		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			int one = offset * 2 + lineWidth;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// This callback fires both for swipes and for setCurrentItem calls from onClick,
				// so the underline and the colours follow either kind of input.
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
		// Both x values are pixel shifts from the underline's layout position. With one = 2 * 85 +
		// 100 = 270, moving from tab 1 to tab 3 animates from 270 to 810.
		float fromX = current_index * one;
		float toX = one * position;
		Animation animation = new TranslateAnimation(fromX, toX, 0, 0);
		// setFillAfter keeps the underline at its end point once the 500 ms run finishes; without
		// it, the line returns to its layout position.
		animation.setFillAfter(true);
		animation.setDuration(500);
		underline.startAnimation(animation);
		titles[position].setTextColor(Color.RED);
		titles[current_index].setTextColor(Color.BLACK);
		// This is assigned last because the fromX calculation and the reset of the old title's
		// colour both need the previous index.
		current_index = position;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_first:
			// The guard skips setCurrentItem when the chosen page is already showing.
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
