/*
 * Runs the coach's four-tab main screen and checks for a newer app version at start. All four
 * fragments are added once into one container. Switching tabs shows one fragment, hides the other
 * three and repaints the bottom bar's text colours and icons. The version check chains two Volley
 * GETs: the first reply gives a signature, nonce and timestamp that become the parameters of the
 * second, and the second returns the latest version and its download URL. If that version is newer
 * than the installed one, a dialog offers to start UpdateService.
 */
package com.brasadex.activity.coach;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.brasadex.R;
import com.brasadex.activity.base.BaseFragmentActivity;
import com.brasadex.activity.service.UpdateService;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.constans.Constans;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.fragment.coach.MyStudentsFragment;
import com.brasadex.fragment.coach.OrderListFragment;
import com.brasadex.fragment.coach.UserFragment;
import com.brasadex.fragment.coach.WorkSpaceFragmentNew;
import com.brasadex.utils.DownloadManager;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view lists, the fragments list and the icons array share one index order, 0 to 3, fixed by
 * the add order in intView and managerFragment.
 */
public class CoachMainActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always shows the toast, because the current time minus 0 is far above 2000.
     */
    private long firstTime = 0;
    private FragmentManager fragmentManager;
    private ArrayList<Fragment> fragments;

    /**
     * Set only by setShowFragment_index. It starts at 0, which matches the fragment that
     * managerFragment shows first.
     */
    int curIndex; //当前显示的fragment的下标
    //切换按钮设置
    int[] colors = new int[]{Color.parseColor("#ffffff"), Color.parseColor("#000000")};
    /**
     * Holds icons in pairs per tab: icons[i*2] is tab i's selected image and icons[i*2+1] its
     * unselected one, so tab 2 uses entries 4 and 5. In colors, just above, index 0 is the
     * selected text colour (white) and index 1 the normal one (black).
     */
    int[] icons = new int[]{R.drawable.gd_white, R.drawable.gd_black, R.drawable.gzt_white, R.drawable.gzt_black,
            R.drawable.xy_white, R.drawable.xy_black, R.drawable.grzx_white, R.drawable.grzx_black};
    List<RelativeLayout> toolRelativeLayout=new ArrayList<>();//底端布局集合
    List<TextView> textviewList=new ArrayList<>();//文字颜色集合
    List<ImageView> imageviewList=new ArrayList<>();//图片集合
    /**
     * 更新版本要用到的一些信息
     */
    private int versionCode;
    /**
     * Installed version name, read in checkVersion.
     */
    private String versionName;
    /**
     * Latest version from the first Data entry of the second reply; checkVersion compares against
     * it.
     */
    private String myversion;
    /**
     * Download address from the same entry. showUpdateDialog passes it as down_url and downLoadApk
     * reads it.
     */
    private String loadAPKUrl;


    /**
     * Message code the download thread posts to handler, so that the error hint is shown on the
     * main thread.
     */
    private static final int DOWN_ERROR = 1;

    /**
     * Passing null to super means the superclass restores no saved fragment state, so
     * managerFragment always adds a fresh set. intView must run before intDate, because intDate
     * sets listeners on the layouts that intView collects.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_coachmain);
        intView();
        intDate();
    }

    /**
     * Collects each tab's label, icon and clickable area in the order work sheet, workspace, my
     * students, user. setToolBar_index and the fragment indexes depend on this order.
     */
    private void intView() {
        textviewList.add((TextView)findViewById(R.id.tv_worksheet));//工单文字
        textviewList.add((TextView)findViewById(R.id.tv_workspace));//工作台文字
        textviewList.add((TextView)findViewById(R.id.tv_mystudents));//我的学员文字
        textviewList.add((TextView)findViewById(R.id.tv_user));//个人中心文字
        imageviewList.add((ImageView)findViewById(R.id.iv_worksheet));//工单图片
        imageviewList.add((ImageView)findViewById(R.id.iv_workspace));//工作台图片
        imageviewList.add((ImageView)findViewById(R.id.iv_mystudents));//我的学员图片
        imageviewList.add((ImageView)findViewById(R.id.iv_user));//个人中心图片
        toolRelativeLayout.add((RelativeLayout)findViewById(R.id.rl_activity_main_worksheet));//工单区域布局
        toolRelativeLayout.add((RelativeLayout)findViewById(R.id.rl_activity_main_workspace));//工作台区域布局
        toolRelativeLayout.add((RelativeLayout)findViewById(R.id.rl_activity_main_mystudents));//我的学员区域布局
        toolRelativeLayout.add((RelativeLayout)findViewById(R.id.rl_activity_main_user));//个人中心区域布局
    }

    /**
     * Builds the fragments, makes this activity the click listener of every bottom bar area, then
     * starts the version lookup, which shows the wait indicator.
     */
    private void intDate() {
        managerFragment();
        for (RelativeLayout layout:toolRelativeLayout){
            layout.setOnClickListener(this);
        }
        getLatesVersionInfo();
    }

    /**
     * All four fragments are added in one transaction and all but the first are hidden. Later
     * switches therefore only toggle visibility, and each fragment keeps its views and data
     * instead of being recreated. The list order must match the bottom bar order.
     */
    private void managerFragment() {
        //获取FragmentManager对象
        fragmentManager = getSupportFragmentManager();
        OrderListFragment workSheetFragment=new OrderListFragment();
        WorkSpaceFragmentNew workSpaceFragment = new WorkSpaceFragmentNew();
        MyStudentsFragment myStudentsFragment=new MyStudentsFragment();
        UserFragment userFragment = new UserFragment();
        fragments=new ArrayList<>();//将Fragment装入集合
        fragments.add(workSheetFragment);
        fragments.add(workSpaceFragment);
        fragments.add(myStudentsFragment);
        fragments.add(userFragment);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.rl_main_body,workSheetFragment);
        fragmentTransaction.add(R.id.rl_main_body,workSpaceFragment);
        fragmentTransaction.add(R.id.rl_main_body,myStudentsFragment);
        fragmentTransaction.add(R.id.rl_main_body,userFragment);
        fragmentTransaction.show(workSheetFragment);//第一次启动显示工单
        fragmentTransaction.hide(workSpaceFragment);
        fragmentTransaction.hide(myStudentsFragment);
        fragmentTransaction.hide(userFragment);
        fragmentTransaction.commit();
    }

    //显示页面
    public void setShowFragment_index(int index){
        // Does nothing for an index outside 0 to 3, such as -1 or 4. Otherwise it repaints the bar
        // first, then shows the chosen fragment and hides every other one in a single transaction.
        if(fragments.size()>index&&index>=0){
            curIndex=index;
            setToolBar_index(index);
            FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();//获取管理器
            for (int i = 0; i < fragments.size(); i++) {
                if (i==index){
                    fragmentTransaction.show(fragments.get(i));
                }else{
                   fragmentTransaction.hide(fragments.get(i));//隐藏不需要的Fragment
                }
            }
            // Unlike commit, this does not throw when called after the activity state has been
            // saved; in that case the switch can be lost if the activity is recreated.
            fragmentTransaction.commitAllowingStateLoss(); //提交事物
        }else{
            return;
        }
    }

    //更换工具栏中点亮的位置
    private void setToolBar_index(int index){
        // Repaints all four tabs on each call. For index 1, tab 1 gets colors[0] and icons[2],
        // while tabs 0, 2 and 3 get colors[1] with icons[1], icons[5] and icons[7].
        for (int i = 0; i < toolRelativeLayout.size();i++){
            if(i==index){
                textviewList.get(i).setTextColor(colors[0]);//更换工具栏文字颜色
                imageviewList.get(i).setImageResource(icons[i*2]);//更换图片点亮的高图
            }else{
                textviewList.get(i).setTextColor(colors[1]);//更换工具栏文字颜色
                imageviewList.get(i).setImageResource(icons[(i*2)+1]);//更换为未点亮的图片
            }
        }
    }

    /**
     * Implements double back to exit. A back release more than 2000 ms after firstTime shows the
     * toast, records the time and consumes the key. A release within 2000 ms opens the home screen
     * and ends the process. Example: presses at 10000 and 11500 ms exit, while presses at 10000
     * and 12500 ms show the toast twice. Other keys go to the superclass.
     */
    public boolean onKeyUp ( int keyCode, KeyEvent event){
        switch ( keyCode ) {
            case KeyEvent.KEYCODE_BACK:	// 捕捉返回键
                long secondTime = System.currentTimeMillis();
                if(secondTime-firstTime > 2000)
                {
                    Toast.makeText(this, R.string.exit, Toast.LENGTH_LONG).show();
                    firstTime = secondTime;
                    return true;
                }
                else  // 完全退出整个程序-注销
                {
                    Intent home= new Intent(Intent.ACTION_MAIN);
                    home.addCategory(Intent.CATEGORY_HOME);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(home);
                    System.exit(0);
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * A tap switches only when that tab's fragment is hidden, so tapping the tab already on screen
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_activity_main_worksheet:
                if (fragments.get(0).isHidden()) {
                    setShowFragment_index(0);
                }
                break;
            case R.id.rl_activity_main_workspace:
                if (fragments.get(1).isHidden()) {
                    setShowFragment_index(1);
                }
                break;
            case R.id.rl_activity_main_mystudents:
                if (fragments.get(2).isHidden()) {
                    setShowFragment_index(2);
                }
                break;
            case R.id.rl_activity_main_user:
                if (fragments.get(3).isHidden()) {
                    setShowFragment_index(3);
                }
                break;
        }
    }

    /**
     * 比较当前版本与最新版本，有新版本时提示更新
     */
    private void checkVersion(){
        // Runs only from the second reply, after myversion is set. It passes the installed name
        // and the latest version to UpdateService.isNewer. A missing package or a
        // NumberFormatException is only printed, so no dialog appears in those cases.
        try{
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
            Log.i("版本号为",versionName);
            if(UpdateService.isNewer(versionName, myversion)){
                showUpdateDialog();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
    /**
     * The yes button starts UpdateService with the app name as app_name and loadAPKUrl as
     * down_url. The no button only closes the dialog.
     */
    private void showUpdateDialog(){
        new AlertDialog.Builder(this)
                .setTitle("有新版本")
                .setMessage("是否下载新版本？")
                .setPositiveButton("是", new android.content.DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
                    Intent  updateIntent = new Intent(CoachMainActivity.this, UpdateService.class);
                    // 传递参数1:应用名称
                    updateIntent.putExtra("app_name", getResources().getString(R.string.app_name));
                    updateIntent.putExtra("down_url" , loadAPKUrl);
                    startService(updateIntent);
                }
               })
                .setNegativeButton("否", new android.content.DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Chains two GETs. The first reply's signature, nonce and timestamp, plus app type 1, form the
     * second URL's parameters. The second reply carries IsSuccessed, Data and Message. The wait
     * indicator shown here is dismissed by either error listener, by a malformed first reply, or
     * as soon as the second reply arrives.
     */
    private void getLatesVersionInfo(){
        showWait();
        //请求登陆密钥
        String url = URLForm.geturl(65537,null);
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    private ApiCodeEntity apiCodeEntity;
                    private String loginUrl;

                    @Override
                    public void onResponse(String s) {
                        Log.i("s",s);
                        // Rejects a reply with no '{' or whose last '}' comes before the first
                        // '{', so the slice below always has a valid range. That slice keeps the
                        // text from the first '{' to the last '}' inclusive, e.g. x{"a":1}y
                        // becomes {"a":1}.
                        if (s.indexOf("{") < 0 || s.lastIndexOf("}") < s.indexOf("{")) {
                            dismissWait();
                            setErrorHintMsg("请求未响应！");
                            return;
                        }
                        //处理json字符串
                        String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        Log.i("s",subSequence);
                        apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
                        Log.i("apiCodeEntity", apiCodeEntity.toString());

                        //通过密钥拼装请求url
                        CommandBuilder command = new CommandBuilder();
                        command.setSignature(apiCodeEntity.getSignature());
                        command.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                        command.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                        command.setAppType("1");
                        loginUrl = URLForm.geturl(65651,command.getParams());
                        Log.i("loginUrl", loginUrl);
                        // Built inside the first listener, so it is sent only after the first
                        // reply. Its policy sets a 60000 ms timeout, one retry and multiplier 1.0.
                        // Volley adds timeout times multiplier before retrying, so the retry may
                        // wait 120000 ms. The outer request uses the same policy.
                        StringRequest stringRequest = new StringRequest(
                                Request.Method.GET,
                                loginUrl,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String s) {
                                        dismissWait();
                                        Log.i("s",s);
                                        // Same brace check as for the first reply; on a malformed
                                        // reply, only the hint is shown.
                                        if (s.indexOf("{", 0) < 0 || s.lastIndexOf("}") < s.indexOf("{", 0)) {
                                            setErrorHintMsg("请求未响应！");
                                            return;
                                        }
                                        //处理json字符串
                                        String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                                        //解析返回的json字符串
                                        try{
                                            // IsSuccessed is compared as text. Android's getString
                                            // also turns a JSON boolean into the text true, so
                                            // both forms pass.
                                            JSONObject json = new JSONObject(subSequence);
                                            //判断是否验证成功
                                            if("true".equals(json.getString("IsSuccessed"))){
                                                //取第一条版本信息
                                                JSONArray jrry = json.getJSONArray("Data");
                                                // getJSONArray throws instead of returning null when
                                                // Data is missing or not an array. That
                                                // JSONException, like any other here, is only
                                                // printed and shows no hint.
                                                if(jrry!=null){
                                                    // Only the first entry is read, and an empty Data
                                                    // array throws from getJSONObject(0).
                                                    JSONObject jsonObject = jrry.getJSONObject(0);
                                                    myversion = jsonObject.getString("Version");
                                                    loadAPKUrl = jsonObject.getString("Url");
                                                    // Also stored in the static Constans.versionName.
                                                    Constans.versionName = myversion;
                                                    // Must follow the two assignments above, because
                                                    // checkVersion reads myversion.
                                                    checkVersion();
                                                }
                                            }else {
                                                //提示错误信息
                                                setErrorHintMsg(json.getString("Message"));
                                            }
                                        }catch (JSONException e){
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        dismissWait();
                                        //错误处理部分 根据错误类型提示用户响应错误
                                        setErrorHintMsg("请求未响应！");
                                        // Failures of the second request end the chain here, with
                                        // the same hint as failures of the first.
                                        VolleyLog.d("volleyerror",volleyError.getMessage());
                                    }
                                }
                        );
                        //设置超时的时间以及超时时重复的次数
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
                        //将StringRequest对象添加到RequestQueue里面
                        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissWait();
                        //错误处理部分 根据错误类型提示用户响应错误
                        setErrorHintMsg("请求未响应！");
                        VolleyLog.d("volleyerror",volleyError.getMessage());
                    }
                }
        );
        //设置超时的时间以及超时时重复的次数
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        //将StringRequest对象添加到RequestQueue里面
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Shows a horizontal progress dialog and downloads on a new thread, giving pd to
     * DownloadManager.getFileFromServer. After the file returns, it waits 3000 ms, starts the
     * installer and closes the dialog. Any exception is sent to handler as DOWN_ERROR.
     */
    protected void downLoadApk() {
        final ProgressDialog pd;    //进度条对话框
        pd = new  ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.show();
        new Thread(){
            @Override
            public void run() {
                try {
                    File file = DownloadManager.getFileFromServer(loadAPKUrl, pd);
                    sleep(3000);
                    installApk(file);
                    pd.dismiss(); //结束掉进度条对话框
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = DOWN_ERROR;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }}.start();
    }
    /**
     * Created with the activity on the main thread, so handleMessage runs there even when a worker
     * thread sends the message. It reacts only to DOWN_ERROR.
     */
    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWN_ERROR:
                    setErrorHintMsg("下载新版本失败！");
                    break;
            }
        }
    };

    /**
     * 安装新版本
     */
    protected void installApk(File file) {
        // Opens the file through ACTION_VIEW with the APK MIME type, so the system's package
        // installer handles it; Uri.fromFile gives a file URI.
        Intent intent = new Intent();
//执行动作
        intent.setAction(Intent.ACTION_VIEW);
//执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
