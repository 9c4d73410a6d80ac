/*
 * Holds a login's RecordID, UserType, UserName and UserID as strings.
 */
package com.brasadex.entity;

/**
 * 登录返回的用户信息
 */
public class LoginInfoEntity {

	private String RecordID;
	private String UserType;
	private String UserName;
	private String UserID;
}
