// Stand-in for WeChat's open SDK (com.tencent.mm.sdk): billing can't be had here.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
	int COMMAND_PAY_BY_WX = 5;
}
