/*
 * Drives the merchant's screens under Robolectric against the backend replacement, reached through
 * Catalogue, Orders and Store and over plain HTTP. The tests cover opening a shop, verification,
 * shop settings, services, slides, staff and order handling. Each test seeds the backend with
 * shopFor or paidOrder, logs in through the app, and acts on screens built by hand. It then checks
 * the backend's shop, service and staff fields directly, as well as what a buyer's plain request
 * returns. The helpers locate rows, labels, dialog lists and pager pages, and answer the camera
 * with a small image written where the screen asked.
 */
package com.dradario.hzd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.WrapperListAdapter;

import com.dradario.hzd.activity.AddGoodsActivity;
import com.dradario.hzd.activity.AddShopActivity;
import com.dradario.hzd.activity.AddWorkerActivity;
import com.dradario.hzd.activity.AlertWorkerActivity;
import com.dradario.hzd.activity.AlterGoodsActivity;
import com.dradario.hzd.activity.AlterShopActivity;
import com.dradario.hzd.activity.GoodsCategoryListActivity;
import com.dradario.hzd.activity.GoodsManagerActivity;
import com.dradario.hzd.activity.AuthChooseActivity;
import com.dradario.hzd.activity.ErrorShowActivity;
import com.dradario.hzd.activity.FinishInfoActivity;
import com.dradario.hzd.activity.GetshopLocationActivity;
import com.dradario.hzd.activity.MerchantHomeActivity;
import com.dradario.hzd.activity.MyOrdersActivity;
import com.dradario.hzd.activity.PersonAuthActivity;
import com.dradario.hzd.activity.ShopAuthActivity;
import com.dradario.hzd.activity.ShopManagerActivity;
import com.dradario.hzd.activity.SlideSettingActivity;
import com.dradario.hzd.activity.WorkerShowActivity;
import com.dradario.hzd.models.Users;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;

import backend.Catalogue;
import backend.Orders;
import backend.Store;
import backend.User;

/** The merchant's screens, from the app's start, against the backend replacement. */
public class MerchantTest extends AppTestBase {

	/** Runs the main looper's delayed work (the screens' postDelayed) for the given time. */
	static void later(long millis) {
		// The paused main looper runs a delayed task only when its clock advances; idleFor moves
		// the clock by the given time and runs everything due by then, as with the 600 ms waits
		// after a success toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The row view a list shows for its data item (after its header views). */
	static View row(ListView list, int item) {
		// The adapter's positions count the header views first, so data item 0 sits at the header
		// count; the row is inflated fresh because no view is passed for recycling.
		return list.getAdapter().getView(list.getHeaderViewsCount() + item, null, list);
	}

	static int items(ListView list) {
		// Headers and footers are subtracted so that only data rows count; a list without an
		// adapter yet counts 0, so polling conditions can run before the screen has loaded.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The photo popup shown last: taps "拍照" and answers the camera with a small image at the path it asked for. */
	static void takePhoto(Activity activity) throws Exception {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.takephoto_bt).performClick();
		// The photo button must have started an image-capture request for a result, and its
		// EXTRA_OUTPUT URI gives the path the image is written to.
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The parent folder may not exist yet, so it is created before the file is opened.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// An 8x8 ARGB bitmap compressed as PNG yields a non-empty file, which opensAShop later
		// checks through the stored logo's file length.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The result is OK with no data intent, so the photo reaches the screen only through the
		// file at the requested path; idle then runs the screen's handling.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
	}

	static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/** The first ListView in a view tree (the screens' list-picker dialogs). */
	static ListView listIn(View view) {
		// Depth-first in child order: the view itself is tested first, then each child's subtree,
		// and the first ListView found is returned, or null when there is none.
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = listIn(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the clickable row (a layout's android:onClick) that holds the label showing this text. */
	static void tapRow(Activity activity, String label) {
		View view = labelIn(activity.getWindow().getDecorView(), label);
		assertNotNull("no label " + label, view);
		// The label itself is often not clickable, so the loop walks up the parents to the layout
		// that carries the click handler.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		idle();
	}

	private static View labelIn(View view, String label) {
		// contentEquals compares the characters of any CharSequence, so styled text matches as
		// well as a plain String; the search order is depth-first, as in listIn.
		if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = labelIn(((ViewGroup) view).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A plain (/nv/) call the way a buyer's app makes it: the reply's text. */
	static String plainPost(String path, String form) throws Exception {
		// The server base comes from the hzd.server system property, and the form goes in the
		// request body as UTF-8; any status other than 200 fails the test before the reply is
		// read.
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("hzd.server") + path).openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		assertEquals(200, connection.getResponseCode());
		InputStream in = connection.getInputStream();
		String reply = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return reply;
	}

	/** What a buyer's app gets for a shop's page (MerchantDetailsFragment). */
	static String shopPage(Catalogue.Shop shop) throws Exception {
		return plainPost("/nv/shop/detail_store2", "target_store_id=" + shop.store_id);
	}

	/** A shop of the user's in the backend (as AddShopActivity leaves it), for the tests after opening. */
	static Catalogue.Shop shopFor(String phone, String name) {
		// Reuses a user already registered under this phone, or otherwise registers one with the
		// hash of "123456", the password each test logs in with.
		User user = Store.userByPhone(phone);
		if (user == null) {
			user = Store.addUser(phone, Store.md5("123456"));
		}
		Catalogue.Shop shop = new Catalogue.Shop();
		shop.user_id = user.user_id;
		shop.name = name;
		// -1 is the auth value a newly opened shop has, as opensAShop checks; the user record gets
		// the same value along with the shop's id and name, so a later login sees this shop as the
		// user's.
		shop.auth = -1;
		shop.province = "7";
		shop.city = "340";
		shop.address = "福田路1号";
		shop.phone = phone;
		Catalogue.addShop(shop);
		user.store_id = shop.store_id;
		user.store_name = name;
		user.store_auth = -1;
		return shop;
	}

	@Test
	public void opensAShop() throws Exception {
		startApp();
		Users users = login("13800008001", "123456");
		ActivityController<AddShopActivity> controller = Robolectric.buildActivity(AddShopActivity.class).setup();
		AddShopActivity add = controller.get();
		type(add, R.id.shopname_et, "小王家政");
		type(add, R.id.shopdesc_et, "上门保洁");
		click(add, R.id.type3_tv);
		click(add, R.id.week3_tv); // one day off, then the select-all chip turns all seven on
		click(add, R.id.week8_tv);

		// the address: province and city from assets/area.json, then the street
		click(add, R.id.shopaddress_tv);
		Intent intent = shadowOf(add).getNextStartedActivity();
		assertEquals(GetshopLocationActivity.class.getName(), intent.getComponent().getClassName());
		GetshopLocationActivity location = Robolectric.buildActivity(GetshopLocationActivity.class, intent).setup().get();
		waitFor(() -> text(location, R.id.choose_province_tv).length() > 0);
		// performItemClick takes flat positions over groups and expanded children: once group 4 is
		// expanded, its cities take positions 5, 6 and on, which is why 6 is the second city.
		ExpandableListView list = (ExpandableListView) location.findViewById(R.id.mylistview);
		type(location, R.id.address_et, "布吉街道2号");
		list.performItemClick(null, 4, 0); // 广东省, which has cities
		click(location, R.id.commit_bt);
		assertEquals("未选择城市", ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 6, 0); // its second city, 深圳市
		assertEquals("深圳市", text(location, R.id.choose_city_tv));
		click(location, R.id.commit_bt);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		controller.pause().resume(); // back on the form: the address is shown and located
		idle();
		assertEquals("广东省深圳市布吉街道2号", text(add, R.id.shopaddress_tv));
		click(add, R.id.shop_logo_iv);
		takePhoto(add);
		click(add, R.id.commit_bt);
		waitForToast("开店成功");
		// The verification chooser is started by a delayed task after the success toast; 600 ms of
		// looper time runs that task before its intent is popped.
		later(600);
		Intent auth = shadowOf(add).getNextStartedActivity();
		assertEquals(AuthChooseActivity.class.getName(), auth.getComponent().getClassName());

		Catalogue.Shop shop = Catalogue.shopOfUser(users.getUser_id());
		assertNotNull(shop);
		assertEquals(shop.store_id, auth.getStringExtra("shop_id"));
		assertEquals(shop.store_id, HzdApplication.getInstance().getUsers().getStore_id());
		assertEquals("小王家政", shop.name);
		assertEquals(3, shop.category_id);
		assertEquals("7", shop.province);
		assertEquals("340", shop.city);
		assertEquals("布吉街道2号", shop.address);
		assertEquals("13800008001", shop.phone);
		assertEquals("1111111", shop.week);
		// Opening and closing times are kept as minutes since midnight: 8 * 60 = 480 for 08:00 and
		// 22 * 60 = 1320 for 22:00, the times left untouched on the form.
		assertEquals(8 * 60, shop.start_time);
		assertEquals(22 * 60, shop.end_time);
		assertTrue(shop.latitude != 0 && shop.longitude != 0);
		// The logo is stored as a file URI, whose path must hold the bytes takePhoto wrote.
		assertTrue(shop.logo, new File(Uri.parse(shop.logo).getPath()).length() > 0);
		assertEquals(-1, shop.auth);
		// The keyword is URL-encoded because the form body is sent as it stands; the reply must
		// contain the new store id in quotes.
		String found = plainPost("/nv/shop/search", "keyword=" + java.net.URLEncoder.encode("小王家政", "UTF-8") + "&city=340");
		assertTrue(found, found.contains("\"" + shop.store_id + "\""));
	}

	@Test
	public void verifiesAsACompany() throws Exception {
		Catalogue.Shop shop = shopFor("13800008002", "老李修锁");
		startApp();
		login("13800008002", "123456");
		ActivityController<AuthChooseActivity> chooser = Robolectric.buildActivity(AuthChooseActivity.class,
				intent(AuthChooseActivity.class).putExtra("shop_id", shop.store_id)).setup();
		click(chooser.get(), R.id.choose_shop_bt);
		ShopAuthActivity auth = follow(chooser.get(), ShopAuthActivity.class);
		// The province field gaining a listener marks the screen as ready, so the test waits for
		// it before clicking.
		waitFor(() -> auth.findViewById(R.id.company_province_tv).hasOnClickListeners());
		click(auth, R.id.company_province_tv);
		// The province picker is a dialog, so its list is found by searching the dialog's view
		// tree.
		listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 4, 0); // 广东省
		assertEquals("广州市", text(auth, R.id.company_city_tv));
		type(auth, R.id.company_name_et, "老李锁业有限公司");
		type(auth, R.id.company_no_et, "440300000012345");
		type(auth, R.id.company_address_et, "福田路1号");
		type(auth, R.id.company_phone_et, "075588886666");
		click(auth, R.id.company_photo_iv);
		takePhoto(auth);
		click(auth, R.id.commit_bt);
		waitForToast("成功");
		// As when opening the shop, the next screen starts from a delayed task.
		later(600);
		follow(auth, FinishInfoActivity.class);
		assertEquals(0, shop.auth); // under review
		assertEquals(0, HzdApplication.getInstance().getUsers().getStore_auth());
		// On return to the chooser after the submission, the resumed screen must finish itself.
		chooser.pause().resume();
		assertTrue(chooser.get().isFinishing());
	}

	@Test
	public void personVerificationNeedsAProvince() throws Exception {
		Catalogue.Shop shop = shopFor("13800008004", "小张开锁");
		startApp();
		login("13800008004", "123456");
		PersonAuthActivity auth = Robolectric.buildActivity(PersonAuthActivity.class,
				intent(PersonAuthActivity.class).putExtra("shop_id", shop.store_id)).setup().get();
		// Waiting for the listener marks the screen as ready; the name and id number are then
		// refused because no province was picked.
		waitFor(() -> auth.findViewById(R.id.person_province_tv).hasOnClickListeners());
		type(auth, R.id.person_name_et, "张三");
		type(auth, R.id.person_no_et, "440301199001011234");
		click(auth, R.id.commit_bt);
		assertEquals("未选择省份", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shopManagerShowsReviewNewLogoPreviewAndErrors() throws Exception {
		Catalogue.Shop shop = shopFor("13800008003", "阿强洗车");
		startApp();
		login("13800008003", "123456");
		// The value is changed in the backend after login, so the app's cached user still holds -1
		// until the manager screen refreshes it, which the wait on store_auth detects.
		shop.auth = 0; // submitted since the login
		// One correction report of type 2: the error screen later shows it as a count of 1 under
		// phone errors and 0 under information errors.
		plainPost("/nv/shop/correct", "store_id=" + shop.store_id + "&type=2");
		ShopManagerActivity manager = Robolectric.buildActivity(ShopManagerActivity.class).setup().get();
		waitFor(() -> HzdApplication.getInstance().getUsers().getStore_auth() == 0);
		assertEquals("您的商铺正在审核认证中，请耐心等待审核结果！", text(manager, R.id.notiry_tv));
		assertTrue(!manager.findViewById(R.id.notiry_ll).isClickable());
		assertEquals("阿强洗车", text(manager, R.id.store_name_tv));

		click(manager, R.id.alter_store_iv);
		takePhoto(manager);
		// The new logo must reach both the backend shop and the app's cached user; requiring a
		// non-empty logo rules out a match between two empty values.
		waitFor(() -> shop.logo.length() > 0 && shop.logo.equals(HzdApplication.getInstance().getUsers().getStore_logo()));

		// Each pair is a tile id and the screen that tile must start; getNextStartedActivity pops
		// the intent, so each check sees only the tap just made.
		Object[][] entries = { { R.id.worker_manager_ll, WorkerShowActivity.class }, { R.id.slidesetting_ll, SlideSettingActivity.class },
				{ R.id.shopsetting_ll, AlterShopActivity.class }, { R.id.goodsmanager_ll, GoodsManagerActivity.class },
				{ R.id.ordersmanager_ll, MyOrdersActivity.class } };
		for (Object[] entry : entries) {
			click(manager, (Integer) entry[0]);
			assertEquals(((Class<?>) entry[1]).getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
		}
		click(manager, R.id.preview_ll);
		Intent preview = shadowOf(manager).getNextStartedActivity();
		assertEquals(MerchantHomeActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(shop.store_id, preview.getStringExtra("store_id"));

		// The correction row is found by its label and tapped through its clickable ancestor.
		tapRow(manager, "纠错信息");
		ErrorShowActivity errors = follow(manager, ErrorShowActivity.class);
		waitFor(() -> "1".equals(text(errors, R.id.phone_error_tv)));
		assertEquals("0", text(errors, R.id.info_error_tv));
	}

	@Test
	public void editsTheShop() throws Exception {
		Catalogue.Shop shop = shopFor("13800008006", "阿强洗车");
		// A partial week is set before the screen opens, so the test can check that the save keeps
		// it unchanged.
		shop.week = "1111100";
		startApp();
		login("13800008006", "123456");
		AlterShopActivity alter = Robolectric.buildActivity(AlterShopActivity.class).setup().get();
		waitTimed(() -> "阿强洗车".equals(text(alter, R.id.shopname_et)));
		assertEquals("广东省深圳市福田路1号", text(alter, R.id.shopaddress_tv));
		type(alter, R.id.shopname_et, "阿强精洗车行");
		TimePicker opens = (TimePicker) alter.findViewById(R.id.time1_tp);
		// Only the opening time moves, to 07:30; the closing time stays as loaded, and the buyer's
		// shop page shows both as "07:30-20:00".
		opens.setCurrentHour(7);
		opens.setCurrentMinute(30);
		click(alter, R.id.commit_bt);
		waitForToast("修改成功");
		assertEquals("阿强精洗车行", shop.name);
		assertEquals("阿强精洗车行", HzdApplication.getInstance().getUsers().getStore_name());
		assertEquals("1111100", shop.week);
		assertTrue(shopPage(shop).contains("\"time\":\"07:30-20:00\""));
		assertEquals("340", shop.city);
		assertTrue(shop.latitude != 0);
	}

	@Test
	public void addsACategoryAndAService() throws Exception {
		Catalogue.Shop shop = shopFor("13800008005", "美美美甲");
		startApp();
		login("13800008005", "123456");
		ActivityController<GoodsManagerActivity> controller = Robolectric.buildActivity(GoodsManagerActivity.class).setup();
		GoodsManagerActivity goods = controller.get();
		clickText(goods, "分类管理");
		GoodsCategoryListActivity categories = follow(goods, GoodsCategoryListActivity.class);
		click(categories, R.id.add_goods_category_bt);
		// The add-category form is the latest dialog; its button shares the id
		// add_goods_category_bt with the screen's own add button, so it is looked up inside the
		// dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.add_goods_category_et)).setText("美甲");
		dialog.findViewById(R.id.add_goods_category_bt).performClick();
		ListView categoryList = (ListView) categories.findViewById(R.id.goods_category_lv);
		waitTimed(() -> items(categoryList) == 1);
		assertEquals("美甲", shop.categories.get(0).name);

		click(goods, R.id.add_goods_bt);
		AddGoodsActivity add = follow(goods, AddGoodsActivity.class);
		// The category field fills in only after the screen starts, so the test waits on it before
		// typing.
		waitTimed(() -> "美甲".equals(text(add, R.id.goods_category_tv)));
		type(add, R.id.goods_name_et, "法式美甲");
		type(add, R.id.goods_price_et, "88");
		type(add, R.id.goods_desc_et, "含卸甲");
		click(add, R.id.goodspic_iv);
		takePhoto(add);
		click(add, R.id.goods_addcommit_bt);
		waitForToast("添加商品成功");
		assertTrue(add.isFinishing());
		Catalogue.Service service = shop.services.get(0);
		assertEquals("法式美甲", service.name);
		assertEquals(88, service.price, 0);
		assertEquals(shop.categories.get(0).category_id, service.category_id);
		assertTrue(service.logo_url.startsWith("file://"));

		controller.pause().resume(); // back on the list: it reloads
		ListView list = (ListView) goods.findViewById(R.id.allgoods_lv);
		waitTimed(() -> items(list) == 1);
		assertEquals("法式美甲", ((TextView) row(list, 0).findViewById(R.id.goods_name_tv)).getText().toString());
		// The buyer's service list is read over plain HTTP to show that the new service is visible
		// from outside the merchant's screens too.
		String services = plainPost("/nv/shop/detail_service_new2", "target_store_id=" + shop.store_id);
		assertTrue(services, services.contains("法式美甲"));
	}

	@Test
	public void editsShelvesAndDeletesAService() throws Exception {
		Catalogue.Shop shop = shopFor("13800008007", "快洁洗车");
		// Seeds a shop with the category 洗车 holding one service at 50 and an empty category 打蜡,
		// before the merchant logs in.
		Catalogue.ServiceCategory category = Catalogue.addServiceCategory(shop, "洗车");
		Catalogue.Service service = new Catalogue.Service();
		service.category_id = category.category_id;
		service.name = "精洗";
		service.summary = "内外精洗";
		service.price = 50;
		Catalogue.addService(shop, service);
		Catalogue.addServiceCategory(shop, "打蜡");
		startApp();
		login("13800008007", "123456");
		GoodsManagerActivity goods = Robolectric.buildActivity(GoodsManagerActivity.class).setup().get();
		ListView list = (ListView) goods.findViewById(R.id.allgoods_lv);
		waitTimed(() -> items(list) == 1);
		// the list by category: 全部分类, 洗车, 打蜡
		click(goods, R.id.open_category_ll);
		// The category popup found here is reused for the second pick: position 2 filters to the
		// empty category and leaves no rows, and position 1 brings the service back.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) menu.getContentView().findViewById(R.id.intelligence_menu_lv)).performItemClick(null, 2, 0);
		waitTimed(() -> items(list) == 0 && "打蜡".equals(text(goods, R.id.goods_category_name_tv)));
		click(goods, R.id.open_category_ll);
		((ListView) menu.getContentView().findViewById(R.id.intelligence_menu_lv)).performItemClick(null, 1, 0);
		waitTimed(() -> items(list) == 1);

		row(list, 0).findViewById(R.id.altergoods_iv).performClick();
		AlterGoodsActivity alter = follow(goods, AlterGoodsActivity.class);
		assertEquals("精洗", text(alter, R.id.goods_name_et));
		type(alter, R.id.goods_price_et, "60");
		click(alter, R.id.goods_commit_bt);
		waitForToast("更改成功");
		assertEquals(60, service.price, 0);

		// a category that still holds a service stays
		clickText(goods, "分类管理");
		GoodsCategoryListActivity categories = follow(goods, GoodsCategoryListActivity.class);
		ListView categoryList = (ListView) categories.findViewById(R.id.goods_category_lv);
		waitTimed(() -> items(categoryList) == 2);
		// Row 0 is the category holding the service, so its deletion is refused with a toast and
		// both categories stay.
		row(categoryList, 0).findViewById(R.id.category_delete_tv).performClick();
		waitForToast("该分类下还有服务，不能删除");
		assertEquals(2, shop.categories.size());

		// on the shelf it can't be deleted; taken down, it can
		((ViewGroup) ((ViewGroup) row(list, 0)).getChildAt(1)).getChildAt(0).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("只有下架了的商品才能删除"));
		// Taking the service off the shelf asks for confirmation; once confirmed, the service's
		// status is 0 and its row shows the off-shelf label.
		row(list, 0).findViewById(R.id.selloutgoods_iv).performClick();
		confirmDialog();
		waitTimed(() -> service.status == 0 && "已下架".equals(((TextView) row(list, 0).findViewById(R.id.goods_time_tv)).getText().toString()));
		((ViewGroup) ((ViewGroup) row(list, 0)).getChildAt(1)).getChildAt(0).performClick();
		// With the service off the shelf, confirming the same delete control removes it from the
		// list and from the shop.
		confirmDialog();
		waitTimed(() -> items(list) == 0);
		assertTrue(shop.services.isEmpty());
	}

	@Test
	public void addsAndDeletesSlides() throws Exception {
		Catalogue.Shop shop = shopFor("13800008008", "好帮手搬家");
		// The seeded slide points to a file that does not exist, so only its URL is checked later,
		// never its image.
		Catalogue.addSlide(shop, "file:///nonexistent/1.png");
		startApp();
		login("13800008008", "123456");
		SlideSettingActivity slides = Robolectric.buildActivity(SlideSettingActivity.class).setup().get();
		LinearLayout thumbs = (LinearLayout) slides.findViewById(R.id.img_layout);
		// Children alternate spacer and item, so index 1 is the slide and index 3 the add button;
		// each new slide adds two children, taking the count from 4 to 6.
		waitTimed(() -> thumbs.getChildCount() == 4); // the slide and the add button, each after a spacer
		thumbs.getChildAt(3).performClick();
		takePhoto(slides);
		waitTimed(() -> shop.slides.size() == 2 && thumbs.getChildCount() == 6);
		// The reply is JSON with slashes escaped as \/, so the URL's slashes are escaped the same
		// way before searching.
		assertTrue(shopPage(shop).contains(shop.slides.get(1).imgurl.replace("/", "\\/")));

		// Index 1 still holds the seeded slide, whose delete icon removes it from the backend and
		// from the buyer's page.
		thumbs.getChildAt(1).findViewById(R.id.slide_delete_iv).performClick();
		waitTimed(() -> shop.slides.size() == 1 && thumbs.getChildCount() == 4);
		assertTrue(!shopPage(shop).contains("nonexistent"));
	}

	@Test
	public void addsEditsAndDeletesStaff() throws Exception {
		Catalogue.Shop shop = shopFor("13800008009", "家电快修");
		startApp();
		login("13800008009", "123456");
		ActivityController<WorkerShowActivity> controller = Robolectric.buildActivity(WorkerShowActivity.class).setup();
		WorkerShowActivity workers = controller.get();
		// An empty shop shows the no-result view, which marks that the first load has finished.
		waitTimed(() -> workers.findViewById(R.id.load_no_result_ll).getVisibility() == View.VISIBLE);
		click(workers, R.id.addworker_bt);
		AddWorkerActivity add = follow(workers, AddWorkerActivity.class);
		type(add, R.id.worker_name_et, "李师傅");
		type(add, R.id.idcard_et, "440301198001011234");
		// Each of the four photo slots is tapped in turn, and takePhoto answers the camera request
		// that tap starts.
		for (int id : new int[] { R.id.getphoto1_iv, R.id.getphoto2_iv, R.id.getphoto3_iv, R.id.getphoto4_iv }) {
			click(add, id);
			takePhoto(add);
		}
		click(add, R.id.commit_bt);
		waitForToast("提交成功,请等待审核");
		Catalogue.Staff staff = shop.staff.get(0);
		assertEquals("李师傅", staff.waiter_name);
		assertTrue(staff.head_img.startsWith("file://") && staff.inhand_id_img.startsWith("file://"));
		assertTrue(shopPage(shop).contains("李师傅"));

		controller.pause().resume(); // back on the grid: it reloads
		GridView grid = (GridView) workers.findViewById(R.id.workers_gv);
		// The grid's adapter is a wrapper, so the staff count is read from the adapter it wraps.
		waitTimed(() -> ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter().getCount() == 1);
		grid.performItemClick(null, 0, 0);
		// Tapping the staff item opens a dialog that holds both the edit and the delete buttons.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_worker_bt).performClick();
		AlertWorkerActivity alter = follow(workers, AlertWorkerActivity.class);
		assertEquals("440301198001011234", text(alter, R.id.idcard_et));
		type(alter, R.id.worker_name_et, "李大师傅");
		click(alter, R.id.commit_bt);
		waitForToast("修改成功");
		assertEquals("李大师傅", staff.waiter_name);

		grid.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_worker_bt).performClick();
		waitTimed(() -> shop.staff.isEmpty() && ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter().getCount() == 0);
		assertTrue(!shopPage(shop).contains("李大师傅"));
	}

	/** A buyer's order at the shop, paid from the buyer's balance. */
	static Orders.Order paidOrder(User buyer, Catalogue.Shop shop, String service, double price) {
		// Creates an order with one item of quantity 1 at the given price, then pays it from the
		// buyer's balance; payFromBalance must return null, and anything else fails the test.
		Orders.Order order = Orders.create(buyer, shop.store_id, shop.name, shop.phone,
				Collections.singletonList(new Orders.Item("1", service, "", price, 1)), "王五", buyer.phone, "福田路2号", "");
		assertEquals(null, Orders.payFromBalance(buyer, order));
		return order;
	}

	/** The order list of the pager's page (one of the fragments MyOrdersActivity hosts). */
	static ListView ordersOn(MyOrdersActivity orders, int page) {
		ViewPager pager = (ViewPager) orders.findViewById(R.id.pager);
		// The page is selected first, so its fragment is in place before the view is taken from
		// the adapter.
		pager.setCurrentItem(page);
		return (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.order_lv);
	}

	/** Taps the button with this text on the row of a list. */
	static void tapButton(ListView list, int item, String text) {
		LinearLayout buttons = (LinearLayout) row(list, item).findViewById(R.id.add_button_ll);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			// The first button whose text equals the label is tapped and the looper run; when no
			// button matches, the test fails.
			if (text.contentEquals(((Button) buttons.getChildAt(i)).getText())) {
				buttons.getChildAt(i).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	@Test
	public void servesOrdersAndAnswersRefunds() throws Exception {
		Catalogue.Shop shop = shopFor("13800008010", "管家保洁");
		User buyer = Store.addUser("13800008011", Store.md5("123456"));
		// A balance of 500 pays the three orders: 100 + 60 + 200 leaves 140.
		buyer.money = 500;
		Orders.Order toServe = paidOrder(buyer, shop, "日常保洁", 100);
		Orders.Order toRefund = paidOrder(buyer, shop, "擦玻璃", 60);
		Orders.refundApply(toRefund, "时间冲突");
		Orders.Order toRefuse = paidOrder(buyer, shop, "深度保洁", 200);
		Orders.refundApply(toRefuse, "不想要了");
		// This order is cancelled before payment, so it costs nothing and lands on the closed
		// page.
		Orders.Order cancelled = Orders.create(buyer, shop.store_id, shop.name, shop.phone,
				Collections.singletonList(new Orders.Item("1", "开荒保洁", "", 300, 1)), "王五", buyer.phone, "福田路2号", "");
		Orders.cancel(cancelled);
		startApp();
		login("13800008010", "123456");
		MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
		ListView all = ordersOn(orders, 0);
		// Page 0 lists all four orders and page 3 the cancelled one; page 1 holds only toServe,
		// since the other two paid orders await refunds, and page 2 holds those two.
		waitTimed(() -> items(all) == 4);
		ListView closed = ordersOn(orders, 3);
		waitTimed(() -> items(closed) == 1);

		ListView unserved = ordersOn(orders, 1);
		waitTimed(() -> items(unserved) == 1);
		tapButton(unserved, 0, "去服务");
		waitTimed(() -> toServe.status == Orders.SERVING && items(unserved) == 0);

		ListView refunds = ordersOn(orders, 2);
		waitTimed(() -> items(refunds) == 2); // the newest first
		// Newest first puts toRefuse at row 0 and toRefund at row 1.
		tapButton(refunds, 1, "同意退款");
		waitTimed(() -> toRefund.status == Orders.REFUNDED);
		// Agreeing refunds 60, so the balance goes from 140 to 200, which is 500 - 100 - 200.
		assertEquals(500 - 100 - 200, buyer.money, 0.001);
		// After the refund, the row stays on the page with a single button left.
		waitTimed(() -> items(refunds) == 2 && row(refunds, 1).findViewById(R.id.add_button_ll) != null
				&& ((LinearLayout) row(refunds, 1).findViewById(R.id.add_button_ll)).getChildCount() == 1);

		tapButton(refunds, 0, "拒绝退款");
		// Refusing opens a dialog for the reason, which is stored with the refusal.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.content_et)).setText("已经上门服务过了");
		dialog.findViewById(R.id.commitl_bt).performClick();
		waitTimed(() -> toRefuse.refund_apply_status == Orders.REFUND_REFUSED);
		assertEquals("已经上门服务过了", toRefuse.noagree_reason);
		// A refused refund leaves the order's status at REFUND; only refund_apply_status records
		// the refusal.
		assertEquals(Orders.REFUND, toRefuse.status);
	}
}
