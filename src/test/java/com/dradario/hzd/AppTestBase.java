package com.dradario.hzd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import backend.Backend;
import backend.StartApp;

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

	/** The visible texts of an activity's screen, in order. */
	public static String screenText(Activity activity) {
		return StartApp.screenText(activity);
	}
}
