/*
 * Exercises the driving-theory exam screens for user 13800000001 (AppRecordID 1). It covers the
 * exam home with its subject tabs, the timed mock exam, order practice, wrong-question and
 * collection practice, and the score history. examHome signs in and opens the home on a tab, and
 * open follows one of its entries. The question helpers read the ViewPager's current page through
 * page, which idles the main looper first so each read sees the result of the previous tap. Server
 * effects are checked through rows and has, which consider only AppRecordID 1.
 */
package com.brasadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasadex.activity.base.MainActivity;
import com.brasadex.activity.test.CollectedTestActivity;
import com.brasadex.activity.test.ErrorReviewTestActivity;
import com.brasadex.activity.test.ErrorTestActivity;
import com.brasadex.activity.test.OrderTestActivity;
import com.brasadex.activity.test.ScoreActivity;
import com.brasadex.activity.test.ScoreQueryActivity;
import com.brasadex.activity.test.TestActivity;
import com.brasadex.activity.test.TestMainActivity;
import com.brasadex.entity.TestEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamTest extends AppTest {

	/** Signs the student in and opens the exam home from the home screen, on the given subject tab. */
	private TestMainActivity examHome(int tab) {
		// The tab is clicked after the home opens. R.id.ll_km_one gives the started screens sub 0
		// and R.id.ll_km_four gives sub 1.
		MainActivity main = start(MainActivity.class, signIn("13800000001", "123456"));
		click(main, R.id.rl_test);
		TestMainActivity home = start(TestMainActivity.class, waitForStarted(main, TestMainActivity.class));
		click(home, tab);
		return home;
	}

	/** Opens the screen that an entry of the exam home starts. */
	private <T extends Activity> T open(TestMainActivity home, int entry, Class<T> type) {
		// start builds the screen from the very intent the click produced, so its sub extra is
		// kept.
		click(home, entry);
		return start(type, waitForStarted(home, type));
	}

	private static ViewPager pager(Activity a) {
		return (ViewPager) a.findViewById(R.id.vPager);
	}

	private static void waitForQuestions(Activity a, int count) {
		// Ready once the pager's adapter holds exactly count questions: 4 for subject one's mock
		// exam, 3 for subject four's.
		waitFor(count + " questions", () -> pager(a).getAdapter() != null && pager(a).getAdapter().getCount() == count);
	}

	/** The view of the question page on screen. */
	private static View page(Activity a) {
		// Idling first lets pending page changes and fragment work finish. The adapter is then
		// asked for the item at the current position, and that fragment's view holds the
		// question's widgets.
		ViewPager vp = pager(a);
		shadowOf(Looper.getMainLooper()).idle();
		return ((Fragment) vp.getAdapter().instantiateItem(vp, vp.getCurrentItem())).getView();
	}

	private static void tap(Activity a, int id) {
		// Clicks inside the current question page, then idles so any reaction, such as moving on,
		// has happened before the next call.
		page(a).findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String pageText(Activity a, int id) {
		return ((TextView) page(a).findViewById(id)).getText().toString();
	}

	/**
	 * Returns 0 while no mark is drawn, otherwise the drawable resource the mark came from, for
	 * comparison with right_as or wrong_as.
	 */
	private static int mark(Activity a, int answer) {
		ImageView iv = (ImageView) page(a).findViewById(answer);
		return iv.getDrawable() == null ? 0 : shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	private static List<Map<String, String>> rows(String table) {
		// Only rows of AppRecordID 1, the signed-in student, are returned.
		return server.api.rows(table, r -> "1".equals(r.get("AppRecordID")));
	}

	private static boolean has(String table, String question) {
		// True only for exactly one matching row, so both no row and a duplicate give false.
		return server.api.rows(table, r -> "1".equals(r.get("AppRecordID")) && question.equals(r.get("QuestionID"))).size() == 1;
	}

	@Test
	public void examHomeSwitchesSubjectAndOpensEachScreenForIt() {
		// The selected subject-four tab turns green #00a83c and the other tab white. Each of the
		// five entries then starts its screen with sub 1.
		TestMainActivity home = examHome(R.id.ll_km_four);
		assertEquals(Color.parseColor("#00a83c"), ((TextView) home.findViewById(R.id.tv_km_four)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) home.findViewById(R.id.tv_km_one)).getCurrentTextColor());
		int[] entries = {R.id.iv_logo, R.id.ll_sxlx, R.id.ll_cthg, R.id.ll_sc, R.id.ll_cx};
		Class<?>[] screens = {TestActivity.class, OrderTestActivity.class, ErrorTestActivity.class,
				CollectedTestActivity.class, ScoreQueryActivity.class};
		for (int i = 0; i < entries.length; i++) {
			click(home, entries[i]);
			assertEquals(1, waitForStarted(home, screens[i]).getIntExtra("sub", -1));
		}
		// Back on subject one, the score entry passes sub 0.
		click(home, R.id.ll_km_one);
		click(home, R.id.ll_cx);
		assertEquals(0, waitForStarted(home, ScoreQueryActivity.class).getIntExtra("sub", -1));
	}

	@Test
	public void mockExamIsAnsweredHandedInScoredAndReviewed() {
		TestActivity exam = open(examHome(R.id.ll_km_one), R.id.iv_logo, TestActivity.class);
		waitForQuestions(exam, 4);
		// 1: single choice with a picture; a wrong tap marks it and the right option, and shows the hint
		assertEquals(View.VISIBLE, page(exam).findViewById(R.id.iv_img).getVisibility());
		tap(exam, R.id.ll_answer1);
		assertEquals(R.drawable.wrong_as, mark(exam, R.id.iv_answer1));
		assertEquals(R.drawable.right_as, mark(exam, R.id.iv_answer4));
		assertEquals("此标志提示前方有儿童经常出入，应注意儿童。", pageText(exam, R.id.tv_hint));
		// 2: true/false shows two options; a right answer goes on by itself
		tap(exam, R.id.iv_next);
		assertEquals("2、", pageText(exam, R.id.tv_id));
		assertEquals(View.GONE, page(exam).findViewById(R.id.ll_answer3).getVisibility());
		tap(exam, R.id.ll_answer1);
		// 3: multiple choice, submitted
		assertEquals(2, pager(exam).getCurrentItem());
		tap(exam, R.id.ll_answer1);
		tap(exam, R.id.ll_answer2);
		tap(exam, R.id.ll_answer3);
		// Options 1 to 3 submitted together answer question 3 correctly, so the pager moves to
		// index 3.
		tap(exam, R.id.bt_choosed);
		assertEquals(3, pager(exam).getCurrentItem());
		tap(exam, R.id.iv_prev);
		assertEquals(R.drawable.right_as, mark(exam, R.id.iv_answer2));
		tap(exam, R.id.iv_next);
		tap(exam, R.id.ll_answer2);
		// Score 3: question 1 wrong, then questions 2, 3 and 4 right.
		assertEquals(3, exam.score);

		// The countdown starts at 45:00, so 75 seconds later it reads 43:45. The last digit is
		// left free for time already spent before this idle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75));
		assertTrue(text(exam, R.id.tv_time).matches("43:4\\d"));
		click(exam, R.id.ll_submit);
		Intent result = waitForStarted(exam, ScoreActivity.class);
		// Index 2 is the record this exam added after user 1's two earlier ones. State is 2 when
		// handed in by the button, against 3 after a timeout below.
		Map<String, String> record = rows("examRecords").get(2);
		assertEquals("3", record.get("Score"));
		assertEquals("2", record.get("State"));
		// Lists the single wrongly answered question, 101, paired with 9001.
		assertEquals("101:9001", record.get("ErrorKaoShiID"));
		assertEquals(record.get("ExaminLongTime"), result.getStringExtra("examinLongTime"));
		assertTrue(has("wrongQuestions", "101"));

		ScoreActivity score = start(ScoreActivity.class, result);
		assertEquals("3", text(score, R.id.tv_score));
		assertEquals("不合格", text(score, R.id.tv_ispass));
		// ExaminLongTime counts seconds, here between 60 and 119; for example, 76 is shown as
		// 01:16.
		assertEquals(String.format("01:%02d", Integer.parseInt(record.get("ExaminLongTime")) - 60), text(score, R.id.tv_time));
		// the handed-in exam's countdown has ended: no second record when 45 minutes have passed
		String shown = text(exam, R.id.tv_time);
		// 46 minutes exceeds the whole 45-minute limit, so a countdown still running would have
		// expired and handed in again by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(46));
		assertEquals(shown, text(exam, R.id.tv_time));
		assertEquals(3, rows("examRecords").size());

		// Opening the error review from the score screen finishes the exam behind it. The review
		// holds only question 1, with the wrong option 1 marked.
		click(score, R.id.ll_error);
		ErrorReviewTestActivity review = start(ErrorReviewTestActivity.class, waitForStarted(score, ErrorReviewTestActivity.class));
		assertTrue(exam.isFinishing());
		waitForQuestions(review, 1);
		assertEquals("这个标志是何含义？", pageText(review, R.id.tv_title));
		assertTrue(((ImageView) page(review).findViewById(R.id.iv_img)).getDrawable() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, page(review).findViewById(R.id.tv_hint).getVisibility());
		assertEquals(R.drawable.wrong_as, mark(review, R.id.iv_answer1));
	}

	@Test
	public void aWrongTapFailsAMultipleChoiceQuestion() {
		TestActivity exam = open(examHome(R.id.ll_km_one), R.id.iv_logo, TestActivity.class);
		waitForQuestions(exam, 4);
		tap(exam, R.id.iv_next);
		tap(exam, R.id.iv_next);
		// Option 4 tapped before options 1 to 3 makes the selection wrong. Submitting keeps the
		// pager on question 3, leaves the score at 0 and shows the explanation.
		tap(exam, R.id.ll_answer4);
		tap(exam, R.id.ll_answer1);
		tap(exam, R.id.ll_answer2);
		tap(exam, R.id.ll_answer3);
		tap(exam, R.id.bt_choosed);
		assertEquals(2, pager(exam).getCurrentItem());
		assertEquals(0, exam.score);
		assertEquals(View.VISIBLE, page(exam).findViewById(R.id.tv_hint).getVisibility());
	}

	@Test
	public void timeOutHandsTheExamInByItself() {
		TestActivity exam = open(examHome(R.id.ll_km_one), R.id.iv_logo, TestActivity.class);
		waitForQuestions(exam, 4);
		// Option 4 answers question 1 correctly, the only point this run earns.
		tap(exam, R.id.ll_answer4);
		// Worked number: 2641 seconds leaves 59 of the 2700, inside the last minute, where the
		// clock turns red. Another 60 seconds passes zero, and the exam hands itself in with State
		// 3 and Score 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2641));
		assertEquals(Color.RED, ((TextView) exam.findViewById(R.id.tv_time)).getCurrentTextColor());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		waitForToast("考试成绩已保存！");
		assertTrue(exam.isFinishing());
		Intent result = waitForStarted(exam, ScoreActivity.class);
		assertEquals("1", result.getStringExtra("Score"));
		Map<String, String> record = rows("examRecords").get(2);
		assertEquals("3", record.get("State"));
		assertEquals("1", record.get("Score"));
	}

	@Test
	public void retakeFromTheScoreScreenKeepsSubjectFour() {
		// After one tap and hand-in, the record is stored with Course 4. The retake button passes
		// sub 1 again, so the new exam loads subject four's questions.
		TestActivity exam = open(examHome(R.id.ll_km_four), R.id.iv_logo, TestActivity.class);
		waitForQuestions(exam, 3);
		tap(exam, R.id.ll_answer3);
		click(exam, R.id.ll_submit);
		ScoreActivity score = start(ScoreActivity.class, waitForStarted(exam, ScoreActivity.class));
		assertEquals("2", text(score, R.id.tv_score));
		assertEquals("4", server.api.rows("examRecords", r -> true).get(2).get("Course"));
		click(score, R.id.ll_test);
		Intent next = waitForStarted(score, TestActivity.class);
		assertEquals(1, next.getIntExtra("sub", -1));
		TestActivity again = start(TestActivity.class, next);
		waitForQuestions(again, 3);
		assertEquals("行车中遇前方车辆缓慢行驶时，应当怎样做？", pageText(again, R.id.tv_title));
	}

	@Test
	public void reviewJudgesAMultipleChoiceAnswerByItsLetters() {
		// A hand-built multiple-choice question with answer ABC is passed to the review through
		// the ErrorList extra.
		TestEntity q = new TestEntity();
		q.setiD("103");
		q.setOldId("9003");
		q.settName("驾驶人在下列哪些情况下不得驾驶机动车？");
		q.setTiMuType("多选题");
		q.setImgUrl("");
		q.setDaAnId("ABC");
		q.setBestanswer("提示");
		q.setIsChoosed(false);
		q.setIsRight(true);
		ArrayList<TestEntity> list = new ArrayList<>();
		list.add(q);
		ErrorReviewTestActivity review = start(ErrorReviewTestActivity.class,
				new Intent(context(), ErrorReviewTestActivity.class).putExtra("ErrorList", list));
		tap(review, R.id.ll_answer1);
		tap(review, R.id.ll_answer2);
		tap(review, R.id.ll_answer3);
		tap(review, R.id.bt_choosed);
		// Tapping options 1 to 3 and submitting matches the letters ABC, so the entity stays right
		// and no hint is shown.
		assertTrue(q.getIsRight());
		assertEquals(View.GONE, page(review).findViewById(R.id.tv_hint).getVisibility());
	}

	@Test
	public void orderPracticeCollectsRecordsWrongAnswersAndResumes() {
		TestMainActivity home = examHome(R.id.ll_km_one);
		// Built through a controller so it can be destroyed and a fresh instance started, which
		// then offers to resume.
		ActivityController<OrderTestActivity> controller = Robolectric.buildActivity(OrderTestActivity.class,
				waitForStartedAfterClick(home, R.id.ll_sxlx, OrderTestActivity.class)).setup();
		OrderTestActivity order = controller.get();
		waitForQuestions(order, 4);
		// The counter shows the position over 1330, although the pager holds only 4 questions.
		assertEquals("1/1330", text(order, R.id.tv_num));
		tap(order, R.id.iv_next);
		tap(order, R.id.iv_next);
		tap(order, R.id.ll_answer4);
		assertEquals(R.drawable.wrong_as, mark(order, R.id.iv_answer4));
		// A wrong answer reaches the server without further action. The wait ends once exactly one
		// wrongQuestions row for 103 exists.
		waitFor("wrong answer sent", () -> has("wrongQuestions", "103"));
		click(order, R.id.ll_collect);
		waitFor("collected", () -> has("collections", "103"));
		waitFor("collected icon", () -> shadowOf(((ImageView) order.findViewById(R.id.iv_sc)).getDrawable())
				.getCreatedFromResId() == R.drawable.test_sc2);
		controller.pause().stop().destroy();

		OrderTestActivity again = start(OrderTestActivity.class, new Intent(context(), OrderTestActivity.class));
		waitForQuestions(again, 4);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The new instance asks whether to continue. OK returns to question 3 at index 2, which is
		// still shown as collected.
		assertEquals("是否接着上次练习", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager(again).getCurrentItem());
		assertEquals("驾驶人在下列哪些情况下不得驾驶机动车？", pageText(again, R.id.tv_title));
		assertEquals(R.drawable.test_sc2, shadowOf(((ImageView) again.findViewById(R.id.iv_sc)).getDrawable()).getCreatedFromResId());
	}

	private static Intent waitForStartedAfterClick(Activity a, int id, Class<?> type) {
		click(a, id);
		return waitForStarted(a, type);
	}

	@Test
	public void wrongQuestionsArePractisedAndDeleted() {
		TestMainActivity home = examHome(R.id.ll_km_one);
		ErrorTestActivity wrong = open(home, R.id.ll_cthg, ErrorTestActivity.class);
		waitForQuestions(wrong, 2);
		// User 1 has two wrong subject-one questions. Deleting the current one removes only 102
		// and keeps 104.
		assertEquals("1/2", text(wrong, R.id.tv_num));
		tap(wrong, R.id.ll_answer2);
		assertEquals("超速行驶违反道路交通安全法。", pageText(wrong, R.id.tv_hint));
		click(wrong, R.id.ll_delete);
		waitForToast("删除错题成功！");
		assertFalse(has("wrongQuestions", "102"));
		assertTrue(has("wrongQuestions", "104"));

		// Subject four has no wrong questions, so the screen toasts and its counter shows 0.
		click(home, R.id.ll_km_four);
		ErrorTestActivity none = open(home, R.id.ll_cthg, ErrorTestActivity.class);
		waitForToast("您还没有错题！");
		assertEquals("0", text(none, R.id.tv_num));
	}

	@Test
	public void collectionIsPractisedAndAQuestionRemoved() {
		TestMainActivity home = examHome(R.id.ll_km_one);
		// Adds question 101 to user 1's subject-one collection beside 104, giving two pages.
		server.api.insert("collections", new HashMap<>(Map.of("AppRecordID", "1", "Course", "1", "QuestionID", "101")));
		CollectedTestActivity collected = open(home, R.id.ll_sc, CollectedTestActivity.class);
		waitForQuestions(collected, 2);
		tap(collected, R.id.ll_answer2);
		// A right answer moves on to the next page by itself.
		assertEquals(1, pager(collected).getCurrentItem());
		tap(collected, R.id.iv_prev);
		assertEquals(R.drawable.right_as, mark(collected, R.id.iv_answer2));
		click(collected, R.id.ll_delete);
		waitForToast("删除收藏成功！");
		assertFalse(has("collections", "104"));
		// Deleting removes the current question, 104, and shrinks the pager to one page. The toast
		// is reset so the second deletion's identical toast is proven new.
		assertEquals(1, pager(collected).getAdapter().getCount());
		assertEquals("1/1", text(collected, R.id.tv_num));
		ShadowToast.reset();
		click(collected, R.id.ll_delete);
		waitForToast("删除收藏成功！");
		assertFalse(has("collections", "101"));

		// Reopening finds an empty collection, so the screen toasts and its counter shows 0.
		CollectedTestActivity again = open(home, R.id.ll_sc, CollectedTestActivity.class);
		waitForToast("您还未添加收藏！");
		assertEquals("0", text(again, R.id.tv_num));
	}

	@Test
	public void scoresShowTheServersStatisticsAndHistory() {
		// The summary figures come from the server. Row 0 of the history shows 82 points, 45:00
		// used and a failing result.
		ScoreQueryActivity scores = open(examHome(R.id.ll_km_one), R.id.ll_cx, ScoreQueryActivity.class);
		ListView list = (ListView) scores.findViewById(R.id.lv_score);
		waitFor("history", () -> list.getAdapter().getCount() == 2);
		assertEquals("科目一成绩", text(scores, R.id.textview_title));
		assertEquals("89", text(scores, R.id.tv_score));
		assertEquals("1", text(scores, R.id.tv_pass));
		assertEquals("2", text(scores, R.id.tv_counts));
		assertEquals("您的历史最高成绩95分", text(scores, R.id.tv_max));
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("82", ((TextView) newest.findViewById(R.id.tv_score)).getText().toString());
		assertEquals("45:00", ((TextView) newest.findViewById(R.id.tv_use)).getText().toString());
		assertEquals("不合格", ((TextView) newest.findViewById(R.id.tv_title)).getText().toString());
	}
}
