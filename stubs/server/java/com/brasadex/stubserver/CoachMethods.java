// Stand-in for the driving school's web service (see WebServiceStub): the coach's app — bookings,
// working hours, students and their exams, potential students, residence check, coach settings.
// Works on the booking area's tables (coaches' slots, orders) and on coach.json's own tables.
package com.brasadex.stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import static com.brasadex.stubserver.Api.fail;
import static com.brasadex.stubserver.Api.ok;
import static com.brasadex.stubserver.Api.pick;

class CoachMethods {

	private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
	private static final List<String> DONE = Arrays.asList("2", "4", "5");

	static void register(Api api) {
		api.seed("coach.json");

		// ---- bookings ----
		api.method("GetTodayPracticeNew", p -> {
			String state = p.get("SingleState");
			List<Object> data = new ArrayList<>();
			for (Map<String, String> o : api.rows("orders", o -> o.get("TeacherNo").equals(p.get("TeacherNo")))) {
				List<Map<String, String>> held = BookingMethods.orderSlots(api, o);
				String date = slotDate(held.get(0));
				boolean today = date.equals(LocalDate.now().toString());
				// 1 今日工单, 0 其余待上课, 2 已完成, 3 已缺席
				boolean match = "1".equals(state) ? "1".equals(o.get("State")) && today
						: "0".equals(state) ? "1".equals(o.get("State")) && !today
						: "2".equals(state) ? DONE.contains(o.get("State")) : o.get("State").equals(state);
				if (!match) {
					continue;
				}
				Map<String, Object> row = pick(o, "RecordID", "StudentNO", "CreatedOn", "Course", "ReservedHours",
						"SignInDateTime", "SignOutDateTime");
				row.put("StartTime", held.get(0).get("StartTime"));
				row.put("EndTime", held.get(held.size() - 1).get("EndTime"));
				row.put("UserName", o.get("StudentName"));
				row.put("Course", courseName(o.get("Course")));
				row.put("ReservedTime", date);
				data.add(row);
			}
			return ok(data);
		});
		api.method("MileageCarOrderInfo", p -> {
			Map<String, String> order = api.find("orders", "RecordID", p.get("RecordID"));
			if (order == null) {
				return fail("订单不存在！");
			}
			if (order.get("SignInDateTime").isEmpty()) {
				return fail("学员尚未签到！");
			}
			try {
				Double.parseDouble(p.get("Mileage"));
			} catch (NumberFormatException | NullPointerException e) {
				return fail("里程格式不正确！");
			}
			order.put("Mileage", p.get("Mileage"));
			return ok("里程已提交！", Collections.emptyList());
		});
		api.method("CancelCarOrderInfo", p -> {
			Map<String, String> order = api.find("orders", "RecordID", p.get("RecordID"));
			if (order == null) {
				return fail("订单不存在！");
			}
			if (!"1".equals(order.get("State")) && !"3".equals(order.get("State"))) {
				return fail("该订单不能取消！");
			}
			order.put("State", BookingMethods.CANCELLED);
			BookingMethods.freeSlots(api, order);
			return ok("订单已取消！", Collections.emptyList());
		});

		// ---- a student's details and exams ----
		api.method("GetStudentInfo", p -> {
			Map<String, String> s = api.find("teacher_students", "StudentNO", p.get("StudentNO"));
			if (s == null) {
				return fail("学员不存在！");
			}
			Map<String, Object> row = pick(s, "RecordID", "Name", "ApplyDriverLicenseType", "StateName", "RegistDate",
					"RegistDeptName", "Tel", "ExaminName", "ClassName");
			double mileage = 0;
			boolean anyMileage = false;
			int served = 0;
			for (Map<String, String> o : api.rows("orders", o -> s.get("StudentNO").equals(o.get("StudentNO")))) {
				if (DONE.contains(o.get("State"))) {
					served++;
				}
				if (!o.get("Mileage").isEmpty()) {
					mileage += Double.parseDouble(o.get("Mileage"));
					anyMileage = true;
				}
			}
			row.put("ServerNum", String.valueOf(served));
			row.put("Mileage", anyMileage ? new java.math.BigDecimal(String.valueOf(mileage)).stripTrailingZeros().toPlainString() : "null");
			return ok(Collections.singletonList(row));
		});
		for (String course : new String[]{"Two", "Three"}) {
			String subject = "Two".equals(course) ? "科目二" : "科目三";
			api.method("TeacherReportStudentSubject" + course, p -> {
				Map<String, String> s = teachersStudent(api, p, subject);
				if (s == null || !"已预告".equals(s.get("ExaminName"))) {
					return fail(s == null ? "没有该学员或科目不符！" : "学员当前不能报考！");
				}
				s.put("ExaminName", "已上报");
				return ok("报考成功！", Collections.emptyList());
			});
			api.method("TeacherWithdrawStudentSubject" + course, p -> {
				Map<String, String> s = teachersStudent(api, p, subject);
				if (s == null || !"已上报".equals(s.get("ExaminName"))) {
					return fail(s == null ? "没有该学员或科目不符！" : "学员当前不能撤回！");
				}
				s.put("ExaminName", "已预告");
				return ok("撤回成功！", Collections.emptyList());
			});
			Api.Method examin = p -> {
				Map<String, String> s = teachersStudent(api, p, subject);
				if (s == null || !"已约考".equals(s.get("ExaminName"))) {
					return fail(s == null ? "没有该学员或科目不符！" : "学员尚未约考！");
				}
				String result = p.get("ExaminResult");
				String codes = p.get("ErrorItemsCode") == null ? "" : p.get("ErrorItemsCode");
				if ("不合格".equals(result) && codes.isEmpty()) {
					return fail("请选择扣分项！");
				}
				switch (String.valueOf(result)) {
					case "通过":
						s.put("StateName", "科目二".equals(subject) ? "科目三" : "已毕业");
						s.put("ExaminName", "科目二".equals(subject) ? "未预告" : "已通过");
						break;
					case "不合格":
					case "缺考":
						s.put("ExaminName", "未通过");
						break;
					case "取消":
						s.put("ExaminName", "已预告");
						break;
					default:
						return fail("考试结果不正确！");
				}
				s.put("ExaminDayOffset", "");
				Map<String, String> r = new LinkedHashMap<>();
				r.put("StudentNO", s.get("StudentNO"));
				r.put("TeacherNo", p.get("TeacherNo"));
				r.put("Subject", subject);
				r.put("ExaminResult", result);
				r.put("ErrorItemsCode", codes);
				r.put("CreatedOn", now());
				api.insert("exam_results", r);
				return ok("考试结果已提交！", Collections.emptyList());
			};
			api.method("TeacherExaminStudentSubject" + course, examin);
			api.method("TeacherExaminStudentSubject" + course + "_Item", examin);
		}
		api.method("GetExaminItemCodeInfo", p -> {
			List<Object> data = new ArrayList<>();
			for (Map<String, String> r : api.rows("examin_items",
					r -> r.get("ExaminType").equals(p.get("ExaminType")) && "1".equals(r.get("IsValid")))) {
				data.add(pick(r, "DisplayMember", "ValueMember", "IsValid", "PCodeNO", "OrderNO"));
			}
			return ok(data);
		});

		// ---- working hours ----
		api.method("GetTeachReservedDateList2", p -> {
			TreeMap<String, LocalDate> dates = new TreeMap<>();
			for (Map<String, String> slot : api.rows("slots", s -> s.get("TeachID").equals(p.get("TeachID")))) {
				LocalDate d = LocalDate.now().plusDays(Long.parseLong(slot.get("DayOffset")));
				if (!d.isBefore(LocalDate.now())) {
					dates.put(d.toString(), d);
				}
			}
			List<Object> data = new ArrayList<>();
			for (LocalDate d : dates.values()) {
				data.add(BookingMethods.dateRow(d, WEEK));
			}
			return ok(data);
		});
		api.method("GetTeachReservedTimeList", p -> {
			List<Object> times = new ArrayList<>();
			for (Map<String, String> slot : api.rows("slots", s -> s.get("TeachID").equals(p.get("TeachID"))
					&& slotDate(s).equals(p.get("ReservedDate")) && s.get("Phase").equals(p.get("Phase")))) {
				Map<String, Object> row = pick(slot, "RecordID", "StartTime", "EndTime", "IsValid", "UsedNumber",
						"HoursPrice", "ValidMemo", "CarOrderID", "IsCloseApprove");
				Map<String, String> order = api.find("orders", "RecordID", slot.get("CarOrderID"));
				Map<String, String> student = order == null ? null
						: api.find("teacher_students", "StudentNO", order.get("StudentNO"));
				row.put("Name", order == null ? "" : order.get("StudentName"));
				row.put("Tel", student == null ? "" : student.get("Tel"));
				row.put("IdentityCard", student == null ? "" : student.get("IdentityCard"));
				times.add(row);
			}
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("ReservedTime", times);
			data.put("ExaminList", examinees(api, p.get("TeachID"), p.get("ReservedDate")));
			return ok(data);
		});
		api.method("GetApplyReasonList", p -> {
			List<Object> data = new ArrayList<>();
			for (Map<String, String> r : api.table("apply_reasons")) {
				data.add(pick(r, "DisplayMember", "ValueMember"));
			}
			return ok(data);
		});
		api.method("UpdateReservedTimeInfoNew", p -> {
			List<Map<String, String>> slots = slots(api, p.get("RecordID"));
			if (slots == null) {
				return fail("时段不存在！");
			}
			for (Map<String, String> slot : slots) {
				slot.put("IsValid", "1".equals(p.get("State")) ? "1" : "0");
				if ("1".equals(p.get("State"))) {
					slot.put("ValidMemo", "");
					slot.put("IsCloseApprove", "false");
				}
			}
			return ok("设置成功！", Collections.emptyList());
		});
		api.method("AddReservedCloseTeacherApply", p -> {
			List<Map<String, String>> slots = slots(api, p.get("ReservedID"));
			if (slots == null) {
				return fail("时段不存在！");
			}
			if (api.find("apply_reasons", "ValueMember", p.get("ApplyReasonNo")) == null) {
				return fail("请选择关闭原因！");
			}
			for (Map<String, String> slot : slots) {
				if (!slot.get("TeachID").equals(p.get("TeacherID"))) {
					return fail("只能关闭自己的时段！");
				}
			}
			for (Map<String, String> slot : slots) {
				slot.put("IsCloseApprove", "true");
				Map<String, String> r = new LinkedHashMap<>();
				r.put("ReservedID", slot.get("RecordID"));
				r.put("TeacherID", p.get("TeacherID"));
				r.put("ApplyReasonNo", p.get("ApplyReasonNo"));
				r.put("ApplyReason", p.get("ApplyReason"));
				r.put("CreatedOn", now());
				api.insert("close_applies", r);
			}
			return ok("申请已提交！", Collections.emptyList());
		});

		// ---- booking a student ----
		api.method("GetStudentCarOrderStatisticsInfo", p -> {
			Map<String, String> coach = api.find("users", "RecordID", p.get("AppRecordID"));
			if (coach == null) {
				return fail("用户不存在！");
			}
			LocalDate from = null;
			LocalDate to = null;
			int n = number(p.get("QueryNumber"));
			// the dates decide the period whenever they are sent, QueryType only when they are empty
			if (!empty(p.get("StartDate"))) {
				from = LocalDate.parse(p.get("StartDate"), DateTimeFormatter.ofPattern("yyyy-M-d"));
				to = LocalDate.parse(p.get("EndDate"), DateTimeFormatter.ofPattern("yyyy-M-d"));
			} else if ("week".equals(p.get("QueryType"))) {
				from = LocalDate.now().minusWeeks(n);
				to = LocalDate.now().plusDays(1);
			} else if ("month".equals(p.get("QueryType"))) {
				from = LocalDate.now().minusMonths(n);
				to = LocalDate.now().plusDays(1);
			}
			List<Object> data = new ArrayList<>();
			for (Map<String, String> s : teacherStudents(api, coach.get("UserID"))) {
				int complete = 0, absent = 0, cancel = 0, wait = 0, total = 0;
				for (Map<String, String> o : api.rows("orders", o -> s.get("StudentNO").equals(o.get("StudentNO"))
						&& coach.get("UserID").equals(o.get("TeacherNo")))) {
					LocalDate d = LocalDate.parse(slotDate(BookingMethods.orderSlots(api, o).get(0)));
					if (!empty(p.get("Course")) && !p.get("Course").equals(o.get("Course"))
							|| from != null && (d.isBefore(from) || !d.isBefore(to))) {
						continue;
					}
					total++;
					complete += DONE.contains(o.get("State")) ? 1 : 0;
					absent += "3".equals(o.get("State")) ? 1 : 0;
					cancel += BookingMethods.CANCELLED.equals(o.get("State")) ? 1 : 0;
					wait += "1".equals(o.get("State")) ? 1 : 0;
				}
				Map<String, Object> row = pick(s, "StudentNO", "Name", "Tel", "Class", "ClassName");
				row.put("CompleteNumber", String.valueOf(complete));
				row.put("AbsentNumber", String.valueOf(absent));
				row.put("CancelNumber", String.valueOf(cancel));
				row.put("WaitNumber", String.valueOf(wait));
				row.put("TotalNumber", String.valueOf(total));
				data.add(row);
			}
			return ok(data);
		});
		api.method("TeacherAddCarOrderInfo_Android", p -> {
			Map<String, String> coach = api.find("users", "RecordID", p.get("AppRecordID"));
			Map<String, String> slot = api.find("slots", "RecordID", p.get("ReservedID"));
			Map<String, String> student = api.find("teacher_students", "RecordID", p.get("StuRecordID"));
			if (coach == null || slot == null || !slot.get("TeachID").equals(coach.get("UserID"))) {
				return fail("时段不存在！");
			}
			if (student == null || !student.get("TeachNo").equals(coach.get("UserID"))) {
				return fail("不是您的学员！");
			}
			if (!"1".equals(slot.get("IsValid")) || !"0".equals(slot.get("UsedNumber"))) {
				return fail("该时段不可预约！");
			}
			Map<String, String> o = new LinkedHashMap<>();
			o.put("ReservedID", slot.get("RecordID"));
			o.put("TeacherNo", coach.get("UserID"));
			o.put("StudentRecordID", student.get("RecordID"));
			o.put("StudentNO", student.get("StudentNO"));
			o.put("StudentName", student.get("Name"));
			o.put("Course", "科目三".equals(student.get("StateName")) ? "3" : "1");
			o.put("State", "1");
			o.put("CreatedOn", now());
			o.put("ReservedHours", "1");
			o.put("PayNum", slot.get("HoursPrice"));
			o.put("PayState", "0");
			for (String c : new String[]{"PayDate", "SignInDateTime", "SignOutDateTime", "Mileage", "GradeType",
					"GradeContent", "ReviewDate", "TeacherStar", "SchoolStar", "TeacherScoreCodes", "SchoolScoreCodes"}) {
				o.put(c, "");
			}
			o.put("Remark", p.get("Remark"));
			api.insert("orders", o);
			slot.put("UsedNumber", "1");
			slot.put("CarOrderID", o.get("RecordID"));
			return ok("预约成功！", Collections.emptyList());
		});

		// ---- my students ----
		api.method("GetTeacherStudentList", p -> {
			Map<String, String> coach = api.find("users", "RecordID", p.get("AppRecordID"));
			if (coach == null) {
				return fail("用户不存在！");
			}
			List<Object> data = new ArrayList<>();
			for (Map<String, String> s : teacherStudents(api, coach.get("UserID"))) {
				if (s.get("StateName").equals(p.get("StateName"))) {
					Map<String, Object> row = pick(s, "StudentNO", "Name", "ExaminName");
					int hours = 0;
					for (Map<String, String> o : api.rows("orders", o -> s.get("StudentNO").equals(o.get("StudentNO")))) {
						hours += DONE.contains(o.get("State")) ? number(o.get("ReservedHours")) : 0;
					}
					row.put("HourNumber", String.valueOf(hours));
					data.add(row);
				}
			}
			return ok(data);
		});

		// ---- potential students ----
		api.method("GetPotentialStudentList", p -> {
			List<Object> data = new ArrayList<>();
			for (Map<String, String> r : api.rows("potential_students", r -> r.get("UserID").equals(p.get("UserID")))) {
				data.add(pick(r, "RecordID", "Name", "Tel", "IdentityCard", "InputNum", "ExpiredOn"));
			}
			return ok(data);
		});
		api.method("GetPotentialStudentInfo", p -> {
			Map<String, String> r = api.find("potential_students", "RecordID", p.get("RecordID"));
			return r == null ? fail("记录不存在！")
					: ok(Collections.singletonList(pick(r, "IdentityCard", "Name", "CreatedOn", "ExpiredOn", "Tel")));
		});
		api.method("DeletePotentialStudentInfo", p -> {
			Map<String, String> r = api.find("potential_students", "RecordID", p.get("RecordID"));
			if (r == null) {
				return fail("记录不存在！");
			}
			api.table("potential_students").remove(r);
			return ok("删除成功！", Collections.emptyList());
		});
		api.method("TeacherPotentialStudentDelayApply", p -> {
			Map<String, String> r = api.find("potential_students", "RecordID", p.get("RecordID"));
			if (r == null || !r.get("IdentityCard").equals(p.get("IdentityCard"))) {
				return fail("身份证号与登记信息不符！");
			}
			if (!r.get("UserID").equals(p.get("Salesman"))) {
				return fail("只能延期自己登记的学员！");
			}
			r.put("ExpiredOn", LocalDate.parse(r.get("ExpiredOn")).plusDays(30).toString());
			r.put("InputNum", String.valueOf(number(r.get("InputNum")) + 1));
			return ok("延期成功！", Collections.emptyList());
		});
		api.method("LightningUserSendSMS", p -> {
			api.sendSms(p.get("phone"));
			return ok("验证码已发送！", Collections.emptyList());
		});
		api.method("TeacherLightningStudentRegister", p -> {
			if (!api.checkSms(p.get("Tel"), p.get("APPCode"))) {
				return fail("验证码错误！");
			}
			if (api.find("potential_students", "IdentityCard", p.get("IdentityCard")) != null) {
				return fail("该学员已被登记！");
			}
			Map<String, String> r = new LinkedHashMap<>();
			r.put("UserID", p.get("Salesman"));
			r.put("Name", p.get("Name"));
			r.put("Tel", p.get("Tel"));
			r.put("IdentityCard", p.get("IdentityCard"));
			r.put("InputNum", "1");
			r.put("CreatedOn", LocalDate.now().toString());
			r.put("ExpiredOn", LocalDate.now().plusDays(30).toString());
			api.insert("potential_students", r);
			return ok("登记成功！", Collections.emptyList());
		});

		// ---- profile, residence check, settings ----
		api.method("GetPersonalCenter", p -> {
			String no = p.get("TeacherNo");
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("To_single", String.valueOf(api.rows("orders", o -> no.equals(o.get("TeacherNo"))
					&& "3".equals(o.get("State"))).size()));
			row.put("Single_fire", String.valueOf(api.rows("orders", o -> no.equals(o.get("TeacherNo"))
					&& BookingMethods.CANCELLED.equals(o.get("State"))).size()));
			row.put("Service", String.valueOf(api.rows("orders", o -> no.equals(o.get("TeacherNo"))
					&& DONE.contains(o.get("State"))).size()));
			return ok("查询成功！", Collections.singletonList(row));
		});
		api.method("GetIsVerificationCode", p -> {
			Map<String, String> c = new LinkedHashMap<>();
			c.put("Code", String.valueOf(1000 + (int) (Math.random() * 9000)));
			api.insert("captchas", c);
			return ok(api.baseUrl + "/coach/captcha.png?ID=" + c.get("RecordID"));
		});
		api.page("/coach/captcha.png", new Api.Page() {
			public String contentType(String path) {
				return "image/png";
			}

			public byte[] body(String path, Map<String, String> params) {
				Map<String, String> c = api.find("captchas", "RecordID", params.get("ID"));
				return png(c == null ? "" : c.get("Code"));
			}
		});
		api.method("GetCheckResidenceInfo", p -> {
			List<Map<String, String>> captchas = api.table("captchas");
			if (captchas.isEmpty() || !captchas.get(captchas.size() - 1).get("Code").equals(p.get("VerificationCode"))) {
				return fail("验证码错误！");
			}
			captchas.clear();
			for (Map<String, String> r : api.rows("residence_permits", r -> r.get("IdentityCard").equals(p.get("IdentityCard")))) {
				if (r.get("Name").equals(p.get("Name"))) {
					return ok(r.get("State"));
				}
			}
			return ok("未查询到该人员的居住证信息");
		});
		api.method("UpdateAppUserInfo", p -> {
			Map<String, String> user = api.find("users", "RecordID", p.get("AppRecordID"));
			if (user == null) {
				return fail("用户不存在！");
			}
			user.put("UserName", p.get("UserName"));
			user.put("Remark", p.get("Remark"));
			if (!empty(p.get("ImgFile"))) {
				Map<String, String> photo = new LinkedHashMap<>();
				photo.put("UserRecordID", user.get("RecordID"));
				photo.put("ImgFile", p.get("ImgFile"));
				api.insert("user_photos", photo);
				user.put("PhotoAddress", api.baseUrl + "/coach/photo.jpg?ID=" + photo.get("RecordID"));
			}
			return ok("修改成功！", Collections.emptyList());
		});
		api.page("/coach/photo.jpg", new Api.Page() {
			public String contentType(String path) {
				return "image/jpeg";
			}

			public byte[] body(String path, Map<String, String> params) {
				Map<String, String> r = api.find("user_photos", "RecordID", params.get("ID"));
				return r == null ? new byte[0] : Base64.getMimeDecoder().decode(r.get("ImgFile"));
			}
		});
	}

	/** The coach's student with this StudentNO in this subject, or null. */
	private static Map<String, String> teachersStudent(Api api, Map<String, String> p, String subject) {
		Map<String, String> s = api.find("teacher_students", "StudentNO", p.get("StudentNO"));
		return s != null && s.get("TeachNo").equals(p.get("TeacherNo")) && subject.equals(s.get("StateName")) ? s : null;
	}

	private static List<Map<String, String>> teacherStudents(Api api, String teacherNo) {
		return api.rows("teacher_students", s -> s.get("TeachNo").equals(teacherNo));
	}

	/** The coach's students with an exam on that date: Name and ExaminType. */
	static List<Object> examinees(Api api, String teacherNo, String date) {
		List<Object> exams = new ArrayList<>();
		for (Map<String, String> s : teacherStudents(api, teacherNo)) {
			if ("已约考".equals(s.get("ExaminName")) && !s.get("ExaminDayOffset").isEmpty() && LocalDate.now()
					.plusDays(Long.parseLong(s.get("ExaminDayOffset"))).toString().equals(date)) {
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("ExaminType", s.get("StateName"));
				row.put("Name", s.get("Name"));
				exams.add(row);
			}
		}
		return exams;
	}

	/** The slots of the ids joined by "|", or null if one is unknown. */
	private static List<Map<String, String>> slots(Api api, String ids) {
		List<Map<String, String>> slots = new ArrayList<>();
		for (String id : String.valueOf(ids).split("\\|")) {
			Map<String, String> slot = api.find("slots", "RecordID", id);
			if (slot == null) {
				return null;
			}
			slots.add(slot);
		}
		return slots;
	}

	/** A slot's day: its DayOffset counts from today. */
	static String slotDate(Map<String, String> slot) {
		return slot == null ? "" : LocalDate.now().plusDays(Long.parseLong(slot.get("DayOffset"))).toString();
	}

	private static String courseName(String course) {
		return "1".equals(course) ? "科目二" : "3".equals(course) ? "科目三" : "长训";
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty() || "null".equals(s);
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String now() {
		return BookingMethods.now();
	}

	/** The captcha: its digits drawn on a small image. */
	private static byte[] png(String text) {
		BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 80, 30);
		g.setColor(Color.BLUE);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
		g.drawString(text, 12, 22);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
