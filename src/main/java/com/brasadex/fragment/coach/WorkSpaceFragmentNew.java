/*
 * Shows a coach's bookable dates and time slots and lets the coach select slots to open, to close
 * with a reason, or to inspect as a single booking. Each time the fragment becomes visible it
 * loads dates and close reasons. The date reply builds a horizontal date grid, selects the first
 * date and loads that date's slots for the current phase tab. Every server call is two GETs: the
 * first, built from code 65537, returns a signature, nonce and timestamp that go into the second
 * request's parameters. The fields reservedDate, phase, orderID, state and the reason fields carry
 * choices between taps, dialogs and requests, and an "updateorderinfo" broadcast reloads the
 * slots.
 */
package com.brasadex.fragment.coach;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.brasadex.R;
import com.brasadex.activity.coach.CoachMainActivity;
import com.brasadex.activity.coach.StudentOrderTimeInfoActivity;
import com.brasadex.adapter.CoachWorkSpaceGridViewAdapter;
import com.brasadex.adapter.CoachWorkSpaceGridViewDateAdapter;
import com.brasadex.adapter.SpinnerArrayAdapter;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.constans.Constans;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.entity.DateGridItemEntity;
import com.brasadex.entity.GridItemEntity;
import com.brasadex.utils.BitmapUtils;
import com.brasadex.utils.GsonParseJson;
import com.brasadex.utils.URLForm;
import com.brasadex.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkSpaceFragmentNew extends Fragment implements
		OnClickListener {
	private TextView tv_first, tv_second,tv_third;
	private View underline;
	private ImageView iv_pic;
	private TextView tv_name,tv_namelist;
	/**
	 * Tab labels in TAB_0, TAB_1, TAB_2 order, so translateLine can index them directly by tab
	 * position.
	 */
	private TextView[] titles;
	private GridView gv_date;
	/**
	 * positiveButton and negativeButton are reassigned each time a dialog is built, so they always
	 * refer to the most recently shown dialog.
	 */
	private Button bt_open, bt_close, bt_order,positiveButton,negativeButton;
	private GridView gv_order_time;
	private CoachWorkSpaceGridViewAdapter gridAdapter;
	private CoachWorkSpaceGridViewDateAdapter dategridAdapter;
	/**
	 * Backing list for the date grid. It is refilled in place by the date reply and passed to a
	 * new date adapter in setGridView.
	 */
	private List<DateGridItemEntity> datelist;
	/**
	 * Slots for the selected date and phase. Each entry's isChoosed flag is the selection that the
	 * three action buttons read. The list object is kept and only its contents are replaced.
	 */
	private List<GridItemEntity> gridItemEntities;
	private ArrayList<LinearLayout> ordertime;
	private Intent intent;
	private int code = 0;
	private String state = "1";   //1 开放工作时间
	private int lineWidth;
	/**
	 * offset is the left margin that centres the underline inside one tab column. current_index is
	 * the tab the underline sits under now and starts at TAB_0.
	 */
	private int offset = 0, current_index = 0, TAB_0 = 0,TAB_1=1,TAB_2=2, TAB_COUNT = 3;
	/**
	 * Date sent with slot requests: the first ten characters of the chosen date entry's
	 * ReservedDate.
	 */
	private String reservedDate;
	private boolean isChoosed;
	private String number;
	private int count;
	private boolean loaded;
	/**
	 * Record IDs of the chosen slots, joined with "|". Rebuilt by each action button before a
	 * dialog or request reads it.
	 */
	private StringBuffer orderID ;
	/**
	 * Phase tab sent with slot requests, one of "1", "2" or "3", matching tv_first, tv_second and
	 * tv_third.
	 */
	private String phase = "1";
	private Spinner sp_reason;
	/**
	 * Parallel arrays of display names and codes for close reasons, same length and order. Only a
	 * successful reason-list reply fills them.
	 */
	private String[] reasonarr;
	private String[] reasonCodearr;
	private SpinnerArrayAdapter reasonadaoter;
	/**
	 * Free-text reason, read from the close dialog's text box when its confirm button is pressed.
	 */
	private String ApplyReason = "";
	/**
	 * Reason code picked in the close dialog's spinner, looked up by position in reasonCodearr.
	 */
	private String ApplyReasonNo;
	private EditText et_reason;
	/**
	 * Examinee entries from the last slot reply, each map holding ExaminType and Name. Replaced
	 * only when that reply lists at least one name.
	 */
	private ArrayList<HashMap<String, String>> nameList;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The receiver is registered here and unregistered in onDestroyView, so the two stay
		// paired with the view's lifetime. intView must run before initUnderLineView and intDate
		// because both read the views it looks up.
		View view = inflater.inflate(R.layout.fragment_workspace_new, null);
		registerBoradcastReceiver();
		intView(view);
		initUnderLineView();
		intDate();
		return view;
	}

	/**
	 * Looks up every view this fragment uses and routes all tab and button clicks to onClick.
	 */
	private void intView(View view) {
		ordertime = new ArrayList<LinearLayout>();
		underline = (View) view.findViewById(R.id.underline);
		iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_first = (TextView) view.findViewById(R.id.tv_first);
		tv_second = (TextView) view.findViewById(R.id.tv_second);
		tv_third = (TextView) view.findViewById(R.id.tv_third);
		tv_namelist=(TextView) view.findViewById(R.id.tv_namelist);
		gv_date = (GridView) view.findViewById(R.id.gv_date);
		gv_order_time = (GridView) view.findViewById(R.id.gv_order_time);
		bt_open = (Button) view.findViewById(R.id.bt_open);
		bt_close = (Button) view.findViewById(R.id.bt_close);
		bt_order = (Button) view.findViewById(R.id.bt_order);
		tv_first.setOnClickListener(this);
		tv_second.setOnClickListener(this);
		tv_third.setOnClickListener(this);
		bt_open.setOnClickListener(this);
		bt_close.setOnClickListener(this);
		bt_order.setOnClickListener(this);
		titles = new TextView[] { tv_first, tv_second ,tv_third};
	}
	
	/**
	 * Creates empty lists and the slot adapter, then attaches both grid click listeners. The date
	 * adapter is made later, in setGridView, once dates have arrived.
	 */
	private void intDate() {
		datelist = new ArrayList<DateGridItemEntity>();
		gridItemEntities=new ArrayList<GridItemEntity>();
		gridAdapter = new CoachWorkSpaceGridViewAdapter(getActivity());
		gv_order_time.setAdapter(gridAdapter);
		dateGridViewItemClick();
		gridViewItemClick();
	}
	/**
	 * Data is loaded each time the fragment is shown, not when its view is created, so switching
	 * back to it refreshes dates, slots and reasons.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if(!hidden){
			getReservedDateList();
			GetApplyReasonList();
			// Falls back to the login name when the stored user name is null or is the literal
			// text "null".
			if(Constans.userName != null&&!Constans.userName.equals("null")){
				tv_name.setText(Constans.userName);
			}else{
				tv_name.setText(Constans.login);
			}
			// The photo is loaded only for a non-empty address other than the text "null".
			// coach_tx serves as the placeholder image.
			if(Constans.PhotoAddress != null&&!Constans.PhotoAddress.equals("null")&&!Constans.PhotoAddress.isEmpty()){
				// Stored addresses carry "&amp;" in place of "&", so it is unescaped before
				// loading the image.
				BitmapUtils.ImagLodergetIMG(iv_pic,Constans.PhotoAddress.replace("&amp;","&"), getActivity(), R.drawable.coach_tx, 160, 160);
			}
			
		}
		super.onHiddenChanged(hidden);
		
	}
	/**
	 * 初始化下滑线
	 */
	private void initUnderLineView() {
		// Sets offset so the underline is centred in each of TAB_COUNT equal columns. For example,
		// a 1080 px screen and a 200 px line give (1080 / 3 - 200) / 2 = 80.
		lineWidth = underline.getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) getActivity()).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenW = dm.widthPixels;
		offset = (screenW / TAB_COUNT - lineWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
	}

	/**
	 * 设置滑动动画
	 * 
	 * @param position
	 */
	private void translateLine(int position) {
		// One tab step is a full column width, offset * 2 + lineWidth. With offset 80 and
		// lineWidth 200 a step is 360, so moving from tab 0 to tab 2 animates from 0 to 720.
		// setFillAfter keeps the line at its end position, which is why the next move starts from
		// current_index's position.
		int one = offset * 2 + lineWidth;
		float fromX = current_index * one;
		float toX = one * position;
		Animation animation = new TranslateAnimation(fromX, toX, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(500);
		underline.startAnimation(animation);
		// The new tab turns green before the old one turns black, so position must differ from
		// current_index. onClick calls this only when the phase really changes.
		titles[position].setTextColor(Color.parseColor("#2baf2b"));
		titles[current_index].setTextColor(Color.BLACK);
		current_index = position;
	}

	/**
	 * Lays the dates out as one row: one column per date, each 100 dp wide, with the grid sized to
	 * size * 104 dp. For example, 7 dates at density 2 give a 1456 px grid with 200 px columns.
	 */
	private void setGridView() {
		int size = datelist.size();
		int length = 100;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) getActivity()).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		float density = dm.density;
		int gridviewWidth = (int) (size * (length + 4) * density);
		int itemWidth = (int) (length * density);
		LayoutParams params = new LayoutParams(gridviewWidth, LayoutParams.FILL_PARENT);
		gv_date.setLayoutParams(params);
		gv_date.setColumnWidth(itemWidth);
		gv_date.setHorizontalSpacing(5);
        gv_date.setStretchMode(GridView.NO_STRETCH);
		gv_date.setNumColumns(size);
		// A new adapter is built over datelist on every date reply, so the selection set
		// afterwards applies to this fresh adapter.
		dategridAdapter = new CoachWorkSpaceGridViewDateAdapter(getActivity(), datelist);
		gv_date.setAdapter(dategridAdapter);
		dategridAdapter.notifyDataSetChanged();
	}
	/**
	 * 日期时间 组件点击事件
	 */
	private void dateGridViewItemClick() {
		// A transparent selector hides the default highlight. The adapter's own selection marks
		// the chosen date instead.
		gv_date.setSelector(new ColorDrawable(Color.TRANSPARENT));//去除黄色底 
		gv_date.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks the tapped date, keeps its first ten characters as reservedDate and
				// reloads slots for that date and the current phase.
				dategridAdapter.setSeclection(position);
				dategridAdapter.notifyDataSetChanged();
				String reservedDateOld = datelist.get(position).getReservedDate();
			   reservedDate = reservedDateOld.substring(0, 10);
				GetReservedTimeList();
			}
		});
	}
	private void gridViewItemClick() {
		gv_order_time.setSelector(new ColorDrawable(Color.TRANSPARENT));//去除黄色底 
		gv_order_time.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each cell is a LinearLayout whose first child carries the border. Selection is
				// shown by swapping that child's background directly.
				LinearLayout ll = (LinearLayout) view;
				LinearLayout rl = (LinearLayout) ll.getChildAt(0);
				// Valid slots with UsedNumber "0" toggle between the xzborder and wxzborder looks.
				// Slots with IsValid "0" toggle between xz_border and jl_border. A valid slot that
				// is already used matches neither branch and cannot be selected.
				if(gridItemEntities.get(position).getIsValid().equals("1")&&gridItemEntities.get(position).getUsedNumber().equals("0")){
					if(!gridItemEntities.get(position).getIsChoosed()){
						rl.setBackgroundResource(R.drawable.xzborder);
						gridItemEntities.get(position).setIsChoosed(true);
					}else{
						rl.setBackgroundResource(R.drawable.wxzborder);
						gridItemEntities.get(position).setIsChoosed(false);
					}
				}else if(gridItemEntities.get(position).getIsValid().equals("0")){
					if(!gridItemEntities.get(position).getIsChoosed()){
						rl.setBackgroundResource(R.drawable.xz_border);
						gridItemEntities.get(position).setIsChoosed(true);
					}else{
						rl.setBackgroundResource(R.drawable.jl_border);
						gridItemEntities.get(position).setIsChoosed(false);
					}
				}
			}
		});
	}
	/**
	 * 开启自定义dialog
	 */
	private void showDialog(){
		// Confirmation dialog for opening slots. Confirming sends the orderID and state that
		// onClick set before showing it.
		final Dialog dialog = new Dialog(getActivity(), R.style.Dialog);
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_coach_set_workspace, null);
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(true);
		positiveButton=(Button)contentView.findViewById(R.id.positiveButton);
		negativeButton=(Button)contentView.findViewById(R.id.negativeButton);
		
		positiveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				UpdateReservedTimeInfo();
			}
		});
		negativeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void showCloseDialog(){
		// Close dialog: the spinner lists reasonarr, and the selected position chooses the
		// matching code in reasonCodearr.
		final Dialog closedialog = new Dialog(getActivity(), R.style.Dialog);
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_coach_close_workspace, null);
		closedialog.setContentView(contentView);
		closedialog.setCanceledOnTouchOutside(true);
		positiveButton=(Button)contentView.findViewById(R.id.positiveButton);
		negativeButton=(Button)contentView.findViewById(R.id.negativeButton);
		sp_reason=(Spinner)contentView.findViewById(R.id.sp_reason);
		et_reason=(EditText)contentView.findViewById(R.id.et_reason);
		
		reasonadaoter = new SpinnerArrayAdapter(getActivity(),reasonarr);
		reasonadaoter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_reason.setAdapter(reasonadaoter);
		sp_reason.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
		    ApplyReasonNo = reasonCodearr[position];
			}
		});
	 
		positiveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The typed reason is read before the dialog is cancelled, and CloseTeacherApply
				// sends both it and ApplyReasonNo.
				ApplyReason = et_reason.getText().toString(); 
				closedialog.cancel();
				CloseTeacherApply();
			}
		});
		negativeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closedialog.dismiss();
			}
		});
		closedialog.show();
	}
	/**
	 * Sends the chosen record IDs with the current state. On success it shows a success hint and
	 * reloads the slots. The wait indicator is dismissed by the second reply or by either
	 * request's error.
	 */
	private void UpdateReservedTimeInfo(){
		((CoachMainActivity)getActivity()).showWait();
		String url = URLForm.geturl(65537, null);
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					/**
					 * 获取token
					 */
					private ApiCodeEntity apiCodeEntity;
					@Override
					public void onResponse(String s) {
						if (getActivity() == null) {
							return;
						}
						Log.i("s", s);
						// Keeps only the text from the first "{" to the last "}", dropping
						// anything around the JSON. A reply with no "{" makes indexOf return -1
						// and subSequence throw.
						s = s.subSequence(s.indexOf("{", 0),
								s.lastIndexOf("}") + 1).toString();
						Log.i("s", s);
						apiCodeEntity = GsonParseJson.fastParseJson(s);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder cmdBuilder = new CommandBuilder();
						// The first reply's signature, nonce and timestamp are copied into the
						// second request's parameters, so the second request can only be built
						// after the first reply arrives.
						cmdBuilder.setSignature(apiCodeEntity.getSignature());
						cmdBuilder.setNonce(String.valueOf(apiCodeEntity
								.getNonce()));
						cmdBuilder.setTimestamp(String.valueOf(apiCodeEntity
								.getTimestamp()));
						cmdBuilder.setState(state);
						cmdBuilder.setRecordID(orderID.toString());
						String loginUrl = URLForm.geturl(
								65574, cmdBuilder
										.getParams());
						Log.i("loginUrl", loginUrl);
						StringRequest stringRequest = new StringRequest(
								Request.Method.GET, loginUrl,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String s) {
										if (getActivity() == null) {
											return;
										}
										((CoachMainActivity) getActivity())
												.dismissWait();
										Log.i("s", s);

										s = s.subSequence(s.indexOf("{", 0),
												s.lastIndexOf("}") + 1)
												.toString();
										JSONObject obj;
										try {
											obj = new JSONObject(s);
											// IsSuccessed is compared as the string "true". Any
											// other value shows the server's Message as a hint.
											if (obj.getString("IsSuccessed").equals("true")) {
												((CoachMainActivity)getActivity()).setErrorHintMsg("设置成功！");
												GetReservedTimeList();
											} else {
												((CoachMainActivity)getActivity()).setErrorHintMsg(obj.getString("Message"));
											}

										} catch (JSONException e) {

											e.printStackTrace();
										}

									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(
											VolleyError volleyError) {
										if (getActivity() == null) {
											return;
										}
										((CoachMainActivity) getActivity())
												.dismissWait();
		
										((CoachMainActivity) getActivity())
												.setErrorHintMsg("请求未响应！");
										VolleyLog.d("volleyerror",
												volleyError.getMessage());

									}
		
								});
						// Volley timeout of 120000 ms, one retry, backoff multiplier 1.0. Every
						// request in this fragment uses the same policy.
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(
								120000,
								1,
								1.0f));
						VolleySingleton.getVolleySingleton(
										((CoachMainActivity)getActivity())
												.getApplicationContext())
								.addToRequestQueue(stringRequest);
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
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
				1, 1.0f));
		VolleySingleton.getVolleySingleton(
				((CoachMainActivity) getActivity())
						.getApplicationContext()).addToRequestQueue(
				stringRequest);
	
	}
	/**
	 * Requests closing the chosen slots: it sends orderID as the reserved ID together with the
	 * teacher number, the reason code and the typed reason. It uses the same two-step pattern and
	 * success handling as UpdateReservedTimeInfo.
	 */
	private void CloseTeacherApply(){
		((CoachMainActivity)getActivity()).showWait();
		String url = URLForm.geturl(65537, null);
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					/**
					 * 获取token
					 */
					private ApiCodeEntity apiCodeEntity;
					@Override
					public void onResponse(String s) {
						if (getActivity() == null) {
							return;
						}
						Log.i("s", s);
						s = s.subSequence(s.indexOf("{", 0),
								s.lastIndexOf("}") + 1).toString();
						Log.i("s", s);
						apiCodeEntity = GsonParseJson.fastParseJson(s);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder cmdBuilder = new CommandBuilder();
						cmdBuilder.setSignature(apiCodeEntity.getSignature());
						cmdBuilder.setNonce(String.valueOf(apiCodeEntity
								.getNonce()));
						cmdBuilder.setTimestamp(String.valueOf(apiCodeEntity
								.getTimestamp()));
						cmdBuilder.setReservedID(orderID.toString());
						cmdBuilder.setTeacherID(Constans.teacherNo);
						cmdBuilder.setApplyReasonNo(ApplyReasonNo);
						cmdBuilder.setApplyReason(ApplyReason);
						String loginUrl = URLForm.geturl(
								65670, cmdBuilder
										.getParams());
						Log.i("loginUrl", loginUrl);
						StringRequest stringRequest = new StringRequest(
								Request.Method.GET, loginUrl,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String s) {
										if (getActivity() == null) {
											return;
										}
										((CoachMainActivity) getActivity())
												.dismissWait();
										Log.i("s", s);

										s = s.subSequence(s.indexOf("{", 0),
												s.lastIndexOf("}") + 1)
												.toString();
										JSONObject obj;
										try {
											obj = new JSONObject(s);
											if (obj.getString("IsSuccessed").equals("true")) {
												((CoachMainActivity)getActivity()).setErrorHintMsg("设置成功！");
												GetReservedTimeList();
											} else {
												((CoachMainActivity)getActivity()).setErrorHintMsg(obj.getString("Message"));
											}

										} catch (JSONException e) {

											e.printStackTrace();
										}

									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(
											VolleyError volleyError) {
										if (getActivity() == null) {
											return;
										}
										((CoachMainActivity) getActivity())
										.dismissWait();
										
										((CoachMainActivity) getActivity())
												.setErrorHintMsg("请求未响应！");
										VolleyLog.d("volleyerror",
												volleyError.getMessage());

									}

								});
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(
								120000,
								1,
								1.0f));
						VolleySingleton.getVolleySingleton(
								((CoachMainActivity)getActivity())
												.getApplicationContext())
								.addToRequestQueue(stringRequest);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (getActivity() == null) {
							return;
						}
						((CoachMainActivity) getActivity())
						.dismissWait();
						
						((CoachMainActivity) getActivity()).setErrorHintMsg("请求未响应！");
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}

				});
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
				1, 1.0f));
		VolleySingleton.getVolleySingleton(
				((CoachMainActivity)getActivity()).getApplicationContext()).addToRequestQueue(
				stringRequest);
	
	}
	
	/**
	 * 请求预约日期列表
	 */
	private void getReservedDateList() {
		((CoachMainActivity)getActivity()).showWait();
		// Fetches the coach's date list. The second request carries only the teacher number
		// besides the signature fields.
		String url = URLForm.geturl(65537, null);
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					/**
					 * 获取token
					 */
					private ApiCodeEntity apiCodeEntity;
					@Override
					public void onResponse(String s) {
						if (getActivity() == null) {
							return;
						}
						Log.i("s", s);
						s = s.subSequence(s.indexOf("{", 0),
								s.lastIndexOf("}") + 1).toString();
						Log.i("s", s);
						apiCodeEntity = GsonParseJson.fastParseJson(s);
						Log.i("apiCodeEntity", apiCodeEntity.toString());
						CommandBuilder cmdBuilder = new CommandBuilder();
						cmdBuilder.setSignature(apiCodeEntity.getSignature());
						cmdBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						cmdBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
						cmdBuilder.setTeachID(Constans.teacherNo);
						String loginUrl = URLForm.geturl(65577, cmdBuilder.getParams());
						Log.i("loginUrl", loginUrl);
						StringRequest stringRequest = new StringRequest(
								Request.Method.GET, loginUrl,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String s) {
										if (getActivity() == null) {
											return;
										}
										// On success with dates this reply leaves the wait
										// indicator up: GetReservedTimeList below shows it again and
										// dismisses it when its own reply arrives. Other outcomes
										// dismiss it here.
										Log.i("s", s);
										s = s.subSequence(s.indexOf("{", 0),
												s.lastIndexOf("}") + 1)
												.toString();

										JSONObject obj;
										try {
											obj = new JSONObject(s);
											JSONArray arr;
											JSONObject data;
											if (obj.getString("IsSuccessed").equals("true")) {
												arr = obj.getJSONArray("Data");
												// The list is cleared only on a successful reply, so
												// a failed reply leaves the previous dates shown.
												datelist.clear();
												DateGridItemEntity dateEntity;
												for (int i = 0; i < arr.length(); i++) {
													data = arr.getJSONObject(i);

													dateEntity = new DateGridItemEntity();
													// Each Data element must have ReservedDate,
													// ReservedTime and WeekName. A missing key throws
													// JSONException, which dismisses the wait indicator
													// and leaves datelist partly filled.
													dateEntity.setReservedDate(data.getString("ReservedDate"));
													dateEntity.setReservedTime(data.getString("ReservedTime"));
													dateEntity.setWeekName(data.getString("WeekName"));
													datelist.add(dateEntity);
													
												}
												setGridView();
												// The first date is highlighted and loaded by
												// default when the reply lists any dates.
												if (datelist.size() > 0) {
													dategridAdapter.setSeclection(0);
													String reservedDateOld = datelist.get(0).getReservedDate();
													reservedDate = reservedDateOld.substring(0, 10);
													GetReservedTimeList();
												} else {
													((CoachMainActivity)getActivity()).dismissWait();
												}
												
											} else {

												((CoachMainActivity)getActivity()).dismissWait();
												((CoachMainActivity)getActivity()).setErrorHintMsg(obj.getString("Message"));
											}

										} catch (JSONException e) {

											((CoachMainActivity)getActivity()).dismissWait();
											e.printStackTrace();
										}

									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(
											VolleyError volleyError) {
										if (getActivity() == null) {
											return;
										}
										((CoachMainActivity) getActivity()).dismissWait();
										((CoachMainActivity) getActivity()).setErrorHintMsg("请求未响应！");
										VolleyLog.d("volleyerror",
												volleyError.getMessage());

									}

								});
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(
								120000,
								1,
								1.0f));
						VolleySingleton.getVolleySingleton(
										((CoachMainActivity)getActivity())
												.getApplicationContext())
								.addToRequestQueue(stringRequest);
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
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
				1, 1.0f));
		VolleySingleton
		.getVolleySingleton(
				((CoachMainActivity)getActivity())
						.getApplicationContext()).addToRequestQueue(
				stringRequest);
	}
	
	/**
	 * 请求预约时间列表
	 */
	private void GetReservedTimeList() {
		// Slots are replaced when a successful reply arrives, so the list keeps matching the grid
		// while the reload is in flight.
		((CoachMainActivity)getActivity()).showWait();
		// Sends reservedDate and phase together with the teacher number, so both must be set
		// before the call. The date click, the first-date default and the tab clicks set them
		// first.
		String url = URLForm.geturl(65537, null);
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
	 /**
	  * 获取token
	  */
	private ApiCodeEntity apiCodeEntity;
	@Override
	public void onResponse(String s) {
		if (getActivity() == null) {
			return;
		}
		Log.i("s", s);
		s = s.subSequence(s.indexOf("{", 0),
				s.lastIndexOf("}") + 1).toString();
		apiCodeEntity = GsonParseJson.fastParseJson(s);
		CommandBuilder cmdBuilder = new CommandBuilder();
		cmdBuilder.setSignature(apiCodeEntity.getSignature());
		cmdBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
		cmdBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
		cmdBuilder.setTeachID(Constans.teacherNo);
		cmdBuilder.setReservedDate(reservedDate);
		cmdBuilder.setPhase(phase);
		String loginUrl = URLForm.geturl(65576,cmdBuilder.getParams());
			Log.i("loginUrl", loginUrl);
				StringRequest stringRequest = new StringRequest(
						Request.Method.GET, loginUrl,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String s) {
								if (getActivity() == null) {
									return;
								}
								((CoachMainActivity)getActivity()).dismissWait();
								Log.i("s", s);
								s = s.subSequence(s.indexOf("{", 0),
										s.lastIndexOf("}") + 1).toString();

								JSONObject obj;
								try {
									obj = new JSONObject(s);
									JSONArray arr;
									JSONObject data;
									if (obj.getString("IsSuccessed").equals("true")) {
										// Data is an object holding a ReservedTime array of slots
										// and an ExaminList array of names. Both must be present
										// or the whole reply is dropped by the JSONException
										// handler.
										JSONObject dataovj=obj.getJSONObject("Data");
										arr = dataovj.getJSONArray("ReservedTime");
										JSONArray nameArr = dataovj.getJSONArray("ExaminList");
										List<GridItemEntity> newEntities = new ArrayList<GridItemEntity>();
										GridItemEntity gridItemEntity;
										for (int i = 0; i < arr.length(); i++) {
											data = arr.getJSONObject(i);

											gridItemEntity = new GridItemEntity();
											gridItemEntity.setRecordID(data.getString("RecordID"));
											gridItemEntity.setStartTime(data.getString("StartTime"));
											gridItemEntity.setEndTime(data.getString("EndTime"));
											gridItemEntity.setIsValid(data.getString("IsValid"));
											gridItemEntity.setUsedNumber(data.getString("UsedNumber"));
											gridItemEntity.setHoursPrice(data.getString("HoursPrice"));
											// Every reloaded slot starts unselected, so any reload
											// clears the coach's current selection.
											gridItemEntity.setIsChoosed(false);
											gridItemEntity.setValidMemo(data.getString("ValidMemo"));
											gridItemEntity.setCarOrderID(data.getString("CarOrderID"));
											gridItemEntity.setName(data.getString("Name"));
											gridItemEntity.setTel(data.getString("Tel"));
											gridItemEntity.setIdentityCard(data.getString("IdentityCard"));
											gridItemEntity.setIsCloseApprove(data.getString("IsCloseApprove"));
											newEntities.add(gridItemEntity);
										}
										// Contents are swapped into the same list instance that
										// onClick and the slot click listener read, and then
										// handed to the adapter.
										gridItemEntities.clear();
										gridItemEntities.addAll(newEntities);
										gridAdapter.setData(gridItemEntities);
										// Names are joined with two spaces after each, e.g. two
										// names give "A  B  ". The label is hidden when the list
										// is empty.
										if(nameArr.length()>0){
											StringBuffer namelistStr = new StringBuffer();
											nameList = new ArrayList<HashMap<String,String>>();
											for(int i =0 ;i<nameArr.length();i++){
												JSONObject namedata = nameArr.getJSONObject(i);
												HashMap<String, String> map = new HashMap<String, String>();
												map.put("ExaminType", namedata.getString("ExaminType"));
												map.put("Name", namedata.getString("Name"));
												nameList.add(map);
												namelistStr.append(namedata.getString("Name")+"  ");
											}
											tv_namelist.setText(namelistStr);
											tv_namelist.setVisibility(View.VISIBLE);
										}else{
											tv_namelist.setVisibility(View.GONE);
										}
										
									} else {
										((CoachMainActivity)getActivity()).setErrorHintMsg(obj.getString("Message"));
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(
									VolleyError volleyError) {
								if (getActivity() == null) {
									return;
								}
								((CoachMainActivity) getActivity()).dismissWait();
								((CoachMainActivity) getActivity()).setErrorHintMsg("请求未响应！");
								VolleyLog.d("volleyerror",
										volleyError.getMessage());

							}

						});
				stringRequest.setRetryPolicy(new DefaultRetryPolicy(
						120000,
						1,
						1.0f));
				VolleySingleton.getVolleySingleton(
								((CoachMainActivity)getActivity())
										.getApplicationContext())
						.addToRequestQueue(stringRequest);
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
stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
1, 1.0f));
VolleySingleton
.getVolleySingleton(
((CoachMainActivity)getActivity())
.getApplicationContext()).addToRequestQueue(
stringRequest);
}
	/**
	 * 请求申请原因列表
	 */
	private void GetApplyReasonList(){
		// Loads close reasons without showing the wait indicator, so it can run alongside
		// getReservedDateList.
		String url = URLForm.geturl(65537, null);
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					/**
					 * 获取token
					 */
					private ApiCodeEntity apiCodeEntity;
					@Override
					public void onResponse(String s) {
						if (getActivity() == null) {
							return;
						}
						Log.i("s", s);
						s = s.subSequence(s.indexOf("{", 0),
								s.lastIndexOf("}") + 1).toString();
						apiCodeEntity = GsonParseJson.fastParseJson(s);
						CommandBuilder cmdBuilder = new CommandBuilder();
						cmdBuilder.setSignature(apiCodeEntity.getSignature());
						cmdBuilder.setNonce(String.valueOf(apiCodeEntity.getNonce()));
						cmdBuilder.setTimestamp(String.valueOf(apiCodeEntity.getTimestamp()));
						String loginUrl = URLForm.geturl(65669, cmdBuilder.getParams());
						Log.i("loginUrl", loginUrl);
						StringRequest stringRequest = new StringRequest(
								Request.Method.GET, loginUrl,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String s) {
										if (getActivity() == null) {
											return;
										}
										Log.i("s", s);
										s = s.subSequence(s.indexOf("{", 0),
												s.lastIndexOf("}") + 1)
												.toString();
										
										JSONObject obj;
										try {
											obj = new JSONObject(s);
											JSONArray arr;
											JSONObject data;
											if (obj.getString("IsSuccessed").equals("true")) {
												arr = obj.getJSONArray("Data");
												// The arrays are re-created at the reply's length,
												// so the spinner reflects exactly the latest list.
												reasonarr = new String[arr.length()];
												reasonCodearr = new String[arr.length()];
												for (int i = 0; i < arr.length(); i++) {
													data = arr.getJSONObject(i);
												    reasonarr[i] = data.getString("DisplayMember");
												    reasonCodearr[i] = data.getString("ValueMember");
												}
												
											} else {
												
												((CoachMainActivity)getActivity()).setErrorHintMsg(obj.getString("Message"));
											}
											
										} catch (JSONException e) {
											
											e.printStackTrace();
										}
										
									}
								}, new Response.ErrorListener() {
									
									@Override
									public void onErrorResponse(
											VolleyError volleyError) {
										if (getActivity() == null) {
											return;
										}
										((CoachMainActivity) getActivity()).setErrorHintMsg("请求未响应！");
										VolleyLog.d("volleyerror",
												volleyError.getMessage());
										
									}
									
								});
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(
								120000,
								1,
								1.0f));
						VolleySingleton.getVolleySingleton(
								((CoachMainActivity)getActivity())
										.getApplicationContext())
								.addToRequestQueue(stringRequest);
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (getActivity() == null) {
							return;
						}
						((CoachMainActivity) getActivity()).setErrorHintMsg("请求未响应！");
						VolleyLog.d("volleyerror", volleyError.getMessage());
					}
				});
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
				1, 1.0f));
		VolleySingleton
		.getVolleySingleton(
				((CoachMainActivity)getActivity())
						.getApplicationContext()).addToRequestQueue(
				stringRequest);
	}
	/**
	 * Tab clicks reload slots only when the phase actually changes. The three buttons each rebuild
	 * orderID from the slots marked chosen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_first:
			if (!phase.equals("1")) {
				phase = "1";
				translateLine(TAB_0);
				GetReservedTimeList();
			}
			break;
		case R.id.tv_second:
			if (!phase.equals("2")) {
				phase = "2";
				translateLine(TAB_1);
				GetReservedTimeList();
			}
			break;
		case R.id.tv_third:
			if (!phase.equals("3")) {
				phase = "3";
				translateLine(TAB_2);
				GetReservedTimeList();
			}
			break;
		case R.id.bt_order:  //预约
			// The chosen IDs are joined in list order with "|". For example, choosing slots A and
			// C gives "A|C".
			orderID = new StringBuffer();
			for(int i =0;i<gridItemEntities.size();i++){
				if(gridItemEntities.get(i).getIsChoosed()){
					if(orderID.length()==0){
						orderID.append(gridItemEntities.get(i).getRecordID());
					}else{
						orderID.append("|"+gridItemEntities.get(i).getRecordID());
					}
				}
			}
			// Booking details need exactly one slot: any "|" means several were chosen, and an
			// empty buffer means none.
			if(orderID.indexOf("|")!=-1){
				((CoachMainActivity)getActivity()).setErrorHintMsg("请选择单个时段！");
			}else{
				if(orderID.length()==0){
					((CoachMainActivity)getActivity()).setErrorHintMsg("请选择设置时段！");
				}else{
					intent = new Intent(getActivity().getApplicationContext(), StudentOrderTimeInfoActivity.class);
					// The single record ID is passed to the detail activity under the extra key
					// "orderID".
					intent.putExtra("orderID", orderID.toString());
					startActivity(intent);
				}
			}
			
			break;
		case R.id.bt_open:   //开启
			// state "1" is what UpdateReservedTimeInfo sends. Opening accepts any number of chosen
			// slots, one or more.
			state = "1";
			orderID = new StringBuffer();
			for(int i =0;i<gridItemEntities.size();i++){
				if(gridItemEntities.get(i).getIsChoosed()){
					if(orderID.length()==0){
						orderID.append(gridItemEntities.get(i).getRecordID());
					}else{
						orderID.append("|"+gridItemEntities.get(i).getRecordID());
					}
				}
			}
			if(orderID.length()!=0){
				showDialog();
			}else{
				((CoachMainActivity)getActivity()).setErrorHintMsg("请选择设置时段！");
			}
			
			break;

		case R.id.bt_close:  //关闭
			// Closing also accepts one or more slots. It does not touch state, which
			// CloseTeacherApply does not send.
			orderID = new StringBuffer();
			for(int i =0;i<gridItemEntities.size();i++){
				if(gridItemEntities.get(i).getIsChoosed()){
					if(orderID.length()==0){
						orderID.append(gridItemEntities.get(i).getRecordID());
					}else{
						orderID.append("|"+gridItemEntities.get(i).getRecordID());
					}
				}
			}
			if(orderID.length()!=0){
				showCloseDialog();
			}else{
				((CoachMainActivity)getActivity()).setErrorHintMsg("请选择设置时段！");
			}	
			break;
		default:
			break;
		}
	}
	/**
	 * Broadcast action that triggers a slot reload, e.g. after a booking changes elsewhere.
	 */
	private String UPDATE_ORDERINFO = "updateorderinfo";

	/**
	 * Registered against the activity in onCreateView, so it must be balanced by the unregister in
	 * onDestroyView to avoid registering twice.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(UPDATE_ORDERINFO);
		// 注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDestroyView();
	}

	// 定义广播接收
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On the matching action it reloads slots for the date and phase already chosen.
			String action = intent.getAction();
			if (action.equals(UPDATE_ORDERINFO)) {
				Log.i("TAG","接受到广播");
				GetReservedTimeList();
			}
		}
	};
}
