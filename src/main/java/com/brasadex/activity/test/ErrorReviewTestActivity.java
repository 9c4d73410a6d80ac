/*
 * Displays questions passed in the intent extra "ErrorList" in a swipeable pager for review,
 * without any network access. The list is read once in intDate, wrapped in an adapter in
 * "ERRORREVIEWTEST" mode and used for the "n/total" counter. Navigation and setChoosedDate act on
 * the entry at the current page position.
 */
package com.brasadex.activity.test;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasadex.R;
import com.brasadex.activity.base.BaseFragmentActivity;
import com.brasadex.adapter.MyFragmentStatePagerAdapter;
import com.brasadex.entity.TestEntity;

import java.util.ArrayList;

public class ErrorReviewTestActivity extends BaseFragmentActivity implements View.OnClickListener{

    private ImageView iv_back;
    private TextView tv_time;
    private TextView tv_num;
    private Button bt_sub_four;
    private Button bt_sub_one;
    private ViewPager vPager;
    private Intent intent;
    private ArrayList<Fragment> listViews;

    private LinearLayout ll_error;
    private LinearLayout ll_test;
    private LinearLayout ll_collect;
    private LinearLayout ll_submit;
    private LinearLayout ll_delete;

    private int sub; //科目ID
    private ArrayList<TestEntity> list; //错题数

    public StringBuffer errorKaoShiID = new StringBuffer();
    public ArrayList<String> wrongAS = new ArrayList<>();
    public int score = 0;


    private String examinLongTime;
    private String state;
    private String subId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_review);
        intView();
        intDate();

    }

    private void intView() {
        tv_num= (TextView) findViewById(R.id.tv_num);
        vPager= (ViewPager) findViewById(R.id.vPager);
        iv_back = (ImageView)findViewById(R.id.iv_back);

        iv_back.setOnClickListener(this);

    }

    private void intDate() {
        sub = getIntent().getIntExtra("sub", 0);
        // The extra is expected to hold an ArrayList of TestEntity, and list is used as non-null
        // from here on.
        list = (ArrayList<TestEntity>) getIntent().getSerializableExtra("ErrorList");
        // Set before the listener is attached. The counter text is set here and refreshed on scroll
        // state changes.
        initVPager();
        tv_num.setText(new StringBuilder(String.valueOf(vPager.getCurrentItem() + 1)).append("/").
                append(String.valueOf(list.size())).toString());
        //为vpage设置滚动监听，修改左右滑动题号
        vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // For example, page index 0 of 12 shows "1/12".
                tv_num.setText(new StringBuilder(String.valueOf(vPager.getCurrentItem() + 1)).append("/").
                        append(String.valueOf(list.size())).toString());
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

        }
    }

    /**
     * 初始化adapter
     */
    private void initVPager() {
        vPager.setAdapter(new MyFragmentStatePagerAdapter(getSupportFragmentManager(),list,"ERRORREVIEWTEST"));
    }

    //加载下一个fragment
    public void toNextFragment(){
        // Moves forward one page unless already on the last index.
        if(vPager.getCurrentItem() != list.size()-1){
            vPager.setCurrentItem(vPager.getCurrentItem() + 1);
        }

    }
    //加载上一个fragment
    public void toPrevFragment(){
        Log.i("当前fragment", String.valueOf(vPager.getCurrentItem()));
        // Stops at the first page.
        if(vPager.getCurrentItem() != 0){
            vPager.setCurrentItem(vPager.getCurrentItem() - 1);
        }

    }






    //或得单选题的数据将其装入testList
    public void setChoosedDate(String falseOption,Boolean isRight) {

        // Records answer state on the TestEntity shown at the current position.
        list.get(vPager.getCurrentItem()).setIsChoosed(true);
        list.get(vPager.getCurrentItem()).setIsRight(isRight);
        list.get(vPager.getCurrentItem()).setFalseOption(falseOption);

    }

}
