/*
 * Drives the group-buy screens under Robolectric against the backend replacement. Buyers, default
 * addresses and orders are seeded through Store, AddressRoutes and Orders, and the tests then
 * check both what the screens show and what the backend holds. Each test starts the app and builds
 * the screens it needs by hand. Before reading anything, it waits on a view that fills only after
 * loading. The price a buyer is offered follows a step table based on the quantity sold so far, so
 * an order placed earlier in a test changes the price the next buyer there is offered.
 */
package com.dradario.hzd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dradario.hzd.activity.HuoDongActivity;
import com.dradario.hzd.activity.HuoDongDetailsActivity;
import com.dradario.hzd.activity.HuodongPastListActivity;
import com.dradario.hzd.activity.PersonHuoDongActivity;
import com.dradario.hzd.activity.SelectPaymentActivity;
import com.dradario.hzd.activity.TuanGouOrderCommitActivity;
import com.dradario.hzd.fragment.HuodongCollectFragment;
import com.dradario.hzd.fragment.HuodongJoinFragment;

import org.junit.Test;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.AddressRoutes;
import backend.Orders;
import backend.Store;
import backend.User;

/** Group buys: the entrance, details, collect, past activities, join and order, my activities. */
public class GroupBuyTest extends AppTestBase {

	/**
	 * The one password each buyer here gets: Store keeps its md5, while login receives the plain
	 * text.
	 */
	private static final String PASSWORD = "secret12";

	/**
	 * Opens the details screen from an intent carrying only the activity id and returns it once
	 * loaded, so each call yields a fresh screen that reads its state from the backend again.
	 */
	private static HuoDongDetailsActivity details(int activityId) throws Exception {
		Intent intent = new Intent(HzdApplication.getInstance(), HuoDongDetailsActivity.class).putExtra("activity_id", activityId);
		final HuoDongDetailsActivity details = Robolectric.buildActivity(HuoDongDetailsActivity.class, intent).setup().get();
		waitLoaded(details);
		return details;
	}

	/**
	 * The status text stays empty until the activity's data has arrived, so a non-empty status
	 * serves as the load marker before any other field is read.
	 */
	private static void waitLoaded(final HuoDongDetailsActivity details) throws Exception {
		waitFor(() -> text(details, R.id.hd_status_tv).length() > 0);
	}

	/** The list of the tab (fragment) of 'my activities'. */
	private static ListView tab(PersonHuoDongActivity mine, Class<?> fragment) {
		// Scans the activity's fragments for the first one of the asked class, and throws
		// AssertionError when none has been added.
		for (android.support.v4.app.Fragment f : mine.getSupportFragmentManager().getFragments()) {
			if (fragment.isInstance(f)) {
				return (ListView) f.getView().findViewById(R.id.huodong_lv);
			}
		}
		throw new AssertionError("no " + fragment);
	}

	/**
	 * Starts the app, registers the phone with the md5 of PASSWORD, optionally gives it a default
	 * address, and only then logs in, so the session belongs to this buyer.
	 */
	private static User buyer(String phone, boolean withAddress) throws Exception {
		startApp();
		User user = Store.addUser(phone, Store.md5(PASSWORD));
		if (withAddress) {
			AddressRoutes.addDefault(user, "李四", phone, "7", "340", "团购路8号");
		}
		login(phone, PASSWORD);
		return user;
	}

	/** Waits until the activity starts another screen. */
	private static Intent waitStarted(final Activity from) throws Exception {
		// A one-slot array lets the lambda keep the intent it polls for; getNextStartedActivity
		// removes what it returns, so polling it again would lose that intent.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void entranceTilesOpenTheLoadedActivitiesWithStepsAndCountdown() throws Exception {
		startApp();
		final HuoDongActivity entrance = Robolectric.buildActivity(HuoDongActivity.class).setup().get();
		// A click listener on tile two marks that the entrance has loaded its activities.
		waitFor(() -> entrance.findViewById(R.id.view2_v).hasOnClickListeners());
		click(entrance, R.id.view2_v);
		// The second tile's intent is only read for its activity id, while the first tile's intent
		// is followed into a real details screen.
		assertEquals(2, shadowOf(entrance).getNextStartedActivity().getIntExtra("activity_id", 0));
		click(entrance, R.id.view1_v);
		HuoDongDetailsActivity details = follow(entrance, HuoDongDetailsActivity.class);
		waitLoaded(details);

		assertTrue(text(details, R.id.hd_name_tv).contains("有机大米"));
		assertEquals("进行中", text(details, R.id.hd_status_tv));
		// the countdown of the (nearly) three days left
		assertTrue(text(details, R.id.hd_lefttime_tv), text(details, R.id.hd_lefttime_tv).matches("2天\\d+:\\d+:\\d+"));
		String steps = texts(details.findViewById(R.id.add_tuangou_ll));
		assertTrue(steps, steps.contains("50\n盒起|") && steps.contains("100\n盒起|") && steps.contains("300\n盒起|"));
		assertTrue(steps, steps.contains("￥79|") && steps.contains("￥69|") && steps.contains("￥59|"));
		assertEquals(View.VISIBLE, details.findViewById(R.id.hd_join_buy_bt).getVisibility());
	}

	@Test
	public void collectedActivityIsListedUnderMyActivitiesUntilUncollected() throws Exception {
		buyer("13900090001", false);
		HuoDongDetailsActivity details = details(1);
		assertEquals("收藏", text(details, R.id.hd_iscollected_tv));
		// One tap on "收藏" collects the activity; the later tap on this same screen uncollects it.
		click(details, R.id.hd_iscollected_tv);
		waitFor(() -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已收藏", text(details, R.id.hd_iscollected_tv));
		// the detail reads the collection back
		assertEquals("已收藏", text(details(1), R.id.hd_iscollected_tv));

		final PersonHuoDongActivity mine = Robolectric.buildActivity(PersonHuoDongActivity.class).setup().get();
		click(mine, R.id.collect_tuangou_bt);
		final ListView collected = tab(mine, HuodongCollectFragment.class);
		// The tab's list fills asynchronously, so the test waits for an adapter with a row before
		// counting; exactly one row means only activity 1 is collected.
		waitTimed(() -> collected.getAdapter() != null && ownAdapter(collected).getCount() > 0);
		assertEquals(1, ownAdapter(collected).getCount());
		assertTrue(texts(ownAdapter(collected).getView(0, null, collected)).contains("有机大米"));

		click(details, R.id.hd_iscollected_tv);
		waitFor(() -> "取消收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("收藏", text(details(1), R.id.hd_iscollected_tv));
	}

	@Test
	public void pastActivitiesShowTheirLastPriceAndOpenEndedDetails() throws Exception {
		startApp();
		final HuodongPastListActivity past = Robolectric.buildActivity(HuodongPastListActivity.class).setup().get();
		final ListView list = (ListView) past.findViewById(R.id.hd_pastlist_lv);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		String shown = texts(row);
		// 260 sold reach the step of 250: 42
		assertTrue(shown, shown.contains("红富士苹果") && shown.contains("已结束|") && shown.contains("|42|"));

		list.performItemClick(row, 0, 0);
		HuoDongDetailsActivity details = follow(past, HuoDongDetailsActivity.class);
		waitLoaded(details);
		assertEquals("已结束", text(details, R.id.hd_status_tv));
		assertEquals("结束时间", text(details, R.id.hd_lefttime_type_tv));
		assertEquals(View.GONE, details.findViewById(R.id.hd_join_buy_bt).getVisibility());
	}

	@Test
	public void groupBuyOrderJoinsTheBuyersOrdersAndItsQuantityLowersThePrice() throws Exception {
		User first = buyer("13900090002", true);
		HuoDongDetailsActivity details = details(1);
		click(details, R.id.hd_join_buy_bt);
		// The join button starts the order screen, which is then built here by hand from the very
		// intent the details screen sent, so the price and ids carry over.
		Intent next = waitStarted(details);
		// 120 sold before: the step of 100
		assertEquals(69.0, next.getDoubleExtra("price", 0), 0);
		TuanGouOrderCommitActivity commit = Robolectric.buildActivity(TuanGouOrderCommitActivity.class, next).setup().get();
		assertEquals("团购路8号", text(commit, R.id.address_tv));
		((EditText) commit.findViewById(R.id.count_et)).setText("200");
		// 200 boxes at 69 each give 13800.0, the total shown here and later handed to the payment
		// screen as moneyTotal.
		assertEquals("13800.0", text(commit, R.id.price_tv));
		click(commit, R.id.addorder_commit_bt);
		confirmDialog();
		waitFor(() -> commit.isFinishing());
		assertEquals("提交订单成功!", ShadowToast.getTextOfLatestToast());
		SelectPaymentActivity pay = follow(commit, SelectPaymentActivity.class);
		assertEquals("13800.0", pay.getIntent().getStringExtra("moneyTotal"));

		Orders.Order order = Orders.get(pay.getIntent().getIntExtra("order_id", 0));
		assertTrue(order.huodong);
		// The stored address carries the province and city names in front of the street, though
		// the address was added with only their codes.
		assertEquals("广东省深圳市团购路8号", order.address);
		assertEquals(Orders.UNPAID, order.status);
		assertEquals(order, Orders.forUser(first.user_id).get(0));
		assertEquals("已参与", text(details(1), R.id.hd_join_buy_bt));

		// my joined activities, with my price
		final PersonHuoDongActivity mine = Robolectric.buildActivity(PersonHuoDongActivity.class).setup().get();
		final ListView joined = tab(mine, HuodongJoinFragment.class);
		waitTimed(() -> joined.getAdapter() != null && ownAdapter(joined).getCount() > 0);
		String shown = texts(ownAdapter(joined).getView(0, null, joined));
		// The joined row shows the price this buyer got, 69, not the step the activity has reached
		// since.
		assertTrue(shown, shown.contains("有机大米") && shown.contains("|69|"));

		// 320 sold now: the next buyer gets the step of 300
		buyer("13900090003", true);
		// The 120 boxes sold before plus this order's 200 make 320, which is past the 300 step, so
		// the second buyer's intent carries 59.
		HuoDongDetailsActivity other = details(1);
		click(other, R.id.hd_join_buy_bt);
		assertEquals(59.0, waitStarted(other).getDoubleExtra("price", 0), 0);
	}

	@Test
	public void orderNeedsADefaultAddressAndAQuantity() throws Exception {
		buyer("13900090004", false);
		Intent intent = new Intent(HzdApplication.getInstance(), TuanGouOrderCommitActivity.class)
				.putExtra("purchase_num", 1).putExtra("price", 69.0).putExtra("activity_id", 1).putExtra("product_id", 101);
		TuanGouOrderCommitActivity commit = Robolectric.buildActivity(TuanGouOrderCommitActivity.class, intent).setup().get();
		// This first buyer has no default address, so the submission stops at that check before
		// the quantity is looked at.
		click(commit, R.id.addorder_commit_bt);
		assertEquals("还没选择默认地址呢！", ShadowToast.getTextOfLatestToast());

		buyer("13900090005", true);
		commit = Robolectric.buildActivity(TuanGouOrderCommitActivity.class, intent).setup().get();
		// Reducing the preset quantity of 1 leaves 0, which the submission refuses with a toast
		// while the screen stays open.
		click(commit, R.id.count_reduce_tv);
		click(commit, R.id.addorder_commit_bt);
		assertEquals("数量不能为0", ShadowToast.getTextOfLatestToast());
		assertFalse(commit.isFinishing());
	}
}
