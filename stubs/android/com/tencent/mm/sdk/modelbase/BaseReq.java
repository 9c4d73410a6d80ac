// Stand-in for WeChat's open SDK (com.tencent.mm.sdk): billing can't be had here.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
