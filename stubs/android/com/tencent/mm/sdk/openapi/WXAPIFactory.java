// Stand-in for WeChat's open SDK (com.tencent.mm.sdk): billing can't be had here. It does WeChat's part
// and no more: a pay request starts the app's own <package>.wxapi.WXPayEntryActivity carrying an unpaid
// answer (the user cancelled), and handleIntent hands that answer to the handler's onResp as a pay
// response. Nothing is ever paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	private static final String ERR_CODE = "_wxapi_payresp_errcode";
	private static final int ERR_USER_CANCEL = -2;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return id != null;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (req.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
					return false;
				}
				context.startActivity(new Intent().setClassName(context,
						context.getPackageName() + ".wxapi.WXPayEntryActivity").putExtra(ERR_CODE, ERR_USER_CANCEL));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp() {
					@Override
					public int getType() {
						return ConstantsAPI.COMMAND_PAY_BY_WX;
					}
				};
				resp.errCode = intent.getIntExtra(ERR_CODE, ERR_USER_CANCEL);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
