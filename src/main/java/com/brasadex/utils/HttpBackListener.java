/*
 * Callback pair reporting a request's success or failure, keyed by its action type.
 */
package com.brasadex.utils;

import com.brasadex.model.BaseResponseModel;

public interface HttpBackListener {
    void onSuccess(int actionType, BaseResponseModel data);
    
    void onFailure(int actionType, BaseResponseModel data);
}
