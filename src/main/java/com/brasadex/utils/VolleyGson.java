/*
 * Fetches the API code record from the web service through Volley and Gson, then dispatches on the
 * requested action type to pick a class. readGson queues a request for the 65537 URL. The success
 * callback passes the parsed entity to getDateUseType and stores the result in the shared static
 * clazz, while a failure is only logged. readGson returns clazz right after queueing, and every
 * path through getDateUseType and login yields null, so the returned value is always null.
 */
package com.brasadex.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brasadex.commend.CommandBuilder;
import com.brasadex.entity.ApiCodeEntity;
import com.brasadex.model.ApiCodeModle;

public class VolleyGson {
    
    /**
     * Shared by every call and written from the response callback, which Volley runs only after
     * readGson has already returned.
     */
    static Class clazz = null;
    
    public static final <T> Class<T> readGson(final Context context,
                                              final int type,
                                              final CommandBuilder builder) {
        
        // The URL ignores type: it is always the 65537 method with no query string, whatever
        // action the caller asked for.
        String url = URLForm.geturl(65537, null);
        GsonRequest<ApiCodeModle> gsonRequest = new GsonRequest<ApiCodeModle>(url,
                                                                              ApiCodeModle.class,
                                                                              new Response.Listener<ApiCodeModle>() {
                                                                                  
                                                                                  @Override
                                                                                  public void onResponse(ApiCodeModle apiCodeModle) {
                                                                                      
                                                                                      ApiCodeEntity apiCodeEntity = apiCodeModle.getApiCodeEntity();
                                                                                      // The caller's type, context and builder are
                                                                                      // captured from readGson's final parameters, so the
                                                                                      // dispatch uses the values of the call that queued
                                                                                      // this request.
                                                                                      clazz = getDateUseType(context, type, apiCodeEntity, builder);
                                                                                      
                                                                                      
                                                                                  }
                                                                              },
                                                                              new Response.ErrorListener() {
                                                                                  
                                                                                  @Override
                                                                                  public void onErrorResponse(VolleyError error) {
                                                                                      
                                                                                      // Only logs the error; clazz keeps whatever value it
                                                                                      // already held.
                                                                                      Log.e("TAG", error.getMessage(), error);
                                                                                  }
                                                                              });
        
        // Volley's policy takes the initial timeout in milliseconds, so each attempt may wait 120
        // seconds, with the library's default retry count and backoff multiplier applied between
        // attempts.
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                                                          DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                                          DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        
        
        // The request is added to the queue obtained for the application context; from here the
        // response is delivered asynchronously.
        VolleySingleton.getVolleySingleton(context.getApplicationContext()).addToRequestQueue(gsonRequest);
        
        // This is evaluated before this request's response can arrive, so it returns whatever
        // clazz held beforehand.
        return clazz;
    }
    
    
    private static Class getDateUseType(Context context,
                                        int type,
                                        ApiCodeEntity apiCodeEntity,
                                        CommandBuilder builder) {
        
        
        Class typeclass = null;
        
        // Only 65538 is handled; any other type leaves typeclass null.
        switch (type) {
            case 65538:
                typeclass = login(context, type, apiCodeEntity, builder);
                break;
                
                
                
                
        }
        
        return typeclass;
        
    }
    
    
    
    private static Class login(Context context,
                               int type,
                               ApiCodeEntity apiCodeEntity,
                               CommandBuilder builder) {
        
        
        // All arguments are ignored, so type 65538 also resolves to null.
        return null;
        
    }
    
    
    
}
