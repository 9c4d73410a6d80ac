package com.brasadex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.brasadex.activity.user.LoginActivity;
import com.brasadex.stubserver.Api;
import com.brasadex.stubserver.WebServiceStub;
import com.brasadex.utils.VolleySingleton;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the web service's stand-in, started once on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static WebServiceStub server;

	@Before
	public void startServer() throws IOException {
		if (server == null) {
			server = new WebServiceStub(0);
			server.start();
		}
		System.setProperty("brasadex.server", server.serviceUrl());
		server.api.reset();
		newRequestQueue();
	}

	/**
	 * Each test gets the app's request queue anew: a reply that an earlier test left undelivered
	 * would otherwise hold back every later request for the same address.
	 */
	private static void newRequestQueue() {
		try {
			Field singleton = VolleySingleton.class.getDeclaredField("volleySingleton");
			singleton.setAccessible(true);
			Object old = singleton.get(null);
			if (old != null) {
				Field queue = VolleySingleton.class.getDeclaredField("requestQueue");
				queue.setAccessible(true);
				((RequestQueue) queue.get(old)).stop();
				singleton.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Points the app at an address whose service answers with an error page, status 200, instead of data. */
	protected static void serveErrorPage() {
		server.api.page("/down/GetApiCode", new Api.Page() {
			@Override
			public String contentType(String path) {
				return "text/html";
			}

			@Override
			public byte[] body(String path, Map<String, String> params) {
				return "<html><body>Service Unavailable</body></html>".getBytes(StandardCharsets.UTF_8);
			}
		});
		System.setProperty("brasadex.server", server.api.baseUrl + "/down");
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (answers come from the server's threads). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until a toast with this text has shown. */
	protected static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the activity to start the next one, and returns that intent. */
	protected static Intent waitForStarted(Activity activity, Class<?> next) {
		waitFor("start of " + next.getSimpleName(), () -> {
			Intent i = shadowOf(activity).peekNextStartedActivity();
			return i != null && next.getName().equals(i.getComponent().getClassName());
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		return controller.get();
	}

	/** Signs in through the login screen, as a person does, and returns its next screen's intent. */
	protected Intent signIn(String phone, String password) {
		context().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().clear().commit();
		LoginActivity login = start(LoginActivity.class, null);
		((TextView) login.findViewById(R.id.et_tel)).setText(phone);
		((TextView) login.findViewById(R.id.et_pwd)).setText(password);
		login.findViewById(R.id.bt_login).performClick();
		waitFor("sign-in", () -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}
}
