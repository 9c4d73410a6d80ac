/*
 * Rating page inside NewCommentActivity: five star images pick a grade from 1 to 5 and load that
 * grade's comment tags into the list. A page argument of "0" works on the teacher lists and
 * fields; any other value uses the school ones. The chosen grade is written straight into the
 * activity's fields, and getCode later copies the adapter's selected codes back into the activity.
 */
package com.brasadex.fragment.students;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.brasadex.R;
import com.brasadex.activity.order.NewCommentActivity;
import com.brasadex.adapter.NewCommentInfoAdapter;
import com.brasadex.model.CommentStarCodeModle;

import java.util.ArrayList;

public class CommentFragment extends Fragment implements View.OnClickListener {
	  private ListView lv_comment_list;
	  private ImageView iv_teach_count1,iv_teach_count2,iv_teach_count3,iv_teach_count4,iv_teach_count5;
	private ArrayList<ImageView> teachlist;
	private NewCommentInfoAdapter listAdapter;
	private NewCommentActivity activity;
	private String page;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Unlike the other fragment, this one inflates a fresh view on every onCreateView.
		View view = inflater.inflate(R.layout.fragment_student_commentr, null);
		intView(view);
		intDate();
		return view;
	}
	
	private void intView(View view) {
		this.teachlist = new ArrayList<ImageView>();
		this.iv_teach_count1 = (ImageView) view.findViewById(R.id.iv_teach_count1);
		this.iv_teach_count2 = (ImageView) view.findViewById(R.id.iv_teach_count2);
		this.iv_teach_count3 = (ImageView) view.findViewById(R.id.iv_teach_count3);
		this.iv_teach_count4 = (ImageView) view.findViewById(R.id.iv_teach_count4);
		this.iv_teach_count5 = (ImageView) view.findViewById(R.id.iv_teach_count5);
		teachlist.add(iv_teach_count1);
		teachlist.add(iv_teach_count2);
		teachlist.add(iv_teach_count3);
		teachlist.add(iv_teach_count4);
		teachlist.add(iv_teach_count5);
		this.lv_comment_list = (ListView) view.findViewById(R.id.lv_comment_list);
		iv_teach_count1.setOnClickListener(this);
		iv_teach_count2.setOnClickListener(this);
		iv_teach_count3.setOnClickListener(this);
		iv_teach_count4.setOnClickListener(this);
		iv_teach_count5.setOnClickListener(this);
	}

	/**
	 * The adapter starts with an empty list and is refilled with setData whenever the grade
	 * changes.
	 */
	private void intDate() {
		activity = (NewCommentActivity) getActivity();
		page = getArguments().getString("page");
		ArrayList<CommentStarCodeModle> list = new ArrayList<CommentStarCodeModle>();
		listAdapter = new NewCommentInfoAdapter(activity,list);
		lv_comment_list.setAdapter(listAdapter);
		// At first the list shows index 4, the same tags as the fifth star. The size check avoids
		// an out-of-bounds read while the activity's lists hold four or fewer entries.
		if (page.equals("0")) {
			if (activity.teacherCodelist.size() > 4) {
				listAdapter.setData(activity.teacherCodelist.get(4)
						.getCommentstars());
			}
		} else {
			if (activity.schoolCodelist.size() > 4) {
				listAdapter.setData(activity.schoolCodelist.get(4)
						.getCommentstars());
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Star n runs only if the grade is not already "0n": it redraws the stars, stores "0n",
		// and shows code list entry n-1. These get calls have no size check, unlike the initial
		// load.
		switch (v.getId()) {
		case R.id.iv_teach_count1:
			if (page.equals("0")) {
				if (!activity.gradeTeach.equals("01")) {
					setStarsCounts(teachlist, 1);
					activity.gradeTeach = "01";
					// gradeType is set only on the teacher page: 1 or 2 stars give "1", 3 gives
					// "2", 4 or 5 give "3".
					activity.gradeType = "1";
					listAdapter.setData(activity.teacherCodelist.get(0)
							.getCommentstars());
				}
			} else {
				if (!activity.gradeSchool.equals("01")) {
					setStarsCounts(teachlist, 1);
					activity.gradeSchool = "01";
					listAdapter.setData(activity.schoolCodelist.get(0)
							.getCommentstars());
				}
			}
			break;

		case R.id.iv_teach_count2:
			if (page.equals("0")) {
				if (!activity.gradeTeach.equals("02")) {
					setStarsCounts(teachlist, 2);
					activity.gradeTeach = "02";
					activity.gradeType = "1";
					listAdapter.setData(activity.teacherCodelist.get(1)
							.getCommentstars());
				}
			} else {
				if (!activity.gradeSchool.equals("02")) {
					setStarsCounts(teachlist, 2);
					activity.gradeSchool = "02";
					listAdapter.setData(activity.schoolCodelist.get(1)
							.getCommentstars());
				}
			}
			break;

		case R.id.iv_teach_count3:
			if (page.equals("0")) {
				if (!activity.gradeTeach.equals("03")) {
					setStarsCounts(teachlist, 3);
					activity.gradeTeach = "03";
					activity.gradeType = "2";
					listAdapter.setData(activity.teacherCodelist.get(2)
							.getCommentstars());
				}
			} else {
				if (!activity.gradeSchool.equals("03")) {
					setStarsCounts(teachlist, 3);
					activity.gradeSchool = "03";
					listAdapter.setData(activity.schoolCodelist.get(2)
							.getCommentstars());
				}
			}
			break;

		case R.id.iv_teach_count4:
			if (page.equals("0")) {
				if (!activity.gradeTeach.equals("04")) {
					setStarsCounts(teachlist, 4);
					activity.gradeTeach = "04";
					activity.gradeType = "3";
					listAdapter.setData(activity.teacherCodelist.get(3)
							.getCommentstars());
				}
			} else {
				if (!activity.gradeSchool.equals("04")) {
					setStarsCounts(teachlist, 4);
					activity.gradeSchool = "04";
					listAdapter.setData(activity.schoolCodelist.get(3)
							.getCommentstars());
				}
			}
			break;

		case R.id.iv_teach_count5:
			if (page.equals("0")) {
				if (!activity.gradeTeach.equals("05")) {
					setStarsCounts(teachlist, 5);
					activity.gradeTeach = "05";
					activity.gradeType = "3";
					listAdapter.setData(activity.teacherCodelist.get(4)
							.getCommentstars());
				}
			} else {
				if (!activity.gradeSchool.equals("05")) {
					setStarsCounts(teachlist, 5);
					activity.gradeSchool = "05";
					listAdapter.setData(activity.schoolCodelist.get(4)
							.getCommentstars());
				}
			}
			break;
		}
	}
	/**
	 * 设置星级
	 * 
	 * @param list
	 * @param code
	 */
	private void setStarsCounts(ArrayList<ImageView> list, int code) {
		// The first code stars turn yellow and the rest grey; for example, code 3 colours indexes
		// 0-2 yellow and 3-4 grey. Code 5 or more colours every star yellow. The list is expected
		// to hold five images.
		if (code < 5) {
			for (int i = 0; i < code; i++) {
				list.get(i).setImageResource(R.drawable.cm_star_yl);
			}
			for (int i = code; i < 5; i++) {
				list.get(i).setImageResource(R.drawable.cm_star_grey);
			}
		} else {
			for (int i = 0, count = list.size(); i < count; i++) {
				list.get(i).setImageResource(R.drawable.cm_star_yl);
			}
		}
	}

	/**
	 * The codes are copied into the field matching this page, so the activity reads
	 * teacherScoreCodes or schoolScoreCodes only after this runs.
	 */
	public void getCode() {
		if (page.equals("0")) {
			activity.teacherScoreCodes = listAdapter.getCodeNo();
		}else{
			activity.schoolScoreCodes = listAdapter.getCodeNo();
		}
	}
	
}
