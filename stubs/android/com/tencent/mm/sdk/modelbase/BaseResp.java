// Stand-in for WeChat's open SDK (com.tencent.mm.sdk): billing can't be had here.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
	public String errStr;

	public abstract int getType();
}
