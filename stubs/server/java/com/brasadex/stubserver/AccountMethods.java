// Stand-in for the driving school's web service (see WebServiceStub): signature, sign-in,
// registration and password reset.
package com.brasadex.stubserver;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.brasadex.stubserver.Api.fail;
import static com.brasadex.stubserver.Api.ok;
import static com.brasadex.stubserver.Api.pick;

/**
 * Registers account methods on the Api over the users table from account.json; registering and
 * resetting a password need the phone's last SMS code, which is used up once checked, and sign-in
 * sends a stored name "null" as a JSON null.
 */
class AccountMethods {

	static void register(Api api) {
		api.seed("account.json");
		api.method("GetApiCode", p -> api.issueSignature());
		api.method("GetLogin", p -> {
			Map<String, String> user = api.find("users", "Phone", p.get("AppPhoneNumber"));
			if (user == null || !user.get("Password").equals(p.get("AppPassword"))) {
				return fail("用户名或密码错误！");
			}
			Map<String, Object> row = pick(user, "RecordID", "UserType", "UserName", "UserID", "PhotoAddress",
					"IsStudent", "DeptCodeName", "IsHoursModel", "Remark");
			if ("null".equals(user.get("UserName"))) {
				// a user with no name: the service sends a JSON null
				row.put("UserName", Api.NULL);
			}
			return ok("登录成功！", Collections.singletonList(row));
		});
		api.method("RegistUserSendSMS", p -> {
			if (api.find("users", "Phone", p.get("phone")) != null) {
				return fail("该手机号已注册！");
			}
			api.sendSms(p.get("phone"));
			return ok("验证码已发送！", Collections.emptyList());
		});
		api.method("AndroidAddUser", p -> {
			String phone = p.get("APPphone");
			if (api.find("users", "Phone", phone) != null) {
				return fail("该手机号已注册！");
			}
			if (!api.checkSms(phone, p.get("APPCode"))) {
				return fail("验证码错误！");
			}
			Map<String, String> user = new LinkedHashMap<>();
			user.put("Phone", phone);
			user.put("Password", p.get("AppPassword"));
			user.put("UserType", "1");
			user.put("UserName", "null");
			user.put("UserID", "");
			user.put("PhotoAddress", "");
			user.put("IsStudent", "0");
			user.put("DeptCodeName", "");
			user.put("IsHoursModel", "0");
			user.put("Remark", "");
			api.insert("users", user);
			return ok("注册成功！", Collections.emptyList());
		});
		api.method("FogetUserSendSMS", p -> {
			if (api.find("users", "Phone", p.get("phone")) == null) {
				return fail("该手机号未注册！");
			}
			api.sendSms(p.get("phone"));
			return ok("验证码已发送！", Collections.emptyList());
		});
		api.method("ForgetPassword", p -> {
			Map<String, String> user = api.find("users", "Phone", p.get("APPphone"));
			if (user == null) {
				return fail("该手机号未注册！");
			}
			if (!api.checkSms(p.get("APPphone"), p.get("APPCode"))) {
				return fail("验证码错误！");
			}
			user.put("Password", p.get("AppPassword"));
			return ok("密码修改成功！", Collections.emptyList());
		});
	}
}
