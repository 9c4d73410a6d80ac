/*
 * Coach profile and menu screen: shows the name and photo held in Constans, and each row opens
 * another screen. The name falls back to Constans.login when userName is null or the text "null".
 * Name and photo are redrawn on creation, whenever the fragment is shown again after being hidden,
 * and after CoachSetInfoActivity returns with the matching result code. Logging out clears the
 * "userInfo" preferences, starts LoginActivity and finishes the host activity.
 */
package com.brasadex.fragment.coach;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasadex.R;
import com.brasadex.activity.coach.CoachPotentialStudentsActivity;
import com.brasadex.activity.coach.CoachSetInfoActivity;
import com.brasadex.activity.coach.StudentOrderTimeInfoActivity;
import com.brasadex.activity.coach.StudentResidenceCheckActivity;
import com.brasadex.activity.coach.UserInfoActivity;
import com.brasadex.activity.notification.MyNotificationListActivity;
import com.brasadex.activity.user.LoginActivity;
import com.brasadex.activity.user.VersionActivity;
import com.brasadex.constans.Constans;
import com.brasadex.utils.BitmapUtils;

public class UserFragment extends Fragment implements View.OnClickListener {
	private Intent intent;
	private TextView tv_backtologin, tv_name;
	private LinearLayout ll_user, ll_potential_students, ll_residence,
			ll_setinfo;
	private ImageView iv_pic;
	private LinearLayout ll_orderStatistical, ll_myversion, ll_mynotification;

	/**
	 * Used as the request code for CoachSetInfoActivity and also compared against the result code
	 * in onActivityResult.
	 */
	public static final int GET_USER_FROM_SETINFO = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_coach_user, null);
		intView(view);
		intDate();
		return view;
	}

	private void intView(View view) {
		iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_backtologin = (TextView) view.findViewById(R.id.tv_backtologin);
		ll_user = (LinearLayout) view.findViewById(R.id.ll_user);
		ll_potential_students = (LinearLayout) view
				.findViewById(R.id.ll_potential_students);
		ll_myversion = (LinearLayout) view.findViewById(R.id.ll_myversion);
		ll_mynotification = (LinearLayout) view
				.findViewById(R.id.ll_mynotification);
		ll_residence = (LinearLayout) view.findViewById(R.id.ll_residence);
		ll_orderStatistical = (LinearLayout) view
				.findViewById(R.id.ll_orderStatistical);
		ll_setinfo = (LinearLayout) view.findViewById(R.id.ll_setinfo);
		ll_user.setOnClickListener(this);
		tv_backtologin.setOnClickListener(this);
		ll_potential_students.setOnClickListener(this);
		ll_myversion.setOnClickListener(this);
		ll_mynotification.setOnClickListener(this);
		ll_residence.setOnClickListener(this);
		ll_orderStatistical.setOnClickListener(this);
		ll_setinfo.setOnClickListener(this);

	}

	private void intDate() {
		// A null userName or the literal text "null" both fall back to Constans.login; the equals
		// call on the literal is null-safe, so the order of the two tests does not matter.
		if ("null".equals(Constans.userName) || Constans.userName == null) {
			tv_name.setText(Constans.login);
		} else {
			tv_name.setText(Constans.userName);
		}
		// The photo loads only when the address is non-null, not "null" and non-empty. "&amp;"
		// becomes "&", so "a?x=1&amp;y=2" loads as "a?x=1&y=2".
		if (Constans.PhotoAddress != null && !"null".equals(Constans.PhotoAddress) && !Constans.PhotoAddress.isEmpty()) {
			BitmapUtils.ImagLodergetIMG(iv_pic,Constans.PhotoAddress.replace("&amp;", "&"), getActivity(), R.drawable.coach_tx,160, 160);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Repeats intDate's rules so changes to the Constans values appear when the fragment is
		// shown again after being hidden.
		if (!hidden) {
			if (Constans.userName == null || "null".equals(Constans.userName)) {
				tv_name.setText(Constans.login);
			} else {
				tv_name.setText(Constans.userName);
			}
			if (Constans.PhotoAddress != null
					&& !"null".equals(Constans.PhotoAddress)
					&& !Constans.PhotoAddress.isEmpty()) {
				BitmapUtils.ImagLodergetIMG(iv_pic, Constans.PhotoAddress.replace("&amp;","&"), getActivity(), R.drawable.coach_tx, 160, 160);
			}
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_myversion:
			intent = new Intent(getActivity().getApplicationContext(),
					VersionActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_backtologin:
			SharedPreferences sharedPreferences = getActivity()
					.getApplicationContext().getSharedPreferences("userInfo",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor1 = sharedPreferences.edit();
			// Clears every key in the "userInfo" preferences; commit writes them synchronously
			// before LoginActivity starts.
			editor1.clear();
			editor1.commit();
			intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			// Finishing the host removes the logged-in screen, so Back does not return to it.
			getActivity().finish();
			break;
		case R.id.ll_user:
			intent = new Intent(getActivity().getApplicationContext(),
					UserInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_potential_students:
			intent = new Intent(getActivity().getApplicationContext(),
					CoachPotentialStudentsActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_mynotification:
			intent = new Intent(getActivity().getApplicationContext(),
					MyNotificationListActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_residence:
			intent = new Intent(getActivity().getApplicationContext(),
					StudentResidenceCheckActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_orderStatistical:
			intent = new Intent(getActivity().getApplicationContext(),
					StudentOrderTimeInfoActivity.class);
			intent.putExtra("orderID", "");
			startActivity(intent);
			break;
		case R.id.ll_setinfo:
			intent = new Intent(getActivity().getApplicationContext(),
					CoachSetInfoActivity.class);
			// The result arrives in onActivityResult, which may reread the name and photo.
			startActivityForResult(intent, GET_USER_FROM_SETINFO);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode: intDate runs only when the finished activity
		// returned result code 1, while RESULT_OK, which is -1, falls to default.
		switch (resultCode) {
		case GET_USER_FROM_SETINFO:
			intDate();
			break;
		default:
			break;
		}
	}
}
