/*
 * Turns the JSON text returned for an API code request into an ApiCodeEntity, using one Gson
 * instance shared by every call.
 */
package com.brasadex.utils;

import com.brasadex.entity.ApiCodeEntity;
import com.google.gson.Gson;

public class GsonParseJson {

	private static final Gson gson = new Gson();

	/**
	 * 解析 GetApiCode 返回的签名
	 */
	public static ApiCodeEntity fastParseJson(String json) {
		return gson.fromJson(json, ApiCodeEntity.class);
	}
}
