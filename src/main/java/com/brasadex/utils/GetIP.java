/*
 * Returns the telephony device identifier for the given context; no IP address is read here.
 */
package com.brasadex.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class GetIP {
    
    
    //获取手机标识
    public static String getImei(Context activity){
        TelephonyManager telephonyManager = (TelephonyManager) activity.
        getSystemService(activity.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId()   ;
    }
}
