/*
 * Checks that MainActivity starts on its home tab and switches tabs both by tap and by a HomeEvent
 * posted on the default EventBus. The tab shown is judged by which of the four parts in
 * main_content is visible. A recreated activity must still hold exactly four parts.
 */
package com.dradario.hzd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.dradario.hzd.utils.event.HomeEvent;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.greenrobot.event.EventBus;

public class MainActivityTest extends AppTestBase {

	/** The tabs' parts stay in the container in tab order; the one shown is the visible child. */
	private static int shownTab(MainActivity main) {
		// Returns the index of the single visible child, fails if a second child is visible too,
		// and gives -1 when none is.
		ViewGroup content = (ViewGroup) main.findViewById(R.id.main_content);
		int shown = -1;
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				assertEquals("one part shown", -1, shown);
				shown = i;
			}
		}
		return shown;
	}

	@Test
	public void startsOnHomeAndSwitchesTabs() throws Exception {
		MainActivity main = startApp();
		String screen = screenText(main);
		assertTrue(screen, screen.contains("首页") && screen.contains("分类") && screen.contains("盒子") && screen.contains("我的"));
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.main_content)).getChildCount());
		assertEquals(0, shownTab(main));

		click(main, R.id.tab_classify);
		assertEquals(1, shownTab(main));
		assertNotNull(main.findViewById(R.id.shopLv));
		click(main, R.id.tab_box);
		assertEquals(2, shownTab(main));
		assertNotNull(main.findViewById(R.id.web_wv));
		click(main, R.id.tab_mine);
		assertEquals(3, shownTab(main));

		EventBus.getDefault().post(new HomeEvent(MainActivity.TAB_HOME));
		// Running the main looper lets the switch the event triggers finish before the shown tab
		// is read.
		idle();
		assertEquals(0, shownTab(main));

		MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		assertEquals("the restored tabs, no second set", 4, ((ViewGroup) restored.findViewById(R.id.main_content)).getChildCount());
	}
}
