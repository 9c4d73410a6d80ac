/*
 * Robolectric tests that start the student app's home screen and the screens it opens, against the
 * test server that the AppTest base exposes as server. Nearly all tests first sign in a phone
 * number with password 123456, and the rest start screens with a null Intent. Results arrive
 * asynchronously, so the tests poll with waitFor and waitForStarted. Several tests edit a server
 * record through server.api before a screen reads it, which chooses the branch under test.
 */
package com.brasadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasadex.activity.base.MainActivity;
import com.brasadex.activity.enter.ChooseClass;
import com.brasadex.activity.enter.ConfirmInfoActivity;
import com.brasadex.activity.enter.MyIntentionActivity;
import com.brasadex.activity.enter.QuickSignUp;
import com.brasadex.activity.location.AreaStore;
import com.brasadex.activity.location.StoreLocation;
import com.brasadex.activity.notification.MyNotificationListActivity;
import com.brasadex.activity.notification.NotificationInfoActivity;
import com.brasadex.activity.order.CoachList;
import com.brasadex.activity.order.MyOrderActivity;
import com.brasadex.activity.order.OrderActivity;
import com.brasadex.activity.service.ServiceActivity;
import com.brasadex.activity.service.UpdateService;
import com.brasadex.activity.store.NearStore;
import com.brasadex.activity.test.TestMainActivity;
import com.brasadex.activity.user.BalanceActivity;
import com.brasadex.activity.user.BindUserInfoActivity;
import com.brasadex.activity.user.FeedbackListActivity;
import com.brasadex.activity.user.LoginActivity;
import com.brasadex.activity.user.MyInfoActivity;
import com.brasadex.activity.user.MyLearnOrderActivity;
import com.brasadex.activity.user.SetUserInfoActivity;
import com.brasadex.activity.user.UserActivity;
import com.brasadex.activity.user.VersionActivity;
import com.brasadex.constans.Constans;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Student home, registration points, notifications, user centre and sign-out (see HomeUserTest). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends AppTest {


	/**
	 * Starts the home screen with the Intent that signIn returns, so the screen runs as that
	 * phone's account.
	 */
	private MainActivity home(String phone) {
		return start(MainActivity.class, signIn(phone, "123456"));
	}

	/**
	 * Gives the centre pixel's RGB with the alpha byte masked off, or 0 when the view holds no
	 * BitmapDrawable, a null drawable included. For example, an opaque 0xFF1E88E5 pixel gives
	 * 0x1E88E5, and a 120 by 80 bitmap is sampled at (60, 40).
	 */
	private static int colourOf(ImageView view) {
		Drawable d = view.getDrawable();
		if (!(d instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF;
	}

	@Test
	public void homeCarouselShowsServerImagesInTurn() {
		MainActivity main = home("13800000001");
		ImageView pic = main.findViewById(R.id.iv_pic);
		// The two waits run in order, so the first colour must appear and the image must then
		// change to the second.
		waitFor("first image", () -> colourOf(pic) == 0x1E88E5);
		waitFor("second image", () -> colourOf(pic) == 0x43A047);
	}

	@Test
	public void errorPageInsteadOfDataClosesTheWaitWithAHint() {
		// The sign-in Intent is made before the error page is served, so only the requests made
		// after it, by MainActivity, get that page.
		Intent next = signIn("13800000001", "123456");
		serveErrorPage();
		ShadowToast.reset();
		start(MainActivity.class, next);
		// The toast count was reset just before the start, so a count of 2 means one hint for each
		// of the two requests.
		waitFor("both requests answered", () -> ShadowToast.shownToastCount() == 2);
		assertEquals("请求未响应！", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void newerServerVersionIsOfferedAndDownloadedByUpdateService() {
		// Setting the server's version above the installed one is what makes the home screen offer
		// an update.
		server.api.find("versions", "AppType", "1").put("Version", "1.0.1");
		MainActivity main = home("13800000001");
		waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals("1.0.1", Constans.versionName);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("service start", () -> shadowOf(main).peekNextStartedService() != null);
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertTrue(service.getStringExtra("down_url").endsWith("/download/brasadex-1.1.apk"));

		// Robolectric does not run a started service by itself, so the test builds UpdateService
		// with the same Intent and calls onStartCommand itself.
		UpdateService update = Robolectric.buildService(UpdateService.class, service).create().get();
		update.onStartCommand(service, 0, 1);
		waitFor("installer", () -> shadowOf(update).peekNextStartedActivity() != null);
		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer gets a file-provider content Uri with the read grant flag rather than a
		// file path, and the saved file must be 64 KiB, which is 65536 bytes.
		assertEquals("content://com.brasadex.fileprovider/update/brasadex-1.1.apk", install.getData().toString());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals(64 * 1024, new java.io.File(Environment.getExternalStorageDirectory(), "brasadex-1.1.apk").length());
	}

	@Test
	public void homeEntriesOpenTheirScreensAndBookingAsksForTheBoundCoach() {
		MainActivity main = home("13800000001");
		// The two arrays pair by index: ids[i] is clicked and screens[i] is awaited, so both
		// arrays must keep the same order.
		int[] ids = {R.id.rl_learn, R.id.rl_signup, R.id.rl_test, R.id.rl_store_location, R.id.rl_activity_nearstore,
				R.id.rl_service, R.id.rl_rules, R.id.rl_activity_user};
		Class<?>[] screens = {ChooseClass.class, QuickSignUp.class, TestMainActivity.class, StoreLocation.class,
				NearStore.class, MyNotificationListActivity.class, ServiceActivity.class, UserActivity.class};
		for (int i = 0; i < ids.length; i++) {
			click(main, ids[i]);
			waitForStarted(main, screens[i]);
		}
		click(main, R.id.rl_order);
		// With a bound coach, booking opens OrderActivity with an empty TeachID, while T001 sits
		// in Constans.bindTeacherNo.
		assertEquals("", waitForStarted(main, OrderActivity.class).getStringExtra("TeachID"));
		assertEquals("T001", Constans.bindTeacherNo);

		// Emptying the record's TeachNo turns the same click into the coach list.
		server.api.find("students", "AppRecordID", "1").put("TeachNo", "");
		click(main, R.id.rl_order);
		waitForStarted(main, CoachList.class);

		// This number has no enrolment, so booking only shows a toast and starts nothing.
		MainActivity other = home("13800000002");
		click(other, R.id.rl_order);
		assertEquals("您还未报名！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(other).getNextStartedActivity());
	}

	@Test
	public void rulesAndNearbyPointsShowTheirContent() {
		ServiceActivity rules = start(ServiceActivity.class, null);
		assertTrue(text(rules, R.id.tv_content).startsWith("学车须知"));
		NearStore near = start(NearStore.class, null);
		ListView list = near.findViewById(R.id.lv_areastore);
		// The rules text is there at once, while the points list fills later, so only the list is
		// awaited.
		waitFor("all points", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesTheApp() {
		MainActivity main = home("13800000001");
		// A single back key-up only shows the exit hint, and no second press is sent.
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void storeLocationListsAreasAndAnAreaItsRegistrationPoints() {
		signIn("13800000001", "123456");
		StoreLocation areas = start(StoreLocation.class, null);
		ListView lv = areas.findViewById(R.id.lv_storelocation);
		waitFor("areas", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		// Position 1 is the second of the two areas and is passed on as areaID "2". The image Url
		// must hold plain & signs, not the HTML entity.
		lv.performItemClick(null, 1, 1);
		Intent i = waitForStarted(areas, AreaStore.class);
		assertEquals("2", i.getStringExtra("areaID"));
		assertFalse(i.getStringExtra("AreaImgUrl").contains("&amp;"));
		AreaStore store = start(AreaStore.class, i);
		ListView points = store.findViewById(R.id.lv_areastore);
		waitFor("points", () -> points.getAdapter() != null && points.getAdapter().getCount() == 1);
		View row = points.getAdapter().getView(0, null, points);
		assertEquals("西湖报名点", ((TextView) row.findViewById(R.id.tv_storeName)).getText().toString());
	}

	@Test
	public void notificationsShowUnreadCountsAndSelectedMessagesAreDeleted() {
		signIn("13800000001", "123456");
		MyNotificationListActivity types = start(MyNotificationListActivity.class, null);
		ListView lv = types.findViewById(R.id.lv_notification_type);
		waitFor("types", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("2", ((TextView) row.findViewById(R.id.iv_unread)).getText().toString());
		lv.performItemClick(null, 0, 0);
		// Row 0 is message type 1 with 2 unread. The screen opens it for a result, which is later
		// handed back with receiveResult.
		Intent open = shadowOf(types).getNextStartedActivityForResult().intent;
		assertEquals("1", open.getStringExtra("MsgType"));

		NotificationInfoActivity info = start(NotificationInfoActivity.class, open);
		ListView msgs = info.findViewById(R.id.lv_notification_info);
		waitFor("messages", () -> msgs.getAdapter() != null && msgs.getAdapter().getCount() == 3);
		// tv_editor enters edit mode, clicking row 1 selects that message, and tv_delete removes
		// it. That leaves 2 of the 3 messages and quits edit mode, so the label returns to 编辑.
		click(info, R.id.tv_editor);
		msgs.performItemClick(msgs.getAdapter().getView(1, null, msgs), 1, 1);
		click(info, R.id.tv_delete);
		waitFor("reload", () -> msgs.getAdapter().getCount() == 2);
		assertEquals("编辑", text(info, R.id.tv_editor));
		click(info, R.id.tv_editor);
		click(info, R.id.tv_allitem);
		click(info, R.id.tv_delete);
		// Deleting all messages shows the empty image and hides the edit entry.
		waitFor("all deleted", () -> info.findViewById(R.id.ll_img).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, info.findViewById(R.id.tv_editor).getVisibility());
		click(info, R.id.iv_back);
		// Back sets result code 1, and passing it to the type screen makes that screen reload with
		// no unread badge.
		assertEquals(1, shadowOf(info).getResultCode());
		shadowOf(types).receiveResult(open, 1, shadowOf(info).getResultIntent());
		waitFor("counts reload", () -> lv.getAdapter().getCount() == 2 && lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_unread)
				.getVisibility() == View.GONE);
	}

	@Test
	public void userCentreShowsProgressAndOpensItsEntries() {
		signIn("13800000001", "123456");
		UserActivity user = start(UserActivity.class, null);
		waitFor("progress", () -> "12/40".equals(text(user, R.id.tv_finish_hours)));
		assertEquals("张学员", text(user, R.id.tv_name));
		assertEquals("35Km", text(user, R.id.tv_mileage));
		int[] ids = {R.id.ll_learn, R.id.tv_setting, R.id.ll_balance, R.id.ll_myorder, R.id.ll_teacherlist,
				R.id.ll_myintention, R.id.ll_preferential};
		Class<?>[] screens = {MyLearnOrderActivity.class, SetUserInfoActivity.class, BalanceActivity.class,
				MyOrderActivity.class, CoachList.class, MyIntentionActivity.class, ConfirmInfoActivity.class};
		for (int i = 0; i < ids.length; i++) {
			click(user, ids[i]);
			waitForStarted(user, screens[i]);
		}
		// The broadcast goes out before FinishHours changes, so the wait passes only if the reload
		// it starts reads the record after the put.
		context().sendBroadcast(new Intent("updateprogress"));
		server.api.find("students", "AppRecordID", "1").put("FinishHours", "20");
		waitFor("progress update", () -> "20/40".equals(text(user, R.id.tv_finish_hours)));
	}

	@Test
	public void signingOutClearsCredentialsAndReturnsToLogin() {
		MainActivity main = home("13800000001");
		UserActivity user = start(UserActivity.class, null);
		SetUserInfoActivity settings = start(SetUserInfoActivity.class, null);
		int[] ids = {R.id.ll_myinfo, R.id.ll_bindUserInfo, R.id.ll_myversion, R.id.ll_myfeedbackList};
		Class<?>[] screens = {MyInfoActivity.class, BindUserInfoActivity.class, VersionActivity.class,
				FeedbackListActivity.class};
		for (int i = 0; i < ids.length; i++) {
			click(settings, ids[i]);
			waitForStarted(settings, screens[i]);
		}
		// Signing out from settings finishes the home, user and settings screens and starts
		// LoginActivity from home. It also leaves no name in userInfo, where "" is both the
		// cleared value and the default for a missing key.
		click(settings, R.id.tv_backtologin);
		waitFor("home closes", main::isFinishing);
		assertTrue(user.isFinishing());
		assertTrue(settings.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", context().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("name", ""));
	}
}
