/*
 * Drives the sign-in, registration and password-reset screens under Robolectric against the local
 * test server. The tests check toasts, started activities, saved preferences and the static
 * Constans fields that are set after signing in. Each test starts from the reset server data and
 * the fresh request queue that AppTest sets up before it.
 */
package com.brasadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.brasadex.activity.base.MainActivity;
import com.brasadex.activity.coach.CoachMainActivity;
import com.brasadex.activity.user.ForgetpswActivity;
import com.brasadex.activity.user.LoginActivity;
import com.brasadex.activity.user.RegistActivity;
import com.brasadex.activity.user.UserActivity;
import com.brasadex.constans.Constans;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	@Test
	public void launcherSignsInByItselfFromSavedCredentials() {
		// With a name and password already saved in "userInfo", LoginActivity signs in without any
		// tap and opens MainActivity; this student account gets user ID "1".
		context().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("name", "13800000001").putString("password", "123456").commit();
		LoginActivity login = start(LoginActivity.class, null);
		waitForStarted(login, MainActivity.class);
		assertEquals("1", Constans.userID);
		assertTrue(Constans.isStudent);
	}

	@Test
	public void studentReachesHomeAndCoachReachesCoachHome() {
		// signIn clears the saved preferences first, so finding the name stored afterwards shows
		// the login screen saved it. A student's number leads to MainActivity, and a coach's
		// number leads to CoachMainActivity with teacherNo filled in.
		Intent home = signIn("13800000001", "123456");
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("13800000001", context().getSharedPreferences("userInfo", Context.MODE_PRIVATE)
				.getString("name", ""));
		MainActivity main = start(MainActivity.class, home);
		assertFalse(main.isFinishing());

		Intent coach = signIn("13900000001", "123456");
		assertEquals(CoachMainActivity.class.getName(), coach.getComponent().getClassName());
		assertEquals("T001", Constans.teacherNo);
	}

	@Test
	public void wrongPasswordShowsServerMessageAndEmptyFieldItsHint() {
		LoginActivity login = start(LoginActivity.class, null);
		// Both toasts are asserted right after the click without waiting, so these empty-field
		// checks happen before any request; the phone is checked before the password.
		login.findViewById(R.id.bt_login).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) login.findViewById(R.id.et_tel)).setText("13800000001");
		login.findViewById(R.id.bt_login).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		((TextView) login.findViewById(R.id.et_pwd)).setText("wrong1");
		login.findViewById(R.id.bt_login).performClick();
		// A wrong password must bring the server's message and leave the login screen without
		// starting another screen.
		waitForToast("用户名或密码错误！");
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerWithSmsCodeFillsTheLoginScreen() {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = controller.get();
		login.findViewById(R.id.tv_reg).performClick();
		Intent regIntent = shadowOf(login).getNextStartedActivityForResult().intent;
		RegistActivity reg = start(RegistActivity.class, regIntent);

		((TextView) reg.findViewById(R.id.et_tel)).setText("1380000");
		// Seven digits fail the phone check, so the code request is refused on the spot.
		reg.findViewById(R.id.bt_yzm).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

		((TextView) reg.findViewById(R.id.et_tel)).setText("19900000009");
		// The error page comes back as HTML with status 200, which the app must report as an
		// unanswered request, closing its progress dialog.
		serveErrorPage();
		reg.findViewById(R.id.bt_yzm).performClick();
		waitForToast("请求未响应！");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Points the app back at the working service for the retry.
		System.setProperty("brasadex.server", server.serviceUrl());
		reg.findViewById(R.id.bt_yzm).performClick();
		waitForToast("验证码已发送！");
		String code = server.api.smsCodes.get("19900000009");

		((TextView) reg.findViewById(R.id.et_pwd)).setText("abcdef");
		((TextView) reg.findViewById(R.id.et_yzm)).setText("000000".equals(code) ? "111111" : "000000");
		// The code typed just before is chosen so that it always differs from the one the server
		// sent.
		reg.findViewById(R.id.bt_reg).performClick();
		waitForToast("验证码错误！");
		assertFalse(reg.isFinishing());

		((TextView) reg.findViewById(R.id.et_yzm)).setText(code);
		reg.findViewById(R.id.bt_reg).performClick();
		// On success the screen finishes with result code 1, which LoginActivity turns into
		// filled-in phone and password fields.
		waitFor("registration", reg::isFinishing);
		assertEquals(1, shadowOf(reg).getResultCode());

		shadowOf(login).receiveResult(regIntent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertEquals("19900000009", text(login, R.id.et_tel));
		assertEquals("abcdef", text(login, R.id.et_pwd));
		login.findViewById(R.id.bt_login).performClick();
		waitForStarted(login, MainActivity.class);
		// The account made here signs in as a non-student, and the user screen shows its phone
		// number.
		assertFalse(Constans.isStudent);
		assertEquals("19900000009", text(start(UserActivity.class, null), R.id.tv_name));
	}

	@Test
	public void forgottenPasswordIsResetWithSmsCode() {
		// A reset with the SMS code returns the new password in the "pwd" extra, and a later
		// sign-in with it shows the server stored it.
		ForgetpswActivity forget = start(ForgetpswActivity.class, null);
		((TextView) forget.findViewById(R.id.et_tel)).setText("13800000001");
		forget.findViewById(R.id.bt_yzm).performClick();
		waitForToast("验证码已发送！");
		((TextView) forget.findViewById(R.id.et_yzm)).setText(server.api.smsCodes.get("13800000001"));
		((TextView) forget.findViewById(R.id.et_pwd)).setText("newpass");
		((TextView) forget.findViewById(R.id.et_pwd_two)).setText("newpass");
		forget.findViewById(R.id.bt_submit).performClick();
		waitFor("reset", forget::isFinishing);
		assertEquals("newpass", shadowOf(forget).getResultIntent().getStringExtra("pwd"));

		assertEquals(MainActivity.class.getName(),
				signIn("13800000001", "newpass").getComponent().getClassName());
	}
}
