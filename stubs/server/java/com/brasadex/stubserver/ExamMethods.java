// Stand-in for the driving school's web service (see WebServiceStub): theory exams: the question
// bank of subjects 1 and 4, exam records and scores, each student's wrong questions and collection.
package com.brasadex.stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.brasadex.stubserver.Api.fail;
import static com.brasadex.stubserver.Api.ok;
import static com.brasadex.stubserver.Api.pick;

class ExamMethods {

	/** Questions of a mock exam, as the real exam draws them. */
	private static final int EXAM_SIZE = 100;
	private static final int PASS_SCORE = 90;

	static void register(Api api) {
		api.seed("exam.json");
		final byte[] picture = png(new Color(0x1E88E5), 160, 100);
		api.page("/exam/img.png", new Api.Page() {
			@Override
			public String contentType(String path) {
				return "image/png";
			}

			@Override
			public byte[] body(String path, Map<String, String> params) {
				return picture;
			}
		});

		// ---- questions ----
		api.method("GetKaoShiTiMu", p -> ok(questions(api, bank(api, "1", EXAM_SIZE, 1), null)));
		api.method("GetKaoShiTiMu4", p -> ok(questions(api, bank(api, "4", EXAM_SIZE, 1), null)));
		api.method("GetOrderKaoShiTiMu", p -> order(api, "1", p));
		api.method("GetOrderKaoShiTiMu4", p -> order(api, "4", p));

		// ---- exam records ----
		api.method("AddApp_ExaminRecord_Android", p -> {
			String course = course(p.get("ExaminCourse"));
			if (course == null || api.find("users", "RecordID", p.get("AppRecordID")) == null) {
				return fail("参数错误！");
			}
			int score = number(p.get("Score"));
			Map<String, String> record = new LinkedHashMap<>();
			record.put("AppRecordID", p.get("AppRecordID"));
			record.put("Course", course);
			record.put("State", p.get("State"));
			record.put("ExaminType", p.get("ExaminType"));
			record.put("Score", String.valueOf(score));
			record.put("ExaminLongTime", String.valueOf(number(p.get("ExaminLongTime"))));
			record.put("ExaminDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			record.put("ErrorKaoShiID", p.get("ErrorKaoShiID"));
			api.insert("examRecords", record);
			// the exam's wrong questions ("ID:OldId,...") join the student's wrong questions
			String errors = p.get("ErrorKaoShiID");
			if (errors != null && !errors.isEmpty()) {
				for (String pair : errors.split(",")) {
					addTo(api, "wrongQuestions", p.get("AppRecordID"), course, pair.split(":")[0]);
				}
			}
			return ok("考试成绩已保存！", new ArrayList<>());
		});
		api.method("GetExaminRecordInfoNew", p -> {
			String course = course(p.get("ExaminCourse"));
			List<Map<String, String>> records = api.rows("examRecords", r -> r.get("AppRecordID")
					.equals(p.get("AppRecordID")) && r.get("Course").equals(course));
			int sum = 0, max = 0, passes = 0;
			List<Object> list = new ArrayList<>();
			for (int i = records.size() - 1; i >= 0; i--) { // newest first
				Map<String, String> r = records.get(i);
				int score = number(r.get("Score"));
				sum += score;
				max = Math.max(max, score);
				passes += score >= PASS_SCORE ? 1 : 0;
				Map<String, Object> row = pick(r, "ExaminDate", "Score", "ExaminLongTime");
				row.put("ScoreResult", score >= PASS_SCORE ? "合格" : "不合格");
				list.add(row);
			}
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("AvgScore", String.valueOf(records.isEmpty() ? 0 : Math.round((double) sum / records.size())));
			data.put("PassCount", String.valueOf(passes));
			data.put("ExaminCount", String.valueOf(records.size()));
			data.put("MaxHistoryScore", String.valueOf(max));
			data.put("ExaminList", list);
			return ok(data);
		});

		// ---- wrong questions ----
		api.method("AddErrorExaminSubject", p -> {
			String id = p.get("TiMuID") == null ? null : p.get("TiMuID").split("\\^")[0];
			if (question(api, p.get("Course"), id) == null) {
				return fail("题目不存在！");
			}
			addTo(api, "wrongQuestions", p.get("AppRecordID"), p.get("Course"), id);
			return ok("已加入错题！", new ArrayList<>());
		});
		api.method("GetApp_ErrorExaminSubject", p -> ok(listOf(api, "wrongQuestions", p.get("AppRecordID"), "1")));
		api.method("GetApp_ErrorExaminSubject4", p -> ok(listOf(api, "wrongQuestions", p.get("AppRecordID"), "4")));
		api.method("DeleteApp_ErrorExaminSubject", p -> remove(api, "wrongQuestions", p.get("AppRecordID"),
				p.get("Course"), p.get("SubjectID"), "该题不在错题中！"));

		// ---- collection ----
		api.method("AddApp_CollectionExaminSubject", p -> {
			String course = p.get("Course");
			String id = p.get("StrKaoShiId");
			Map<String, String> q = question(api, course, id);
			if (q == null || !q.get("OldId").equals(p.get("StrKaoShiOldId"))) {
				return fail("题目不存在！");
			}
			if (!addTo(api, "collections", p.get("AppRecordID"), course, id)) {
				return fail("该题已收藏！");
			}
			return ok("收藏成功！", new ArrayList<>());
		});
		api.method("GetApp_CollectionExaminSubject", p -> ok(listOf(api, "collections", p.get("AppRecordID"), "1")));
		api.method("GetApp_CollectionExaminSubject4", p -> ok(listOf(api, "collections", p.get("AppRecordID"), "4")));
		api.method("DeleteApp_CollectionExaminSubject", p -> remove(api, "collections", p.get("AppRecordID"),
				p.get("Course"), p.get("StrKaoShiId"), "该题不在收藏中！"));
	}

	/** "科目一" → "1", "科目四" → "4". */
	private static String course(String name) {
		return "科目一".equals(name) ? "1" : "科目四".equals(name) ? "4" : null;
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException | NullPointerException e) {
			return 0;
		}
	}

	/** Page pag (from 1) of top questions of the course, in bank order. */
	private static List<Map<String, String>> bank(Api api, String course, int top, int pag) {
		List<Map<String, String>> all = api.rows("questions", q -> q.get("Course").equals(course));
		int from = Math.min(all.size(), Math.max(0, (pag - 1) * top));
		return all.subList(from, Math.min(all.size(), from + top));
	}

	private static Map<String, Object> order(Api api, String course, Map<String, String> p) {
		int top = number(p.get("top"));
		int pag = number(p.get("pag"));
		if (top <= 0 || pag <= 0) {
			return fail("参数错误！");
		}
		return ok(questions(api, bank(api, course, top, pag), p.get("AppRecordID")));
	}

	private static Map<String, String> question(Api api, String course, String id) {
		Map<String, String> q = api.find("questions", "ID", id);
		return q != null && q.get("Course").equals(course) ? q : null;
	}

	/** The questions as the service sends them; with a student, IsCollection marks the collected ones. */
	private static List<Object> questions(Api api, List<Map<String, String>> rows, String student) {
		List<Object> out = new ArrayList<>();
		for (Map<String, String> q : rows) {
			Map<String, Object> row = pick(q, "ID", "OldId", "TName", "TDaAn", "TiMuType", "DaAnId", "Bestanswer",
					"optionA", "optionB", "optionC", "optionD");
			row.put("ImgUrl", q.get("Picture").isEmpty() ? "" : api.baseUrl + "/exam/img.png?id=" + q.get("ID"));
			if (student != null) {
				row.put("IsCollection", entry(api, "collections", student, q.get("Course"), q.get("ID")) == null ? "0" : "1");
			}
			out.add(row);
		}
		return out;
	}

	private static List<Object> listOf(Api api, String table, String student, String course) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> e : api.rows(table, r -> r.get("AppRecordID").equals(student)
				&& r.get("Course").equals(course))) {
			Map<String, String> q = question(api, course, e.get("QuestionID"));
			if (q != null) {
				rows.add(q);
			}
		}
		return questions(api, rows, null);
	}

	private static Map<String, String> entry(Api api, String table, String student, String course, String id) {
		for (Map<String, String> r : api.table(table)) {
			if (r.get("AppRecordID").equals(student) && r.get("Course").equals(course) && r.get("QuestionID").equals(id)) {
				return r;
			}
		}
		return null;
	}

	/** Adds the question to the student's wrong questions or collection; false if it is there already. */
	private static boolean addTo(Api api, String table, String student, String course, String id) {
		if (student == null || entry(api, table, student, course, id) != null) {
			return false;
		}
		Map<String, String> row = new LinkedHashMap<>();
		row.put("AppRecordID", student);
		row.put("Course", course);
		row.put("QuestionID", id);
		api.insert(table, row);
		return true;
	}

	private static Map<String, Object> remove(Api api, String table, String student, String course, String id,
			String missing) {
		Map<String, String> e = student == null ? null : entry(api, table, student, course, id);
		if (e == null) {
			return fail(missing);
		}
		api.table(table).remove(e);
		return ok("删除成功！", new ArrayList<>());
	}

	private static byte[] png(Color colour, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, colour.getRGB());
			}
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
