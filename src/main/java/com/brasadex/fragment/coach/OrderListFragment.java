/*
 * Shows four order lists in a ViewPager beneath four tab labels and a sliding underline.
 * onCreateView binds the labels and pager, measures the underline offset, then creates one
 * MyOrderListFragment per tab, each carrying a "SingleState" argument. A label tap moves the pager
 * to its page, and the page-change listener then calls translateLine, which animates the underline
 * from the last selected tab to the new one and swaps the label colours. offset, lineWidth and
 * current_index are set by the measuring step and read by every later move.
 */
package com.brasadex.fragment.coach;

import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.brasadex.R;
import com.brasadex.adapter.MyOrderPageAdapter;

import java.util.ArrayList;

public class OrderListFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Width read from the underline view in initUnderLineView; together with offset it fixes the
	 * step between tabs.
	 */
	private int lineWidth;

	private int offset = 0;// 动画图片偏移量
	/**
	 * Index of the tab the underline currently sits under; translateLine animates from here and
	 * then overwrites it.
	 */
	private int current_index = 0;// 当前页卡编号

	private ViewPager vPager;
	private ArrayList<Fragment> listViews;
	private View underline;

	private TextView tv_tab1, tv_tab2, tv_tab3, tv_tab4;
	private static final int TAB_1 = 0;
	private static final int TAB_2 = 1;
	private static final int TAB_3 = 2;
	private static final int TAB_4 = 3;
	private static final int TAB_COUNT = 4;
	private MyOrderPageAdapter adapter;
	
	private TextView[] titles;
	
	// 选项卡切换条方法（主）
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view= inflater.inflate(
					R.layout.fragment_orderlistfragment, null);
			intView(view);
			intDate();
			return view;
		}

		// 选项卡切换条方法（从）
		private void intView(View view) {
			underline = view.findViewById(R.id.underline); // 用于标记的动态View
			vPager = (ViewPager) view.findViewById(R.id.vPager); // ViewPager

			tv_tab1 = (TextView) view.findViewById(R.id.tv_tab1);
			tv_tab2 = (TextView) view.findViewById(R.id.tv_tab2);
			tv_tab3 = (TextView) view.findViewById(R.id.tv_tab3);
			tv_tab4 = (TextView) view.findViewById(R.id.tv_tab4);
			tv_tab1.setOnClickListener(this);
			tv_tab2.setOnClickListener(this);
			tv_tab3.setOnClickListener(this);
			tv_tab4.setOnClickListener(this);
		}

		// 选项卡切换条方法
		private void intDate() {
			// Array order must match the pager order, since translateLine indexes it by page
			// position.
			titles = new TextView[] { tv_tab1, tv_tab2, tv_tab3, tv_tab4 };
			initUnderLineView();
			initVPager();
		}
		
		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
		}

		// TAB标记初始化
		private void initUnderLineView() {
			lineWidth = underline.getWidth();

			DisplayMetrics dm = new DisplayMetrics(); // 获取分辨率
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenW = dm.widthPixels;
			// Centres the underline within one tab slot; screenW / TAB_COUNT is integer division.
			// Example: screenW 1080 and lineWidth 100 give (270 - 100) / 2 = 85.
			offset = (int) ((screenW / TAB_COUNT - lineWidth) / 2);// 计算偏移量

			Matrix matrix = new Matrix();
			matrix.postTranslate(offset, 0);// 将滑块向右移动偏移量
		}

		// 页卡切换
		private void initVPager() {
			// Page i receives string[i] as its SingleState, so the four tabs pass "1", "0", "2",
			// "3" in that order.
			String[] string={"1","0","2","3"};
			listViews = new ArrayList<Fragment>(); // 将要分页显示的View装入数组中
			for (int i = 0; i < titles.length; i++) {
				MyOrderListFragment myorder = new MyOrderListFragment();
				Bundle bd = new Bundle();
				bd.putString("SingleState", string[i]);
				myorder.setArguments(bd);
				listViews.add(myorder);
			}
			adapter = new MyOrderPageAdapter(getActivity()
					.getSupportFragmentManager(), listViews);
			vPager.setAdapter(adapter);// 为vPager绑定适配器
			vPager.setCurrentItem(0); // 设置起始页卡为第一页卡
			// A limit of 4 keeps every other page alive, so switching tabs does not rebuild the
			// list fragments.
			vPager.setOffscreenPageLimit(titles.length);
			vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				int one = offset * 2 + lineWidth; // 页卡1 -> 页卡2 偏移量

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					translateLine(position);
					vPager.setCurrentItem(position);
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}

		// 移动标记栏、被调用。
		private void translateLine(int position) {
			// One step is two offsets plus the line width, which is one tab slot: with offset 85
			// and lineWidth 100, one is 270, so a move from tab 1 to tab 3 animates x from 270 to
			// 810.
			int one = offset * 2 + lineWidth;
			float fromX = current_index * one;
			float toX = one * position;
			Animation animation = new TranslateAnimation(fromX, toX, 0, 0);
			// Keeps the underline at toX after the animation ends; the next move starts from
			// current_index * one, which is that same spot.
			animation.setFillAfter(true);
			animation.setDuration(100);
			underline.startAnimation(animation);

			titles[position].setTextColor(Color.RED);
			titles[current_index].setTextColor(Color.BLACK);

			// Updated only after both colour calls, so current_index still names the old tab while
			// that tab is turned black.
			current_index = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_tab1:
				Log.i("点击tab1", "点击tab1");
				// Changing the item fires onPageSelected, which moves the underline; the guard
				// skips the call when the tab is already shown.
				if (vPager.getCurrentItem() != TAB_1)
					vPager.setCurrentItem(TAB_1);
				break;
			case R.id.tv_tab2:
				if (vPager.getCurrentItem() != TAB_2)
					vPager.setCurrentItem(TAB_2);
				break;
			case R.id.tv_tab3:
				if (vPager.getCurrentItem() != TAB_3)
					vPager.setCurrentItem(TAB_3);
				break;
			case R.id.tv_tab4:
				if (vPager.getCurrentItem() != TAB_4)
					vPager.setCurrentItem(TAB_4);
				break;
			}
		}

}
