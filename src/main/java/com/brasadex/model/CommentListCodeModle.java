/*
 * Top layer of a three-layer comment tree: level, then CommentStarCodeModle items, then
 * CommentCodeEntity options.
 */
package com.brasadex.model;

import java.util.ArrayList;

/**
 * 一个评价等级（星级）及其下的评价项
 */
public class CommentListCodeModle {

	private String CodeNo;
	private String CodeName;
	private ArrayList<CommentStarCodeModle> Commentstars;

	public void setCodeNo(String codeNo) {
		CodeNo = codeNo;
	}

	public void setCodeName(String codeName) {
		CodeName = codeName;
	}

	/**
	 * Returns the stored list itself, so changes made through it alter this model.
	 */
	public ArrayList<CommentStarCodeModle> getCommentstars() {
		return Commentstars;
	}

	public void setCommentstars(ArrayList<CommentStarCodeModle> commentstars) {
		Commentstars = commentstars;
	}
}
