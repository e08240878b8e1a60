package com.dradario.hzd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Scroller;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.dradario.hzd.activity.LoginActivity;
import com.dradario.hzd.models.Users;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Backend;
import backend.StartApp;
import backend.Store;

/**
 * The tests' shared frame: the backend replacement runs in-process on a loopback port and the app is pointed
 * at it (hzd.server); helpers wait for the app's asynchronous replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.ShadowInstantScroller.class)
public abstract class AppTestBase {
	/**
	 * The lists' pull-to-refresh header scrolls with a Scroller and re-posts each step at once; under the
	 * paused looper the clock stands still while the looper idles, so the scroll never ends. Here a
	 * scroll reaches its end in one step (and the next step reports it done).
	 */
	@Implements(Scroller.class)
	public static class ShadowInstantScroller {
		@RealObject
		private Scroller real;

		@Implementation
		protected boolean computeScrollOffset() {
			if (real.isFinished()) {
				return false;
			}
			if (real.getCurrX() == real.getFinalX() && real.getCurrY() == real.getFinalY()) {
				real.abortAnimation();
				return false;
			}
			ReflectionHelpers.setField(real, "mCurrX", real.getFinalX());
			ReflectionHelpers.setField(real, "mCurrY", real.getFinalY());
			return true;
		}
	}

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

	/**
	 * waitFor with the main looper's clock moving on in steps: the lists start their first load after a delay, and
	 * the pull-to-refresh header re-posts its scroll step until its animation time has passed (a plain idle() would
	 * not return while it runs). Once the condition holds, the clock runs on a while, to let those scrolls end.
	 */
	public static void waitTimed(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			step();
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(5);
		}
		for (int i = 0; i < 100; i++) {
			step();
		}
	}

	private static void step() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		ShadowSystemClock.advanceBy(Duration.ofMillis(20));
		for (int i = 0; i < 500 && !looper.isIdle(); i++) {
			looper.runOneTask();
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen that the activity started last, checked and built with the intent it was given. */
	public static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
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

	static View findText(View view, String text) {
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

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts inside a view, joined by '|'. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The list's own adapter (inside the header and load-more footer's wrapper). */
	public static ListAdapter ownAdapter(ListView list) {
		ListAdapter adapter = list.getAdapter();
		while (adapter instanceof WrapperListAdapter) {
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		return adapter;
	}

	public static void waitForToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the positive button of the dialog shown last (DialogUtil.showPublicDialog). */
	public static void confirmDialog() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps the button with the text and waits until the replacement has sent a new code to the phone. */
	public static String askCode(Activity activity, String phone, String button) throws Exception {
		String before = Store.lastCode(phone);
		clickText(activity, button);
		waitFor(() -> Store.lastCode(phone) != null && !Store.lastCode(phone).equals(before));
		return Store.lastCode(phone);
	}
}
