/*
 * Drives the account screens end to end against the in-process backend. Each test starts the app,
 * reaches the screen it needs, types into fields and taps buttons by their visible text. It then
 * checks two things: the app's login state and the records that Store holds. QQ and WeChat sign-in
 * take their identity from comma-separated system properties set just before the icon is tapped.
 * Verification codes are read back from Store through askCode, so no test depends on a fixed code.
 */
package com.dradario.hzd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.dradario.hzd.activity.BindPhoneActivity;
import com.dradario.hzd.activity.CancelBindPhoneActivity;
import com.dradario.hzd.activity.FindBackPswdActivity;
import com.dradario.hzd.activity.LoginActivity;
import com.dradario.hzd.activity.RegisterActivity;
import com.dradario.hzd.models.Users;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;
import backend.Store;
import backend.User;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;

/** Register, login, encryption and the handshake; QQ and WeChat sign-in, binding a phone, finding a password back. */
public class AccountTest extends AppTestBase {

	/**
	 * Runs after each test and removes both identities, so a later test never signs in with one
	 * left behind.
	 */
	@After
	public void clearIdentities() {
		System.clearProperty("hzd.qq.identity");
		System.clearProperty("hzd.wx.identity");
	}

	/** The login screen, reached from the app's start through the mine tab's login entry. */
	static LoginActivity openLogin() throws Exception {
		// Starts each walk logged out, so the mine tab shows the 登录/注册 entry that clickText has to
		// find.
		HzdApplication.getInstance().logout();
		MainActivity main = startApp();
		click(main, R.id.tab_mine);
		clickText(main, "登录/注册");
		// follow fails unless the tap actually started LoginActivity, then builds that screen from
		// the same intent.
		return follow(main, LoginActivity.class);
	}

	@Test
	public void registersWithTheSentCodeThenLogsIn() throws Exception {
		LoginActivity login = openLogin();
		clickText(login, "注册账号");
		RegisterActivity register = follow(login, RegisterActivity.class);
		type(register, R.id.et_phone, "13800000301");
		// askCode waits until Store records a code for this phone that differs from the one it had
		// before, and returns it.
		String code = askCode(register, "13800000301", "获取验证码");
		type(register, R.id.et_vetify, code);
		type(register, R.id.et_password, "secret301");
		clickText(register, "注册");
		// waitFor keeps running the main looper until the register reply arrives and the screen
		// finishes.
		waitFor(() -> register.isFinishing());
		assertTrue(HzdApplication.isLogin());

		// Logging out and logging in again through a fresh LoginActivity shows that the password
		// was stored, and that the app keeps the backend's token.
		HzdApplication.getInstance().logout();
		Users users = login("13800000301", "secret301");
		assertEquals("13800000301", users.getPhone());
		assertEquals(Store.userByPhone("13800000301").token, HzdApplication.getInstance().getUsers().getToken());
	}

	@Test
	public void wrongPasswordOrCodeIsRefused() throws Exception {
		// Store keeps the md5 of the password, so the user is seeded with the hash and not the
		// plain text.
		Store.addUser("13800000302", Store.md5("secret302"));
		LoginActivity login = openLogin();
		type(login, R.id.et_username, "13800000302");
		type(login, R.id.et_password, "wrong302");
		clickText(login, "登录");
		waitForToast("密码错误");
		assertFalse(HzdApplication.isLogin());
		// A refused login leaves the login screen open for another try.
		assertFalse(login.isFinishing());

		clickText(login, "注册账号");
		RegisterActivity register = follow(login, RegisterActivity.class);
		type(register, R.id.et_phone, "13800000303");
		// A real code is requested first, so the refusal below comes from the mismatch and not
		// from a phone that was never sent a code.
		askCode(register, "13800000303", "获取验证码");
		type(register, R.id.et_vetify, "000000");
		type(register, R.id.et_password, "secret303");
		clickText(register, "注册");
		waitForToast("验证码错误");
		// No account is created for the phone after the bad code.
		assertNull(Store.userByPhone("13800000303"));
	}

	/** A request encrypted by the app's policy is read by the replacement, and its encrypted reply by the app. */
	@Test
	public void encryptionRoundTrip() throws Exception {
		User user = Store.addUser("13800000304", Store.md5("secret304"));
		// The request below logs in by this username, not by phone, so the seeded user needs it
		// set.
		user.username = "张三丰";
		startApp();
		JSONObject json = new JSONObject();
		json.put("username", "张三丰");
		// For the login to succeed, the app's md5 must give the same hash that Store.md5 stored.
		json.put("password", PublicUtils.md5("secret304"));
		Map<String, Object> map = new HashMap<String, Object>();
		// The encrypted JSON is URL-encoded for the form body, and its iv and the handshake's
		// session id are sent next to it.
		map.put("data", URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8"));
		map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
		map.put("security_session_id", HzdApplication.getSession_id());
		// A one-element array lets the anonymous handler pass the reply out, because a lambda or
		// inner class can only capture an effectively final local.
		final JSONObject[] reply = new JSONObject[1];
		HttpRequest.post(map, "http://203.0.113.10:8084/e/nv/login", new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData data) {
				try {
					// The reply is decrypted with the iv it carries. onRequestFinish cannot throw
					// checked exceptions, so a failure is rethrown unchecked.
					reply[0] = new JSONObject(ClientEncryptionPolicy.getInstance().decrypt(data.optString("data"), data.optString("iv")));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		waitFor(() -> reply[0] != null);
		// A status of 1 marks the accepted login.
		assertEquals(1, reply[0].getInt("status"));
		assertEquals("张三丰", reply[0].getJSONObject("data").getString("username"));
		assertEquals(user.token, reply[0].getJSONObject("data").getString("token"));
	}

	/** When the replacement forgets the session, the app's next request shakes hands again and then goes through. */
	@Test
	public void handshakeRunsAgainAfterTheSessionIsForgotten() throws Exception {
		Store.addUser("13800000305", Store.md5("secret305"));
		LoginActivity login = openLogin();
		// Keeps the session id from the first handshake so the next wait can detect a new one.
		String session = HzdApplication.getSession_id();
		Backend.forgetSessions();
		type(login, R.id.et_username, "13800000305");
		type(login, R.id.et_password, "secret305");
		clickText(login, "登录");
		// The first tap only leads to a fresh handshake (a new session id) and does not log in
		// yet, so a second tap is needed below.
		waitFor(() -> !session.equals(HzdApplication.getSession_id()));
		assertFalse(HzdApplication.isLogin());
		clickText(login, "登录");
		waitFor(() -> HzdApplication.isLogin() && login.isFinishing());
	}

	@Test
	public void qqSignInRegistersANewOpenidThenLogsIn() throws Exception {
		// The QQ identity starts with the openid and includes the nickname and avatar URL that the
		// assertions expect back.
		System.setProperty("hzd.qq.identity", "qq-open-401,qqtoken,7776000,小明,http://img.hzd.local/qq401.png");
		LoginActivity login = openLogin();
		click(login, R.id.qq_login_img);
		waitFor(() -> HzdApplication.isLogin() && login.isFinishing());
		Users users = HzdApplication.getInstance().getUsers();
		assertEquals("小明", users.getUsername());
		assertEquals("http://img.hzd.local/qq401.png", users.getLogo_url());
		// Finds the account that the backend created for the new openid, to compare its token with
		// the app's.
		User user = Store.find(u -> "qq-open-401".equals(u.qq_openid));
		assertEquals(user.token, users.getToken());
	}

	@Test
	public void weChatSignInRegistersANewOpenidThenLogsIn() throws Exception {
		System.setProperty("hzd.wx.identity", "wx-open-402,小红,http://img.hzd.local/wx402.png,union402,2");
		LoginActivity login = openLogin();
		click(login, R.id.weixin_login_img);
		waitFor(() -> HzdApplication.isLogin() && login.isFinishing());
		Users users = HzdApplication.getInstance().getUsers();
		assertEquals("小红", users.getUsername());
		// WeChat sign-in is recorded in the app with login type "wx".
		assertEquals("wx", users.getLogin_type());
		assertEquals(Store.find(u -> "wx-open-402".equals(u.wx_openid)).token, users.getToken());
	}

	/** A QQ or WeChat account that signed in before and still has no phone: -39 leads to binding one. */
	static BindPhoneActivity signInWithoutPhone(String openid, boolean qq) throws Exception {
		// An account with no phone and no password that carries only the openid: this is the
		// earlier sign-in with no phone.
		User user = Store.addUser(null, null);
		user.username = "老用户";
		if (qq) {
			user.qq_openid = openid;
			System.setProperty("hzd.qq.identity", openid + ",qqtoken,7776000,老用户,http://img.hzd.local/old.png");
		} else {
			user.wx_openid = openid;
			System.setProperty("hzd.wx.identity", openid + ",老用户,http://img.hzd.local/old.png");
		}
		LoginActivity login = openLogin();
		click(login, qq ? R.id.qq_login_img : R.id.weixin_login_img);
		// The login screen closes even though no login happened, because it hands over to
		// BindPhoneActivity.
		waitFor(() -> login.isFinishing());
		assertFalse(HzdApplication.isLogin());
		return follow(login, BindPhoneActivity.class);
	}

	@Test
	public void signInWithoutPhoneBindsOne() throws Exception {
		BindPhoneActivity bind = signInWithoutPhone("qq-open-403", true);
		type(bind, R.id.et_phone, "13800000403");
		String code = askCode(bind, "13800000403", "获取验证码");
		type(bind, R.id.et_vetify, code);
		clickText(bind, "绑定");
		waitFor(() -> HzdApplication.isLogin() && bind.isFinishing());
		assertEquals("13800000403", HzdApplication.getInstance().getUsers().getPhone());
		// Binding attaches the phone to the same account that holds the QQ openid.
		assertEquals("qq-open-403", Store.userByPhone("13800000403").qq_openid);
	}

	/** After a WeChat sign-in, the phone is bound to another account: -78 offers to unbind it there, which binds it here and logs in. */
	@Test
	public void phoneOfAnotherAccountIsUnboundThere() throws Exception {
		// This account already owns the phone that the WeChat user will try to bind.
		User other = Store.addUser("13800000404", Store.md5("secret404"));
		BindPhoneActivity bind = signInWithoutPhone("wx-open-404", false);
		type(bind, R.id.et_phone, "13800000404");
		// A plain tap and not askCode: instead of sending a code, the backend's answer brings up
		// show_to_bind_ll, so no new code is awaited here.
		clickText(bind, "获取验证码");
		waitFor(() -> bind.findViewById(R.id.show_to_bind_ll).isShown());
		clickText(bind, "去解除绑定");
		CancelBindPhoneActivity cancel = follow(bind, CancelBindPhoneActivity.class);
		String code = askCode(cancel, "13800000404", "获取验证码");
		// Prefixing "1" makes the code wrong. For example, 482913 becomes 1482913, so the first
		// unbind attempt is refused.
		type(cancel, R.id.et_vetify, "1" + code);
		clickText(cancel, "解除绑定");
		waitForToast("验证码错误");
		type(cancel, R.id.et_vetify, code);
		clickText(cancel, "解除绑定");
		waitFor(() -> HzdApplication.isLogin() && cancel.isFinishing());
		// CancelBindPhoneActivity finishes with BindPhoneActivity.RESPOSE_CODE as its result.
		assertEquals(BindPhoneActivity.RESPOSE_CODE, shadowOf(cancel).getResultCode());
		// other is the same User object that Store holds, so unbinding clears its phone in place.
		assertNull(other.phone);
		assertEquals("wx-open-404", Store.userByPhone("13800000404").wx_openid);
		assertEquals("13800000404", HzdApplication.getInstance().getUsers().getPhone());
	}

	@Test
	public void findsBackThePasswordThenLogsInWithIt() throws Exception {
		Store.addUser("13800000405", Store.md5("secret405"));
		LoginActivity login = openLogin();
		clickText(login, "忘记密码");
		FindBackPswdActivity find = follow(login, FindBackPswdActivity.class);
		type(find, R.id.et_phone, "13800000405");
		String code = askCode(find, "13800000405", "获取验证码");
		type(find, R.id.et_vetify, code);
		type(find, R.id.et_password, "fresh405");
		clickText(find, "确定");
		waitForToast("请记住密码!");
		assertTrue(find.isFinishing());
		// login finds the existing record and adds no user, so this succeeds only with the new
		// password.
		login("13800000405", "fresh405");
	}
}
