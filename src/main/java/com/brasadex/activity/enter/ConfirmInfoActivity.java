/*
 * A confirmation screen whose submit button calls ActivityCollector.finishAll. Every screen in
 * this package registers itself with ActivityCollector.addActivity in onCreate.
 */
package com.brasadex.activity.enter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brasadex.R;
import com.brasadex.activity.base.BaseActivity;
import com.brasadex.utils.ActivityCollector;

public class ConfirmInfoActivity extends BaseActivity implements View.OnClickListener{

    private Button bt_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);
        ActivityCollector.addActivity(this);
        intView();
        intDate();
    }

    private void intView(){
        bt_submit = (Button) findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(this);
    }

    private void intDate(){
        setHeader(true,"确认信息");

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.bt_submit://提交
                // Calls finishAll instead of finish(), which leaves the closing to
                // ActivityCollector and the activities added through addActivity.
                ActivityCollector.finishAll();

                break;
        }

    }
}
