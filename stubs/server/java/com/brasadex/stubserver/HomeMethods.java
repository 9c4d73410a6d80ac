// Stand-in for the driving school's web service (see WebServiceStub): student home, user centre, notifications, registration points.
package com.brasadex.stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.brasadex.stubserver.Api.fail;
import static com.brasadex.stubserver.Api.ok;
import static com.brasadex.stubserver.Api.pick;

class HomeMethods {

	static void register(Api api) {
		api.seed("home.json");
		registerPages(api);

		// ---- home ----
		api.method("GetIndexCarouselFigure", p -> {
			List<Object> urls = new ArrayList<>();
			for (Map<String, String> row : api.table("carousel")) {
				urls.add(api.baseUrl + "/img/carousel.png?n=" + row.get("RecordID"));
			}
			return ok(urls);
		});
		api.method("GetLatestVersionAppInfo", p -> {
			Map<String, String> v = api.find("versions", "AppType", p.get("AppType"));
			if (v == null) {
				return fail("没有可用的版本信息！");
			}
			Map<String, Object> out = pick(v, "Version");
			out.put("Url", api.baseUrl + "/download/" + v.get("File"));
			return ok(Collections.singletonList(out));
		});
		api.method("GetStudentBindTeachInfo", p -> {
			Map<String, String> s = api.find("students", "AppRecordID", p.get("AppRecordID"));
			if (s == null) {
				return fail("未找到学员信息！");
			}
			return ok(pick(s, "TeachNo"));
		});

		// ---- registration points ----
		api.method("GetAreaList", p -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, String> a : api.table("areas")) {
				Map<String, Object> row = pick(a, "RecordID", "Name");
				row.put("AreaImgUrl", api.baseUrl + "/img/area.png?id=" + a.get("RecordID") + "&w=240");
				out.add(row);
			}
			return ok(out);
		});
		api.method("GetAreaDeptList", p -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, String> d : api.rows("depts", d -> p.get("AreaID") == null || p.get("AreaID").equals(d.get("AreaID")))) {
				out.add(pick(d, "RecordID", "AreaID", "CodeName", "RegistDeptNO", "Addr", "Tel", "CreatedOn", "IsValid", "Name"));
			}
			return ok(out);
		});
		api.method("GetAreaListNotImg", p -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, String> a : api.table("areas")) {
				List<Object> depts = new ArrayList<>();
				for (Map<String, String> d : api.rows("depts", d -> a.get("RecordID").equals(d.get("AreaID")))) {
					depts.add(pick(d, "CodeName", "RegistDeptNO"));
				}
				Map<String, Object> row = pick(a, "RecordID", "Name");
				row.put("DeptList", depts);
				out.add(row);
			}
			return ok("获取成功！", out);
		});

		// ---- classes, registration record, referrers ----
		api.method("GetClassList", p -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, String> c : api.table("classes")) {
				Map<String, Object> row = pick(c, "RecordID", "ClassName", "ClassTitle", "Class");
				row.put("ClassImgUrl", api.baseUrl + "/img/class.png?id=" + c.get("RecordID") + "&w=320");
				row.putAll(pick(c, "ExaminCycle", "ExaminHour", "Remark", "RuleClass", "PriceC1", "PriceC2", "Invalid"));
				out.add(row);
			}
			return ok(out);
		});
		api.method("GetAPP_Discount", p -> {
			Map<String, String> d = api.find("classDiscounts", "Class", p.get("Class"));
			if (d == null) {
				return fail("该班别没有优惠！");
			}
			return ok(Collections.singletonList(pick(d, "Class", "Price", "PriceOL")));
		});
		api.method("GetSalesmanList", p -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, String> s : api.table("salesmen")) {
				out.add(pick(s, "UserID", "UserName"));
			}
			return ok(out);
		});
		api.method("GetStudentOrderInfo", p -> {
			Map<String, String> s = api.find("students", "AppRecordID", p.get("AppRecordID"));
			if (s == null) {
				return ok(Collections.emptyList());
			}
			return ok(Collections.singletonList(pick(s, "RecordID", "Name", "IdentityCard", "Tel", "Sex",
					"ApplyDriverLicenseType", "Class", "ClassName", "RegistDeptNO", "RegistDeptName", "IdentityAddress",
					"ResidenceAddress", "ImpName", "ImpTel", "Recommend", "Tuition", "Tuitioned", "Discount", "RegistDate",
					"PayState")));
		});
		api.method("StudentRegisterAndUpdate", p -> {
			Map<String, String> cls = api.find("classes", "RuleClass", p.get("classtype"));
			Map<String, String> dept = api.find("depts", "RegistDeptNO", p.get("RegistDeptNO"));
			if (cls == null) {
				return fail("请选择班别！");
			}
			if (dept == null) {
				return fail("请选择报名点！");
			}
			String salesman = p.get("Salesman");
			if (salesman != null && !salesman.isEmpty() && api.find("salesmen", "UserID", salesman) == null
					&& api.find("salesmen", "UserName", salesman) == null) {
				return fail("推荐人不存在！");
			}
			Map<String, String> s = api.find("students", "AppRecordID", p.get("AppRecordID"));
			if (s != null && !"未支付".equals(s.get("PayState"))) {
				return fail("Error：用户已报名！");
			}
			if (s == null) {
				s = new LinkedHashMap<>();
				s.put("AppRecordID", p.get("AppRecordID"));
				s.put("Tuitioned", "0");
				s.put("Discount", "0");
				s.put("PayState", "未支付");
				s.put("TeachNo", "");
				s.put("TotalHours", "");
				s.put("FinishHours", "");
				s.put("Mileage", "");
				s.put("RegistDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
				api.insert("students", s);
			}
			String type = p.get("ApplyDriverLicenseType");
			s.put("Name", p.get("Name"));
			s.put("IdentityCard", p.get("IdentityCard"));
			s.put("Tel", p.get("Tel"));
			s.put("Sex", p.get("Sex"));
			s.put("ApplyDriverLicenseType", type);
			s.put("Class", cls.get("Class"));
			s.put("ClassName", cls.get("ClassName"));
			s.put("Tuition", "C2".equals(type) ? cls.get("PriceC2") : cls.get("PriceC1"));
			s.put("RegistDeptNO", dept.get("RegistDeptNO"));
			s.put("RegistDeptName", dept.get("CodeName"));
			s.put("IdentityAddress", p.get("IdentityAddress"));
			s.put("ResidenceAddress", p.get("MailingAddress"));
			s.put("ImpName", p.get("ImpName"));
			s.put("ImpTel", p.get("ImpTel"));
			s.put("Recommend", salesman == null ? "" : salesman);
			return ok("提交成功！", Collections.emptyList());
		});
		api.method("CancelStudentOrderInfo", p -> {
			Map<String, String> s = api.find("students", "AppRecordID", p.get("AppRecordID"));
			if (s == null) {
				return fail("没有学车订单！");
			}
			if (!"未支付".equals(s.get("PayState"))) {
				return fail("订单已支付，不能取消！");
			}
			api.table("students").remove(s);
			return ok("订单已取消！", Collections.emptyList());
		});
		api.method("GetStudentLearningSchedule", p -> {
			Map<String, String> s = api.find("students", "AppRecordID", p.get("AppRecordID"));
			if (s == null) {
				return fail("您还未报名！");
			}
			return ok(Collections.singletonList(pick(s, "TotalHours", "FinishHours", "Mileage")));
		});

		// ---- binding an existing student record ----
		api.method("BindingUserSendSMS", p -> {
			if (api.rows("students", s -> p.get("phone") != null && p.get("phone").equals(s.get("Tel"))).isEmpty()) {
				return fail("该手机号没有学员信息！");
			}
			api.sendSms(p.get("phone"));
			return ok("验证码已发送！", Collections.emptyList());
		});
		api.method("BindingUserStudentDataInfo", p -> {
			String phone = p.get("PhoneNumber");
			if (!api.checkSms(phone, p.get("PhoneCode"))) {
				return fail("验证码错误！");
			}
			for (Map<String, String> s : api.table("students")) {
				if (phone.equals(s.get("Tel")) && s.get("IdentityCard").equals(p.get("IdentityCard"))
						&& s.get("Name").equals(p.get("Name"))) {
					if (!s.get("AppRecordID").isEmpty()) {
						return fail("该学员信息已被绑定！");
					}
					s.put("AppRecordID", p.get("AppRecordID"));
					Map<String, String> user = api.find("users", "RecordID", p.get("AppRecordID"));
					if (user != null) {
						user.put("IsStudent", "1");
						user.put("UserName", s.get("Name"));
					}
					return ok("绑定成功！", Collections.emptyList());
				}
			}
			return fail("学员信息不匹配！");
		});

		// ---- notifications ----
		api.method("GetPushMessageTypeList", p -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, String> t : api.table("pushTypes")) {
				Map<String, String> latest = null;
				int unread = 0;
				for (Map<String, String> m : myMessages(api, p, t.get("CodeNO"))) {
					if ("0".equals(m.get("IsRead"))) {
						unread++;
					}
					if (latest == null || latest.get("PushDateTime").compareTo(m.get("PushDateTime")) < 0) {
						latest = m;
					}
				}
				Map<String, Object> row = pick(t, "CodeNO", "CodeName");
				row.put("NewCount", String.valueOf(unread));
				row.put("NewContent", latest == null ? "" : latest.get("Content"));
				row.put("NewDateTime", latest == null ? "" : latest.get("PushDateTime"));
				out.add(row);
			}
			return ok(out);
		});
		api.method("GetPushMessageList", p -> {
			Map<String, String> type = api.find("pushTypes", "CodeNO", p.get("MsgType"));
			List<Object> out = new ArrayList<>();
			for (Map<String, String> m : myMessages(api, p, p.get("MsgType"))) {
				Map<String, Object> row = pick(m, "RecordID", "Title", "Content", "PushDateTime", "IsRead");
				row.put("MsgTypeName", type == null ? "" : type.get("CodeName"));
				out.add(row);
				m.put("IsRead", "1");
			}
			return ok(out);
		});
		api.method("DeletePushMessageInfo", p -> {
			List<String> ids = Arrays.asList(String.valueOf(p.get("RecordID")).split("\\|"));
			if (!api.table("pushMessages").removeIf(m -> ids.contains(m.get("RecordID")))) {
				return fail("没有要删除的消息！");
			}
			return ok("删除成功！", Collections.emptyList());
		});

		// ---- feedback ----
		api.method("GetFeedbackTypeList", p -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, String> t : api.table("feedbackTypes")) {
				out.add(pick(t, "DisplayMember", "ValueMember"));
			}
			return ok(out);
		});
		api.method("GetFeedbackList", p -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, String> f : api.rows("feedback", f -> f.get("AppRecordID").equals(p.get("AppRecordID")))) {
				Map<String, Object> row = pick(f, "RecordID", "Type", "Content", "Contact", "StateName", "State", "CreatedOn");
				row.put("ImgFile", f.get("Img").isEmpty() ? "" : api.baseUrl + "/img/feedback.jpg?id=" + f.get("RecordID"));
				row.putAll(pick(f, "ReplyContent", "ReplyDatedOn", "ReplyUserID", "ReplyUserName"));
				out.add(row);
			}
			return ok(out);
		});
		api.method("AddFeedbackInfo_Android", p -> {
			String content = p.get("Content");
			if (content == null || content.isEmpty()) {
				return fail("请输入反馈内容！");
			}
			if (api.find("feedbackTypes", "ValueMember", p.get("Type")) == null) {
				return fail("请选择反馈类型！");
			}
			Map<String, String> f = new LinkedHashMap<>();
			f.put("AppRecordID", p.get("AppRecordID"));
			f.put("Type", p.get("Type"));
			f.put("Content", content);
			f.put("Contact", p.get("Contact"));
			f.put("StateName", "未回复");
			f.put("State", "1");
			f.put("CreatedOn", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
			f.put("Img", p.get("ImgFile") == null ? "" : p.get("ImgFile").replaceAll("\\s", ""));
			f.put("ReplyContent", "null");
			f.put("ReplyDatedOn", "null");
			f.put("ReplyUserID", "null");
			f.put("ReplyUserName", "null");
			api.insert("feedback", f);
			return ok("提交成功！", Collections.emptyList());
		});

		// ---- balance and recharge ----
		api.method("GetRechargeFundAccountInfo", p -> {
			Map<String, String> a = api.find("fundAccounts", "AppRecordID", p.get("AppRecordID"));
			if (a == null) {
				a = new LinkedHashMap<>();
				a.put("AppRecordID", p.get("AppRecordID"));
				a.put("FundNum", "0");
				api.insert("fundAccounts", a);
			}
			return ok(Collections.singletonList(pick(a, "RecordID", "AppRecordID", "FundNum")));
		});
		api.method("GetRechargeFundTradeInfo", p -> {
			Map<String, String> a = account(api, p);
			if (a == null) {
				return fail("账户不存在！");
			}
			List<Object> out = new ArrayList<>();
			for (Map<String, String> t : api.rows("fundTrades", t -> a.get("RecordID").equals(t.get("AccountID")) && "1".equals(t.get("State")))) {
				out.add(pick(t, "TradeNum", "RealNum", "DiscountRate", "TradeType", "TradeObjID", "TradeTime", "State", "PayModeNO", "PayModeName"));
			}
			return ok(out);
		});
		api.method("GetRechargeFundDiscountInfo", p -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, String> d : api.table("rechargeDiscounts")) {
				out.add(pick(d, "NumFrom", "NumTo", "DiscountRate"));
			}
			return ok(out);
		});
		api.method("GetAliPayUniformOrderRecharge_Android", p -> {
			Map<String, String> t = newRecharge(api, p, "Alipay", "支付宝充值");
			if (t == null) {
				return fail("充值金额或账户有误！");
			}
			return ok("out_trade_no=\"" + t.get("RecordID") + "\"&total_fee=\"" + t.get("RealNum")
					+ "\"&subject=\"充值\"");
		});
		api.method("GetWeixinPayUniformOrderRecharge_Android", p -> {
			Map<String, String> t = newRecharge(api, p, "Weixin", "微信充值");
			if (t == null) {
				return fail("充值金额或账户有误！");
			}
			return ok(Api.weixinOrder(t.get("RecordID")));
		});
		api.method("VerifyAliPayUniformOrderRechargeResult", p -> {
			String result = String.valueOf(p.get("Result"));
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("out_trade_no=\"?(\\d+)").matcher(result);
			Map<String, String> t = m.find() ? api.find("fundTrades", "RecordID", m.group(1)) : null;
			if (t == null || !result.contains("success=\"true\"")) {
				return fail("支付结果验证失败！");
			}
			if (!"1".equals(t.get("State"))) {
				t.put("State", "1");
				Map<String, String> a = api.find("fundAccounts", "RecordID", t.get("AccountID"));
				a.put("FundNum", num(Double.parseDouble(a.get("FundNum")) + Double.parseDouble(t.get("TradeNum"))));
			}
			return ok("充值成功！", Collections.emptyList());
		});
	}

	private static List<Map<String, String>> myMessages(Api api, Map<String, String> p, String type) {
		return api.rows("pushMessages", m -> m.get("AppRecordID").equals(p.get("AppRecordID")) && m.get("MsgType").equals(type));
	}

	private static Map<String, String> account(Api api, Map<String, String> p) {
		Map<String, String> a = api.find("fundAccounts", "RecordID", p.get("RecordID"));
		return a != null && a.get("AppRecordID").equals(p.get("AppRecordID")) ? a : null;
	}

	/** A pending recharge of the account: the amount paid is the amount less the tier's discount. */
	private static Map<String, String> newRecharge(Api api, Map<String, String> p, String mode, String modeName) {
		Map<String, String> a = account(api, p);
		double amount;
		try {
			amount = Double.parseDouble(p.get("PayNum"));
		} catch (NumberFormatException | NullPointerException e) {
			return null;
		}
		if (a == null || amount <= 0) {
			return null;
		}
		String rate = "10";
		for (Map<String, String> d : api.table("rechargeDiscounts")) {
			String to = d.get("NumTo");
			if (amount >= Double.parseDouble(d.get("NumFrom")) && (to.isEmpty() || amount < Double.parseDouble(to))) {
				rate = d.get("DiscountRate");
			}
		}
		Map<String, String> t = new LinkedHashMap<>();
		t.put("AccountID", a.get("RecordID"));
		t.put("TradeNum", num(amount));
		t.put("RealNum", num(amount * Double.parseDouble(rate) / 10));
		t.put("DiscountRate", rate);
		t.put("TradeType", "1");
		t.put("TradeObjID", "");
		t.put("TradeTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
		t.put("State", "0");
		t.put("PayModeNO", mode);
		t.put("PayModeName", modeName);
		return api.insert("fundTrades", t);
	}

	private static String num(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	// ---- images and the update package ----

	private static void registerPages(Api api) {
		api.page("/img/carousel.png", colourImage(api, "carousel", "n", 720, 368));
		api.page("/img/area.png", colourImage(api, "areas", "id", 240, 160));
		api.page("/img/class.png", colourImage(api, "classes", "id", 320, 200));
		api.page("/img/feedback.jpg", new Api.Page() {
			@Override
			public String contentType(String path) {
				return "image/jpeg";
			}

			@Override
			public byte[] body(String path, Map<String, String> params) {
				Map<String, String> f = api.find("feedback", "RecordID", params.get("id"));
				return f == null || f.get("Img").isEmpty() ? new byte[0] : Base64.getDecoder().decode(f.get("Img"));
			}
		});
		for (String file : new String[] {"brasadex-1.1.apk", "brasadex-coach-1.1.apk"}) {
			api.page("/download/" + file, new Api.Page() {
				@Override
				public String contentType(String path) {
					return "application/vnd.android.package-archive";
				}

				@Override
				public byte[] body(String path, Map<String, String> params) {
					Map<String, String> v = api.find("versions", "File", path.substring(path.lastIndexOf('/') + 1));
					byte[] apk = new byte[64 * 1024];
					byte[] tag = ("brasadex " + (v == null ? "" : v.get("Version"))).getBytes();
					System.arraycopy(tag, 0, apk, 0, tag.length);
					return apk;
				}
			});
		}
	}

	/** A plain image in the colour that the row (found by RecordID from the parameter) names. */
	private static Api.Page colourImage(Api api, String table, String param, int width, int height) {
		return new Api.Page() {
			@Override
			public String contentType(String path) {
				return "image/png";
			}

			@Override
			public byte[] body(String path, Map<String, String> params) {
				Map<String, String> row = api.find(table, "RecordID", params.get(param));
				BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
				int rgb = row == null ? 0x999999 : Integer.parseInt(row.get("Color"), 16);
				for (int x = 0; x < width; x++) {
					for (int y = 0; y < height; y++) {
						img.setRGB(x, y, new Color(rgb).getRGB());
					}
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					ImageIO.write(img, "png", out);
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				return out.toByteArray();
			}
		};
	}
}
