/*
 * Exercises a student's booking flow end to end against the test server: coach search and filters,
 * coach details and binding, booking a slot, order lists, QR sign-in and sign-out, balance
 * payment, reviews and the comment list. Assertions read server tables through server.api.find,
 * and several tests edit those rows to set up a case before a screen loads them. Constans flags
 * such as isHoursModel are static and outlive a test, so tests that turn one on turn it back off.
 */
package com.brasadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brasadex.activity.order.CoachList;
import com.brasadex.activity.order.CommentListActivity;
import com.brasadex.activity.order.MyOrderActivity;
import com.brasadex.activity.order.NewCommentActivity;
import com.brasadex.activity.order.OrderActivity;
import com.brasadex.activity.order.OrderInfoActivity;
import com.brasadex.activity.order.OrderPaymentActivity;
import com.brasadex.activity.order.OrderTimeNewActivity;
import com.brasadex.app.zxing.activity.CaptureActivity;
import com.brasadex.constans.Constans;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import javax.imageio.ImageIO;

public class BookingTest extends AppTest {

	/**
	 * Looks up an order row by RecordID; tests read its fields as strings and sometimes change
	 * them in place.
	 */
	private Map<String, String> order(String id) {
		return server.api.find("orders", "RecordID", id);
	}

	private static <T extends View> T find(View root, int id) {
		return root.findViewById(id);
	}

	/**
	 * Gives -1 while the list has no adapter, so a wait can tell "not loaded yet" from an empty
	 * list.
	 */
	private static int count(Activity a, int listId) {
		AdapterView<?> list = a.findViewById(listId);
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/** Taps row i of a list or grid, with the row view its adapter makes. */
	private static void tapRow(AdapterView<?> list, int i) {
		// Uses a fresh row view from the adapter with no recycled view, then clicks with position
		// and id both set to i, so listeners that read the row see what it would show.
		View row = list.getAdapter().getView(i, null, (ViewGroup) list);
		list.performItemClick(row, i, i);
	}

	private static String rowText(AdapterView<?> list, int i, int id) {
		// Inflates row i anew on each call instead of reading an on-screen child, so it works
		// before the list has been laid out.
		return ((TextView) list.getAdapter().getView(i, null, (ViewGroup) list).findViewById(id)).getText().toString();
	}

	/** Opens tab i of the filter bar and returns the panel that shows. */
	private static View openFilter(CoachList list, int i) {
		ViewGroup bar = list.findViewById(R.id.expandtab_view);
		bar.getChildAt(i).performClick();
		// ExpandTabView shows each panel as the only child of a FrameLayout that serves as the
		// popup's content view, so child 0 is the panel.
		return ((ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView()).getChildAt(0);
	}

	private Intent signInStudent() {
		Intent home = signIn("13800000001", "123456");
		// Set after signing in, so the test starts outside hours mode whatever an earlier test
		// left behind.
		Constans.isHoursModel = false;
		return home;
	}

	@Test
	public void coachListFiltersByPointSubjectLevelAndSearchesByName() {
		signInStudent();
		CoachList list = start(CoachList.class, null);
		ViewGroup bar = list.findViewById(R.id.expandtab_view);
		// The bar gets its three tabs only once the filter data has arrived, and the coach list
		// first holds the one coach at the student's own point.
		waitFor("filter bar", () -> bar.getChildCount() == 3);
		ListView coaches = list.findViewById(R.id.lv_coachlist);
		waitFor("coaches of the student's point", () -> coaches.getAdapter() != null && coaches.getAdapter().getCount() == 1);
		assertEquals("李教练", rowText(coaches, 0, R.id.tv_coachName));

		View points = openFilter(list, 0);
		// Row 1 of the point panel's right column picks a point in the area already shown; the tab
		// title becomes that point's name and the list reloads to its one coach.
		tapRow((AdapterView<?>) find(points, R.id.listView2), 1);
		assertEquals("火车站报名点", ((TextView) bar.getChildAt(0)).getText().toString());
		assertEquals(1, coaches.getAdapter().getCount());
		assertEquals("赵教练", rowText(coaches, 0, R.id.tv_coachName));

		tapRow((AdapterView<?>) find(openFilter(list, 2), R.id.listView), 0); // 金牌教练: none at this point
		assertEquals(0, coaches.getAdapter().getCount());
		tapRow((AdapterView<?>) find(openFilter(list, 0), R.id.listView), 1); // 城西区
		tapRow((AdapterView<?>) find(openFilter(list, 0), R.id.listView2), 0); // 西湖报名点
		tapRow((AdapterView<?>) find(openFilter(list, 2), R.id.listView), 1); // 银牌教练
		tapRow((AdapterView<?>) find(openFilter(list, 1), R.id.listView), 1); // 科目三
		// The combined area, point, level and subject filters leave a single coach.
		assertEquals(1, coaches.getAdapter().getCount());
		assertEquals("王教练", rowText(coaches, 0, R.id.tv_coachName));

		((TextView) list.findViewById(R.id.etSearch)).setText("李");
		// The search narrows the loaded list at once, with no wait, and tapping the match opens
		// its details with TeachID "T001".
		assertEquals(1, coaches.getAdapter().getCount());
		tapRow(coaches, 0);
		Intent detail = waitForStarted(list, OrderActivity.class);
		assertEquals("T001", detail.getStringExtra("TeachID"));
	}

	@Test
	public void coachDetailsShowCommentsOpenTheirListAndBindTheCoach() {
		signInStudent();
		OrderActivity coach = start(OrderActivity.class, new Intent().putExtra("TeachID", "T001"));
		// The coach page loads three top comments; the first row's date must be laid out with a
		// width, not merely hold text.
		waitFor("top comments", () -> count(coach, R.id.lv_comment) == 3);
		assertEquals("李教练", text(coach, R.id.tv_name));
		ListView top = coach.findViewById(R.id.lv_comment);
		waitFor("comment rows", () -> top.getChildCount() > 0);
		TextView date = top.getChildAt(0).findViewById(R.id.tv_time);
		assertTrue(date.length() > 0 && date.getWidth() > 0);
		// The bad-review link opens the comment list with the count for each grade, here one good
		// and one bad.
		click(coach, R.id.tv_bad_review);
		Intent comments = waitForStarted(coach, CommentListActivity.class);
		assertEquals("1", comments.getStringExtra("Good"));
		assertEquals("1", comments.getStringExtra("Wrong"));

		OrderActivity other = start(OrderActivity.class, new Intent().putExtra("TeachID", "T003"));
		waitFor("coach", () -> "赵教练".equals(text(other, R.id.tv_name)));
		// For a coach other than the student's own, the order button offers binding, and pressing
		// it writes "T003" into the student's TeachNo on the server.
		assertEquals("绑定教练", text(other, R.id.bt_order));
		click(other, R.id.bt_order);
		waitForToast("绑定教练成功！");
		assertEquals("T003", server.api.find("students", "AppRecordID", "1").get("TeachNo"));
	}

	@Test
	public void bookingAFreeSlotTakesItAndTheSlotsReload() {
		signInStudent();
		// An empty TeachID extra still works because bookSecondSlot sets Constans.bindTeacherNo
		// first; outside hours mode the new order's PayNum is "0".
		AdapterView<?> grid = bookSecondSlot("");
		assertEquals("0", order(server.api.find("slots", "RecordID", "2").get("CarOrderID")).get("PayNum"));
		waitFor("reload", () -> {
			// While the slots reload, the grid's adapter can hold fewer than two rows, so an
			// out-of-range read counts as not reloaded yet.
			try {
				return rowText(grid, 1, R.id.tv_isordered).contains("已预约");
			} catch (IndexOutOfBoundsException reloading) {
				return false;
			}
		});

		// a coach without dates: booking asks for a time
		OrderTimeNewActivity none = start(OrderTimeNewActivity.class, new Intent().putExtra("TeachID", "T002"));
		// A coach with no dates brings a toast, and pressing the confirm button with no slot
		// picked asks for a time.
		waitForToast("请向客服确认是否正确绑定教练信息！");
		click(none, R.id.bt_choosed);
		assertEquals("请选择预约时间！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bookingInHoursModeChargesTheSlotsPrice() {
		signInStudent();
		// Turned on before booking so that the order is priced by the hour, and turned off right
		// after the booking.
		Constans.isHoursModel = true;
		bookSecondSlot("T001");
		Constans.isHoursModel = false;
		Map<String, String> slot = server.api.find("slots", "RecordID", "2");
		// In hours mode the order's PayNum must equal the slot's HoursPrice, compared as numbers
		// within 0.001, so "50" and "50.0" match.
		assertEquals(Double.parseDouble(slot.get("HoursPrice")),
				Double.parseDouble(order(slot.get("CarOrderID")).get("PayNum")), 0.001);
	}

	/** Books coach T001's second slot of the first date through the coach and booking screens. */
	private AdapterView<?> bookSecondSlot(String teachIdExtra) {
		// Set so that booking works even when the TeachID extra is empty.
		Constans.bindTeacherNo = "T001";
		OrderActivity coach = start(OrderActivity.class, new Intent().putExtra("TeachID", teachIdExtra));
		waitFor("coach", () -> "李教练".equals(text(coach, R.id.tv_name)));
		click(coach, R.id.bt_order);
		// The booking screen starts from the intent the coach page fired, extras included.
		OrderTimeNewActivity book = start(OrderTimeNewActivity.class, waitForStarted(coach, OrderTimeNewActivity.class));
		// The first date has two slots, and the name list and notice shown with them come from the
		// server.
		waitFor("slots", () -> count(book, R.id.gv_order_time) == 2);
		assertEquals("名单：陈学员", text(book, R.id.tv_namelist).trim());
		assertEquals(View.VISIBLE, book.findViewById(R.id.tv_namelist).getVisibility());
		assertEquals("请提前一天预约，迟到十五分钟视为缺席。", text(book, R.id.tv_notice));
		AdapterView<?> grid = book.findViewById(R.id.gv_order_time);
		tapRow(grid, 1);
		click(book, R.id.bt_choosed);
		// The confirmation uses the app's own dialog layout, so its positive button is found by
		// ID.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitForToast("预约成功！");
		// Booking raises the slot's UsedNumber to 1 and creates an order for student 1, the
		// student who signed in.
		assertEquals("1", server.api.find("slots", "RecordID", "2").get("UsedNumber"));
		Map<String, String> booked = order(server.api.find("slots", "RecordID", "2").get("CarOrderID"));
		assertEquals("1", booked.get("StudentRecordID"));
		return grid;
	}

	@Test
	public void myOrdersByStateAndCancellingOneReloadsTheList() {
		signInStudent();
		MyOrderActivity orders = start(MyOrderActivity.class, null);
		// Order 1 is the only booked order at first.
		waitFor("booked orders", () -> count(orders, R.id.lv_myorder) == 1);
		ListView booked = orders.findViewById(R.id.lv_myorder);
		assertEquals("李教练", rowText(booked, 0, R.id.tv_coach));
		tapRow(booked, 0);
		Intent infoIntent = shadowOf(orders).getNextStartedActivityForResult().intent;
		assertEquals("1", infoIntent.getStringExtra("RecordID"));
		OrderInfoActivity info = start(OrderInfoActivity.class, infoIntent);
		waitFor("order", () -> "签到".equals(text(info, R.id.bt_continue)));
		// Cancelling asks for confirmation in a standard AlertDialog; confirming sets the order's
		// State to "0" and frees its slot.
		click(info, R.id.bt_cancel_order);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("订单已取消！");
		assertTrue(info.isFinishing());
		assertEquals("0", order("1").get("State"));
		assertEquals("0", server.api.find("slots", "RecordID", "1").get("UsedNumber"));
		// Hands result 1 back to the order list, which must then reload the page it shows.
		shadowOf(orders).receiveResult(infoIntent, 1, new Intent());
		waitFor("reloaded", () -> shownPage(orders).findViewById(R.id.ll_img).getVisibility() == View.VISIBLE);

		// The third tab lists orders that still await a review, here exactly one.
		click(orders, R.id.tv_third);
		waitFor("orders to review", () -> {
			ListView shown = shownPage(orders).findViewById(R.id.lv_myorder);
			return shown.getAdapter() != null && shown.getAdapter().getCount() == 1
					&& "未评价".equals(rowText(shown, 0, R.id.tv_state));
		});
	}

	/** The page the pager shows now. */
	private static View shownPage(Activity activity) {
		ViewPager pager = activity.findViewById(R.id.vPager);
		// Relies on getItem returning the fragment the pager already shows; a newly made fragment
		// would have no view.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
	}

	/** Shows the coach's QR code to the scanner: the served PNG as a 640x480 NV21 preview frame. */
	private Intent scan(Activity from, String query) throws Exception {
		Intent scanIntent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scanIntent.getComponent().getClassName());
		// Camera permission is granted before the scanner starts.
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		CaptureActivity capture = start(CaptureActivity.class, scanIntent);
		BufferedImage png;
		try (InputStream in = new URL(server.api.baseUrl + "/ShowQRCodeSignNew.aspx?" + query).openStream()) {
			png = ImageIO.read(in);
		}
		// An NV21 frame is a full 640×480 Y plane followed by a half-size interleaved VU plane,
		// 460800 bytes in all; filling with 128 makes the colour planes neutral.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				// Scales the PNG into a 400×400 square starting at x 120 and y 40; for a
				// 200-pixel-wide PNG, x = 320 gives sx = 200 × 200 / 400 = 100, its middle column.
				int sx = (x - 120) * png.getWidth() / 400, sy = (y - 40) * png.getHeight() / 400;
				boolean inside = sx >= 0 && sy >= 0 && sx < png.getWidth() && sy < png.getHeight();
				// Pixels outside the square, and pixels whose low (blue) byte of the ARGB value is
				// light, become luma 235; dark ones become 16, the video-range white and black.
				frame[y * 640 + x] = (byte) (!inside || (png.getRGB(sx, sy) & 0xFF) > 128 ? 235 : 16);
			}
		}
		// The frame goes straight to the preview callback, and the test expects decoding to finish
		// the activity within that call.
		capture.onPreviewFrame(frame, null);
		assertTrue(capture.isFinishing());
		return shadowOf(capture).getResultIntent();
	}

	private static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void signInAndOutByTheCoachsQrCode() throws Exception {
		signInStudent();
		OrderInfoActivity info = start(OrderInfoActivity.class, new Intent().putExtra("RecordID", "1").putExtra("UserName", "李教练"));
		waitFor("order", () -> "签到".equals(text(info, R.id.bt_continue)));
		click(info, R.id.bt_continue);
		// The scanner's result goes back to the order screen as its returned result; after sign-in
		// the button offers sign-out, and the order has a SignInDateTime.
		shadowOf(info).receiveResult(new Intent(info, CaptureActivity.class), Activity.RESULT_OK, scan(info, "ID=1"));
		waitFor("signed in", () -> "签退".equals(text(info, R.id.bt_continue)));
		assertTrue(!order("1").get("SignInDateTime").isEmpty());

		click(info, R.id.bt_continue);
		// A sign-out code for order 6 is refused with an order-ended toast; only order 1's own
		// code signs out, which sets State to "2" and offers a review.
		shadowOf(info).receiveResult(new Intent(info, CaptureActivity.class), Activity.RESULT_OK, scan(info, "ID=6&IsSignOut=1"));
		waitForToast("该订单已结束！");
		click(info, R.id.bt_continue);
		shadowOf(info).receiveResult(new Intent(info, CaptureActivity.class), Activity.RESULT_OK, scan(info, "ID=1&IsSignOut=1"));
		waitFor("signed out", () -> "评价".equals(text(info, R.id.bt_continue)));
		assertEquals("2", order("1").get("State"));
	}

	@Test
	public void payingFromTheBalanceNeedsEnoughAndMarksTheOrderPaid() {
		signInStudent();
		Constans.isHoursModel = true;
		// Order 3 is in State "4", so its button offers payment.
		OrderInfoActivity info = start(OrderInfoActivity.class, new Intent().putExtra("RecordID", "3").putExtra("UserName", "李教练"));
		waitFor("order", () -> "支付".equals(text(info, R.id.bt_continue)));
		click(info, R.id.bt_continue);
		Intent payIntent = waitForStarted(info, OrderPaymentActivity.class);
		// The balance is set on the server row before the payment screen loads it.
		server.api.find("fundAccounts", "AppRecordID", "1").put("FundNum", "100");
		OrderPaymentActivity pay = start(OrderPaymentActivity.class, payIntent);
		waitFor("balance", () -> "￥100".equals(text(pay, R.id.tv_balance)));
		click(pay, R.id.iv_xczf);
		click(pay, R.id.bt_submit);
		// With 100 the balance falls short, and the order stays in State "4".
		waitForToast("余额不足，请先充值！");
		assertEquals("4", order("3").get("State"));

		server.api.find("fundAccounts", "AppRecordID", "1").put("FundNum", "200");
		// A new payment screen started from the same intent reads the changed balance.
		OrderPaymentActivity again = start(OrderPaymentActivity.class, payIntent);
		waitFor("balance", () -> "￥200".equals(text(again, R.id.tv_balance)));
		click(again, R.id.iv_xczf);
		click(again, R.id.bt_submit);
		waitForToast("支付成功！");
		assertEquals("5", order("3").get("State"));
		// With 200 the payment succeeds and the balance drops to 50, so the charge is 150, which
		// is why 100 was not enough.
		assertEquals("50", server.api.find("fundAccounts", "AppRecordID", "1").get("FundNum"));
		Constans.isHoursModel = false;
	}

	@Test
	public void reviewingALessonStoresStarsCodesAndText() {
		signInStudent();
		OrderInfoActivity info = start(OrderInfoActivity.class, new Intent().putExtra("RecordID", "2").putExtra("UserName", "李教练"));
		waitFor("order", () -> "评价".equals(text(info, R.id.bt_continue)));
		click(info, R.id.bt_continue);
		NewCommentActivity review = start(NewCommentActivity.class, shadowOf(info).getNextStartedActivityForResult().intent);
		// Waits until the pager has an adapter, which the test takes to mean the comment codes
		// have loaded.
		waitFor("comment codes", () -> review.findViewById(R.id.vPager) instanceof ViewPager
				&& ((ViewPager) review.findViewById(R.id.vPager)).getAdapter() != null);
		waitFor("coach card", () -> "李教练".equals(text(review, R.id.tv_name)));
		View teacher = shownPage(review);
		// The fourth star sets TeacherStar to "04".
		teacher.findViewById(R.id.iv_teach_count4).performClick();
		ListView items = teacher.findViewById(R.id.lv_comment_list);
		Spinner codes = items.getAdapter().getView(0, null, items).findViewById(R.id.sp_comment);
		// Calls the spinner's listener directly with index 0, the first code, which is stored as
		// TeacherScoreCodes "T411".
		codes.getOnItemSelectedListener().onItemSelected(codes, null, 0, 0);
		((TextView) review.findViewById(R.id.et_comment)).setText("讲解清楚");
		click(review, R.id.bt_ensure);
		waitFor("review sent", review::isFinishing);
		Map<String, String> o = order("2");
		// Sending the review sets State "4" and GradeType "3", and stores the typed text.
		assertEquals("4", o.get("State"));
		assertEquals("3", o.get("GradeType"));
		assertEquals("04", o.get("TeacherStar"));
		assertEquals("讲解清楚", o.get("GradeContent"));
		assertEquals("T411", o.get("TeacherScoreCodes"));
	}

	@Test
	public void coachCommentsByGradeWithPullToRefresh() {
		signInStudent();
		CommentListActivity list = start(CommentListActivity.class, new Intent().putExtra("TeacherNo", "T001")
				.putExtra("totle", "3").putExtra("Good", "1").putExtra("Midde", "1").putExtra("Wrong", "1"));
		PullToRefreshListView pull = shownPage(list).findViewById(R.id.lv_studentlist);
		// Three comments show at first; editing order 2 into a reviewed order with new text adds a
		// fourth after the pull-to-refresh.
		waitFor("all comments", () -> count(pull) == 3);
		order("2").putAll(Map.of("State", "4", "GradeType", "3", "GradeContent", "新评价", "ReviewDate", "2026-12-15T12:00:00", "TeacherStar", "05"));
		pull(pull);
		waitFor("refreshed", () -> count(pull) == 4);
		// The fourth tab lists only bad comments, here exactly one.
		click(list, R.id.tv_fourth);
		waitFor("bad comments", () -> count((PullToRefreshListView) shownPage(list).findViewById(R.id.lv_studentlist)) == 1);
	}

	private static int count(PullToRefreshListView list) {
		ListView shown = list.getRefreshableView();
		// The header views that the pull-to-refresh list adds are not counted as comments.
		return shown.getAdapter() == null ? -1 : shown.getAdapter().getCount() - shown.getHeaderViewsCount();
	}

	/** Pulls a PullToRefresh list down by 100dp. */
	private static void pull(View v) {
		// Converts 100dp to pixels; at density 1.5 the move ends 150 px below the start.
		float d = v.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		// Down, move and up events 10 ms apart, all at x 10, so the list sees one straight
		// downward drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 10 + 100 * d, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 10 + 100 * d, 0));
	}
}
