/*
 * Empty base type for the response data passed to HttpBackListener callbacks.
 */
package com.brasadex.model;

public class BaseResponseModel {
    
}
