/*
 * Checks the message list screen for one logged-in user. The user sees only their own messages,
 * newest first. Deleting a row through its swipe-menu button and a confirmation removes that
 * message from the backend and leaves another user's messages alone.
 */
package com.dradario.hzd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dradario.hzd.activity.MessageListActivity;

import org.junit.Test;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Messages;
import backend.Store;
import backend.User;

/** Messages: the list of one's messages and the delete by swipe. */
public class MessageTest extends AppTestBase {

	@Test
	public void ownMessagesAreListedAndASwipeDeletesOne() throws Exception {
		startApp();
		User user = Store.addUser("13900091001", Store.md5("secret12"));
		User other = Store.addUser("13900091002", Store.md5("secret12"));
		Messages.add(user.user_id, "订单已付款", "订单1001已付款￥20");
		// This message belongs to the other user, so a count of two on screen shows that the list
		// is filtered by owner.
		Messages.add(other.user_id, "退款成功", "订单1002的￥30已退回余额");
		Messages.add(user.user_id, "商家已去服务", "小李保洁已为订单1001去服务");
		login("13900091001", "secret12");

		MessageListActivity screen = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.message_lv);
		waitTimed(() -> ownAdapter(list).getCount() > 0);
		assertEquals(2, ownAdapter(list).getCount());
		String newest = screenText(screen);
		// The message added last must appear earlier in the screen text than the one added first,
		// which means the list is ordered newest first.
		assertTrue(newest, newest.indexOf("商家已去服务：小李保洁已为订单1001去服务") < newest.indexOf("订单已付款：订单1001已付款￥20"));

		// the row's delete button (the swipe menu), then confirm
		ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Row 0 is the newest message, so after deleting it only the first-added message, 订单已付款,
		// should remain. The other user's single message must survive.
		waitTimed(() -> ownAdapter(list).getCount() == 1);
		assertEquals(1, Messages.of(user.user_id).size());
		assertEquals("订单已付款", Messages.of(user.user_id).get(0).title);
		assertEquals(1, Messages.of(other.user_id).size());
	}
}
