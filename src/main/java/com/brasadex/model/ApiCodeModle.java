/*
 * Wraps one ApiCodeEntity, the object Gson fills from the API code response in VolleyGson.
 */
package com.brasadex.model;

import com.brasadex.entity.ApiCodeEntity;

public class ApiCodeModle {

	private ApiCodeEntity ApiCodeEntity;
	public ApiCodeEntity getApiCodeEntity() {
		return ApiCodeEntity;
	}

	public void setApiCodeEntity(ApiCodeEntity apiCodeEntity) {
		ApiCodeEntity = apiCodeEntity;
	}

	
}
