/*
 * Middle layer of the comment tree, holding an item's code and name and its list of selectable
 * CommentCodeEntity options.
 */
package com.brasadex.model;

import com.brasadex.entity.CommentCodeEntity;

import java.util.ArrayList;

/**
 * 一个评价项（如教学态度）及其可选的评价选项
 */
public class CommentStarCodeModle {

	private String CodeNo;
	private String CodeName;
	private ArrayList<CommentCodeEntity> CommentCodes;

	public void setCodeNo(String codeNo) {
		CodeNo = codeNo;
	}

	public String getCodeName() {
		return CodeName;
	}

	public void setCodeName(String codeName) {
		CodeName = codeName;
	}

	/**
	 * Returns the stored list itself; it is null until setCommentCodes is called.
	 */
	public ArrayList<CommentCodeEntity> getCommentCodes() {
		return CommentCodes;
	}

	public void setCommentCodes(ArrayList<CommentCodeEntity> commentCodes) {
		CommentCodes = commentCodes;
	}
}
