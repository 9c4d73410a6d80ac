// Stand-in for Alipay's payment SDK (com.alipay.sdk.app.PayTask): billing can't be had here, so every
// payment answers unpaid: resultStatus 6001 (cancelled by the user), the way the SDK reports it.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "6001");
		result.put("result", "");
		result.put("memo", "用户中途取消");
		return result;
	}
}
