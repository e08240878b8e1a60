// The app's start here: starts the backend replacement on a loopback port, points the app at it (hzd.server),
// launches the launcher activity (MainActivity) under Robolectric, its host here, and prints what the screen
// shows: its visible texts and which activity is on top. Usage: StartApp [port]
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

public class StartApp {

	public static void main(String[] args) throws Exception {
		int port = Backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.setProperty("hzd.server", "http://127.0.0.1:" + port);
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.out.println("backend: http://127.0.0.1:" + port);
		Result result = new JUnitCore().run(Screen.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		Backend.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Screen {
		@Test
		public void show() throws Exception {
			Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			long end = System.currentTimeMillis() + 10000;
			while (HzdApplication.getSession_id() == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("on top: " + main.getClass().getName());
			System.out.print(screenText(main));
		}
	}

	/** The visible texts of an activity's screen, in order. */
	public static String screenText(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
