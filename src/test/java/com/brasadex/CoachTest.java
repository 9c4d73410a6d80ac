/*
 * Exercises the coach screens under Robolectric, each test signing in, starting an activity,
 * tapping views and waiting until the expected text, toast, dialog or started intent appears. The
 * tests then check both the screen and the tables of server.api, which the row helper reads and
 * which some tests edit before an action to set up a case. The private helpers hide the
 * pull-to-refresh lists (header row, item clicks, a drag gesture), the two kinds of confirm
 * dialog, and the lookup of tab and bookings-page fragments in the home's fragment manager. A list
 * reload is usually triggered through the app's own path: a pull, a broadcast, an activity result
 * or a tab tap.
 */
package com.brasadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brasadex.activity.coach.CoachMainActivity;
import com.brasadex.activity.coach.CoachPotentialStudentsActivity;
import com.brasadex.activity.coach.CoachQuickAddPotentialActivity;
import com.brasadex.activity.coach.CoachSetInfoActivity;
import com.brasadex.activity.coach.MyPotentialStudentInfoActivity;
import com.brasadex.activity.coach.MyStudentActivity;
import com.brasadex.activity.coach.StudentCarOrderInfoActivity;
import com.brasadex.activity.coach.StudentOrderTimeInfoActivity;
import com.brasadex.activity.coach.StudentResidenceCheckActivity;
import com.brasadex.activity.coach.UserInfoActivity;
import com.brasadex.activity.service.UpdateService;
import com.brasadex.activity.user.LoginActivity;
import com.brasadex.constans.Constans;
import com.brasadex.fragment.coach.MyOrderListFragment;
import com.brasadex.fragment.coach.MyStudentsFragment;
import com.brasadex.fragment.coach.OrderListFragment;
import com.brasadex.fragment.coach.UserFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

public class CoachTest extends AppTest {

	/**
	 * Lets the replies still under way reach the main looper: Volley holds back a request for the
	 * same address (GetApiCode) until the earlier one's reply is delivered, and a reply dropped with
	 * the test's looper would hold back every later one.
	 */
	private CoachMainActivity home() {
		// Signs the coach account in first, so the home activity starts with a session in place.
		return start(CoachMainActivity.class, signIn("13900000001", "123456"));
	}

	/**
	 * Looks up one row of a server table by column value; later asserts read the server's state
	 * through it after an action.
	 */
	private static Map<String, String> row(String table, String column, String value) {
		return server.api.find(table, column, value);
	}

	/** The list's rows (the pull header is not counted). */
	private static int rows(View list) {
		// Example: an adapter count of 2 means one data row, because the header takes one slot.
		return ((PullToRefreshListView) list).getRefreshableView().getAdapter().getCount() - 1;
	}

	private static void clickRow(View list, int position) {
		ListView lv = ((PullToRefreshListView) list).getRefreshableView();
		// Position 1 is the first data row, since position 0 is the pull header; no item view is
		// passed, so the listener gets only the position and id.
		lv.performItemClick(null, position, position);
	}

	private static void pull(View list) {
		// Down at y=10, a move to y=400 50 ms later, and up at 100 ms: a 390-pixel downward drag
		// that the pull-to-refresh list reads as a pull and refreshes.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	private static void confirm() {
		// Only the newest dialog is clicked, so callers open the dialog just before calling this.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof AlertDialog) {
			((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The alert's click work is posted to the main looper, so idling runs it before the
			// caller waits on its outcome.
			shadowOf(Looper.getMainLooper()).idle();
		} else {
			// Non-alert dialogs are the app's own layout with a positiveButton view; with no
			// dialog shown, d is null and this line throws NullPointerException.
			d.findViewById(R.id.positiveButton).performClick();
		}
	}

	/** The view of the home's tab fragment of this type. */
	private static View tab(CoachMainActivity main, Class<?> type) {
		// Returns the first fragment of the type among the home's top-level fragments and fails
		// the test when none matches.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no " + type);
	}

	/** The view of the bookings page of this state. */
	private static View page(CoachMainActivity main, String state) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// The bookings pages are told apart by the "SingleState" string in their arguments,
			// for example "3" for the absent page.
			if (f instanceof MyOrderListFragment && state.equals(f.getArguments().getString("SingleState"))) {
				return f.getView();
			}
		}
		throw new AssertionError("no page " + state);
	}

	private static boolean loaded(ImageView view) {
		// True only for a BitmapDrawable wider than 64 pixels, so a smaller or non-bitmap drawable
		// counts as not yet loaded.
		return view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() > 64;
	}

	@Test
	public void homeSwitchesTabsOffersTheNewVersionAndAsksBeforeLeaving() {
		CoachMainActivity main = home();
		// The version check runs on opening the home, so the test waits for its alert before
		// accepting it.
		waitFor("version dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting the alert starts UpdateService, and its intent carries the download address
		// under "down_url".
		Intent update = shadowOf(main).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertTrue(update.getStringExtra("down_url").startsWith(server.api.baseUrl + "/download/"));
		// Runs the service with that intent inside the test; the download ends by starting an
		// ACTION_VIEW activity on the application, which is what the wait below looks for.
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		waitFor("download", () -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return i != null && Intent.ACTION_VIEW.equals(i.getAction());
		});

		// Each tab tap shows its own views and hides the previous tab's, checked by one view each
		// way.
		assertTrue(main.findViewById(R.id.vPager).isShown());
		click(main, R.id.rl_activity_main_workspace);
		waitFor("work space", () -> main.findViewById(R.id.bt_open).isShown());
		assertFalse(main.findViewById(R.id.lv_studentlist).isShown());
		click(main, R.id.rl_activity_main_user);
		waitFor("user tab", () -> main.findViewById(R.id.tv_backtologin).isShown());
		assertFalse(main.findViewById(R.id.bt_open).isShown());

		// The first back press only shows the press-again toast instead of leaving.
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeBuiltAgainHoldsOneSetOfTabsAndOpensAWorkSpaceWithoutDates() {
		// With the slots table emptied, the work space has no dates to show.
		server.api.table("slots").clear();
		ActivityController<CoachMainActivity> controller = Robolectric.buildActivity(CoachMainActivity.class,
				signIn("13900000001", "123456")).setup();
		// Recreating rebuilds the activity from saved state; the count below checks that exactly
		// one OrderListFragment remains.
		controller.recreate();
		CoachMainActivity main = controller.get();
		assertEquals(1, main.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof OrderListFragment).count());
		click(main, R.id.rl_activity_main_workspace);
		GridView dates = main.findViewById(R.id.gv_date);
		waitFor("no dates", () -> dates.getAdapter() != null);
		// An adapter is set but holds zero dates, rather than the grid being left without an
		// adapter.
		assertEquals(0, dates.getAdapter().getCount());
	}

	@Test
	public void bookingsByStateSearchOpenAndPullToRefresh() {
		CoachMainActivity main = home();
		View list = main.findViewById(R.id.lv_studentlist);
		// The list counts one order for today before searching.
		waitFor("today's orders", () -> "共1个订单".equals(text(main, R.id.tv_num)));
		TextView search = main.findViewById(R.id.etSearch);
		// The search box filters the loaded rows by student name: one name leaves 0 rows and the
		// other leaves 1.
		search.setText("王");
		assertEquals(0, rows(list));
		search.setText("张");
		assertEquals(1, rows(list));
		clickRow(list, 1);
		// Opening a row passes its student number, record id and the state label of the page it
		// came from.
		Intent open = waitForStarted(main, MyStudentActivity.class);
		assertEquals("工单", open.getStringExtra("ExaminName"));
		assertEquals("S001", open.getStringExtra("StudentNO"));
		assertEquals("1", open.getStringExtra("RecordID"));
		search.setText("");

		// the student books another slot of today: a pull shows it
		Map<String, String> slot = row("slots", "RecordID", "2");
		// The slot is marked used and a second order is placed in it, so the next load of today's
		// list finds two orders.
		slot.put("UsedNumber", "1");
		// The copy leaves the existing order's row untouched while its RecordID is dropped and its
		// ReservedID pointed at slot 2.
		Map<String, String> order = new LinkedHashMap<>(row("orders", "RecordID", "1"));
		order.remove("RecordID");
		order.put("ReservedID", "2");
		server.api.insert("orders", order);
		// The drag triggers the list's refresh, which must reload from the server for the count to
		// go from 1 to 2.
		pull(list);
		waitFor("refresh", () -> "共2个订单".equals(text(main, R.id.tv_num)));

		click(main, R.id.tv_tab4);
		// The fourth tab selects the page whose SingleState is "3"; its own tv_num is read, since
		// each page has one.
		View absent = page(main, "3");
		waitFor("absent orders", () -> "共1个订单".equals(((TextView) absent.findViewById(R.id.tv_num)).getText()));
		clickRow(absent.findViewById(R.id.lv_studentlist), 1);
		assertEquals("已缺席", waitForStarted(main, MyStudentActivity.class).getStringExtra("ExaminName"));
	}

	@Test
	public void reportAndWithdrawAStudentForTheExam() {
		signIn("13900000001", "123456");
		// The passed ExaminName decides the button's action: one label reports the student,
		// another withdraws the report.
		Intent i = new Intent().putExtra("StudentNO", "S001").putExtra("ExaminName", "已预告");
		MyStudentActivity student = start(MyStudentActivity.class, i);
		waitFor("details", () -> "张学员".equals(text(student, R.id.tv_name)));
		assertEquals("科目二", text(student, R.id.tv_sub));
		assertEquals("报考", text(student, R.id.bt_test));
		click(student, R.id.bt_test);
		waitForToast("报考成功！");
		// A successful report finishes the activity and broadcasts update_studentlist so student
		// lists reload.
		assertTrue(student.isFinishing());
		assertEquals("update_studentlist", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		// The server's student row now holds the reported state, and the second start below
		// withdraws it back.
		assertEquals("已上报", row("teacher_students", "StudentNO", "S001").get("ExaminName"));

		MyStudentActivity again = start(MyStudentActivity.class,
				new Intent().putExtra("StudentNO", "S001").putExtra("ExaminName", "已上报"));
		waitFor("details", () -> "科目二".equals(text(again, R.id.tv_sub)));
		click(again, R.id.bt_test);
		waitForToast("撤回成功！");
		assertEquals("已预告", row("teacher_students", "StudentNO", "S001").get("ExaminName"));
	}

	@Test
	public void recordAFailedExamWithItsFaults() {
		signIn("13900000001", "123456");
		MyStudentActivity student = start(MyStudentActivity.class,
				new Intent().putExtra("StudentNO", "S091").putExtra("ExaminName", "已约考"));
		waitFor("details", () -> "科目二".equals(text(student, R.id.tv_sub)));
		click(student, R.id.bt_nopass);
		waitFor("item dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.lv_left) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.positiveButton).performClick();
		// Confirming with no fault chosen is refused with a toast and leaves the dialog open.
		assertEquals("请选择扣分项！", ShadowToast.getTextOfLatestToast());
		ListView left = d.findViewById(R.id.lv_left);
		ListView right = d.findViewById(R.id.lv_right);
		assertEquals(2, left.getAdapter().getCount());
		// Picking the second category on the left fills the right list, whose first fault is then
		// chosen and shown in the prompt.
		left.performItemClick(null, 1, 1);
		right.performItemClick(null, 0, 0);
		assertTrue(((TextView) d.findViewById(R.id.tv_prompt)).getText().toString().contains("坡道定点停车:溜车"));
		// closed, another result asked for and cancelled: the chosen fault is still sent
		d.findViewById(R.id.negativeButton).performClick();
		click(student, R.id.bt_lose);
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		click(student, R.id.bt_nopass);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitForToast("考试结果已提交！");
		Map<String, String> result = server.api.table("exam_results").get(0);
		assertEquals("不合格", result.get("ExaminResult"));
		// The code sent is the one for the fault chosen above.
		assertEquals("20201", result.get("ErrorItemsCode"));
		assertEquals("未通过", row("teacher_students", "StudentNO", "S091").get("ExaminName"));
	}

	@Test
	public void signInQrThenMileageAndSignOutQr() {
		signIn("13900000001", "123456");
		// The system property points the QR image request at the test server.
		System.setProperty("brasadex.qrsign", server.api.baseUrl + "/ShowQRCodeSignNew.aspx");
		Intent i = new Intent().putExtra("StudentNO", "S001").putExtra("ExaminName", "工单")
				.putExtra("RecordID", "1").putExtra("SignInDateTime", "").putExtra("SignOutDateTime", "");
		// Empty sign-in and sign-out times make the QR button show the sign-in code directly.
		MyStudentActivity before = start(MyStudentActivity.class, i);
		click(before, R.id.iv_ewm);
		ImageView signIn = ShadowDialog.getLatestDialog().findViewById(R.id.iv_coach_ewm);
		waitFor("sign-in QR", () -> loaded(signIn));

		// With a sign-in time on both the server row and the intent, the same button asks for the
		// mileage before the sign-out code.
		row("orders", "RecordID", "1").put("SignInDateTime", "2026-12-16T08:00:00");
		MyStudentActivity after = start(MyStudentActivity.class, i.putExtra("SignInDateTime", "2026-12-16T08:00:00"));
		click(after, R.id.iv_ewm);
		Dialog mileage = ShadowDialog.getLatestDialog();
		((TextView) mileage.findViewById(R.id.et_input)).setText("12.5");
		mileage.findViewById(R.id.positiveButton).performClick();
		waitFor("sign-out QR", () -> ShadowDialog.getLatestDialog().findViewById(R.id.iv_coach_ewm) != null);
		ImageView signOut = ShadowDialog.getLatestDialog().findViewById(R.id.iv_coach_ewm);
		waitFor("sign-out QR image", () -> loaded(signOut));
		// The typed mileage is stored on the order as entered.
		assertEquals("12.5", row("orders", "RecordID", "1").get("Mileage"));
	}

	@Test
	public void cancelAnAbsentStudentsOrder() {
		signIn("13900000001", "123456");
		MyStudentActivity student = start(MyStudentActivity.class, new Intent().putExtra("StudentNO", "S001")
				.putExtra("ExaminName", "已缺席").putExtra("RecordID", "6")
				.putExtra("SignInDateTime", "").putExtra("SignOutDateTime", ""));
		// For an absent student the button reads cancel, and tapping it cancels order 6.
		assertEquals("取消", text(student, R.id.bt_test));
		click(student, R.id.bt_test);
		waitFor("cancelled", student::isFinishing);
		// Result code 1 tells the caller to reload; the order's State drops to "0" and its slot 14
		// is freed back to 0 used places.
		assertEquals(1, shadowOf(student).getResultCode());
		assertEquals("0", row("orders", "RecordID", "6").get("State"));
		assertEquals("0", row("slots", "RecordID", "14").get("UsedNumber"));
	}
	/** Taps the slot as a person does: the grid hands the item's own view to the listener. */
	private static void chooseSlot(GridView grid, int position) {
		// A null convertView makes the adapter build a fresh item view for that position.
		View item = grid.getAdapter().getView(position, null, grid);
		grid.performItemClick(item, position, position);
	}

	@Test
	public void workingHoursOpenCloseAndBookASlot() {
		CoachMainActivity main = home();
		click(main, R.id.rl_activity_main_workspace);
		GridView slots = main.findViewById(R.id.gv_order_time);
		// The morning phase holds two slots and the date grid three days.
		waitFor("morning slots", () -> slots.getAdapter() != null && slots.getAdapter().getCount() == 2);
		assertEquals(3, ((GridView) main.findViewById(R.id.gv_date)).getAdapter().getCount());
		// The taps below need laid-out views, so the test waits until each has a height above
		// zero.
		waitFor("dates, phase tabs, slots and buttons shown", () -> main.findViewById(R.id.gv_date).getHeight() > 0
				&& main.findViewById(R.id.tv_first).getHeight() > 0 && slots.getHeight() > 0
				&& main.findViewById(R.id.bt_open).getHeight() > 0);
		click(main, R.id.bt_order);
		// Booking with no slot chosen is refused with a toast.
		assertEquals("请选择设置时段！", ShadowToast.getTextOfLatestToast());
		chooseSlot(slots, 1);
		click(main, R.id.bt_order);
		// Choosing position 1 sends that slot's id, "2", to the booking statistics screen.
		assertEquals("2", waitForStarted(main, StudentOrderTimeInfoActivity.class).getStringExtra("orderID"));

		click(main, R.id.bt_close);
		Dialog close = ShadowDialog.getLatestDialog();
		((Spinner) close.findViewById(R.id.sp_reason)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) close.findViewById(R.id.et_reason)).setText("家中有事");
		close.findViewById(R.id.positiveButton).performClick();
		waitForToast("设置成功！");
		// Closing is requested rather than done: the slot gets IsCloseApprove and a close_applies
		// row, and the reloaded grid labels it as pending closure.
		assertEquals("true", row("slots", "RecordID", "2").get("IsCloseApprove"));
		assertEquals("2", row("close_applies", "ReservedID", "2").get("ApplyReasonNo"));
		waitFor("reloaded", () -> slots.getAdapter().getCount() == 2 && ((TextView) slots.getAdapter()
				.getView(1, null, slots).findViewById(R.id.tv_isordered)).getText().toString().contains("申请关闭"));

		// The second phase tab shows the single afternoon slot.
		click(main, R.id.tv_second);
		waitFor("afternoon slots", () -> slots.getAdapter().getCount() == 1);
		chooseSlot(slots, 0);
		click(main, R.id.bt_open);
		// Resetting the toasts keeps waitForToast from matching the earlier toast with the same
		// text.
		ShadowToast.reset();
		confirm();
		waitForToast("设置成功！");
		// Opening the slot sets its IsValid to "1".
		assertEquals("1", row("slots", "RecordID", "3").get("IsValid"));
	}

	@Test
	public void bookAStudentIntoTheChosenSlot() {
		signIn("13900000001", "123456");
		StudentOrderTimeInfoActivity stats = start(StudentOrderTimeInfoActivity.class,
				new Intent().putExtra("orderID", "2"));
		View list = stats.findViewById(R.id.lv_students);
		waitFor("students", () -> ((ListView) ((PullToRefreshListView) list).getRefreshableView()).getAdapter() != null
				&& rows(list) == 4);
		// Slot 2's statistics start with four lessons over all periods.
		assertEquals("共约车4次", text(stats, R.id.tv_amount));
		// Moving one lesson ten days back leaves three inside the last week.
		row("slots", "RecordID", "12").put("DayOffset", "-10"); // one lesson before the last week
		((ViewGroup) stats.findViewById(R.id.expandtab_view)).getChildAt(0).performClick();
		View period = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView years = period.findViewById(R.id.listView), periods = period.findViewById(R.id.listView2);
		// The first popup of the expand tab holds years and periods; period 1 is the last week.
		periods.performItemClick(null, 1, 1); // 近一周
		waitFor("last week", () -> "共约车3次".equals(text(stats, R.id.tv_amount)));
		// Year 1 with period 0 is a month with no lessons, and year 0 with period 0 is the whole
		// range back at four.
		years.performItemClick(null, 1, 1);
		periods.performItemClick(null, 0, 0); // 2017年一月份
		waitFor("a month without lessons", () -> "共约车0次".equals(text(stats, R.id.tv_amount)));
		years.performItemClick(null, 0, 0);
		periods.performItemClick(null, 0, 0); // 全部
		waitFor("all lessons", () -> "共约车4次".equals(text(stats, R.id.tv_amount)));
		((ViewGroup) stats.findViewById(R.id.expandtab_view)).getChildAt(1).performClick();
		View subjects = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) subjects.findViewById(R.id.listView)).performItemClick(null, 1, 1);
		waitFor("subject three", () -> "共约车0次".equals(text(stats, R.id.tv_amount)));
		((TextView) stats.findViewById(R.id.etSearch)).setText("陈");
		assertEquals(1, rows(list));
		clickRow(list, 1);
		// The row opens the student's booking page with that student's number.
		Intent open = waitForStarted(stats, StudentCarOrderInfoActivity.class);
		assertEquals("S091", open.getStringExtra("StudentNO"));

		StudentCarOrderInfoActivity student = start(StudentCarOrderInfoActivity.class, open);
		waitFor("details", () -> "预约".equals(text(student, R.id.bt_test)) && "陈学员".equals(text(student, R.id.tv_name)));
		click(student, R.id.bt_test);
		// Booking asks for confirmation first, then fills slot 2, broadcasts updateorderinfo, and
		// links the slot through CarOrderID to a new order of this student.
		confirm();
		waitForToast("预约成功！");
		assertEquals("updateorderinfo", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		Map<String, String> slot = row("slots", "RecordID", "2");
		assertEquals("1", slot.get("UsedNumber"));
		assertEquals("S091", row("orders", "RecordID", slot.get("CarOrderID")).get("StudentNO"));

		// without a slot: the exam result of a student whose exam is booked
		StudentCarOrderInfoActivity exam = start(StudentCarOrderInfoActivity.class,
				new Intent().putExtra("StudentNO", "S091").putExtra("orderID", ""));
		waitFor("result buttons", () -> exam.findViewById(R.id.ll_control).isShown());
		click(exam, R.id.bt_pass);
		waitFor("passed", exam::isFinishing);
		// Passing moves the student on to the next subject.
		assertEquals("科目三", row("teacher_students", "StudentNO", "S091").get("StateName"));
	}

	@Test
	public void myStudentsByStateSearchOpenAndReloadOnBroadcast() {
		CoachMainActivity main = home();
		click(main, R.id.rl_activity_main_mystudents);
		Fragment students = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// The loop keeps the last MyStudentsFragment found among the home's fragments.
			students = f instanceof MyStudentsFragment ? f : students;
		}
		FragmentManager pages = students.getChildFragmentManager();
		// The subject pages live in the fragment's child manager and are created later, so the
		// wait holds until the first page has a view.
		waitFor("pages", () -> pages.getFragments() != null && pages.getFragments().get(0).getView() != null);
		View subjectTwo = pages.getFragments().get(0).getView();
		View list = subjectTwo.findViewById(R.id.lv_studentlist);
		waitFor("subject two", () -> "共2名学员".equals(((TextView) subjectTwo.findViewById(R.id.tv_num)).getText()));
		((TextView) subjectTwo.findViewById(R.id.etSearch)).setText("陈");
		assertEquals(1, rows(list));
		clickRow(list, 1);
		Intent open = waitForStarted(main, MyStudentActivity.class);
		assertEquals("S091", open.getStringExtra("StudentNO"));
		// The opened intent carries the student's exam state from the list row.
		assertEquals("已约考", open.getStringExtra("ExaminName"));
		((TextView) subjectTwo.findViewById(R.id.etSearch)).setText("");

		// Moving one more student into the page's subject and sending update_studentlist makes the
		// page reload and count three.
		row("teacher_students", "StudentNO", "S092").put("StateName", "科目二");
		main.sendBroadcast(new Intent("update_studentlist"));
		waitFor("reload", () -> "共3名学员".equals(((TextView) subjectTwo.findViewById(R.id.tv_num)).getText()));
	}

	@Test
	public void potentialStudentsExtendDeleteAndQuickAdd() {
		signIn("13900000001", "123456");
		CoachPotentialStudentsActivity list = start(CoachPotentialStudentsActivity.class, null);
		View lv = list.findViewById(R.id.lv_studentlist);
		// The list starts with two potential students; the search leaves one row to open.
		waitFor("list", () -> "2个结果".equals(text(list, R.id.tv_num)));
		((TextView) list.findViewById(R.id.etSearch)).setText("钱");
		clickRow(lv, 1);
		// Rows open the details for a result, so the intent is taken from the started-for-result
		// record.
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals("2", open.getStringExtra("RecordID"));

		MyPotentialStudentInfoActivity info = start(MyPotentialStudentInfoActivity.class, open);
		waitFor("details", () -> "110101199601016666".equals(text(info, R.id.tv_id_card)));
		click(info, R.id.bt_extended);
		confirm();
		waitForToast("延期成功！");
		// Extending returns result code 1 and pushes the stored expiry date later.
		assertEquals(1, shadowOf(info).getResultCode());
		assertEquals("2027-02-14", row("potential_students", "RecordID", "2").get("ExpiredOn"));

		MyPotentialStudentInfoActivity other = start(MyPotentialStudentInfoActivity.class,
				new Intent().putExtra("RecordID", "1").putExtra("InputNum", "1"));
		waitFor("details", () -> "孙意向".equals(text(other, R.id.tv_name)));
		click(other, R.id.bt_delete);
		confirm();
		waitForToast("删除成功！");
		// Handing result code 1 back to the list makes it reload; with the search cleared it now
		// counts one after the deletion.
		shadowOf(list).receiveResult(open, 1, null);
		((TextView) list.findViewById(R.id.etSearch)).setText("");
		waitFor("reload", () -> "1个结果".equals(text(list, R.id.tv_num)));

		click(list, R.id.iv_add_potential);
		Intent addIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		CoachQuickAddPotentialActivity add = start(CoachQuickAddPotentialActivity.class, addIntent);
		((TextView) add.findViewById(R.id.et_tel)).setText("13600000009");
		click(add, R.id.bt_yzm);
		waitForToast("验证码已发送！");
		((TextView) add.findViewById(R.id.et_name)).setText("冯意向");
		((TextView) add.findViewById(R.id.et_card)).setText("110101199801018888");
		((TextView) add.findViewById(R.id.et_yzm)).setText(server.api.smsCodes.get("13600000009"));
		click(add, R.id.bt_ensure);
		confirm();
		waitFor("registered", add::isFinishing);
		assertEquals(1, shadowOf(add).getResultCode());
		// The new potential student is stored under the signed-in coach's user id.
		assertEquals("T001", row("potential_students", "IdentityCard", "110101199801018888").get("UserID"));
	}

	@Test
	public void profileOpensItsEntriesAndSignsOut() {
		CoachMainActivity main = home();
		click(main, R.id.rl_activity_main_user);
		// The profile tab shows the signed-in coach's name.
		assertEquals("李教练", ((TextView) tab(main, UserFragment.class).findViewById(R.id.tv_name)).getText());
		click(main, R.id.ll_potential_students);
		waitForStarted(main, CoachPotentialStudentsActivity.class);
		click(main, R.id.ll_residence);
		waitForStarted(main, StudentResidenceCheckActivity.class);
		click(main, R.id.ll_orderStatistical);
		// Opened from the profile, statistics get an empty orderID, meaning no chosen slot.
		assertEquals("", waitForStarted(main, StudentOrderTimeInfoActivity.class).getStringExtra("orderID"));
		click(main, R.id.ll_user);
		UserInfoActivity info = start(UserInfoActivity.class, waitForStarted(main, UserInfoActivity.class));
		// The profile info page shows the coach's refusal and service counts from the server.
		waitFor("counts", () -> "1".equals(text(info, R.id.tv_refuse)));
		assertEquals("4", text(info, R.id.tv_service));

		click(main, R.id.tv_backtologin);
		waitForStarted(main, LoginActivity.class);
		assertTrue(main.isFinishing());
		// Signing out opens the login screen, finishes the home and empties the "userInfo"
		// preferences.
		assertTrue(context().getSharedPreferences("userInfo", 0).getAll().isEmpty());
	}

	@Test
	public void residenceCheckWithCaptcha() {
		signIn("13900000001", "123456");
		StudentResidenceCheckActivity check = start(StudentResidenceCheckActivity.class, null);
		// The form shows its captcha only after a captcha row exists on the server and its image
		// has loaded; the code typed is taken from that row.
		waitFor("captcha", () -> check.findViewById(R.id.ll_yzm).isShown()
				&& !server.api.table("captchas").isEmpty() && loaded(check.findViewById(R.id.iv_yzm)));
		((TextView) check.findViewById(R.id.et_name)).setText("孙意向");
		((TextView) check.findViewById(R.id.et_card)).setText("110101199501015555");
		((TextView) check.findViewById(R.id.et_yzm)).setText(server.api.table("captchas").get(0).get("Code"));
		click(check, R.id.bt_ensure);
		// The hint shows the residence permit check result returned for that name and card.
		waitFor("answer", () -> text(check, R.id.tv_hint).equals("提示：居住证有效，有效期至2027-06-30"));
	}
	@Test
	public void settingsSavePhotoNicknameAndIntroductionThenSignInAgain() {
		// The remark is set before signing in, so the settings page shows it as the introduction.
		row("users", "Phone", "13900000001").put("Remark", "十年教龄");
		signIn("13900000001", "123456");
		CoachSetInfoActivity set = start(CoachSetInfoActivity.class, null);
		assertEquals("十年教龄", text(set, R.id.et_content));
		click(set, R.id.ll_changeImg);
		// Item 1 of the photo dialog starts a picker for a result, answered here with a 200 by 200
		// red bitmap under "data".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		shadowOf(set).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		((TextView) set.findViewById(R.id.et_nickname)).setText("李师傅");
		((TextView) set.findViewById(R.id.et_content)).setText("专教科目二");
		// Saving uploads the photo and text, signs in again and returns result code 1.
		click(set, R.id.tv_save);
		waitFor("saved and signed in again", set::isFinishing);
		assertEquals(1, shadowOf(set).getResultCode());
		// The session fields in Constans hold the new nickname, introduction and photo address
		// after the new sign-in.
		assertEquals("李师傅", Constans.userName);
		assertEquals("专教科目二", Constans.remark);
		assertTrue(Constans.PhotoAddress.startsWith(server.api.baseUrl + "/coach/photo.jpg"));
	}
}
