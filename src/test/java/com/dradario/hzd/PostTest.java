/*
 * Drives the posts feed end to end under Robolectric: each test seeds the in-memory backend
 * through FreshRoutes and Store, builds the activities, taps views and then checks both the screen
 * and the backend objects. The feed helper builds FreshThingsActivity and waits until its own
 * adapter holds rows, and row rebuilds one post's row from that adapter by fresh_id. The backend's
 * Fresh objects change in place, so a test reads likes and comments on the returned post after a
 * tap. Activity results are handed back by hand with receiveResult.
 */
package com.dradario.hzd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradario.hzd.activity.FreshAddActivity;
import com.dradario.hzd.activity.FreshThingsActivity;
import com.dradario.hzd.activity.ShowViewPagePicsActivity;
import com.dradario.hzd.models.FreshThingEntity;

import org.junit.Test;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.util.Collections;

import backend.FreshRoutes;
import backend.Store;
import backend.User;

/** Posts ('新鲜事'): the feed, like, comment, delete, pictures, a new post. */
public class PostTest extends AppTestBase {

	/**
	 * The one login password of every user made here; user stores its MD5 hash and the tests log
	 * in with the plain text.
	 */
	private static final String PASSWORD = "secret12";

	/**
	 * Builds and sets up the feed, then waits until its own adapter has at least one post; every
	 * test adds a post first, since an empty feed would never meet this wait.
	 */
	private static FreshThingsActivity feed() throws Exception {
		final FreshThingsActivity feed = Robolectric.buildActivity(FreshThingsActivity.class).setup().get();
		final ListView list = (ListView) feed.findViewById(R.id.fresh_things_lv);
		waitFor(() -> ownAdapter(list).getCount() > 0);
		return feed;
	}

	private static ListView list(Activity feed) {
		return (ListView) feed.findViewById(R.id.fresh_things_lv);
	}

	/** The row of the post, made by the feed's adapter. */
	private static View row(Activity feed, int freshId) {
		// Scans the adapter's items for the id and builds a new view for that position with no
		// view to reuse; returns null when no item carries the id, which the delete test relies
		// on.
		ListView list = list(feed);
		ListAdapter adapter = ownAdapter(list);
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((FreshThingEntity) adapter.getItem(i)).getFresh_id() == freshId) {
				return adapter.getView(i, null, list);
			}
		}
		return null;
	}

	/**
	 * Registers a backend user under the phone with the hashed shared password, so login(phone,
	 * PASSWORD) matches it.
	 */
	private static User user(String phone) {
		return Store.addUser(phone, Store.md5(PASSWORD));
	}

	@Test
	public void feedLoadMoreExtendsTheFirstPage() throws Exception {
		startApp();
		User author = user("13900092001");
		// Twelve posts, two more than the feed's first page of ten, added oldest first.
		for (int i = 1; i <= 12; i++) {
			FreshRoutes.add(author, "第" + i + "条新鲜事", Collections.<String>emptyList());
		}
		FreshThingsActivity feed = feed();
		ListView list = list(feed);
		// Newest first: post 12 leads the first page, which holds posts 12 down to 3.
		assertEquals(10, ownAdapter(list).getCount());
		assertEquals("第12条新鲜事", ((FreshThingEntity) ownAdapter(list).getItem(0)).getContent());

		// tap the load-more footer
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		// The footer is the last view of the wrapping adapter, not of ownAdapter; tapping it loads
		// the next page, and the wait ends once the count passes ten.
		waitFor(() -> ownAdapter(list).getCount() > 10);
		assertEquals("第12条新鲜事", ((FreshThingEntity) ownAdapter(list).getItem(0)).getContent());
		// Appended, not replaced: indexes 0 to 9 keep posts 12 to 3, so index 10 is post 2.
		assertEquals("第2条新鲜事", ((FreshThingEntity) ownAdapter(list).getItem(10)).getContent());
	}

	@Test
	public void likeCommentAndDeleteOwnCommentAndPost() throws Exception {
		startApp();
		User me = user("13900092002");
		final FreshRoutes.Fresh post = FreshRoutes.add(me, "今天天气不错", Collections.<String>emptyList());
		login("13900092002", PASSWORD);
		final FreshThingsActivity feed = feed();

		View row = row(feed, post.fresh_id);
		// The like reaches the backend: the row's counter turns to 1 and the post's zans list gets
		// the user id.
		row.findViewById(R.id.dianzan_ll).performClick();
		final TextView zans = (TextView) row.findViewById(R.id.zan_count_tv);
		waitFor(() -> "1".equals(zans.getText().toString()));
		assertTrue(post.zans.contains(me.user_id));

		// comment through the row's pop-up
		row.findViewById(R.id.open_message_ib).performClick();
		// The pop-up the row button opened is fetched from the application shadow; its comment
		// item shows the feed's comment box.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.pop_comment_tv).performClick();
		((EditText) feed.findViewById(R.id.comment)).setText("是啊");
		click(feed, R.id.send_comment_bt);
		// Waits twice: first for the backend to store the comment, then for the row's nested
		// comments list to show it.
		waitFor(() -> post.comments.size() == 1);
		ListView comments = (ListView) row.findViewById(R.id.fresh_comments_lv);
		waitFor(() -> comments.getAdapter().getCount() == 1);
		TextView comment = (TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.comment_tv);
		// An own comment ends with two spaces and a clickable delete word, which is tapped below
		// through its span.
		assertEquals("是啊  删除", comment.getText().toString());

		// delete it by its "删除"
		ClickableSpan delete = ((Spanned) comment.getText()).getSpans(0, comment.length(), ClickableSpan.class)[0];
		delete.onClick(comment);
		// Deleting asks for confirmation; the comment must then vanish from both the backend and
		// the row's list.
		confirmDialog();
		waitFor(() -> post.comments.isEmpty() && comments.getAdapter().getCount() == 0);

		// and the post
		final int before = ownAdapter(list(feed)).getCount();
		// The count was taken before the delete so the wait can expect exactly one row fewer.
		row.findViewById(R.id.fresh_delete_tv).performClick();
		confirmDialog();
		waitFor(() -> ownAdapter(list(feed)).getCount() == before - 1);
		assertEquals(null, row(feed, post.fresh_id));
	}

	@Test
	public void othersPostsAndCommentsOfferNoDelete() throws Exception {
		startApp();
		User author = user("13900092003");
		User reader = user("13900092004");
		FreshRoutes.Fresh post = FreshRoutes.add(author, "别人的新鲜事", Collections.<String>emptyList());
		// A comment by the author goes straight into the backend post with a fixed id, so the
		// reader finds one comment already there.
		FreshRoutes.Comment byAuthor = new FreshRoutes.Comment();
		byAuthor.comment_id = 900001;
		byAuthor.user_id = author.user_id;
		byAuthor.comment = "欢迎评论";
		post.comments.add(byAuthor);
		login("13900092004", PASSWORD);
		FreshThingsActivity feed = feed();
		View row = row(feed, post.fresh_id);
		// The reader is not the author, so the post's delete view is gone and the comment text
		// carries no delete word.
		assertEquals(View.GONE, row.findViewById(R.id.fresh_delete_tv).getVisibility());
		ListView comments = (ListView) row.findViewById(R.id.fresh_comments_lv);
		TextView comment = (TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.comment_tv);
		assertEquals("欢迎评论", comment.getText().toString());
	}

	@Test
	public void newPostWithAPictureShowsInTheFeedAndOpensFullScreen() throws Exception {
		startApp();
		User me = user("13900092005");
		// A first post so that feed() has a row to wait for.
		FreshRoutes.add(me, "我的第一条新鲜事", Collections.<String>emptyList());
		login("13900092005", PASSWORD);
		FreshThingsActivity feed = feed();
		click(feed, R.id.add_fresh_tv);
		// The add button starts FreshAddActivity for a result; the test builds that activity from
		// the same intent.
		ShadowActivity.IntentForResult forResult = shadowOf(feed).getNextStartedActivityForResult();
		assertEquals(FreshAddActivity.class.getName(), forResult.intent.getComponent().getClassName());
		final FreshAddActivity add = Robolectric.buildActivity(FreshAddActivity.class, forResult.intent).setup().get();

		// empty: refused
		click(add, R.id.fresh_send_bt);
		// Sending with empty content is refused with a toast saying content cannot be empty.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		// a picture from the gallery
		click(add, R.id.fresh_add_pic_tv);
		ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		Uri picture = Uri.parse("content://media/external/images/1");
		// Registers bytes for the URI so the activity's content resolver can open it; the returned
		// result then adds one thumbnail to the pictures row.
		shadowOf(add.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[] {1, 2, 3, 4}));
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		assertEquals(1, ((ViewGroup) add.findViewById(R.id.fresh_imgs_ll)).getChildCount());

		((EditText) add.findViewById(R.id.fresh_content_et)).setText("新开的面馆很好吃");
		click(add, R.id.fresh_send_bt);
		// Sending finishes the add screen with RESULT_OK; that code and intent are then passed to
		// the feed by hand.
		waitFor(() -> add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		shadowOf(feed).receiveResult(forResult.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

		final ListView list = list(feed);
		// Waits until the new post is first in the feed; it carries the one picture.
		waitTimed(() -> "新开的面馆很好吃".equals(((FreshThingEntity) ownAdapter(list).getItem(0)).getContent()));
		FreshThingEntity shown = (FreshThingEntity) ownAdapter(list).getItem(0);
		assertEquals(1, shown.getImgs().size());

		View row = ownAdapter(list).getView(0, null, list);
		GridView pictures = (GridView) row.findViewById(R.id.fresh_gv);
		// Tapping the first picture opens ShowViewPagePicsActivity, whose pics_urls extra equals
		// the post's list of big images.
		pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0);
		Intent full = shadowOf(feed).getNextStartedActivity();
		assertEquals(ShowViewPagePicsActivity.class.getName(), full.getComponent().getClassName());
		ShowViewPagePicsActivity pics = Robolectric.buildActivity(ShowViewPagePicsActivity.class, full).setup().get();
		assertFalse(pics.isFinishing());
		assertEquals(shown.getB_imgs(), full.getStringArrayListExtra("pics_urls"));
	}
}
