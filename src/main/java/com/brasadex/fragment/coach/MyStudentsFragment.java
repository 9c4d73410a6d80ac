/*
 * Hosts the coach's student screen as a ViewPager with four pages: three StudentListFragment pages
 * given the StateName 科目二, 科目三 and 已毕业, then a CoachPotentialStudents page. Four tab labels sit
 * above the pages, with an underline that slides under the selected tab. The pager is built the
 * first time the fragment is shown through onHiddenChanged, not in onCreateView. Tab clicks switch
 * pages, and the page-change listener then animates the underline and recolors the labels.
 */
package com.brasadex.fragment.coach;

import android.content.Intent;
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
import com.brasadex.adapter.MyStudentPageAdapter;

import java.util.ArrayList;

//教练-我的学员
public class MyStudentsFragment extends Fragment implements View.OnClickListener {
    /**
     * Page indices for the four tabs, in the order initVPager adds the pages.
     */
    private static final int TAB_1 = 0;
    private static final int TAB_2 = 1;
    private static final int TAB_3 = 2;
    private static final int TAB_4 = 3;
    private TextView tv_tab1, tv_tab2, tv_tab3, tv_tab4;
    private boolean loaded = false;
    private View underline;
    private ViewPager vPager;
    private MyStudentPageAdapter adapter;
    private ArrayList<Fragment> listViews;
    private Bundle bd;
    private TextView[] titles;
    /**
     * Index of the tab whose label is red and where the underline sits; translateLine animates
     * from here.
     */
    private int current_index = 0;
    private int lineWidth;

    /**
     * Half the spare space in a quarter of the screen, set by initUnderLineView and used with
     * lineWidth to compute one tab step.
     */
    private int offset = 0; // 一个页面下方横线偏移量
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mystudentslist, null);
        intView(view);
        return view;
    }


    private void intView(View view) {
        underline = view.findViewById(R.id.underline); // 底部游标
        vPager = (ViewPager) view.findViewById(R.id.vPager);
        tv_tab1 = (TextView) view.findViewById(R.id.tv_tab1);
        tv_tab2 = (TextView) view.findViewById(R.id.tv_tab2);
        tv_tab3 = (TextView) view.findViewById(R.id.tv_tab3);
        tv_tab4 = (TextView) view.findViewById(R.id.tv_tab4);
        tv_tab1.setOnClickListener(this);
        tv_tab2.setOnClickListener(this);
        tv_tab3.setOnClickListener(this);
        tv_tab4.setOnClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The loaded flag makes this run once, and the pager has no adapter until it does. Waiting
        // until the view is shown also lets underline.getWidth() return a laid-out width instead
        // of 0.
        if (!hidden && !loaded) {
            loaded = true;
            intDate(); //耗时操作，界面显示之后再调用
        }
        super.onHiddenChanged(hidden);
    }

    private void intDate() {
        // titles must be set before initVPager, which uses its length as the offscreen limit and
        // its entries through translateLine.
        titles = new TextView[] { tv_tab1, tv_tab2,tv_tab3,tv_tab4};
        initUnderLineView(); // 初始化底部游标
        initVPager();
    }

    /***
     * 初始化游标
     *
     * lineWidth:单个游标宽度 offset:游标移动偏移量
     */
    private void initUnderLineView() {
        lineWidth = underline.getWidth();
        DisplayMetrics dm = new DisplayMetrics(); // 因为是在Fragment里面，所以用getActivity()获取当前对象
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels; // 获取分辨率宽度
        // 总偏移量 一共四个tab
        offset = (screenW / 4 - lineWidth) / 2;
        // 初始化位置
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
    }
    /***
     *  初始化ViewPager*/
    private void initVPager() {
        String[] StateNames = new String[] { "科目二", "科目三","已毕业"};
        listViews = new ArrayList<Fragment>();
        for (int i = 0; i < StateNames.length; i++) {
            StudentListFragment myorder = new StudentListFragment();
            bd = new Bundle();
            bd.putString("StateName", StateNames[i]);
            myorder.setArguments(bd);
            listViews.add(myorder);
        }
        CoachPotentialStudents potential = new CoachPotentialStudents();
        listViews.add(potential);//第四项是潜在学员列表
        // 为viewPager绑定Adapter
        adapter = new MyStudentPageAdapter(getChildFragmentManager(), listViews);
        vPager.setAdapter(adapter);
        vPager.setCurrentItem(0);
        // titles.length is 4, so all the other pages stay alive instead of being rebuilt on swipe.
        vPager.setOffscreenPageLimit(titles.length); // 预加载全部页面

        vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int one = offset * 2 + lineWidth; // 移动偏移量*2 + 游标宽度
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int selectedId) {
                // Runs for swipes and for setCurrentItem calls from onClick, so both paths move
                // the underline.
                translateLine(selectedId);
                vPager.setCurrentItem(selectedId);
            }
        });
    }
    /***屏幕滚动时,下方游标的滚动*/
    private void translateLine(int selectedId) {
        // One tab step is a full quarter slot. With offset 85 and width 100, one = 270, so going
        // from tab 0 to tab 2 animates X from 0 to 540.
        int one = offset * 2 + lineWidth; // 移动偏移量*2 + 游标宽度
        float fromXValue = current_index * one;
        float toXValue = one * selectedId;

        // 移动要操作的动画
        Animation animation = new TranslateAnimation(fromXValue, toXValue, 0, 0);
        // Without fillAfter the view would jump back to its laid-out start position when the 100
        // ms animation ends.
        animation.setFillAfter(true); // true表示图片停在动画结束位置
        animation.setDuration(100); // 设置动画时间为100毫秒
        underline.startAnimation(animation);

        titles[selectedId].setTextColor(0xFFFF0000); // 被选中的选项卡字体变色
        titles[current_index].setTextColor(0xFF000000);
        current_index = selectedId; // 改变当前游标
    }
    //点击顶部标签切换页面
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab1:
                Log.i("点击tab1","点击tab1");
                if (vPager.getCurrentItem() != TAB_1) {
                    vPager.setCurrentItem(TAB_1);
                }
                break;
            case R.id.tv_tab2:
                if (vPager.getCurrentItem() != TAB_2) {
                    vPager.setCurrentItem(TAB_2);
                }
                break;
            case R.id.tv_tab3:
                if (vPager.getCurrentItem() != TAB_3) {
                    vPager.setCurrentItem(TAB_3);
                }
                break;

            case R.id.tv_tab4:
                if (vPager.getCurrentItem() != TAB_4) {
                    vPager.setCurrentItem(TAB_4);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
