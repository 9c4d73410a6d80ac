// Stand-in for the driving school's web service (see WebServiceStub): enrolment: classes, registration, payment, quick sign-up.
package com.brasadex.stubserver;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.brasadex.stubserver.Api.fail;
import static com.brasadex.stubserver.Api.ok;
import static com.brasadex.stubserver.Api.pick;

class EnrolMethods {

	private static final Pattern TRADE_NO = Pattern.compile("out_trade_no\\W+([EC]\\d+)");

	static void register(Api api) {
		api.seed("enrol.json");

		// ---- classes ----
		api.method("GetClassInfo", p -> {
			Map<String, String> cls = api.find("classes", "RecordID", p.get("ClassID"));
			Map<String, String> info = api.find("classInfo", "ClassID", p.get("ClassID"));
			if (cls == null || info == null) {
				return fail("未找到该班别！");
			}
			Map<String, Object> out = pick(cls, "RecordID", "ClassName");
			out.putAll(pick(info, "ServiceContent", "SignUpData", "ExaminFlow", "HoursPrice", "HoursPriceRush",
					"DiscountRate", "DiscountRateRush", "HoursPriceHoliday", "DiscountRateHoliday"));
			return ok(Collections.singletonList(out));
		});

		// ---- registration intention (quick sign-up) ----
		api.method("GetIntentionStudentInfoByAppRecordID", p -> {
			Map<String, String> in = api.find("intentions", "AppRecordID", p.get("AppRecordID"));
			if (in == null) {
				return ok(Collections.emptyList());
			}
			Map<String, Object> out = pick(in, "Name", "IdentityCard", "Tel");
			// 推荐人工号：我的意向读 Recommend，报名资料读 RecommendName（再作为 Salesman 提交）
			out.put("Recommend", in.get("Salesman"));
			out.put("RecommendName", in.get("Salesman"));
			return ok(Collections.singletonList(out));
		});
		api.method("LightningStudentRegisterNew", p -> {
			if (blank(p.get("Name")) || blank(p.get("IdentityCard"))) {
				return fail("请输入姓名和身份证号！");
			}
			if (api.find("students", "AppRecordID", p.get("AppRecordID")) != null) {
				return fail("您已报名，无需登记！");
			}
			String salesman = blank(p.get("Salesman")) ? "" : p.get("Salesman");
			if (!salesman.isEmpty() && api.find("salesmen", "UserID", salesman) == null) {
				return fail("推荐人不存在！");
			}
			Map<String, String> in = api.find("intentions", "AppRecordID", p.get("AppRecordID"));
			if (in == null) {
				in = new LinkedHashMap<>();
				in.put("AppRecordID", p.get("AppRecordID"));
				api.insert("intentions", in);
			}
			in.put("Name", p.get("Name"));
			in.put("IdentityType", p.get("IdentityType"));
			in.put("IdentityCard", p.get("IdentityCard"));
			in.put("Tel", p.get("Tel"));
			in.put("Salesman", salesman);
			in.put("CreatedOn", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
			return ok("登记成功！", Collections.emptyList());
		});

		// ---- paying the enrolment order online ----
		api.method("GetAndroidWeixinPayUniformOrder", p -> {
			Map<String, String> pay = newPayment(api, p);
			if (pay == null) {
				return fail("没有待支付的学车订单或金额有误！");
			}
			return ok(Api.weixinOrder(pay.get("TradeNo")));
		});
		api.method("GetAndroidAliPayUniformOrder", p -> {
			Map<String, String> pay = newPayment(api, p);
			if (pay == null) {
				return fail("没有待支付的学车订单或金额有误！");
			}
			return ok("out_trade_no=" + pay.get("TradeNo") + "&total_amount=" + pay.get("PayNum") + "&subject=学车");
		});
		api.method("VerifyAliPayResult", p -> {
			Map<String, String> pay = paidTrade(api, p);
			Map<String, String> s = pay == null ? null : api.find("students", "AppRecordID", pay.get("AppRecordID"));
			if (s == null) {
				return fail("支付结果验证失败！");
			}
			if (!"1".equals(pay.get("State"))) {
				pay.put("State", "1");
				Map<String, String> d = api.find("classDiscounts", "Class", s.get("Class"));
				s.put("Tuitioned", num(Double.parseDouble(s.get("Tuitioned")) + Double.parseDouble(pay.get("PayNum"))));
				if (d != null) {
					s.put("Discount", num(Double.parseDouble(d.get("Price")) + Double.parseDouble(d.get("PriceOL"))));
				}
				s.put("PayState", "已支付");
			}
			return ok("支付成功！", Collections.emptyList());
		});
		api.method("VerifyCarOrderAliPayResult", p -> {
			// 约车订单的支付单号由 GetAndroidAliPayUniformOrderHours 给出：C<订单号>T<时间>
			Matcher m = TRADE_NO.matcher(String.valueOf(p.get("Result")));
			Map<String, String> o = m.find() && m.group(1).startsWith("C")
					? api.find("orders", "RecordID", m.group(1).substring(1)) : null;
			if (o == null || !o.get("StudentRecordID").equals(p.get("AppRecordID"))) {
				return fail("支付结果验证失败！");
			}
			o.put("PayState", "1");
			o.put("PayDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
			return ok("支付成功！", Collections.emptyList());
		});
	}

	/** A pending online payment of the user's unpaid enrolment order, or null. */
	private static Map<String, String> newPayment(Api api, Map<String, String> p) {
		Map<String, String> s = api.find("students", "AppRecordID", p.get("AppRecordID"));
		double amount;
		try {
			amount = Double.parseDouble(p.get("PayNum"));
		} catch (NumberFormatException | NullPointerException e) {
			return null;
		}
		if (s == null || !"未支付".equals(s.get("PayState")) || amount <= 0) {
			return null;
		}
		Map<String, String> pay = new LinkedHashMap<>();
		pay.put("AppRecordID", p.get("AppRecordID"));
		pay.put("PayNum", num(amount));
		pay.put("PayModeNO", p.get("PayModeNO"));
		pay.put("IPAddr", p.get("IPAddr"));
		pay.put("State", "0");
		api.insert("enrolPayments", pay);
		pay.put("TradeNo", "E" + pay.get("RecordID"));
		return pay;
	}

	/** The user's payment named by out_trade_no in the Alipay result, or null. */
	private static Map<String, String> paidTrade(Api api, Map<String, String> p) {
		Matcher m = TRADE_NO.matcher(String.valueOf(p.get("Result")));
		if (!m.find() || !m.group(1).startsWith("E")) {
			return null;
		}
		Map<String, String> pay = api.find("enrolPayments", "TradeNo", m.group(1));
		return pay != null && pay.get("AppRecordID").equals(p.get("AppRecordID")) ? pay : null;
	}

	private static boolean blank(String s) {
		return s == null || s.isEmpty() || "null".equals(s);
	}

	private static String num(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}
}
