/*
 * Runs ordering and payment end to end against the in-process backend classes Catalogue, Orders,
 * Wallet and AddressRoutes. shop builds a shop with one priced service, and buyer starts the app
 * and logs in a user with an address, a balance and a pay password. unpaidOrder and paidOrder
 * create orders directly in the backend, and screens are then built with the same intent extras
 * the app's own screens pass. shown walks a view tree for visible views with a given id, because
 * list rows repeat their ids. The tests act on the screens and then assert order status, balances
 * and backend records.
 */
package com.dradario.hzd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.dradario.hzd.activity.AddressActivity;
import com.dradario.hzd.activity.AlertAddressActivity;
import com.dradario.hzd.activity.ConfirmationOrderActivity;
import com.dradario.hzd.activity.ManagerAddressActivity;
import com.dradario.hzd.activity.MerchantHomeActivity;
import com.dradario.hzd.activity.HuodongPastListActivity;
import com.dradario.hzd.activity.OrderAddCommentActivity;
import com.dradario.hzd.activity.OrderDetailsActivity;
import com.dradario.hzd.activity.PayAfterOrderDetailActivity;
import com.dradario.hzd.activity.PersonCenterOrdersActivity;
import com.dradario.hzd.activity.SelectPaymentActivity;
import com.dradario.hzd.models.MerchantService;
import com.dradario.hzd.models.PersonalOrderEntity;
import com.dradario.hzd.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import backend.AddressRoutes;
import backend.Catalogue;
import backend.Orders;
import backend.Store;
import backend.User;
import backend.Wallet;

/** Orders and payment, each from the app's start. */
public class OrderTest extends AppTestBase {

	/**
	 * Every test user logs in with this password; Store keeps its md5 hash.
	 */
	private static final String PASSWORD = "secret12";

	/** A shop in the Catalogue with one service of the given price. */
	private static Catalogue.Shop shop(String name, double price) {
		Catalogue.Shop shop = new Catalogue.Shop();
		shop.name = name;
		shop.phone = "075500000000";
		Catalogue.addShop(shop);
		Catalogue.Service service = new Catalogue.Service();
		service.name = name + "的服务";
		service.price = price;
		// Each shop gets its own 保洁 category, and the service is filed under it.
		service.category_id = Catalogue.addServiceCategory(shop, "保洁").category_id;
		Catalogue.addService(shop, service);
		return shop;
	}

	/** A buyer with a default address, the given balance and pay password 123456, logged in after the app's start. */
	private static User buyer(String phone, double balance) throws Exception {
		// The app is started before the user is added, and login comes only after the address, pay
		// password and balance are in place.
		startApp();
		User user = Store.addUser(phone, Store.md5(PASSWORD));
		AddressRoutes.addDefault(user, "张三", phone, "7", "340", "福田路1号");
		user.pay_pwd = "123456";
		// The starting balance is credited as an income entry.
		Wallet.change(user, balance, Wallet.INCOME, "充值");
		login(phone, PASSWORD);
		return user;
	}

	private static List<View> shown(View view, int id, List<View> found) {
		// Only views that are shown, meaning visible along with every ancestor, are collected.
		// Hidden rows or recycled copies with the same id are skipped.
		if (view.getId() == id && view.isShown()) {
			found.add(view);
		}
		// A depth-first, pre-order walk, so the list holds the matching views in layout order and
		// get(0) is the first one on screen.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				shown(((ViewGroup) view).getChildAt(i), id, found);
			}
		}
		return found;
	}

	/** A shop's page, two of a service in the cart, the confirmation, the order, then payment. */
	@Test
	public void orderAShopsServices() throws Exception {
		final Catalogue.Shop shop = shop("下单测试店", 40);
		User user = buyer("13960000001", 0);
		final MerchantHomeActivity home = Robolectric.buildActivity(MerchantHomeActivity.class,
				new Intent().putExtra("store_id", shop.store_id).putExtra("status", 1)).setup().get();
		// A visible add button means the shop's services have loaded.
		waitTimed(() -> !shown(home.getWindow().getDecorView(), R.id.add_btn, new ArrayList<View>()).isEmpty());
		shown(home.getWindow().getDecorView(), R.id.service_img, new ArrayList<View>()).get(0).performClick();
		// The cart total must stay at 0 rather than go below it.
		ShadowDialog.getLatestDialog().findViewById(R.id.minus_btn).performClick();// none to take away
		assertEquals("0", text(home, R.id.cart_number_total_tv));
		ShadowDialog.getLatestDialog().dismiss();
		Button add = (Button) shown(home.getWindow().getDecorView(), R.id.add_btn, new ArrayList<View>()).get(0);
		// Two taps at 40 each put 80 in the cart.
		add.performClick();
		add.performClick();
		// In this layout, the view with this id is what opens the confirmation screen.
		click(home, R.id.contact_shop_tv);
		ConfirmationOrderActivity confirm = follow(home, ConfirmationOrderActivity.class);
		assertTrue(screenText(confirm).contains("福田路1号"));
		((EditText) confirm.findViewById(R.id.et_special)).setText("下午来");
		click(confirm, R.id.submit_orders_btn);
		confirmDialog();
		// The order is created after the confirmation dialog, and the payment screen is started
		// only once that answer arrives. Hence the wait before follow.
		waitTimed(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		SelectPaymentActivity pay = follow(confirm, SelectPaymentActivity.class);
		// A new buyer has just one order, so it is at index 0.
		Orders.Order order = Orders.forUser(user.user_id).get(0);
		// 2 × 40 = 80, the total stored with the order.
		assertEquals(80, order.total, 0.001);
		assertEquals("下午来", order.remark);
		assertEquals(Orders.UNPAID, order.status);
		assertTrue(screenText(pay).contains("80"));
	}

	/** The confirmation screen as MerchantServiceFragment starts it: one of the shop's services, count 1. */
	private static ConfirmationOrderActivity confirmation(Catalogue.Shop shop) {
		// Builds the extras by hand: moneyTotal and serviceTotal as strings, the chosen services
		// as a list, and numberData mapping each service id to its count as a string.
		MerchantService service = new MerchantService();
		service.setService_id(shop.services.get(0).service_id);
		service.setService_name(shop.services.get(0).name);
		service.setPrice(shop.services.get(0).price);
		ArrayList<MerchantService> list = new ArrayList<MerchantService>();
		list.add(service);
		HashMap<Integer, String> numbers = new HashMap<Integer, String>();
		numbers.put(service.getService_id(), "1");
		return Robolectric.buildActivity(ConfirmationOrderActivity.class, new Intent()
				.putExtra("moneyTotal", String.valueOf(service.getPrice())).putExtra("serviceTotal", "1")
				.putExtra("serviceList", list).putExtra("numberData", numbers)
				.putExtra("store_id", shop.store_id)).setup().get();
	}

	/** No address yet; add one (AlertAddressActivity's add case), pick it as default, the order shows it. */
	@Test
	public void addAnAddressAndChooseIt() throws Exception {
		Catalogue.Shop shop = shop("地址测试店", 30);
		startApp();
		final User user = Store.addUser("13960000002", Store.md5(PASSWORD));
		login("13960000002", PASSWORD);
		ConfirmationOrderActivity confirm = confirmation(shop);
		// A user with no address gets the no-address prompt instead of an address.
		click(confirm, R.id.no_address_tv);
		final AddressActivity addresses = follow(confirm, AddressActivity.class);
		// The empty-result view shows once the address list has loaded with nothing in it.
		waitTimed(() -> addresses.findViewById(R.id.load_no_result_ll).isShown());
		click(addresses, R.id.right_btn);
		final AlertAddressActivity add = follow(addresses, AlertAddressActivity.class);
		final ExpandableListView areas = (ExpandableListView) add.findViewById(R.id.mylistview);
		// The area list must have loaded before an area can be picked.
		waitTimed(() -> areas.getExpandableListAdapter().getGroupCount() > 0);
		((EditText) add.findViewById(R.id.name_et)).setText("李四");
		((EditText) add.findViewById(R.id.phone_et)).setText("13960000002");
		((EditText) add.findViewById(R.id.address_et)).setText("长安街1号");
		click(add, R.id.openList_ll);
		areas.performItemClick(null, 0, 0);// 北京市
		((EditText) add.findViewById(R.id.phone_et)).setText("139600000021"); // a digit too many
		clickText(add, "保存");
		// String.valueOf turns a missing error into "null", so the assertion fails instead of
		// throwing.
		assertEquals("手机号码格式不正确!", String.valueOf(((EditText) add.findViewById(R.id.phone_et)).getError()));
		((EditText) add.findViewById(R.id.phone_et)).setText("13960000002");
		clickText(add, "保存");
		waitTimed(() -> add.isFinishing());
		final ListView list = (ListView) addresses.findViewById(R.id.address_lv);
		// The saved address is listed with the chosen area's name in front of the street.
		waitTimed(() -> screenText(addresses).contains("北京市长安街1号"));
		// Tapping row 0 picks that address and closes the list, which returns to the confirmation
		// screen.
		list.performItemClick(null, 0, 0);
		waitTimed(() -> addresses.isFinishing());
		// Picking the address also makes it the backend's default.
		assertEquals("长安街1号", user.default_address.getString("address"));
		assertTrue(screenText(confirm).contains("北京市长安街1号"));
	}

	/** Taps the edit button of the manager's row, waits for its address, sets the contact name and opens the area list. */
	private static AlertAddressActivity editAddress(ManagerAddressActivity manager, int row, String address, String name) throws Exception {
		// row counts among the visible edit buttons, in layout order.
		shown(manager.getWindow().getDecorView(), R.id.update_address_btn, new ArrayList<View>()).get(row).performClick();
		final AlertAddressActivity edit = follow(manager, AlertAddressActivity.class);
		// Waits until the form shows the stored address, so the edits below are not overwritten
		// when that address loads.
		waitTimed(() -> address.contentEquals(((EditText) edit.findViewById(R.id.address_et)).getText()));
		((EditText) edit.findViewById(R.id.name_et)).setText(name);
		click(edit, R.id.openList_ll);
		return edit;
	}

	/** ManagerAddressActivity deletes an address through its adapter and edits another. */
	@Test
	public void manageAddresses() throws Exception {
		startApp();
		final User user = Store.addUser("13960000003", Store.md5(PASSWORD));
		JSONObject old = AddressRoutes.addDefault(user, "王五", "13960000003", "7", "257", "旧地址");
		JSONObject other = AddressRoutes.addDefault(user, "赵七", "13960000003", "7", "138", "别处");
		// After the three calls, 新地址 is the default, which the later assertions rely on. The rows
		// are listed in the order added: 旧地址, 别处, 新地址.
		AddressRoutes.addDefault(user, "王五", "13960000003", "7", "340", "新地址");
		login("13960000003", PASSWORD);
		final AddressActivity addresses = Robolectric.buildActivity(AddressActivity.class).setup().get();
		final Button right = (Button) addresses.findViewById(R.id.right_btn);
		// The button reads 管理 once the addresses have loaded.
		waitTimed(() -> "管理".contentEquals(right.getText()));
		click(addresses, R.id.right_btn);
		final ManagerAddressActivity manager = follow(addresses, ManagerAddressActivity.class);
		waitTimed(() -> shown(manager.getWindow().getDecorView(), R.id.delete_address_btn, new ArrayList<View>()).size() == 3);
		// Row 0 is 旧地址, as the wait on its id shows. After it goes, row 0 is 别处 and row 1 is 新地址.
		shown(manager.getWindow().getDecorView(), R.id.delete_address_btn, new ArrayList<View>()).get(0).performClick();
		confirmDialog();
		waitTimed(() -> AddressRoutes.address(user, old.getInt("address_id")) == null);
		waitTimed(() -> shown(manager.getWindow().getDecorView(), R.id.update_address_btn, new ArrayList<View>()).size() == 2);
		final AlertAddressActivity edit = editAddress(manager, 1, "新地址", "王六");
		ExpandableListView areas = (ExpandableListView) edit.findViewById(R.id.mylistview);
		// Flat positions count expanded children, so once the province at position 4 opens,
		// position 5 is its first city.
		areas.performItemClick(null, 4, 0);// 广东省
		areas.performItemClick(null, 5, 0);// 广州市
		clickText(edit, "保存");
		waitTimed(() -> edit.isFinishing());
		assertEquals("王六", user.default_address.getString("contact_man"));
		assertEquals("王六", HzdApplication.getInstance().getUsers().getDefault_address().getContact_man());
		// The stored city of the edited default is "257", the code the chosen city is saved under.
		assertEquals("257", HzdApplication.getInstance().getUsers().getDefault_address().getCity());

		// another address: a province only looked at is not chosen, and the default stays
		final AlertAddressActivity edit2 = editAddress(manager, 0, "别处", "赵八");
		((ExpandableListView) edit2.findViewById(R.id.mylistview)).performItemClick(null, 5, 0);// 江苏省, opened and closed again
		// Tapping the toggle again closes the area list without choosing.
		click(edit2, R.id.openList_ll);
		clickText(edit2, "保存");
		waitTimed(() -> edit2.isFinishing());
		// Only the contact name changed; the province and city codes stayed as they were.
		assertEquals("7 138 赵八", other.getString("province") + " " + other.getString("city") + " " + other.getString("contact_man"));
		// Editing a non-default address leaves the cached default untouched.
		assertEquals("王六", HzdApplication.getInstance().getUsers().getDefault_address().getContact_man());
	}

	/** An unpaid order of a new shop's service, of a new buyer (see buyer). */
	private static Orders.Order unpaidOrder(String phone, double balance, double price) throws Exception {
		Catalogue.Shop shop = shop("付款测试店" + phone, price);
		User user = buyer(phone, balance);
		List<Orders.Item> items = new ArrayList<Orders.Item>();
		// One item of the shop's only service, at count 1.
		items.add(new Orders.Item(String.valueOf(shop.services.get(0).service_id), "服务", "", price, 1));
		// The order is created straight in the backend with an empty remark, so it starts unpaid.
		return Orders.create(user, shop.store_id, shop.name, shop.phone, items, "张三", phone, "福田路1号", "");
	}

	/** SelectPaymentActivity as ConfirmationOrderActivity starts it. */
	private static SelectPaymentActivity payment(Orders.Order order) {
		// moneyTotal is formatted with Orders.money, as the confirmation screen passes it.
		return Robolectric.buildActivity(SelectPaymentActivity.class, new Intent()
				.putExtra("order_id", order.order_id).putExtra("order_no", order.order_no)
				.putExtra("moneyTotal", Orders.money(order.total))).setup().get();
	}

	/**
	 * Chooses balance payment, confirms, then types the password into the pay-password dialog and
	 * confirms it.
	 */
	private static void payPassword(SelectPaymentActivity pay, String password) {
		click(pay, R.id.balance_pay_ll);
		click(pay, R.id.confirm_pay_btn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.paypswd_pet)).setText(password);
		dialog.findViewById(R.id.btn_confirm).performClick();
	}

	/** A wrong pay password is refused; the right one pays the whole balance (equal to the total). */
	@Test
	public void payFromTheBalance() throws Exception {
		// A balance of 50 and a price of 50, so a successful payment leaves 50 − 50 = 0.
		final Orders.Order order = unpaidOrder("13960000004", 50, 50);
		User user = Store.userById(order.user_id);
		final SelectPaymentActivity pay = payment(order);
		payPassword(pay, "654321");
		waitTimed(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong pay password leaves the order unpaid.
		assertEquals(Orders.UNPAID, order.status);
		payPassword(pay, "123456");
		waitTimed(() -> pay.isFinishing());
		assertEquals(Orders.PAID, order.status);
		assertEquals(0, user.money, 0.001);
		// Both the backend user and the app's cached user show the new balance.
		assertEquals(0, HzdApplication.getInstance().getUsers().getMoney(), 0.001);
		final PayAfterOrderDetailActivity after = follow(pay, PayAfterOrderDetailActivity.class);
		waitTimed(() -> screenText(after).contains(order.order_no));
		// The paid order's details offer a refund.
		assertTrue(screenText(after).contains("申请退款"));
	}

	/** More than the balance is refused before any request. */
	@Test
	public void payingMoreThanTheBalanceIsRefused() throws Exception {
		Orders.Order order = unpaidOrder("13960000005", 49.5, 50);
		SelectPaymentActivity pay = payment(order);
		click(pay, R.id.balance_pay_ll);
		click(pay, R.id.confirm_pay_btn);
		// 49.5 is less than 50, and the toast is read without waiting, so the refusal happens on
		// the screen.
		assertEquals("余额不够支付!", ShadowToast.getTextOfLatestToast());
	}

	/** An order already paid is not charged again. */
	@Test
	public void aPaidOrderIsNotPaidTwice() throws Exception {
		final Orders.Order order = unpaidOrder("13960000012", 100, 30);
		User user = Store.userById(order.user_id);
		// The order is paid in the backend behind the screen's back. The screen still treats it as
		// unpaid.
		Orders.payFromBalance(user, order);
		SelectPaymentActivity pay = payment(order);
		payPassword(pay, "123456");
		waitTimed(() -> "订单不是待付款状态".equals(ShadowToast.getTextOfLatestToast()));
		// Only the first payment was charged: 100 − 30 = 70.
		assertEquals(70, user.money, 0.001);
	}

	/** Alipay (the stand-in answers unpaid): the app says so and the order is restored to unpaid. */
	@Test
	public void payWithAlipayAnswersUnpaid() throws Exception {
		final Orders.Order order = unpaidOrder("13960000006", 0, 20);
		SelectPaymentActivity pay = payment(order);
		click(pay, R.id.alipay_pay_ll);
		click(pay, R.id.confirm_pay_btn);
		// The wait also requires pay_type to be cleared again, which shows the order was put back
		// after the failed answer.
		waitTimed(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()) && order.pay_type == null);
		assertEquals(Orders.UNPAID, order.status);
	}

	/** WeChat's answer reaches WXPayEntryActivity as WeChat sends it; SelectPaymentActivity shows it by its code. */
	@Test
	public void payWithWechat() throws Exception {
		final Orders.Order order = unpaidOrder("13960000007", 0, 30);
		final SelectPaymentActivity pay = payment(order);
		click(pay, R.id.wechat_pay_ll);
		click(pay, R.id.confirm_pay_btn);
		// pay_type becomes "wxpay" once the payment request has been made, so the answers below
		// have an order to apply to.
		waitTimed(() -> "wxpay".equals(order.pay_type));
		// Code −2 is shown as a cancellation and leaves the screen open. Code 0 is shown as
		// success and closes it.
		wechatAnswers(-2);
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
		wechatAnswers(0);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		waitTimed(() -> pay.isFinishing());
		follow(pay, PayAfterOrderDetailActivity.class);
	}

	/** Delivers a pay answer with the given code to WXPayEntryActivity, in the intent WeChat sends. */
	private static void wechatAnswers(int code) {
		PayResp resp = new PayResp();
		resp.errCode = code;
		Bundle bundle = new Bundle();
		// The response is written into a bundle in the form the entry activity reads back.
		resp.toBundle(bundle);
		String content = "weixin://sendresp?appid=test";
		// The content, version and package appear both as extras and as arguments to the call that
		// fills _mmessage_checksum, so they must change together.
		Intent intent = new Intent().putExtras(bundle).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
				.putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 0x27000D00)
				.putExtra("_mmessage_appPackage", "com.tencent.mm")
				.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000D00, "com.tencent.mm"));
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
		// The entry activity finishes as soon as it has handled the answer.
		assertTrue(entry.isFinishing());
		// Idling lets the answer reach the payment screen before its toast is read.
		idle();
	}

	/** A paid order (from the balance) of a logged-in buyer. */
	private static Orders.Order paidOrder(String phone, boolean huodong) throws Exception {
		Orders.Order order = unpaidOrder(phone, 100, 60);
		// huodong is set before payment so the paid order is a group-buy order.
		order.huodong = huodong;
		Orders.payFromBalance(Store.userById(order.user_id), order);
		return order;
	}

	private static OrderDetailsActivity details(Orders.Order order) throws Exception {
		final OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, new Intent()
				.putExtra("order_id", order.order_id).putExtra("isStore", false)).setup().get();
		// The action buttons are added once the order has loaded, so their presence marks the
		// screen as ready.
		waitTimed(() -> ((ViewGroup) details.findViewById(R.id.add_button_ll)).getChildCount() > 0);
		return details;
	}

	/** Each tab lists the orders of its state; the unpaid tab's button cancels one. */
	@Test
	public void theBuyersOrders() throws Exception {
		final Orders.Order served = paidOrder("13960000008", false);
		User user = Store.userById(served.user_id);
		// 100 − 60 + 200 = 240, enough to pay two more orders of 60.
		Wallet.change(user, 200, Wallet.INCOME, "充值");
		Orders.finish(served);
		// Reuses the first order's shop and items for the orders in other states.
		final Orders.Order paid = Orders.create(user, served.store_id, served.store_name, "", served.items, "张三", "", "", "");
		Orders.payFromBalance(user, paid);
		final Orders.Order refund = Orders.create(user, served.store_id, served.store_name, "", served.items, "张三", "", "", "");
		Orders.payFromBalance(user, refund);
		Orders.refundApply(refund, "不需要了");
		final Orders.Order unpaid = Orders.create(user, served.store_id, served.store_name, "", served.items, "张三", "", "", "");
		PersonCenterOrdersActivity orders = Robolectric.buildActivity(PersonCenterOrdersActivity.class).setup().get();
		ViewPager pager = (ViewPager) orders.findViewById(R.id.pager);
		// the tabs 全部, 待付款, 待服务, 待评价, 退款 and the states of their rows
		String[][] states = { { "1", "2", "4", "7" }, { "1" }, { "2" }, { "4" }, { "7" } };
		final Fragment[] pages = new Fragment[5];
		for (int i = 0; i < 5; i++) {
			pager.setCurrentItem(i);
			final Fragment page = pages[i] = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
			final List<String> expected = Arrays.asList(states[i]);
			// Waits for the right count, then compares the sorted statuses themselves.
			waitTimed(() -> statuses(page).size() == expected.size());
			assertEquals(expected, statuses(page));
		}
		// The refund tab shows the refund as in progress.
		assertTrue(texts(pages[4].getView()).contains("退款中"));
		pager.setCurrentItem(1);
		idle();
		// The unpaid tab holds just one order, whose cancel button is tapped here.
		findText(pages[1].getView(), "取消订单").performClick();
		waitTimed(() -> statuses(pages[1]).isEmpty());
		assertEquals(Orders.CANCELLED, unpaid.status);
	}

	/** The states of the orders a tab lists, sorted. */
	private static List<String> statuses(Fragment page) {
		ListAdapter adapter = ((ListView) page.getView().findViewById(R.id.order_lv)).getAdapter();
		List<String> statuses = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Only order rows are counted; any other items in the adapter are skipped.
			if (adapter.getItem(i) instanceof PersonalOrderEntity) {
				statuses.add(((PersonalOrderEntity) adapter.getItem(i)).getStatus());
			}
		}
		// Sorting makes the check independent of the list's order.
		Collections.sort(statuses);
		return statuses;
	}

	/** Confirm finished, comment (the shop gets the comment), then delete, from the order's details. */
	@Test
	public void finishCommentAndDeleteAnOrder() throws Exception {
		final Orders.Order order = paidOrder("13960000009", false);
		OrderDetailsActivity details = details(order);
		assertTrue(screenText(details).contains("待服务"));
		clickText(details, "确认完成");
		waitTimed(() -> order.status == Orders.FINISHED);
		// The details screen is built again so it shows the buttons of the new state.
		details = details(order);
		clickText(details, "去评价");
		final OrderAddCommentActivity comment = follow(details, OrderAddCommentActivity.class);
		((EditText) comment.findViewById(R.id.et_content)).setText("很好");
		((RatingBar) comment.findViewById(R.id.bar1)).setRating(4);
		clickText(comment, "提交评价");
		waitTimed(() -> comment.isFinishing());
		assertEquals(Orders.COMMENTED, order.status);
		// The shop is new, so the only comment is at index 0.
		Catalogue.Comment added = Catalogue.shop(order.store_id).comments.get(0);
		assertEquals("很好", added.content);
		// The rating of 4 set on the first bar is stored as the comment's quality.
		assertEquals(4, added.quality);
		details = details(order);
		clickText(details, "删除订单");
		waitTimed(() -> order.deleted);
	}

	/** A refund with a chosen reason; refused by the shop, the buyer asks the platform to step in. */
	@Test
	public void refundAndPlatformHelp() throws Exception {
		final Orders.Order order = paidOrder("13960000010", false);
		OrderDetailsActivity details = details(order);
		clickText(details, "申请退款");
		Dialog reasons = ShadowDialog.getLatestDialog();
		// Ticking the first reason is what fills refund_reason.
		reasons.findViewById(R.id.moneyback1_cb).performClick();
		reasons.findViewById(R.id.commitl_bt).performClick();
		waitTimed(() -> order.status == Orders.REFUND);
		assertEquals(Orders.REFUND_APPLIED, order.refund_apply_status);
		assertTrue(order.refund_reason.length() > 0);
		// The shop's refusal is made directly in the backend.
		Orders.refundRefuse(order, "已经上门");
		details = details(order);
		// The rebuilt details show the refusal and offer platform help.
		assertTrue(screenText(details).contains("商家不同意退款"));
		clickText(details, "平台介入");
		confirmDialog();
		waitTimed(() -> order.refund_apply_status == Orders.REFUND_HELP);
	}

	/** A finished group-buy order opens the finished group buys (HuodongPastListActivity). */
	@Test
	public void finishAGroupBuyOrder() throws Exception {
		final Orders.Order order = paidOrder("13960000011", true);
		final OrderDetailsActivity details = details(order);
		clickText(details, "完成活动");
		waitTimed(() -> details.isFinishing());
		// Finishing a group-buy order sets it to DONE, and the screen goes to the list of finished
		// group buys.
		assertEquals(Orders.DONE, order.status);
		follow(details, HuodongPastListActivity.class);
	}
}
