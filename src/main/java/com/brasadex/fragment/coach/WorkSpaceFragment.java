/*
 * Shows a coach's schedule workspace: five date tabs and, for the selected date, three time slots
 * (morning, afternoon, night) with booked and available counts and an open or closed state. The
 * first time the fragment is unhidden, it fetches the date list and the slot list from the server.
 * Each fetch is two chained Volley GETs: the first gets a signature, nonce and timestamp, and the
 * second sends those along with its own parameters. Slots sit in one flat list with three per
 * date; the shared field code picks which date's triple is drawn and count picks a slot inside it.
 * Tapping a different date tab changes code and refetches the slot list, which redraws the counts,
 * states and tab colors.
 */
package com.brasadex.fragment.coach;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.brasadex.R;
import com.brasadex.activity.coach.CoachMainActivity;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.constans.Constans;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.utils.BitmapUtils;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkSpaceFragment extends Fragment implements View.OnClickListener {
    /**
     * Week-name labels of the five tabs in tab order; index i matches datelist entry i and the
     * code value set by tapping tab i+1.
     */
    private ArrayList<TextView> weeks;
    private ArrayList<TextView> dates;
    /**
     * Slot containers in morning, afternoon, night order, so a list index equals the slot offset
     * inside a date's triple and the count value of that slot.
     */
    private ArrayList<LinearLayout> ordertime;
    private ArrayList<LinearLayout> time;
    /**
     * State labels of the three slots, in the same order as ordertime, written by setisClosed.
     */
    private ArrayList<TextView> middle;
    /**
     * Backgrounds of the slot containers as inflated, parallel to ordertime, kept so setisClosed
     * can put one back after swapping it for the closed border.
     */
    private ArrayList<Drawable> defaultBackgrounds;
    /**
     * Slot records of all dates in one flat list: entry 3 * code + i is slot i of date code, so
     * date 2's night slot is entry 8. Each map holds the string fields copied in
     * GetReservedTimeList.
     */
    private ArrayList<HashMap<String, String>> orderTimelist;
    /**
     * ReservedTime and WeekName of each date, in the order the server returns them.
     */
    private ArrayList<HashMap<String, String>> datelist;
    private LinearLayout ll_date1, ll_date2, ll_date3, ll_date4, ll_date5;
    private LinearLayout ll_morning, ll_afternoon, ll_night;
    private TextView tv_morning, tv_morning_counts, tv_afternoon, tv_afternoon_counts, tv_night, tv_night_counts;

    private TextView tv_name;
    private ImageView iv_pic;
    /**
     * Index of the selected date tab, 0 to 4; it picks the triple in orderTimelist and the tab to
     * highlight.
     */
    private int code = 0;
    /**
     * Slot last tapped, 0 to 2; with code it picks the RecordID sent by UpdateReservedTimeInfo.
     */
    private int count;
    /**
     * Sent as the State parameter by UpdateReservedTimeInfo; starts as "1".
     */
    private String state = "1";
    private boolean isChoosed;
    private EditText et_counts;
    private ImageView iv_open, iv_close;
    private LinearLayout ll_open, ll_close;
    private Button positiveButton;
    private Button negativeButton;
    /**
     * Sent as the Number parameter by UpdateReservedTimeInfo.
     */
    private String number;
    /**
     * Set on the first unhide so that both lists are fetched once per fragment instance, not on
     * every show.
     */
    private boolean loaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the fragment manager attaches the returned view after this
        // method returns.
        View view = inflater.inflate(R.layout.fragment_workspace, null);
        // intView must run before intDate, because intDate writes into tv_name and iv_pic, which
        // intView looks up.
        intView(view);
        intDate();
        return view;
    }

    /**
     * Binds the views and groups them into parallel lists whose index order the drawing methods
     * and onClick depend on.
     */
    private void intView(View view) {
        ordertime = new ArrayList<>();
        iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        ll_morning = (LinearLayout) view.findViewById(R.id.ll_morning);
        ll_afternoon = (LinearLayout) view.findViewById(R.id.ll_afternoon);
        ll_night = (LinearLayout) view.findViewById(R.id.ll_night);
        ordertime.add(ll_morning);
        ordertime.add(ll_afternoon);
        ordertime.add(ll_night);
        defaultBackgrounds = new ArrayList<>();
        // Backgrounds are captured before any slot state is drawn, so they hold the layout's own
        // drawables rather than the closed border.
        for (LinearLayout ll : ordertime) {
            defaultBackgrounds.add(ll.getBackground());
        }
        weeks = new ArrayList<>();
        weeks.add((TextView) view.findViewById(R.id.tv_week1));
        weeks.add((TextView) view.findViewById(R.id.tv_week2));
        weeks.add((TextView) view.findViewById(R.id.tv_week3));
        weeks.add((TextView) view.findViewById(R.id.tv_week4));
        weeks.add((TextView) view.findViewById(R.id.tv_week5));
        dates = new ArrayList<>();
        dates.add((TextView) view.findViewById(R.id.tv_date1));
        dates.add((TextView) view.findViewById(R.id.tv_date2));
        dates.add((TextView) view.findViewById(R.id.tv_date3));
        dates.add((TextView) view.findViewById(R.id.tv_date4));
        dates.add((TextView) view.findViewById(R.id.tv_date5));
        time = new ArrayList<>();
        ll_date1 = (LinearLayout) view.findViewById(R.id.ll_date1);
        ll_date2 = (LinearLayout) view.findViewById(R.id.ll_date2);
        ll_date3 = (LinearLayout) view.findViewById(R.id.ll_date3);
        ll_date4 = (LinearLayout) view.findViewById(R.id.ll_date4);
        ll_date5 = (LinearLayout) view.findViewById(R.id.ll_date5);
        time.add(ll_date1);
        time.add(ll_date2);
        time.add(ll_date3);
        time.add(ll_date4);
        time.add(ll_date5);
        middle = new ArrayList<>();
        tv_morning = (TextView) view.findViewById(R.id.tv_morning);
        tv_morning_counts = (TextView) view.findViewById(R.id.tv_morning_counts);
        tv_afternoon = (TextView) view.findViewById(R.id.tv_afternoon);
        tv_afternoon_counts = (TextView) view.findViewById(R.id.tv_afternoon_counts);
        tv_night = (TextView) view.findViewById(R.id.tv_night);
        tv_night_counts = (TextView) view.findViewById(R.id.tv_night_counts);
        middle.add(tv_morning);
        middle.add(tv_afternoon);
        middle.add(tv_night);
        // All five tabs and three slots send their clicks to onClick, which tells them apart by
        // view id.
        ll_date1.setOnClickListener(this);
        ll_date2.setOnClickListener(this);
        ll_date3.setOnClickListener(this);
        ll_date4.setOnClickListener(this);
        ll_date5.setOnClickListener(this);
        ll_morning.setOnClickListener(this);
        ll_afternoon.setOnClickListener(this);
        ll_night.setOnClickListener(this);


    }

    /**
     * Creates the two lists empty each time the view is built, then shows the coach's name and
     * photo from the Constans fields.
     */
    private void intDate() {
        orderTimelist = new ArrayList<>();
        datelist = new ArrayList<>();
        // The literal string "null" is treated like a missing name, so the login is shown instead.
        if (Constans.userName != null && !"null".equals(Constans.userName)) {
            tv_name.setText(Constans.userName);
        } else {
            tv_name.setText(Constans.login);
        }
        if (Constans.PhotoAddress != null && !"null".equals(Constans.PhotoAddress)) {
            // Photo is loaded into iv_pic at 160 by 160 with coach_tx as the drawable argument;
            // with no usable address, the layout's image stays.
            BitmapUtils.ImagLodergetIMG(iv_pic, Constans.PhotoAddress, getActivity(), R.drawable.coach_tx, 160, 160);
        }
    }

    /**
     * Called on fragment show and hide. Nothing else in this class starts the fetches, so the
     * lists load only when the fragment is shown through this callback. Both requests start
     * together and each shows the wait dialog.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden && !loaded) {
            loaded = true;
            getReservedDateList();
            GetReservedTimeList();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Draws the open or closed state of the selected date's three slots. An IsValid of "1"
     * restores the saved background and a grey 开启 label; any other value gives the wxzborder
     * background and a red 关闭 label. For code 1 it reads entries 3, 4 and 5, so it needs at least
     * 3 * code + 3 records, which GetReservedTimeList checks before calling it.
     */
    private void setisClosed(int code) {
        for (int i = 0; i < 3; i++) {
            if (orderTimelist.get(3 * code + i).get("IsValid").equals("1")) {
                ordertime.get(i).setBackgroundDrawable(defaultBackgrounds.get(i));
                middle.get(i).setText("开启");
                middle.get(i).setTextColor(Color.parseColor("#A5A2A5"));
            } else {
                ordertime.get(i).setBackgroundResource(R.drawable.wxzborder);
                middle.get(i).setText("关闭");
                middle.get(i).setTextColor(Color.RED);
            }
        }
    }

    /**
     * Sends the state and number for the slot chosen by code and count. A token request comes
     * first; its signature, nonce and timestamp go with the update request. On success it shows a
     * hint and refetches the slot list so the counts and states redraw.
     */
    private void UpdateReservedTimeInfo() {
        ((CoachMainActivity) getActivity()).showWait();
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;

            @Override
            public void onResponse(String s) {
                if (getActivity() == null) {
                    return;
                }
                Log.i("s", s);
                // Keeps the text from the first '{' to the last '}' inclusive, dropping anything
                // around the JSON object; the body must contain both braces or subSequence throws.
                String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                Log.i("s", subSequence);
                // The parsed signature, nonce and timestamp are copied into the CommandBuilder to
                // authenticate the follow-up request.
                apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
                Log.i("apiCodeEntity", apiCodeEntity.toString());
                CommandBuilder builder = new CommandBuilder();
                builder.setSignature(apiCodeEntity.getSignature());
                builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                builder.setState(state);
                builder.setNumber(number);
                // For example code 4 and count 2 send the RecordID of entry 14, the night slot of
                // the fifth date.
                builder.setRecordID(orderTimelist.get(3 * code + count).get("RecordID"));
                // The second request is built only inside the token response, so the two calls
                // always run in that order.
                String loginUrl = URLForm.geturl(65574, builder.getParams());
                Log.i("loginUrl", loginUrl);
                StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, loginUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // A response can arrive after the fragment has left its activity;
                        // returning on a null activity avoids the casts below failing.
                        if (getActivity() == null) {
                            return;
                        }
                        ((CoachMainActivity) getActivity()).dismissWait();
                        Log.i("s", s);
                        String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        JSONObject obj;
                        try {
                            obj = new JSONObject(subSequence);
                            // org.json's getString turns a JSON boolean into text, so both true
                            // and "true" count as success.
                            if ("true".equals(obj.getString("IsSuccessed"))) {
                                ((CoachMainActivity) getActivity()).setErrorHintMsg("设置成功！");
                                // Refetch so the redrawn counts and states reflect the update just
                                // saved.
                                GetReservedTimeList();
                            } else {
                                ((CoachMainActivity) getActivity()).setErrorHintMsg(obj.getString("Message"));
                            }
                        } catch (JSONException e) {
                            // A malformed body is only printed; the wait dialog was already
                            // dismissed above.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (getActivity() == null) {
                            return;
                        }
                        ((CoachMainActivity) getActivity()).dismissWait();
                        ((CoachMainActivity) getActivity()).setErrorHintMsg("请求未响应！");
                        VolleyLog.d("volleyerror", volleyError.getMessage());
                    }
                });
                // Each attempt waits up to 120000 ms, with Volley's default retry count and
                // backoff multiplier.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        120000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleySingleton.getVolleySingleton(((CoachMainActivity) getActivity()).getApplicationContext()).addToRequestQueue(stringRequest);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() == null) {
                    return;
                }
                ((CoachMainActivity) getActivity()).dismissWait();
                ((CoachMainActivity) getActivity()).setErrorHintMsg("请求未响应！");
                VolleyLog.d("volleyerror", volleyError.getMessage());
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley delivers the listener callbacks on the main thread, so the listeners can touch
        // views directly.
        VolleySingleton.getVolleySingleton(((CoachMainActivity) getActivity()).getApplicationContext()).addToRequestQueue(stringRequest);
    }

    //获取预约日期列表
    private void getReservedDateList() {
        ((CoachMainActivity) getActivity()).showWait();
        // Same token step as UpdateReservedTimeInfo, followed by a request carrying the teacher
        // number from Constans.teacherNo.
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
                    private ApiCodeEntity apiCodeEntity;

                    @Override
                    public void onResponse(String s) {
                        if (getActivity() == null) {
                            return;
                        }
                        Log.i("s", s);
                        String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        Log.i("s", subSequence);
                        apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
                        Log.i("apiCodeEntity", apiCodeEntity.toString());
                        CommandBuilder builder = new CommandBuilder();
                        builder.setSignature(apiCodeEntity.getSignature());
                        builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                        builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                        builder.setTeachID(Constans.teacherNo);
                        // Operation 65577 with the signed parameters returns the dates whose tabs
                        // are filled below.
                        String loginUrl = URLForm.geturl(65577, builder.getParams());
                        Log.i("loginUrl", loginUrl);
                        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, loginUrl, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                if (getActivity() == null) {
                                    return;
                                }

                                Log.i("s", s);
                                String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                                JSONObject obj;
                                try {
                                    obj = new JSONObject(subSequence);
                                    if ("true".equals(obj.getString("IsSuccessed"))) {
                                        // Each Data entry's ReservedTime and WeekName are appended
                                        // to datelist; it is not cleared here, so it relies on
                                        // loaded limiting this fetch to once per intDate.
                                        JSONArray arr = obj.getJSONArray("Data");
                                        for (int i = 0; i < arr.length(); i++) {
                                            JSONObject data = arr.getJSONObject(i);
                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("ReservedTime", data.getString("ReservedTime"));
                                            map.put("WeekName", data.getString("WeekName"));
                                            datelist.add(map);
                                        }
                                    } else {
                                        ((CoachMainActivity) getActivity()).setErrorHintMsg(obj.getString("Message"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Fills one tab per date. Tabs past the end of datelist keep their
                                // layout text, and this loop also runs after a failure or parse
                                // error, when the list may be empty.
                                for (int i = 0; i < datelist.size(); i++) {
                                    weeks.get(i).setText(datelist.get(i).get("WeekName"));
                                    dates.get(i).setText(datelist.get(i).get("ReservedTime"));
                                }
                                // The first tab is highlighted and code reset to 0, so the
                                // selection shown matches the triple GetReservedTimeList draws.
                                weeks.get(0).setTextColor(Color.parseColor("#f8c77f"));
                                dates.get(0).setTextColor(Color.parseColor("#f8c77f"));
                                code = 0;
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                if (getActivity() == null) {
                                    return;
                                }
                                ((CoachMainActivity) getActivity()).dismissWait();
                                ((CoachMainActivity) getActivity()).setErrorHintMsg("请求未响应！");
                                VolleyLog.d("volleyerror", volleyError.getMessage());
                            }
                        });
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                                120000,
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        VolleySingleton.getVolleySingleton(((CoachMainActivity) getActivity()).getApplicationContext()).addToRequestQueue(stringRequest);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (getActivity() == null) {
                            return;
                        }
                        ((CoachMainActivity) getActivity()).dismissWait();
                        ((CoachMainActivity) getActivity()).setErrorHintMsg("请求未响应！");
                        VolleyLog.d("volleyerror", volleyError.getMessage());
                    }
                }

        );
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getVolleySingleton(((CoachMainActivity) getActivity()).getApplicationContext()).addToRequestQueue(stringRequest);
    }

    //获取预约时间段列表
    private void GetReservedTimeList() {
        // Cleared before fetching so the response replaces the records rather than adding to them;
        // until it arrives the list is empty.
        orderTimelist.clear();
        ((CoachMainActivity) getActivity()).showWait();
        String url = URLForm.geturl(65537, null);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
            private ApiCodeEntity apiCodeEntity;

            @Override
            public void onResponse(String s) {
                if (getActivity() == null) {
                    return;
                }
                Log.i("s", s);
                String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                Log.i("s", subSequence);
                apiCodeEntity = GsonParseJson.fastParseJson(subSequence);
                Log.i("apiCodeEntity", apiCodeEntity.toString());
                CommandBuilder builder = new CommandBuilder();
                builder.setSignature(apiCodeEntity.getSignature());
                builder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
                builder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
                builder.setTeachID(Constans.teacherNo);
                // Operation 65576 with the teacher number returns the slot records of all dates in
                // one array.
                String loginUrl = URLForm.geturl(65576, builder.getParams());
                Log.i("loginUrl", loginUrl);
                StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, loginUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (getActivity() == null) {
                            return;
                        }
                        ((CoachMainActivity) getActivity()).dismissWait();
                        Log.i("s", s);
                        String subSequence = s.subSequence(s.indexOf("{", 0), s.lastIndexOf("}") + 1).toString();
                        JSONObject obj;
                        try {
                            obj = new JSONObject(subSequence);
                            if ("true".equals(obj.getString("IsSuccessed"))) {
                                JSONArray arr = obj.getJSONArray("Data");
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject data = arr.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("RecordID", data.getString("RecordID"));
                                    map.put("ReservedTime", data.getString("ReservedTime"));
                                    map.put("StartTime", data.getString("StartTime"));
                                    map.put("EndTime", data.getString("EndTime"));
                                    map.put("Number", data.getString("Number"));
                                    map.put("IsValid", data.getString("IsValid"));
                                    map.put("UsedNumber", data.getString("UsedNumber"));
                                    orderTimelist.add(map);
                                }
                                // Redraws only when the selected date's triple exists: code 3
                                // needs at least 12 records. Otherwise the labels keep their
                                // previous text and colors.
                                if (orderTimelist.size() >= 3 * (code + 1)) {
                                    // Counts, then open or closed state, then tab highlight, all
                                    // drawn for the same code.
                                    settext(code);
                                    setisClosed(code);
                                    changeColor(code);
                                }
                            } else {
                                ((CoachMainActivity) getActivity()).setErrorHintMsg(obj.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (getActivity() == null) {
                            return;
                        }
                        ((CoachMainActivity) getActivity()).dismissWait();
                        ((CoachMainActivity) getActivity()).setErrorHintMsg("请求未响应！");
                        VolleyLog.d("volleyerror", volleyError.getMessage());
                    }
                });
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        120000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleySingleton.getVolleySingleton(((CoachMainActivity) getActivity()).getApplicationContext()).addToRequestQueue(stringRequest);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() == null) {
                    return;
                }
                ((CoachMainActivity) getActivity()).dismissWait();
                ((CoachMainActivity) getActivity()).setErrorHintMsg("请求未响应！");
                VolleyLog.d("volleyerror", volleyError.getMessage());
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getVolleySingleton(((CoachMainActivity) getActivity()).getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Writes booked and available counts per slot from UsedNumber and Number. For example,
     * UsedNumber "2" and Number "5" give 已约2人    可约5人. Reads entries 3 * code to 3 * code + 2, so
     * the caller must check the list size first.
     */
    private void settext(int code) {
        tv_morning_counts.setText("已约" + orderTimelist.get(3 * code + 0).get("UsedNumber") + "人    可约" + orderTimelist.get(3 * code + 0).get("Number") + "人");
        tv_afternoon_counts.setText("已约" + orderTimelist.get(3 * code + 1).get("UsedNumber") + "人    可约" + orderTimelist.get(3 * code + 1).get("Number") + "人");
        tv_night_counts.setText("已约" + orderTimelist.get(3 * code + 2).get("UsedNumber") + "人    可约" + orderTimelist.get(3 * code + 2).get("Number") + "人");
    }

    /**
     * Date tabs set code and refetch the slot list only when the tab changes, so tapping the
     * current tab does nothing. Slot taps only record count and redraw nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_date1:
                if (code != 0) {
                    code = 0;
                    GetReservedTimeList();
                }
                break;
            case R.id.ll_date2:
                if (code != 1) {
                    code = 1;
                    GetReservedTimeList();
                }
                break;
            case R.id.ll_date3:
                if (code != 2) {
                    code = 2;
                    GetReservedTimeList();
                }
                break;
            case R.id.ll_date4:
                if (code != 3) {
                    code = 3;
                    GetReservedTimeList();
                }
                break;
            case R.id.ll_date5:
                if (code != 4) {
                    code = 4;
                    GetReservedTimeList();
                }
                break;

            // The slot taps set count, which UpdateReservedTimeInfo combines with code to find the
            // record.
            case R.id.ll_morning:
                count = 0;
                break;
            case R.id.ll_afternoon:
                count = 1;
                break;
            case R.id.ll_night:
                count = 2;
                break;
            default:
                break;
        }
    }


    /**
     * Sets every filled tab to dark grey, then highlights the tab at code. If datelist is shorter
     * than five, the tabs past its end keep their current color.
     */
    private void changeColor(int code) {
        for (int i = 0; i < datelist.size(); i++) {
            weeks.get(i).setTextColor(Color.parseColor("#3f3f3f"));
            dates.get(i).setTextColor(Color.parseColor("#3f3f3f"));
        }
        weeks.get(code).setTextColor(Color.parseColor("#f8c77f"));
        dates.get(code).setTextColor(Color.parseColor("#f8c77f"));
        // isChoosed is reset each time a date's slots are redrawn.
        isChoosed = false;
    }
}
