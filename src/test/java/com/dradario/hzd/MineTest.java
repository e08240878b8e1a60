/*
 * Drives the mine tab and the screens reached from it with Robolectric, checking the backend's
 * Store and AccountRoutes after each action. The mine and openInfo helpers log out, start the app,
 * log in and open the tab or the profile screen, so every test that uses them begins from a known
 * session. startedScreen reads the next activity intent recorded on a screen, which lets tests
 * check where a tap leads without running that screen. The tests follow whole flows: verification
 * codes, dialogs, toasts, a simulated camera result and files written to the app directory, with
 * both the app's cached user and the backend record compared at the end.
 */
package com.dradario.hzd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dradario.hzd.activity.AboutUsActivity;
import com.dradario.hzd.activity.AddShopActivity;
import com.dradario.hzd.activity.BindNewPhoneActivity;
import com.dradario.hzd.activity.CallHistoryActivity;
import com.dradario.hzd.activity.ChangeLoginPswd1Activity;
import com.dradario.hzd.activity.ChangeLoginPswd2Activity;
import com.dradario.hzd.activity.ChangeUserNameActivity;
import com.dradario.hzd.activity.ChooseVerifyWayActivity;
import com.dradario.hzd.activity.LoginActivity;
import com.dradario.hzd.activity.MessageListActivity;
import com.dradario.hzd.activity.MyCollectionActivity;
import com.dradario.hzd.activity.MyInfoActivity;
import com.dradario.hzd.activity.MyWalletActivity;
import com.dradario.hzd.activity.PersonCenterOrdersActivity;
import com.dradario.hzd.activity.PersonHuoDongActivity;
import com.dradario.hzd.activity.RegisterActivity;
import com.dradario.hzd.activity.SayAdviseActivity;
import com.dradario.hzd.activity.SettingActivity;
import com.dradario.hzd.activity.ShopManagerActivity;
import com.dradario.hzd.activity.ShowAgreementActivity;
import com.dradario.hzd.activity.ShowBindPhoneActivity;
import com.dradario.hzd.utils.FileUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import backend.AccountRoutes;
import backend.Store;
import backend.User;

/** The mine tab, the profile screens reached from it, and settings. */
public class MineTest extends AppTestBase {

	/** The app started, logged in, on the mine tab. */
	static MainActivity mine(String phone, String password) throws Exception {
		// Logging out first means the login below always starts from a logged-out app, whatever
		// session an earlier test left behind.
		HzdApplication.getInstance().logout();
		MainActivity main = startApp();
		login(phone, password);
		click(main, R.id.tab_mine);
		return main;
	}

	/**
	 * Returns the profile screen that the 个人资料 entry on the mine tab starts.
	 */
	static MyInfoActivity openInfo(String phone, String password) throws Exception {
		MainActivity main = mine(phone, password);
		clickText(main, "个人资料");
		return follow(main, MyInfoActivity.class);
	}

	static String startedScreen(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Robolectric's getNextStartedActivity removes the intent it returns. Each call therefore
		// sees only what was started since the last call, and it yields null when nothing was
		// started.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void mineTabLoggedOutLeadsToLogin() throws Exception {
		HzdApplication.getInstance().logout();
		MainActivity main = startApp();
		click(main, R.id.tab_mine);
		String screen = screenText(main);
		// Logged out, the tab offers the login entry instead of the profile entries.
		assertTrue(screen, screen.contains("登录/注册"));
		assertFalse(screen, screen.contains("个人资料"));
		clickText(main, "登录/注册");
		assertEquals(LoginActivity.class.getName(), startedScreen(main));
	}

	@Test
	public void mineTabShowsTheCenterAndStartsEachEntry() throws Exception {
		HzdApplication.getInstance().logout();
		MainActivity main = startApp();
		login("13800000601", "secret601");
		// The username is changed in the backend after login. Finding 阿明 on screen, and in the
		// app's cached user, shows that the tab reads the user again when it is opened.
		Store.userByPhone("13800000601").username = "阿明";
		click(main, R.id.tab_mine);
		waitFor(() -> screenText(main).contains("阿明"));
		assertTrue(screenText(main).contains("13800000601"));
		assertEquals("阿明", HzdApplication.getInstance().getUsers().getUsername());

		String[][] entries = { { "个人资料", MyInfoActivity.class.getName() }, { "我的订单", PersonCenterOrdersActivity.class.getName() },
				{ "我的钱包", MyWalletActivity.class.getName() }, { "我的消息", MessageListActivity.class.getName() },
				{ "我的收藏", MyCollectionActivity.class.getName() }, { "拨打记录", CallHistoryActivity.class.getName() },
				{ "我的活动", PersonHuoDongActivity.class.getName() }, { "我要开店", AddShopActivity.class.getName() },
				{ "设置", SettingActivity.class.getName() } };
		// Each label is tapped in turn and the started screen is compared. The label is the
		// assertion message, so a failure names the entry that led to the wrong class.
		for (String[] entry : entries) {
			clickText(main, entry[0]);
			assertEquals(entry[0], entry[1], startedScreen(main));
		}

		// Giving the user a store id should add the 我的店铺 entry. The tab is left and opened again
		// before that entry is expected.
		Store.userByPhone("13800000601").store_id = "61";
		click(main, R.id.tab_home);
		click(main, R.id.tab_mine);
		waitFor(() -> screenText(main).contains("我的店铺"));
		clickText(main, "我的店铺");
		assertEquals(ShopManagerActivity.class.getName(), startedScreen(main));
	}

	@Test
	public void changesTheBoundPhone() throws Exception {
		MyInfoActivity info = openInfo("13800000602", "secret602");
		click(info, R.id.change_bindphone_ll);
		ShowBindPhoneActivity show = follow(info, ShowBindPhoneActivity.class);
		click(show, R.id.change_bindphone_ll);
		ChooseVerifyWayActivity verify = follow(show, ChooseVerifyWayActivity.class);
		// The code askCode returns is the one typed into the verification field.
		String code = askCode(verify, "13800000602", "获取验证码");
		type(verify, R.id.verify_et, code);
		click(verify, R.id.commit_bt);
		// The next screen is followed only after this one finishes, which happens once the code is
		// accepted.
		waitFor(() -> verify.isFinishing());
		BindNewPhoneActivity bindNew = follow(verify, BindNewPhoneActivity.class);
		type(bindNew, R.id.new_bindphone_et, "13800000603");
		String newCode = askCode(bindNew, "13800000603", "获取验证码");
		// Appending a digit makes the code wrong, so the refusal path is checked before the
		// correct code is entered.
		type(bindNew, R.id.veriryno_et, newCode + "9");
		click(bindNew, R.id.commit_bt);
		waitForToast("验证码错误");
		type(bindNew, R.id.veriryno_et, newCode);
		click(bindNew, R.id.commit_bt);
		waitForToast("更改手机号成功");
		// The session now carries the new phone, and the backend moved the same user id to it.
		assertEquals("13800000603", HzdApplication.getInstance().getUsers().getPhone());
		assertEquals(HzdApplication.getInstance().getUsers().getUser_id(), Store.userByPhone("13800000603").user_id);
		// The old phone no longer maps to any user.
		assertNull(Store.userByPhone("13800000602"));
	}

	@Test
	public void changesTheLoginPasswordThenLogsInWithIt() throws Exception {
		MyInfoActivity info = openInfo("13800000604", "secret604");
		click(info, R.id.changeloginpswd_ll);
		ChangeLoginPswd1Activity check = follow(info, ChangeLoginPswd1Activity.class);
		type(check, R.id.old_loginpswd_et, "wrong604");
		click(check, R.id.commit_bt);
		waitForToast("原密码错误");
		type(check, R.id.old_loginpswd_et, "secret604");
		click(check, R.id.commit_bt);
		waitForToast("密码核实正确");
		// Advances the main looper by one second so that work posted with a delay after the
		// success toast runs before follow looks for the second password screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ChangeLoginPswd2Activity change = follow(check, ChangeLoginPswd2Activity.class);
		type(change, R.id.new_loginpswd1_et, "fresh604");
		type(change, R.id.new_loginpswd2_et, "fresh604");
		click(change, R.id.commit_bt);
		waitForToast("更改密码成功");
		HzdApplication.getInstance().logout();
		// Logging in with the new password is the final check of this test; no assertion follows
		// it.
		login("13800000604", "fresh604");
	}

	@Test
	public void renames() throws Exception {
		MyInfoActivity info = openInfo("13800000605", "secret605");
		click(info, R.id.change_username_ll);
		ChangeUserNameActivity rename = follow(info, ChangeUserNameActivity.class);
		type(rename, R.id.username_et, "");
		click(rename, R.id.commit_bt);
		// The empty-name refusal is read straight away, without waiting, so this check happens on
		// the screen before any request.
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		type(rename, R.id.username_et, "小王");
		click(rename, R.id.commit_bt);
		waitForToast("更改成功");
		assertEquals("小王", HzdApplication.getInstance().getUsers().getUsername());
		assertEquals("小王", Store.userByPhone("13800000605").username);
	}

	@Test
	public void changesTheAvatarFromTheCamera() throws Exception {
		MyInfoActivity info = openInfo("13800000606", "secret606");
		click(info, R.id.change_userpic_ll);
		// The avatar choices appear in a popup window, which is read as the latest one the
		// application shadow recorded.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.takephoto_bt).performClick();
		Intent camera = shadowOf(info).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is simulated: a file is written at the output path the capture intent asked
		// for.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		// Writes fixed image bytes decoded from Base64.
		out.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT));
		out.close();
		// Delivers RESULT_OK for the capture intent, as if the photo had been taken.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		User user = Store.userByPhone("13800000606");
		// The wait ends only when the backend holds a non-empty logo URL and the app's cached user
		// shows the same one.
		waitFor(() -> user.logo_url.length() > 0 && user.logo_url.equals(HzdApplication.getInstance().getUsers().getLogo_url()));
		// The bytes the backend stored under that URL must equal the file the camera wrote.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), AccountRoutes.headImages.get(user.logo_url));
	}

	@Test
	public void logsOutToTheHomeTab() throws Exception {
		MainActivity main = mine("13800000607", "secret607");
		clickText(main, "个人资料");
		MyInfoActivity info = follow(main, MyInfoActivity.class);
		click(info, R.id.logout_ll);
		// Confirms the logout dialog.
		confirmDialog();
		assertFalse(HzdApplication.isLogin());
		assertTrue(info.isFinishing());
		ViewGroup content = (ViewGroup) main.findViewById(R.id.main_content);
		// The first page of the main content is visible again and the fourth is hidden, so logging
		// out returned the app to the home tab.
		assertEquals(View.VISIBLE, content.getChildAt(0).getVisibility());
		assertEquals(View.GONE, content.getChildAt(3).getVisibility());
		click(main, R.id.tab_mine);
		assertTrue(screenText(main).contains("登录/注册"));
	}

	@Test
	public void settingsAboutFeedbackAndUpdate() throws Exception {
		MainActivity main = mine("13800000608", "secret608");
		clickText(main, "设置");
		SettingActivity setting = follow(main, SettingActivity.class);
		click(setting, R.id.aboutus_ll);
		assertTrue(screenText(follow(setting, AboutUsActivity.class)).contains("关于我们"));
		click(setting, R.id.check_update_ll);
		// The no-update answer is a toast read straight away, with no waiting.
		assertEquals(setting.getString(R.string.noupdate), ShadowToast.getTextOfLatestToast());

		click(setting, R.id.sayadvise_ll);
		SayAdviseActivity advise = follow(setting, SayAdviseActivity.class);
		click(advise, R.id.advicecommit_bt);
		// An empty advice field is refused before anything is sent.
		assertEquals("请填写您的宝贵意见", ShadowToast.getTextOfLatestToast());
		type(advise, R.id.advice1_et, "希望多些家政服务");
		type(advise, R.id.advice2_et, "qq 608");
		click(advise, R.id.advicecommit_bt);
		waitForToast("提交建议成功");
		// The newest opinion is the last one AccountRoutes recorded.
		JSONObject opinion = AccountRoutes.opinions.get(AccountRoutes.opinions.size() - 1);
		assertEquals("希望多些家政服务", opinion.getString("content"));
		assertEquals(Store.userByPhone("13800000608").user_id, opinion.getInt("user_id"));
	}

	@Test
	public void settingsClearTheCacheAndTurnTheGuidesBackOn() throws Exception {
		File dir = new File(FileUtil.APP_DIR);
		dir.mkdirs();
		// 300 × 1024 = 307200 bytes, about 0.29 of a MiB, which the settings screen is expected to
		// show as 0.2M.
		Files.write(new File(dir, "cached.png").toPath(), new byte[300 * 1024]);
		// The wallet guide flag is set true beforehand, so turning the guides back on can be seen
		// clearing it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isMyWalletGuide", true).commit();
		MainActivity main = mine("13800000609", "secret609");
		clickText(main, "设置");
		SettingActivity setting = follow(main, SettingActivity.class);
		assertEquals("0.2M", ((TextView) setting.findViewById(R.id.usecache_tv)).getText().toString());
		click(setting, R.id.cleancache_ll);
		confirmDialog();
		waitForToast("清除成功");
		// Clearing the cache empties the app directory entirely, and the shown size drops to 0.0M.
		assertEquals(0, dir.listFiles().length);
		assertEquals("0.0M", ((TextView) setting.findViewById(R.id.usecache_tv)).getText().toString());

		ToggleButton guides = (ToggleButton) setting.findViewById(R.id.open_guide_tbt);
		assertFalse(guides.isChecked());
		click(setting, R.id.open_guide_tbt);
		assertTrue(guides.isChecked());
		// The flag is read with a default of true, so this passes only if the toggle wrote false
		// under that key.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(setting).getBoolean("isMyWalletGuide", true));
	}

	@Test
	public void agreementIsShownFromRegister() throws Exception {
		// Reuses AccountTest's helper to reach the login screen.
		LoginActivity login = AccountTest.openLogin();
		clickText(login, "注册账号");
		RegisterActivity register = follow(login, RegisterActivity.class);
		click(register, R.id.register_agreement_tv);
		ShowAgreementActivity agreement = follow(register, ShowAgreementActivity.class);
		assertTrue(screenText(agreement).contains("用户服务协议"));
	}
}
