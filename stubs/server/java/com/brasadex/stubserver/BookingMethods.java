// Stand-in for the driving school's web service (see WebServiceStub): lesson booking, orders, QR sign-in, reviews.
//
// Tables (seed/booking.json), shared with the coach side (CoachMethods):
//   coaches         one row per coach: UserID (= TeachID/TeacherNo), UserRecordID (users.RecordID), profile columns
//   teacher_levels  LevelName2
//   booking_settings Name/Value (ReservedMemo: the booking notice)
//   slots           RecordID, TeachID, DayOffset (days from today; slots(api) turns it into ReservedDate yyyy-MM-dd),
//                   Phase 1/2/3, StartTime, EndTime (HH:mm), IsValid 1/0, ValidMemo, HoursPrice, UsedNumber 0/1,
//                   CarOrderID (the order holding it), IsCloseApprove
//   orders          RecordID, ReservedID (slot ids joined by |), TeacherNo, StudentRecordID, StudentNO, StudentName,
//                   Course (1 科目二, 3 科目三), State (see below), CreatedOn, ReservedHours, PayNum, PayState 0/1,
//                   PayDate, SignInDateTime, SignOutDateTime, Mileage, and the review: GradeType 3/2/1 (好/中/差评),
//                   GradeContent, ReviewDate, TeacherStar, SchoolStar ("01".."05"), TeacherScoreCodes, SchoolScoreCodes
//   comment_codes   CodeType Teacher/School, PCodeNO (parent; "" = a star level), CodeNo, CodeName, ...
// Order states: 1 booked (signed in once SignInDateTime is set), 2 signed out, to review, 3 absent, 4 reviewed,
// 5 paid, 0 cancelled. Times are yyyy-MM-ddTHH:mm:ss.
package com.brasadex.stubserver;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import static com.brasadex.stubserver.Api.fail;
import static com.brasadex.stubserver.Api.ok;
import static com.brasadex.stubserver.Api.pick;

/**
 * Registers the student-side booking methods and the sign-in QR page on the shared Api, working on
 * the tables from booking.json and on the students, users and fundAccounts tables. An order's
 * state changes only through methods that check its current state first: booking makes it booked
 * and marks its slots used, and signing out moves it to review. A review then makes it reviewed, a
 * fund payment makes it paid, and cancelling frees its slots. Slot dates come from DayOffset
 * through slots(api), which every slot reader here calls.
 */
class BookingMethods {

	static final String CANCELLED = "0";
	static final String BOOKED = "1";
	static final String TO_REVIEW = "2";
	static final String ABSENT = "3";
	static final String REVIEWED = "4";
	static final String PAID = "5";

	private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

	static void register(Api api) {
		api.seed("booking.json");

		// ---- coaches ----
		api.method("GetSchoolTeacherList", p -> {
			List<Map<String, Object>> data = new ArrayList<>();
			for (Map<String, String> c : api.table("coaches")) {
				data.add(pick(c, "UserID", "UserName", "Phone", "NickName", "Introduction", "Seniority",
						"ApplyDriverLicenseType", "TeachType", "Total", "PassRate", "Grade", "LevelName", "DeptCodeName",
						"Price", "PhotoAddress"));
			}
			return ok(data);
		});
		api.method("GetTeacherLevelList", p -> ok(new ArrayList<>(api.table("teacher_levels"))));
		api.method("GetTeachInfo2", p -> {
			Map<String, String> c = api.find("coaches", "UserID", p.get("TeachID"));
			if (c == null) {
				return fail("未找到该教练！");
			}
			Map<String, Object> info = pick(c, "UserName", "NickName", "UserID", "Phone", "Seniority", "LicensePlate",
					"CarModel", "TeachType", "StuNumber", "ApplyDriverLicenseType", "ServiceArea", "Price", "Total",
					"Introduction", "Grade", "PhotoAddress");
			// Index 0 counts GradeType "3" as Good, 1 counts "2" as Midde, and 2 counts "1" as
			// Wrong, always among reviewed orders only.
			String[] grades = {"Good", "Midde", "Wrong"};
			for (int i = 0; i < 3; i++) {
				String grade = String.valueOf(3 - i);
				info.put(grades[i], String.valueOf(api.rows("orders", o -> c.get("UserID").equals(o.get("TeacherNo"))
						&& reviewed(o) && grade.equals(o.get("GradeType"))).size()));
			}
			return ok(Collections.singletonList(info));
		});
		api.method("GetTeachTopCommentList", p -> {
			String type = p.getOrDefault("GradeType", "");
			// A missing or empty GradeType becomes "0", meaning every grade, and only the three
			// newest reviews are sent.
			List<Map<String, String>> rows = comments(api, p.get("TeachID"), type.isEmpty() ? "0" : type);
			List<Map<String, Object>> data = new ArrayList<>();
			for (Map<String, String> o : rows.subList(0, Math.min(3, rows.size()))) {
				data.add(comment(o));
			}
			return ok(data);
		});
		api.method("GetApp_CarOrderInfo", p -> {
			List<Map<String, Object>> data = new ArrayList<>();
			for (Map<String, String> o : comments(api, p.get("TeacherNo"), p.get("GradeType"))) {
				data.add(comment(o));
			}
			return ok(data);
		});
		api.method("SetBindTeachStudentInfo", p -> {
			if (api.find("coaches", "UserID", p.get("TeacherNo")) == null) {
				return fail("未找到该教练！");
			}
			// 学员记录（HomeMethods 的 students 表）记着绑定的教练
			Map<String, String> student = api.find("students", "AppRecordID", p.get("AppRecordID"));
			if (student == null) {
				return fail("未找到学员信息！");
			}
			student.put("TeachNo", p.get("TeacherNo"));
			return ok("绑定教练成功！", Collections.emptyList());
		});

		// ---- slots and booking ----
		api.method("GetReservedMemo", p -> {
			Map<String, String> memo = api.find("booking_settings", "Name", "ReservedMemo");
			return ok(memo == null ? "" : memo.get("Value"));
		});
		api.method("GetReservedDateListNew", p -> {
			String today = LocalDate.now().toString();
			Set<String> dates = new java.util.TreeSet<>();
			for (Map<String, String> s : slots(api)) {
				if (s.get("TeachID").equals(p.get("TeachID")) && s.get("ReservedDate").compareTo(today) >= 0) {
					dates.add(s.get("ReservedDate"));
				}
			}
			List<Map<String, Object>> data = new ArrayList<>();
			for (String d : dates) {
				data.add(dateRow(LocalDate.parse(d), WEEK));
			}
			return ok(data);
		});
		api.method("GetReservedTimeList", p -> {
			List<Map<String, Object>> times = new ArrayList<>();
			for (Map<String, String> s : slots(api)) {
				if (s.get("TeachID").equals(p.get("TeachID")) && s.get("ReservedDate").equals(p.get("ReservedDate"))
						&& s.get("Phase").equals(p.get("Phase"))) {
					times.add(slotInfo(api, s, p.get("AppRecordID")));
				}
			}
			times.sort(Comparator.comparing(m -> (String) m.get("StartTime")));
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("ReservedTime", times);
			data.put("ExaminList", CoachMethods.examinees(api, p.get("TeachID"), p.get("ReservedDate")));
			return ok(data);
		});
		api.method("AddCarOrderInfo_Android", p -> book(api, p, false));
		api.method("AddCarOrderInfoHous_Android", p -> book(api, p, true));

		// ---- orders ----
		api.method("GetMyApp_CarOrderInfoNew", p -> {
			List<Map<String, Object>> data = new ArrayList<>();
			for (Map<String, String> o : api.rows("orders", o -> o.get("StudentRecordID").equals(p.get("AppRecordID"))
					&& o.get("State").equals(p.get("State")))) {
				Map<String, Object> row = pick(o, "RecordID", "ReservedHours", "Course");
				row.put("OrderDateTime", orderDate(api, o));
				row.put("UserName", coachName(api, o));
				data.add(row);
			}
			return data.isEmpty() ? ok("暂无订单信息！", data) : ok(data);
		});
		api.method("GetCarOrderInfoNew", p -> {
			Map<String, String> o = api.find("orders", "RecordID", p.get("RecordID"));
			if (o == null) {
				return fail("未找到该订单！");
			}
			Map<String, Object> row = pick(o, "RecordID", "Course", "CreatedOn", "State", "TeacherNo", "SignInDateTime",
					"SignOutDateTime", "PayNum", "GradeType", "ReservedHours", "PayDate", "PayState");
			List<Map<String, String>> held = orderSlots(api, o);
			row.put("OrderDateTime", orderDate(api, o) + "T00:00:00");
			row.put("StartTime", held.isEmpty() ? "" : held.get(0).get("StartTime"));
			row.put("EndTime", held.isEmpty() ? "" : held.get(held.size() - 1).get("EndTime"));
			row.put("ReservedHoursInto", learnedHours(o));
			Map<String, String> coach = api.find("coaches", "UserID", o.get("TeacherNo"));
			row.put("TeacherPhoneNumber", coach == null ? "" : coach.get("Phone"));
			return ok(Collections.singletonList(row));
		});
		api.method("StudentCancelCarOrderInfo", p -> {
			Map<String, String> o = api.find("orders", "RecordID", p.get("RecordID"));
			// Cancelling is allowed only for a booked order that has not been signed in yet.
			if (o == null || !BOOKED.equals(o.get("State")) || !o.get("SignInDateTime").isEmpty()) {
				return fail("该订单不能取消！");
			}
			o.put("State", CANCELLED);
			freeSlots(api, o);
			return ok("订单已取消！", Collections.emptyList());
		});
		api.method("StudentCarOrderSignIn", p -> {
			Map<String, String> o = studentOrder(api, p);
			if (o == null || !BOOKED.equals(o.get("State")) || !o.get("SignInDateTime").isEmpty()) {
				return fail("该订单不能签到！");
			}
			o.put("SignInDateTime", now());
			return ok("签到成功！", Collections.emptyList());
		});
		api.method("StudentCarOrderSignOut", p -> {
			Map<String, String> o = studentOrder(api, p);
			if (o == null || !BOOKED.equals(o.get("State")) || o.get("SignInDateTime").isEmpty()) {
				return fail("请先签到！");
			}
			o.put("SignOutDateTime", now());
			o.put("State", TO_REVIEW);
			return ok("签退成功！", Collections.emptyList());
		});

		// ---- payment of a lesson ----
		api.method("FundAccountPaymentHours_Android", p -> {
			Map<String, String> o = api.find("orders", "RecordID", p.get("CarOrderID"));
			if (o == null || !o.get("StudentRecordID").equals(p.get("AppRecordID")) || !REVIEWED.equals(o.get("State"))) {
				return fail("该订单不能支付！");
			}
			Map<String, String> account = fundAccount(api, p.get("AppRecordID"));
			double balance = Double.parseDouble(account.get("FundNum"));
			double price = Double.parseDouble(o.get("PayNum"));
			if (balance < price) {
				return fail("余额不足，请先充值！");
			}
			// For example, a FundNum of "100" and a PayNum of "80" leave "20".
			account.put("FundNum", money(balance - price));
			Map<String, String> trade = new LinkedHashMap<>();
			trade.put("AccountID", account.get("RecordID"));
			trade.put("TradeNum", o.get("PayNum"));
			trade.put("RealNum", o.get("PayNum"));
			trade.put("DiscountRate", "10");
			trade.put("TradeType", "2");
			trade.put("TradeObjID", o.get("RecordID"));
			trade.put("TradeTime", now());
			trade.put("State", "1");
			trade.put("PayModeNO", "Fund");
			trade.put("PayModeName", "余额支付");
			api.insert("fundTrades", trade);
			o.put("State", PAID);
			o.put("PayState", "1");
			o.put("PayDate", now());
			return ok("支付成功！", Collections.emptyList());
		});
		api.method("GetAndroidWeixinPayUniformOrderHours", p -> prepay(api, p, true));
		api.method("GetAndroidAliPayUniformOrderHours", p -> prepay(api, p, false));

		// ---- reviews ----
		api.method("GetCommentCodeInfo", p -> {
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("Teacher", codeTree(api, "Teacher", ""));
			data.put("School", codeTree(api, "School", ""));
			return ok(data);
		});
		api.method("UpdateApp_CarOrderInfo", p -> {
			Map<String, String> o = api.find("orders", "RecordID", p.get("RecordID"));
			if (o == null || !TO_REVIEW.equals(o.get("State"))) {
				return fail("该订单不能评价！");
			}
			o.put("GradeType", p.get("GradeType"));
			o.put("GradeContent", p.get("GradeContent"));
			o.put("TeacherStar", p.getOrDefault("TeacherStar", p.getOrDefault("GradeService", "")));
			o.put("SchoolStar", p.getOrDefault("SchoolStar", ""));
			o.put("TeacherScoreCodes", p.getOrDefault("TeacherScoreCodes", ""));
			o.put("SchoolScoreCodes", p.getOrDefault("SchoolScoreCodes", ""));
			o.put("ReviewDate", now());
			o.put("State", REVIEWED);
			return ok("评价成功！", Collections.emptyList());
		});

		// ---- the sign-in/out QR code the coach's screen shows ----
		api.page("/ShowQRCodeSignNew.aspx", new Api.Page() {
			@Override
			public String contentType(String path) {
				return "image/png";
			}

			@Override
			public byte[] body(String path, Map<String, String> params) {
				return qrPng(qrText(api, params), 520);
			}
		});
	}

	/** The slot rows, each with its ReservedDate (today plus DayOffset) filled in. */
	static List<Map<String, String>> slots(Api api) {
		List<Map<String, String>> slots = api.table("slots");
		for (Map<String, String> s : slots) {
			// The date is filled in once per row and then kept until reset reloads the seed, so a
			// DayOffset of 2 read today gives the date two days from now.
			if (!s.containsKey("ReservedDate")) {
				s.put("ReservedDate", LocalDate.now().plusDays(Long.parseLong(s.get("DayOffset"))).toString());
			}
		}
		return slots;
	}

	static String now() {
		return LocalDateTime.now().withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
	}

	static List<Map<String, String>> orderSlots(Api api, Map<String, String> order) {
		List<Map<String, String>> held = new ArrayList<>();
		for (String id : order.get("ReservedID").split("\\|")) {
			for (Map<String, String> s : slots(api)) {
				if (s.get("RecordID").equals(id)) {
					held.add(s);
				}
			}
		}
		held.sort(Comparator.comparing(s -> s.get("StartTime")));
		return held;
	}

	/** The order's lesson date, yyyy-MM-dd. */
	static String orderDate(Api api, Map<String, String> order) {
		List<Map<String, String>> held = orderSlots(api, order);
		return held.isEmpty() ? "" : held.get(0).get("ReservedDate");
	}

	/** The slots go back to free when their order is cancelled. */
	static void freeSlots(Api api, Map<String, String> order) {
		for (Map<String, String> s : orderSlots(api, order)) {
			if (order.get("RecordID").equals(s.get("CarOrderID"))) {
				s.put("UsedNumber", "0");
				s.put("CarOrderID", "");
			}
		}
	}

	private static boolean reviewed(Map<String, String> o) {
		// && binds tighter than ||, so an order counts if it is reviewed, or if it is paid and
		// carries a ReviewDate.
		return REVIEWED.equals(o.get("State")) || PAID.equals(o.get("State")) && !o.get("ReviewDate").isEmpty();
	}

	/** The coach's reviewed orders of a grade ("0" all), newest first. */
	private static List<Map<String, String>> comments(Api api, String teacherNo, String gradeType) {
		List<Map<String, String>> rows = api.rows("orders", o -> o.get("TeacherNo").equals(teacherNo) && reviewed(o)
				&& ("0".equals(gradeType) || o.get("GradeType").equals(gradeType)));
		rows.sort(Comparator.comparing((Map<String, String> o) -> o.get("ReviewDate")).reversed());
		return rows;
	}

	private static Map<String, Object> comment(Map<String, String> o) {
		Map<String, Object> row = pick(o, "GradeContent", "ReviewDate", "GradeType");
		String star = o.get("TeacherStar");
		row.put("Grade", star.isEmpty() ? "null" : String.valueOf(Integer.parseInt(star)));
		row.put("username", o.get("StudentName"));
		return row;
	}

	private static String coachName(Api api, Map<String, String> order) {
		Map<String, String> coach = api.find("coaches", "UserID", order.get("TeacherNo"));
		return coach == null ? "" : coach.get("UserName");
	}

	private static Map<String, Object> slotInfo(Api api, Map<String, String> s, String appRecordID) {
		Map<String, Object> row = pick(s, "RecordID", "StartTime", "EndTime", "IsValid", "UsedNumber", "HoursPrice",
				"ValidMemo", "CarOrderID", "IsCloseApprove");
		Map<String, String> order = s.get("CarOrderID").isEmpty() ? null : api.find("orders", "RecordID", s.get("CarOrderID"));
		Map<String, String> student = order == null ? null : api.find("users", "RecordID", order.get("StudentRecordID"));
		row.put("IsMyUsed", order != null && order.get("StudentRecordID").equals(appRecordID) ? "1" : "0");
		row.put("Name", order == null ? "null" : order.get("StudentName"));
		row.put("Tel", student == null ? "" : student.get("Phone"));
		row.put("IdentityCard", "");
		return row;
	}

	/** Books the free slots (ReservedID: ids joined by |) into one new order of the student. */
	private static Map<String, Object> book(Api api, Map<String, String> p, boolean hours) {
		Map<String, String> student = api.find("users", "RecordID", p.get("AppRecordID"));
		String ids = p.get("ReservedID");
		if (student == null || ids == null || ids.isEmpty()) {
			return fail("请选择预约时段！");
		}
		List<Map<String, String>> chosen = new ArrayList<>();
		// The set drops repeated ids while keeping their order, so "3|5|3" books slots 3 and 5;
		// one closed, used or unknown slot fails the whole booking before anything changes.
		for (String id : new LinkedHashSet<>(java.util.Arrays.asList(ids.split("\\|")))) {
			Map<String, String> s = null;
			for (Map<String, String> slot : slots(api)) {
				if (slot.get("RecordID").equals(id)) {
					s = slot;
				}
			}
			if (s == null || !"1".equals(s.get("IsValid")) || !"0".equals(s.get("UsedNumber"))) {
				return fail("该时段已被预约或已关闭！");
			}
			chosen.add(s);
		}
		Map<String, String> coach = api.find("coaches", "UserID", chosen.get(0).get("TeachID"));
		double price = 0;
		for (Map<String, String> s : chosen) {
			price += Double.parseDouble(s.get("HoursPrice"));
		}
		Map<String, String> order = new LinkedHashMap<>();
		order.put("ReservedID", String.join("|", chosen.stream().map(s -> s.get("RecordID")).toArray(String[]::new)));
		order.put("TeacherNo", chosen.get(0).get("TeachID"));
		order.put("StudentRecordID", student.get("RecordID"));
		order.put("StudentNO", student.get("UserID"));
		order.put("StudentName", student.get("UserName"));
		order.put("Course", coach != null && "科目三".equals(coach.get("TeachType")) ? "3" : "1");
		order.put("State", BOOKED);
		order.put("CreatedOn", now());
		order.put("ReservedHours", p.getOrDefault("ReservedHours", String.valueOf(chosen.size())));
		// Only an hours booking carries a price, the sum of HoursPrice: 50 plus 50.5 gives
		// "100.50".
		order.put("PayNum", hours ? money(price) : "0");
		order.put("PayState", "0");
		for (String c : new String[]{"PayDate", "SignInDateTime", "SignOutDateTime", "Mileage", "GradeType",
				"GradeContent", "ReviewDate", "TeacherStar", "SchoolStar", "TeacherScoreCodes", "SchoolScoreCodes"}) {
			order.put(c, "");
		}
		api.insert("orders", order);
		for (Map<String, String> s : chosen) {
			s.put("UsedNumber", "1");
			s.put("CarOrderID", order.get("RecordID"));
		}
		return ok("预约成功！", Collections.singletonList(pick(order, "RecordID")));
	}

	private static Map<String, String> studentOrder(Api api, Map<String, String> p) {
		Map<String, String> o = api.find("orders", "RecordID", p.get("RecordID"));
		return o != null && o.get("StudentRecordID").equals(p.get("AppRecordID")) ? o : null;
	}

	/** The hours between sign-in and sign-out, one decimal. */
	private static String learnedHours(Map<String, String> o) {
		if (o.get("SignInDateTime").isEmpty() || o.get("SignOutDateTime").isEmpty()) {
			return "0";
		}
		long minutes = java.time.Duration.between(LocalDateTime.parse(o.get("SignInDateTime")),
				LocalDateTime.parse(o.get("SignOutDateTime"))).toMinutes();
		// For example, 90 minutes gives "1.5".
		return String.format("%.1f", minutes / 60.0);
	}

	static String money(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.2f", v);
	}

	/** The student's fund account (HomeMethods' fundAccounts), opened empty when missing. */
	static Map<String, String> fundAccount(Api api, String appRecordID) {
		Map<String, String> account = api.find("fundAccounts", "AppRecordID", appRecordID);
		if (account == null) {
			account = new LinkedHashMap<>();
			account.put("AppRecordID", appRecordID);
			account.put("FundNum", "0");
			api.insert("fundAccounts", account);
		}
		return account;
	}

	/** One bookable date as the date grids read it. */
	static Map<String, Object> dateRow(LocalDate date, String[] weekNames) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("ReservedDate", date + "T00:00:00");
		row.put("ReservedTime", date.format(DateTimeFormatter.ofPattern("MM-dd")));
		row.put("WeekName", weekNames[date.getDayOfWeek().getValue() - 1]);
		return row;
	}

	/** WeChat/Alipay order for a lesson: the payment stand-ins on the phone never pay it. */
	private static Map<String, Object> prepay(Api api, Map<String, String> p, boolean weixin) {
		Map<String, String> o = api.find("orders", "RecordID", p.get("CarOrderID"));
		if (o == null || !REVIEWED.equals(o.get("State"))) {
			return fail("该订单不能支付！");
		}
		String tradeNo = "C" + o.get("RecordID") + "T" + System.currentTimeMillis();
		if (!weixin) {
			return ok("out_trade_no=" + tradeNo + "&total_amount=" + o.get("PayNum") + "&subject=约车");
		}
		return ok(Api.weixinOrder(tradeNo));
	}

	/** The codes under one parent, each with its own children as Items. */
	private static List<Map<String, Object>> codeTree(Api api, String type, String parent) {
		List<Map<String, String>> rows = api.rows("comment_codes", c -> c.get("CodeType").equals(type)
				&& c.get("PCodeNO").equals(parent));
		rows.sort(Comparator.comparing(c -> Integer.parseInt(c.get("OrderNO"))));
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, String> c : rows) {
			Map<String, Object> node = pick(c, "CodeNo", "CodeName", "RecordID", "CodeType", "CreatedOn", "IsValid",
					"OrderNO", "Remark");
			node.put("Items", codeTree(api, type, c.get("CodeNo")));
			list.add(node);
		}
		return list;
	}

	/** The JSON a sign-in QR code holds: ID = the order's RecordID; IsSignOut=1 for signing out. */
	static String qrText(Api api, Map<String, String> params) {
		Map<String, String> o = api.find("orders", "RecordID", params.get("ID"));
		boolean out = "1".equals(params.get("IsSignOut"));
		Map<String, Object> qr = new LinkedHashMap<>();
		qr.put("IsSuccessed", o != null && BOOKED.equals(o.get("State")));
		try {
			qr.put("Message", URLEncoder.encode(o == null ? "未找到该订单！" : !BOOKED.equals(o.get("State"))
					? "该订单已结束！" : out ? "签退" : "签到", "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("RecordID", params.get("ID"));
		qr.put("Data", data);
		return new Gson().toJson(qr);
	}

	static byte[] qrPng(String text, int size) {
		try {
			Map<com.google.zxing.EncodeHintType, Object> hints = new LinkedHashMap<>();
			hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8");
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
			BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < m.getHeight(); y++) {
				for (int x = 0; x < m.getWidth(); x++) {
					img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (WriterException | IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
