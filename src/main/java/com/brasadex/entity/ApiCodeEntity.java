/*
 * Holds the three signature values from one response as strings; NearStore passes them into a
 * CommandBuilder for the next request.
 */
package com.brasadex.entity;

/**
 * 接口签名：GetApiCode 返回的 Signature、Nonce、Timestamp，后续请求须带上
 */
public class ApiCodeEntity {

	private String Signature;
	private String Nonce;
	private String Timestamp;

	public String getSignature() {
		return Signature;
	}

	public String getNonce() {
		return Nonce;
	}

	public String getTimestamp() {
		return Timestamp;
	}

	@Override
	public String toString() {
		return "ApiCodeEntity [Signature=" + Signature + ", Nonce=" + Nonce
				+ ", Timestamp=" + Timestamp + "]";
	}
}
