/*
 * Drives the wallet screens under Robolectric against the in-memory backend: balance and cards,
 * setting, changing and recovering the pay password, adding and unbinding cards, withdrawals and
 * the records list. Each test seeds Store and Wallet first; openWallet then starts the app, logs
 * in with the shared password and waits out the progress dialog. Screens are followed by reading
 * the intent the previous activity started and building its target, and results are handed back
 * with receiveResult. Checks read the screen through rows and collect, the toasts, and the backend
 * user and records, which change in place.
 */
package com.dradario.hzd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradario.hzd.activity.AddBankCard1Activity;
import com.dradario.hzd.activity.AddBankCard2Activity;
import com.dradario.hzd.activity.BankCardInfoActivity;
import com.dradario.hzd.activity.BankCardListActivity;
import com.dradario.hzd.activity.ChangePayPswd2Activity;
import com.dradario.hzd.activity.ChangePayPswdActivity;
import com.dradario.hzd.activity.ForgetPayPswdActivity;
import com.dradario.hzd.activity.GetMoney1Activity;
import com.dradario.hzd.activity.GetMoney2Activity;
import com.dradario.hzd.activity.GetMoneyHistoryActivity;
import com.dradario.hzd.activity.MoneyDetailActivity;
import com.dradario.hzd.activity.MyWalletActivity;
import com.dradario.hzd.activity.PayManagerActivity;
import com.dradario.hzd.activity.SetPayPswdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import backend.User;
import backend.Wallet;

public class WalletTest extends AppTestBase {

	/** Starts the app, logs in and opens the wallet the way the "mine" tab does. */
	private static MyWalletActivity openWallet(String phone) throws Exception {
		startApp();
		login(phone, "pass123");
		// Built with an explicit intent and set up, then waits until no progress dialog shows, so
		// tests can read the loaded balance and cards at once.
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyWalletActivity.class)).setup().get();
		waitFor(() -> !progressShown());
		return wallet;
	}

	/** A user of the backend with a pay password, before the login. */
	private static User userWithPayPassword(String phone, String payPassword) {
		// The login password matches the one openWallet uses; pay_pwd is set on the backend object
		// directly and, as the asserts show, held as plain text.
		User user = Store.addUser(phone, Store.md5("pass123"));
		user.pay_pwd = payPassword;
		return user;
	}

	/** Follows the activity that the given one started last, keeping its controller. */
	private static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> cls) {
		// Reads and consumes the next started intent, checks its target class and returns the
		// set-up controller, so the caller can still drive pause and resume.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/**
	 * True while any progress dialog among those shown is still showing; dismissed ones do not
	 * count.
	 */
	private static boolean progressShown() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** Types the pay password into the shown dialog_pay_password and confirms it. */
	private static void enterPayPassword(String password) {
		// Takes the most recent dialog, which must already be showing, so call this only after the
		// step that opens the password dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.paypswd_pet)).setText(password);
		dialog.findViewById(R.id.btn_confirm).performClick();
	}

	/** The texts of the rows the list's own adapter makes (without header and footer), one line a row. */
	private static String rows(ListView list) {
		// Only the list's own adapter is read, so header and footer rows are left out; one card
		// row, for example, gives the bank name, a space, the number, a space and a newline.
		Adapter adapter = ownAdapter(list);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			collect(adapter.getView(i, null, list), text);
			text.append('\n');
		}
		return text.toString();
	}

	/**
	 * Walks the view tree depth first and appends each TextView's text plus a space, so EditText
	 * and Button texts join in too.
	 */
	private static void collect(View view, StringBuilder text) {
		if (view instanceof TextView) {
			text.append(((TextView) view).getText()).append(' ');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/**
	 * Counts every non-progress dialog in the shadow's shown list, whether it is still showing or
	 * not.
	 */
	private static int guides() {
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (!(dialog instanceof ProgressDialog)) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void walletShowsBalanceAndCardsWithGuideOnce() throws Exception {
		User user = Store.addUser("13977000001", Store.md5("pass123"));
		// Income of 88.5 and one card are seeded before login so the wallet loads them on opening.
		Wallet.change(user, 88.5, Wallet.INCOME, "收入");
		Wallet.addCard(user, "6222000011112222", "ICBC", "中国工商银行", "张三", "110101199001011234");
		MyWalletActivity wallet = openWallet("13977000001");
		assertEquals("88.5", text(wallet, R.id.allmoney_tv));
		assertEquals("1张银行卡", text(wallet, R.id.bankcard_no_tv));
		// The loaded balance is also copied into the app's current user.
		assertEquals(88.5, HzdApplication.getInstance().getUsers().getMoney(), 0);
		assertEquals("the guide the first time", 1, guides());

		// A second wallet instance, after idle, adds no dialog, so the count stays at one.
		Robolectric.buildActivity(MyWalletActivity.class).setup();
		idle();
		assertEquals("no guide the second time", 1, guides());
	}

	/** The wallet asks for a pay password when a card is added without one; the card goes in after it. */
	@Test
	public void setPayPasswordWhenAddingTheFirstCard() throws Exception {
		// This user has no pay password, so adding the first card detours to SetPayPswdActivity
		// for a result.
		MyWalletActivity wallet = openWallet("13977000002");
		wallet.findViewById(R.id.bankcard_no_tv).performClick();
		BankCardListActivity list = follow(wallet, BankCardListActivity.class);
		click(list, R.id.add_bandcard_bt);
		AddBankCard1Activity add = follow(list, AddBankCard1Activity.class);
		fillCard(add, 0, "6222000033334444");
		click(add, R.id.addbankcardcommit_bt);

		Intent request = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(SetPayPswdActivity.class.getName(), request.getComponent().getClassName());
		SetPayPswdActivity set = Robolectric.buildActivity(SetPayPswdActivity.class, request).setup().get();
		((EditText) set.findViewById(R.id.paypswd1_pet)).setText("123456");
		((EditText) set.findViewById(R.id.paypswd2_pet)).setText("654321");
		click(set, R.id.commit_bt);
		// Mismatched entries are refused with a toast and nothing reaches the backend, whose
		// pay_pwd stays null.
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		assertNull(Store.userByPhone("13977000002").pay_pwd);

		((EditText) set.findViewById(R.id.paypswd2_pet)).setText("123456");
		click(set, R.id.commit_bt);
		waitFor(() -> set.isFinishing());
		// A matching pair is stored and the app's user is marked as having a pay password.
		assertEquals("123456", Store.userByPhone("13977000002").pay_pwd);
		assertTrue(HzdApplication.getInstance().getUsers().isHad_pay_pwd());

		// The set screen's result code goes back to the add screen by hand; the card is then added
		// and the backend holds one card.
		shadowOf(add).receiveResult(request, shadowOf(set).getResultCode(), null);
		waitForToast("添加银行卡成功");
		assertEquals(1, Wallet.cards(Store.userByPhone("13977000002")).size());

		// The second add screen, started directly, picks item 2 from the bank chooser; its commit
		// finishes the screen and the count reaches two.
		AddBankCard2Activity other = Robolectric.buildActivity(AddBankCard2Activity.class).setup().get();
		click(other, R.id.choose_cards_tv);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		((EditText) other.findViewById(R.id.card_userno_et)).setText("6217000011112222");
		((EditText) other.findViewById(R.id.card_username_tv)).setText("张三");
		((EditText) other.findViewById(R.id.id_card_et)).setText("110101199001011234");
		click(other, R.id.commit_bt);
		waitFor(() -> other.isFinishing());
		assertEquals(2, Wallet.cards(Store.userByPhone("13977000002")).size());
	}

	/** Picks the bank at the index from R.array.banklist and fills the form. */
	private static void fillCard(AddBankCard1Activity add, int bank, String cardNo) {
		// Opens the bank chooser and clicks the item at the index; the form also needs the
		// agreement box checked.
		click(add, R.id.bank_type_tv);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(bank);
		((EditText) add.findViewById(R.id.bank_no_et)).setText(cardNo);
		((EditText) add.findViewById(R.id.card_username_et)).setText("张三");
		((EditText) add.findViewById(R.id.card_userno_et)).setText("110101199001011234");
		((CheckBox) add.findViewById(R.id.is_agree_ck)).setChecked(true);
	}

	@Test
	public void changePayPasswordAndForgetIt() throws Exception {
		userWithPayPassword("13977000003", "111111");
		MyWalletActivity wallet = openWallet("13977000003");
		// The pay manager is reached by the text of its entry.
		clickText(wallet, "支付管理");
		PayManagerActivity manager = follow(wallet, PayManagerActivity.class);
		click(manager, R.id.change_paypswd_tv);
		ChangePayPswdActivity verify = follow(manager, ChangePayPswdActivity.class);
		((EditText) verify.findViewById(R.id.old_paypswd_pet)).setText("222222");
		// A wrong old password, 222222 against 111111, is refused and the verify screen stays
		// open.
		click(verify, R.id.commit_bt);
		waitForToast("输入密码不正确，请重新输入");
		assertFalse(verify.isFinishing());

		((EditText) verify.findViewById(R.id.old_paypswd_pet)).setText("111111");
		click(verify, R.id.commit_bt);
		// The right one finishes verify and starts the change screen.
		waitFor(() -> verify.isFinishing());
		ChangePayPswd2Activity change = follow(verify, ChangePayPswd2Activity.class);
		((EditText) change.findViewById(R.id.new_paypswd_pet)).setText("333333");
		((EditText) change.findViewById(R.id.new2_paypswd_pet)).setText("333333");
		Store.userByPhone("13977000003").pay_pwd = "444444"; // changed elsewhere meanwhile
		// The backend now holds 444444, so the backend's old-password check fails and the change
		// screen stays open.
		click(change, R.id.commit_bt);
		waitForToast("原支付密码不正确");
		assertFalse(change.isFinishing());
		// Restoring 111111 lets the same form succeed and store 333333.
		Store.userByPhone("13977000003").pay_pwd = "111111";
		click(change, R.id.commit_bt);
		waitForToast("支付密码修改成功，请记住新密码");
		assertEquals("333333", Store.userByPhone("13977000003").pay_pwd);

		click(manager, R.id.forget_paypswd_tv);
		ForgetPayPswdActivity forget = follow(manager, ForgetPayPswdActivity.class);
		click(forget, R.id.call_findpswdback_iv);
		// The forget screen's call button starts a dial intent for the tel: number checked below.
		Intent dial = shadowOf(forget).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void addSeeAndUnbindACardBehindThePayPassword() throws Exception {
		// With pay password 123456 set, adding and unbinding a card ask for it in a dialog.
		userWithPayPassword("13977000004", "123456");
		MyWalletActivity wallet = openWallet("13977000004");
		wallet.findViewById(R.id.bankcard_no_tv).performClick();
		ActivityController<BankCardListActivity> listController = followController(wallet, BankCardListActivity.class);
		BankCardListActivity list = listController.get();
		// The empty list shows its no-result view once the first load ends.
		waitFor(() -> list.findViewById(R.id.load_no_result_ll).getVisibility() == View.VISIBLE);

		click(list, R.id.add_bandcard_bt);
		// A wrong password gives a toast and starts no screen; the right one, on a second tap,
		// starts AddBankCard1Activity, awaited with peek so follow can still consume it.
		enterPayPassword("654321");
		waitForToast("输入密码不正确，请重新输入");
		assertNull(shadowOf(list).getNextStartedActivity());
		click(list, R.id.add_bandcard_bt);
		enterPayPassword("123456");
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		AddBankCard1Activity add = follow(list, AddBankCard1Activity.class);
		// Bank index 5 of the bank list.
		fillCard(add, 5, "6225000055556666");
		click(add, R.id.addbankcardcommit_bt);
		waitForToast("添加银行卡成功");

		listController.pause().resume().pause().resume(); // two loads in flight
		ListView cards = (ListView) list.findViewById(R.id.bankcards_lv);
		// Both loads finish, with the sleep and idle letting a late one land, yet the list keeps
		// exactly one row.
		waitFor(() -> cards.getAdapter().getCount() == 1);
		Thread.sleep(500);
		idle();
		assertEquals("招商银行 6225000055556666 \n", rows(cards));

		// A row tap opens the card's info screen; its pop-up delete asks for the pay password
		// before unbinding, after which the backend has no cards.
		cards.performItemClick(null, 0, 0);
		BankCardInfoActivity info = follow(list, BankCardInfoActivity.class);
		assertTrue(screenText(info).contains("招商银行"));
		click(info, R.id.show_pop_iv);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.delte_bt).performClick();
		enterPayPassword("123456");
		waitForToast("银行卡解绑成功");
		assertEquals(0, Wallet.cards(Store.userByPhone("13977000004")).size());
	}

	@Test
	public void withdrawLowersTheBalance() throws Exception {
		User user = userWithPayPassword("13977000005", "123456");
		// Balance 100 and one card; withdrawing 30 should leave 70.
		Wallet.change(user, 100, Wallet.INCOME, "收入");
		Wallet.addCard(user, "6222000077778888", "BOC", "中国银行", "张三", "110101199001011234");
		MyWalletActivity wallet = openWallet("13977000005");
		click(wallet, R.id.getmoney_ll);
		GetMoney1Activity pick = follow(wallet, GetMoney1Activity.class);
		ListView cards = (ListView) pick.findViewById(R.id.bankcard_lv);
		// Waits for the picker's cards to load before tapping the only one.
		waitFor(() -> cards.getAdapter().getCount() == 1);
		cards.performItemClick(null, 0, 0);
		GetMoney2Activity withdraw = follow(pick, GetMoney2Activity.class);
		assertTrue(screenText(withdraw).contains("6222000077778888"));

		((EditText) withdraw.findViewById(R.id.getmoney_no_et)).setText("30");
		click(withdraw, R.id.getmoney_ll);
		enterPayPassword("123456");
		waitForToast("提现成功，请注意银行卡信息");
		// 70 is 100 minus 30, in the backend user, in the app's user and as the balance of the
		// newest record, which comes first.
		assertEquals(70, user.money, 0);
		assertEquals("the app's balance too", 70, HzdApplication.getInstance().getUsers().getMoney(), 0);
		Wallet.Record record = Wallet.records(user).get(0);
		assertEquals(Wallet.WITHDRAW, record.type);
		assertEquals(70, record.balance, 0);
	}

	/** The refusals: more than the balance (on the screen, and at the backend when the screen's is stale), a wrong password. */
	@Test
	public void withdrawalsRefused() throws Exception {
		User user = userWithPayPassword("13977000006", "123456");
		Wallet.change(user, 100, Wallet.INCOME, "收入");
		Wallet.Card card = Wallet.addCard(user, "6222000099990000", "BOC", "中国银行", "张三", "110101199001011234");
		openWallet("13977000006");
		// Opens the withdraw screen directly with the card id as a string extra named bank_id.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetMoney2Activity.class);
		intent.putExtra("bank_id", "" + card.card_id);
		GetMoney2Activity withdraw = Robolectric.buildActivity(GetMoney2Activity.class, intent).setup().get();

		((EditText) withdraw.findViewById(R.id.getmoney_no_et)).setText("101");
		click(withdraw, R.id.getmoney_ll);
		// 101 exceeds the shown 100 and is refused on the screen at once.
		assertEquals("钱包余额不足", ShadowToast.getTextOfLatestToast());

		// The backend balance drops to 50 while the screen still holds 100, so 60 passes the
		// screen check and opens the password dialog.
		Wallet.change(user, -50, Wallet.PAY, "订单付款");
		((EditText) withdraw.findViewById(R.id.getmoney_no_et)).setText("60");
		click(withdraw, R.id.getmoney_ll);
		// Clears earlier toasts so the waits below see only new ones.
		ShadowToast.reset();
		// A wrong password is refused and the dialog stays up for a second try; the right one then
		// fails at the backend since 60 exceeds 50, leaving 50 and the screen open.
		enterPayPassword("000000");
		waitForToast("支付密码不正确");
		enterPayPassword("123456");
		waitForToast("钱包余额不足");
		assertEquals(50, user.money, 0);
		assertFalse(withdraw.isFinishing());
	}

	@Test
	public void recordsListEachChangeWithTheBalanceAfterIt() throws Exception {
		User user = Store.addUser("13977000007", Store.md5("pass123"));
		// The balance after each change: 100, 80, 100, 69.5.
		Wallet.change(user, 100, Wallet.INCOME, "收入");
		Wallet.change(user, -20, Wallet.PAY, "订单付款");
		Wallet.change(user, 20, Wallet.REFUND, "订单退款");
		Wallet.change(user, -30.5, Wallet.WITHDRAW, "提现");
		MyWalletActivity wallet = openWallet("13977000007");

		click(wallet, R.id.money_detail_ib);
		MoneyDetailActivity detail = follow(wallet, MoneyDetailActivity.class);
		ListView list = (ListView) detail.findViewById(R.id.all_money_detail_lv);
		waitFor(() -> !progressShown());
		String all = rows(list);
		// One date-time pattern per row; rows run newest first, a refund is labelled as income and
		// a payment as online payment, with signed amounts to two decimals.
		String time = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d";
		assertTrue(all, all.matches("提现 T -30\\.50 余额： 69\\.50 \n收入 T \\+20\\.00 余额： 100\\.00 \n"
				.replace("T", time) + "在线支付 T -20\\.00 余额： 80\\.00 \n收入 T \\+100\\.00 余额： 100\\.00 \n".replace("T", time)));

		click(detail, R.id.choose_type_tv);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The out filter keeps only the withdrawal and the payment, still newest first.
		pop.getContentView().findViewById(R.id.out_moneydetail_tv).performClick();
		waitFor(() -> !progressShown());
		String out = rows(list);
		assertTrue(out, out.matches("提现 [^\n]*\n在线支付 [^\n]*\n"));

		click(wallet, R.id.getmoney_ll);
		GetMoney1Activity pick = follow(wallet, GetMoney1Activity.class);
		// The withdrawal history groups by month: this month's row shows 30.50 withdrawn, the
		// amount, a date-time and success.
		click(pick, R.id.getmoney_history_tv);
		GetMoneyHistoryActivity history = follow(pick, GetMoneyHistoryActivity.class);
		ListView months = (ListView) history.findViewById(R.id.getmoney_history_ls);
		waitFor(() -> months.getAdapter().getCount() == 1);
		// The heading is the current month, so the check holds because all records were made
		// during this run.
		String month = new java.text.SimpleDateFormat("yyyy年MM月").format(new java.util.Date());
		assertTrue(rows(months), rows(months).matches(month + " 提现:30\\.50 30\\.50 \\d\\d-\\d\\d \\d\\d:\\d\\d 成功 \n"));
	}
}
