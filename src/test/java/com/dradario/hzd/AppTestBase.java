package com.dradario.hzd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dradario.hzd.activity.LoginActivity;
import com.dradario.hzd.models.Users;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import backend.Backend;
import backend.StartApp;
import backend.Store;

/**
 * The tests' shared frame: the backend replacement runs in-process on a loopback port and the app is pointed
 * at it (hzd.server); helpers wait for the app's asynchronous replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	private static int port;

	@BeforeClass
	public static void startBackend() throws Exception {
		if (port == 0) {
			port = Backend.start(0);
		}
		System.setProperty("hzd.server", "http://127.0.0.1:" + port);
	}

	/** Runs the main looper until the condition holds (the replies come from other threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(10);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a view of the activity and lets the main looper run what the tap queued. */
	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Starts the app at its launcher and waits for the handshake. */
	public static MainActivity startApp() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> HzdApplication.getSession_id() != null);
		return main;
	}

	/** Taps the shown clickable view whose text is the given one (for the layouts' android:onClick buttons). */
	public static void clickText(Activity activity, String text) {
		View view = findText(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no view shows " + text);
		}
		view.performClick();
		idle();
	}

	private static View findText(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && view.isClickable() && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Logs in through LoginActivity, after the app's start; the user is added to the backend replacement
	 * first when it has none with this phone.
	 */
	public static Users login(String phone, String password) throws Exception {
		if (Store.userByPhone(phone) == null) {
			Store.addUser(phone, Store.md5(password));
		}
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		clickText(login, "登录");
		waitFor(() -> HzdApplication.isLogin() && login.isFinishing());
		return HzdApplication.getInstance().getUsers();
	}

	/** The visible texts of an activity's screen, in order. */
	public static String screenText(Activity activity) {
		return StartApp.screenText(activity);
	}
}
