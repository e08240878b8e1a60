/*
 * Exercises the browsing screens against the in-process backend's seeded Catalogue: the home and
 * classify tabs, city choice, search with its history, shop and app pages, collections, call
 * history, sharing and the web pages' script bridge. Most waits use waitTimed, because the lists
 * load after a delay and animate their pull-to-refresh header. Expected values come from the
 * Catalogue seeds (names, store ids, slide, comment and service counts, call counts) and from
 * BrowseRoutes.corrections. The assertions therefore follow the seed data instead of fixed
 * numbers. Screens are built directly with Robolectric where the path that opens them doesn't
 * matter, and reached with follow where it does.
 */
package com.dradario.hzd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dradario.hzd.activity.AppDetailsActivity;
import com.dradario.hzd.activity.CallHistoryActivity;
import com.dradario.hzd.activity.ChooseCityActivity;
import com.dradario.hzd.activity.MerchantHomeActivity;
import com.dradario.hzd.activity.MyCollectionActivity;
import com.dradario.hzd.activity.SearchActivity;
import com.dradario.hzd.activity.ShowShopMapActivity;
import com.dradario.hzd.activity.ShowViewPagePicsActivity;
import com.dradario.hzd.activity.WebActivity;
import com.dradario.hzd.models.Area;
import com.dradario.hzd.models.ShopMapOpoint;
import com.dradario.hzd.models.StoresData;
import com.dradario.hzd.utils.UmengShareUtil;
import com.dradario.hzd.utils.UrlsConstant;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Catalogue;

public class BrowseTest extends AppTestBase {

	/** The store names that the classify tab lists, in order. */
	private static List<String> stores(MainActivity main) {
		// Reads the adapter as the list returns it; items that aren't StoresData are skipped by
		// the instanceof check.
		ListView lv = (ListView) main.findViewById(R.id.shopLv);
		List<String> names = new ArrayList<String>();
		// The null check returns an empty list before the first load sets an adapter, so waits can
		// poll this from the start.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i) instanceof StoresData) {
				names.add(((StoresData) lv.getAdapter().getItem(i)).getStore_name());
			}
		}
		return names;
	}

	private static Catalogue.Shop seedShop(String name) {
		// A linear scan by name; a name missing from the seeds fails the test with that name as
		// the message.
		for (Catalogue.Shop shop : Catalogue.shops()) {
			if (shop.name.equals(name)) {
				return shop;
			}
		}
		throw new AssertionError(name);
	}

	private static int corrections(String storeId) {
		int n = 0;
		// Each entry has the store id first. A count taken before and after a report shows that
		// exactly one entry was added.
		for (String[] c : backend.BrowseRoutes.corrections) {
			n += c[0].equals(storeId) && c[1].equals("2") ? 1 : 0;
		}
		return n;
	}

	private static MerchantHomeActivity shopPage(String storeId) {
		// Opens a shop page directly, without the list that would normally start it; store_id
		// chooses the shop that the backend returns.
		Intent intent = new Intent().putExtra("store_id", storeId).putExtra("status", 2);
		return Robolectric.buildActivity(MerchantHomeActivity.class, intent.setClassName("com.dradario.hzd", MerchantHomeActivity.class.getName())).setup().get();
	}

	/** The rows of a list, without its header and footer (the load-more footer). */
	private static int rows(ListView lv) {
		// The adapter's count includes the header and footer views. For example, a count of 3 with
		// one header and one footer leaves 1 row.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Taps the menu item of a SwipeMenuListView row (the stand-in puts the menu after the row's content). */
	private static void swipeMenu(ListView lv, int row) {
		((ViewGroup) ((ViewGroup) lv.getChildAt(row)).getChildAt(1)).getChildAt(0).performClick();
		// Lets the main looper run the work that the menu tap queued.
		idle();
	}

	/** The home tab shows the replacement's /nv/index2; a category opens the classify tab on it. */
	@Test
	public void homeShowsIndexAndOpensCategory() throws Exception {
		final MainActivity main = startApp();
		final ViewPager banner = (ViewPager) main.findViewById(R.id.home_banner_vp);
		// The banner gets its adapter only after the delayed first load, so this polls with the
		// clock advancing.
		waitTimed(() -> banner.getAdapter() != null);
		assertEquals(Catalogue.banners.size(), banner.getAdapter().getCount());
		// The index strip holds one view per banner.
		assertEquals(Catalogue.banners.size(), ((ViewGroup) main.findViewById(R.id.home_index_view)).getChildCount());
		assertTrue(text(main, R.id.home_msg_tv).contains(Catalogue.msgs.get(0)));
		assertEquals(Catalogue.act_name, text(main, R.id.home_act_tv));

		GridView grid = (GridView) main.findViewById(R.id.home_classify_gv);
		int housework = 2; // home_classify: 外卖 送水 家政 ...
		// Taps the housework cell at position 2 with a view built by the grid's own adapter.
		grid.performItemClick(grid.getAdapter().getView(housework, null, grid), housework, housework);
		waitTimed(() -> !stores(main).isEmpty());
		assertTrue(stores(main).contains("洁家家政"));
		assertFalse(stores(main).contains("快修师傅"));
		assertTrue(main.findViewById(R.id.shopLv).isShown());
		assertFalse("switched already: no second switch on the next onResume", MainActivity.isClassify);
	}

	/** A city picked from area.json reloads the classify tab for that city. */
	@Test
	public void chooseCityReloadsClassify() throws Exception {
		final MainActivity main = startApp();
		click(main, R.id.home_city_tv);
		ChooseCityActivity city = follow(main, ChooseCityActivity.class);
		final ExpandableListView lv = (ExpandableListView) city.findViewById(R.id.mylistview);
		waitTimed(() -> lv.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = lv.getExpandableListAdapter();
		// Finds the group by its name rather than a fixed index, so the position follows whatever
		// area.json lists.
		int g = 0;
		while (!((Area) adapter.getGroup(g)).getName().equals("广东省")) {
			g++;
		}
		int c = 0;
		while (!((Area) adapter.getChild(g, c)).getName().equals("广州市")) {
			c++;
		}
		// The group must be expanded before getFlatListPosition can map the packed child position
		// to a row of the flat list.
		lv.expandGroup(g);
		int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
		lv.performItemClick(lv.getAdapter().getView(flat, null, lv), flat, 0);
		// Picking a city closes the chooser at once, before the reload finishes.
		assertTrue(city.isFinishing());
		waitTimed(() -> stores(main).contains("羊城送水"));
		// The housework shop drops out, so the reload did change the listed city.
		assertFalse(stores(main).contains("洁家家政"));
	}

	/** A keyword search lists what /nv/shop/search finds; the keyword is kept as history, then cleared. */
	@Test
	public void searchKeywordKeepsHistory() throws Exception {
		final MainActivity main = startApp();
		click(main, R.id.home_search_tv);
		SearchActivity search = follow(main, SearchActivity.class);
		((EditText) search.findViewById(R.id.et_search)).setText("空调");
		// A search closes SearchActivity and shows its results in the main screen's classify list.
		click(search, R.id.btn_search);
		assertTrue(search.isFinishing());
		waitTimed(() -> stores(main).contains("快修师傅"));
		assertFalse(stores(main).contains("洁家家政"));

		click(main, R.id.home_search_tv);
		final SearchActivity again = follow(main, SearchActivity.class);
		final GridView history = (GridView) again.findViewById(R.id.keyword_gv);
		waitTimed(() -> history.getAdapter() != null);
		// The keyword from the search above comes first in the history grid.
		assertEquals("空调", history.getAdapter().getItem(0));
		click(again, R.id.delete_all_tv);
		// Clearing the history also empties the keyword list in the local database.
		assertTrue(HzdApplication.dbManager.getKeywordList().isEmpty());

		// The screen still shows a clickable 家政 entry after the history is cleared, and tapping it
		// searches by that word.
		clickText(again, "家政");
		waitTimed(() -> stores(main).contains("洁家家政"));
		assertFalse(stores(main).contains("快修师傅"));
	}

	/** The classify tab: sort order, then a shop opens its page and an app its page. */
	@Test
	public void classifySortsAndOpensShopAndApp() throws Exception {
		final MainActivity main = startApp();
		click(main, R.id.tab_classify);
		waitTimed(() -> stores(main).contains("洁家家政") && stores(main).contains("快修师傅"));
		// The default order puts the housework shop before the repair shop.
		assertTrue(stores(main).indexOf("洁家家政") < stores(main).indexOf("快修师傅"));

		click(main, R.id.intelligence_menu_head_rl);
		// The sort menu is a PopupWindow, so it is found as the latest popup on the application's
		// shadow.
		PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView order = (ListView) popup.getContentView().findViewById(R.id.intelligence_menu_lv);
		order.performItemClick(null, 1, 1); // 离我最近
		// Waits until the new order puts the repair shop ahead.
		waitTimed(() -> stores(main).indexOf("快修师傅") >= 0 && stores(main).indexOf("快修师傅") < stores(main).indexOf("洁家家政"));

		ListView lv = (ListView) main.findViewById(R.id.shopLv);
		// performItemClick counts header rows in its positions, so the shop's index in stores is
		// shifted by the header count.
		int position = lv.getHeaderViewsCount() + stores(main).indexOf("快修师傅");
		lv.performItemClick(null, position, position);
		// getNextStartedActivity takes the intent off the queue, so the later read at the apps
		// strip sees only the app's intent.
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(MerchantHomeActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(seedShop("快修师傅").store_id, shop.getStringExtra("store_id"));

		main.findViewById(R.id.apps_top_ll).performClick();
		ViewGroup apps = (ViewGroup) main.findViewById(R.id.listview_head_ll);
		// The apps strip sits in the list's header and becomes visible after the tap above.
		assertEquals(View.VISIBLE, apps.getVisibility());
		apps.getChildAt(0).findViewById(R.id.apps_item_ll).performClick();
		Intent app = shadowOf(main).getNextStartedActivity();
		assertEquals(AppDetailsActivity.class.getName(), app.getComponent().getClassName());
		assertEquals(Catalogue.apps().get(0).shop_id, app.getStringExtra("store_id"));
	}

	/** A shop's page: details, services by category, comments, its pictures full screen; an error report is recorded; the map. */
	@Test
	public void shopPageAndErrorReport() throws Exception {
		startApp();
		login("13900005001", "pass123");
		Catalogue.Shop seed = seedShop("洁家家政");
		final MerchantHomeActivity page = shopPage(seed.store_id);
		waitTimed(() -> text(page, R.id.merchant_name_tv).equals("洁家家政"));
		assertEquals("08:00-20:00", text(page, R.id.merchant_time_tv));
		final ListView categories = (ListView) page.findViewById(R.id.category_lv);
		// Two rows because the seeded shop has two service categories.
		waitTimed(() -> rows(categories) == 2);
		final ListView comments = (ListView) page.findViewById(R.id.comment_lv);
		waitTimed(() -> comments.getAdapter() != null && rows(comments) == seed.comments.size());
		// The total score shown must equal the seed's score rendered with String.valueOf.
		assertEquals(String.valueOf(seed.score()), text(page, R.id.total_score_tv));

		((ViewPager) page.findViewById(R.id.details_top_pager)).getChildAt(0).performClick();
		// The picture viewer shows one page per slide of the shop.
		ShowViewPagePicsActivity pics = follow(page, ShowViewPagePicsActivity.class);
		assertEquals(seed.slides.size(), ((ViewPager) pics.findViewById(R.id.pager)).getAdapter().getCount());

		int before = corrections(seed.store_id);
		page.findViewById(R.id.error_correction_ll).performClick();
		// The latest dialog is the error-correction dialog opened by the tap just above.
		ShadowDialog.getLatestDialog().findViewById(R.id.number_error_btn).performClick();
		waitTimed(() -> "发送成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The toast alone does not prove the report arrived; the backend's list must have grown by
		// exactly one.
		assertEquals(before + 1, corrections(seed.store_id));

		page.findViewById(R.id.address_ll).performClick();
		Intent map = shadowOf(page).getNextStartedActivity();
		assertEquals(ShowShopMapActivity.class.getName(), map.getComponent().getClassName());
		ArrayList<ShopMapOpoint> near = map.getParcelableArrayListExtra("opoints");
		// The nearby shops passed to the map screen start with the repair shop.
		assertEquals(seedShop("快修师傅").store_id, near.get(0).getStore_id());
		// The map screen accepts that intent and does not close itself.
		assertFalse(Robolectric.buildActivity(ShowShopMapActivity.class, map).setup().get().isFinishing());
	}

	/** An unknown shop: the page shows the replacement's refusal; a page left before it comes takes it quietly. */
	@Test
	public void unknownShopIsRefused() throws Exception {
		startApp();
		shopPage("99999");
		// For an unknown id the page shows the backend's refusal as a toast.
		waitTimed(() -> ShadowToast.showedToast("商家不存在"));
		Intent intent = new Intent().putExtra("store_id", "99998").putExtra("status", 2);
		synchronized (backend.Backend.class) { // the replacement answers once the page is gone
			Robolectric.buildActivity(MerchantHomeActivity.class, intent.setClassName("com.dradario.hzd", MerchantHomeActivity.class.getName())).setup().destroy();
		}
		// Idles the main looper for about 1.5 s with no assertion: the test passes as long as the
		// late reply to the destroyed page raises nothing.
		for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(10)) {
			idle();
		}
	}

	/** An app's page: details and its services. */
	@Test
	public void appPage() throws Exception {
		startApp();
		Catalogue.App seed = Catalogue.apps().get(0);
		Intent intent = new Intent().setClassName("com.dradario.hzd", AppDetailsActivity.class.getName())
				.putExtra("appName", seed.name).putExtra("store_id", seed.shop_id);
		final AppDetailsActivity page = Robolectric.buildActivity(AppDetailsActivity.class, intent).setup().get();
		waitTimed(() -> text(page, R.id.app_name_tv).equals(seed.name));
		final ListView services = (ListView) page.findViewById(R.id.app_details_service_lv);
		// The service list must have one row per seeded service.
		waitTimed(() -> services != null && services.getAdapter() != null && rows(services) == seed.services.size());
	}

	/** Collect a shop, find it in MyCollectionActivity (its call button dials that shop), remove it by swipe. */
	@Test
	public void collectListCallAndRemove() throws Exception {
		startApp();
		login("13900005002", "pass123");
		final Catalogue.Shop seed = seedShop("快修师傅");
		final MerchantHomeActivity page = shopPage(seed.store_id);
		waitTimed(() -> text(page, R.id.merchant_name_tv).equals("快修师傅"));
		// Tapping the collect check box posts the collection, and the toast confirms it.
		page.findViewById(R.id.check_collect).performClick();
		waitTimed(() -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));

		final MyCollectionActivity list = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.collection_lv);
		waitTimed(() -> rows(lv) == 1);
		// The app's own user record counts the new collection.
		assertEquals(1, HzdApplication.getInstance().getUsers().getCollect_count());
		// Lays out the list rows so getChildAt(0) returns the first row.
		shadowOf(lv).populateItems();
		int calls = seed.call_count;
		lv.getChildAt(0).findViewById(R.id.stores_call_tv).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.call_commit_tv).performClick();
		// The backend updates the same Catalogue.Shop object, so its call_count is read directly.
		waitTimed(() -> seed.call_count == calls + 1);

		swipeMenu(lv, 0);
		// Confirms the removal dialog that the swipe menu raised.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitTimed(() -> rows(lv) == 0);
		// The removal also lowers the account's collect_count on the backend.
		assertEquals(0, backend.Store.userByPhone("13900005002").collect_count);
	}

	/** Call a shop from its page: the call is listed in CallHistoryActivity, then deleted. */
	@Test
	public void callListedAndDeleted() throws Exception {
		startApp();
		login("13900005003", "pass123");
		final Catalogue.Shop seed = seedShop("洁家家政");
		final MerchantHomeActivity page = shopPage(seed.store_id);
		waitTimed(() -> text(page, R.id.merchant_name_tv).equals("洁家家政"));
		page.findViewById(R.id.merchant_call_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.call_commit_tv).performClick();
		Intent dial = shadowOf(page).getNextStartedActivity();
		// The call opens the dialer with a tel: URI for the shop's seeded phone, and does not
		// place the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + seed.phone, dial.getDataString());

		final CallHistoryActivity calls = Robolectric.buildActivity(CallHistoryActivity.class).setup().get();
		final ListView lv = (ListView) calls.findViewById(R.id.callhistory_lv);
		// The call from the page above appears as the single row of the call history.
		waitTimed(() -> rows(lv) == 1);
		shadowOf(lv).populateItems();
		assertTrue(screenText(calls).contains("洁家家政"));
		swipeMenu(lv, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitTimed(() -> rows(lv) == 0);
	}

	/** A call while logged out goes to /nv/personal/call_add: counted, in no one's list. */
	@Test
	public void loggedOutCallIsCounted() throws Exception {
		startApp();
		// Logs out after the start so the call below is made with no user.
		HzdApplication.getInstance().logout();
		final Catalogue.Shop seed = seedShop("羊城送水");
		final MerchantHomeActivity page = shopPage(seed.store_id);
		waitTimed(() -> text(page, R.id.merchant_name_tv).equals("羊城送水"));
		final int before = seed.call_count;
		page.findViewById(R.id.merchant_call_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.call_commit_tv).performClick();
		// The call is still counted on the shop even though no user is logged in.
		waitTimed(() -> seed.call_count == before + 1);
	}

	/** Share a shop: the Umeng stand-in gets the shop's name in the content. */
	@Test
	public void shareShop() throws Exception {
		startApp();
		final MerchantHomeActivity page = shopPage(seedShop("洁家家政").store_id);
		waitTimed(() -> text(page, R.id.merchant_name_tv).equals("洁家家政"));
		page.findViewById(R.id.merchant_share_bt).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.share_weixin_iv).performClick();
		idle();
		// shareContent is private, so it is read by reflection on the controller's runtime class.
		Field content = UmengShareUtil.mController.getClass().getDeclaredField("shareContent");
		content.setAccessible(true);
		assertTrue(String.valueOf(content.get(UmengShareUtil.mController)).contains("洁家家政"));
	}

	/** The box tab and a web page load their URL, and the pages' script reaches the bridge methods. */
	@Test
	public void webPagesLoadAndBridge() throws Exception {
		MainActivity main = startApp();
		click(main, R.id.tab_box);
		WebView box = (WebView) main.findViewById(R.id.web_wv);
		// The box tab's WebView loads WEB_BOX_URL.
		assertEquals(UrlsConstant.WEB_BOX_URL, shadowOf(box).getLastLoadedUrl());
		// Calls SkipOutWebview with a URL, title, 0 and an empty id; this opens WebActivity on
		// that URL.
		bridge(box, "SkipOutWebview").invoke(shadowOf(box).getJavascriptInterface("O2OHOME"), "http://example.test/a", "标题", 0, "");
		WebActivity web = follow(main, WebActivity.class);
		WebView wv = (WebView) web.findViewById(R.id.web_wv);
		assertEquals("http://example.test/a", shadowOf(wv).getLastLoadedUrl());
		Object js = shadowOf(wv).getJavascriptInterface("O2OHOME");
		// With an empty URL, the call with 42 and "1000" opens a shop page for store id 1000
		// instead.
		bridge(wv, "SkipOutWebview").invoke(js, "", "", 42, "1000");
		assertEquals("1000", follow(web, MerchantHomeActivity.class).getIntent().getStringExtra("store_id"));
		bridge(wv, "CallPhone").invoke(js, "075512345678");
		// CallPhone starts an activity whose data is the tel: URI of the given number.
		assertEquals("tel:075512345678", shadowOf(web).getNextStartedActivity().getDataString());
	}

	/** The bridge method that a page's script may call: public and marked @JavascriptInterface. */
	private static Method bridge(WebView wv, String name) {
		// getMethods lists public methods, inherited ones included; the first one with the name is
		// taken and must carry the annotation.
		for (Method m : shadowOf(wv).getJavascriptInterface("O2OHOME").getClass().getMethods()) {
			if (m.getName().equals(name)) {
				assertNotNull(name + " lacks @JavascriptInterface", m.getAnnotation(JavascriptInterface.class));
				return m;
			}
		}
		throw new AssertionError("no bridge method " + name);
	}
}
