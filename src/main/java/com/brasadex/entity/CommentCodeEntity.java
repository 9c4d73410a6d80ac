/*
 * Holds one comment option's values as plain strings with simple accessors; nothing is parsed or
 * checked here, so dates, flags and order numbers stay as received text.
 */
package com.brasadex.entity;

/**
 * 评价选项（GetCommentCodeInfo 的最内层 Items）
 */
public class CommentCodeEntity {

	private String CodeNo;
	private String CodeName;
	private String RecordID;
	private String CodeType;
	private String CreatedOn;
	private String IsValid;
	private String OrderNO;
	private String Remark;

	public String getCodeNo() {
		return CodeNo;
	}

	public void setCodeNo(String codeNo) {
		CodeNo = codeNo;
	}

	public String getCodeName() {
		return CodeName;
	}

	public void setCodeName(String codeName) {
		CodeName = codeName;
	}

	public void setRecordID(String recordID) {
		RecordID = recordID;
	}

	public void setCodeType(String codeType) {
		CodeType = codeType;
	}

	public void setCreatedOn(String createdOn) {
		CreatedOn = createdOn;
	}

	public void setIsValid(String isValid) {
		IsValid = isValid;
	}

	public void setOrderNO(String orderNO) {
		OrderNO = orderNO;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}
}
