/*
 * Shows the signed-in user's messages as a paged list with pull-to-refresh, load-more and
 * swipe-to-delete. Refresh and load-more set the shared page counter and call getMessageData.
 * Delete confirms in a dialog and then calls deleteMessageData. Both requests put the token and
 * parameters into a JSON object, encrypt it, and post it with the session id and IV. Their
 * callbacks never touch views: they post what codes 101/102 (list) and 111/112 (delete) to
 * mHandler, which updates entities, the adapter and the empty-state and error views on the main
 * thread.
 */
package com.dradario.hzd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.MessageEntity;
import com.dradario.hzd.utils.DialogUtil;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.NetworkUtils;
import com.dradario.hzd.utils.PixelUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.adapter.MessageListAdapter;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息列表
 *
 */
public class MessageListActivity extends BaseFragmentActivity {

    private PtrFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer load_more_list_view_container;
    private SwipeMenuListView message_lv;
    /**
     * Backing list shared with the adapter. Only mHandler's 101 and 111 branches change it, and
     * each change is followed by notifyDataSetChanged.
     */
    private ArrayList<MessageEntity> entities;

    /**
     * Shown when a successful load or delete leaves entities empty, and hidden otherwise.
     */
    private LinearLayout load_no_result_ll;
    /**
     * Shown by autoRefresh when the network is off. Tapping it retries autoRefresh.
     */
    private LinearLayout load_error_ll;

    /**
     * Page index sent with the list request. Pull-to-refresh resets it to 1 and load-more advances
     * it before the request goes out. Each request carries its page to the response handler,
     * which reads that value to decide whether to replace or append.
     */
    int page = 1;

    private MessageListAdapter adappter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagelist);

        // The list must exist before initData hands it to the adapter, because the adapter is
        // given this same instance.
        entities = new ArrayList<>();
        initView();
        initData();
    }

    private void initView() {

        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        load_more_list_view_container = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        message_lv = (SwipeMenuListView) findViewById(R.id.message_lv);
        load_no_result_ll = (LinearLayout) findViewById(R.id.load_no_result_ll);
        load_error_ll = (LinearLayout) findViewById(R.id.load_error_ll);
    }

    private void initData() {

        initTopBarForLeft("我的消息");

        adappter = new MessageListAdapter(this, entities);
        message_lv.setAdapter(adappter);

        // Keeps the refresh header visible for at least 1000 ms even when the response comes back
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                if (NetworkUtils.isNetOpen(MessageListActivity.this)) {
                    // A refresh always starts again from the first page, so the 101 branch will
                    // clear entities before adding the rows.
                    page = 1;
                    getMessageData();
                } else {
                    showToast(getResources().getString(R.string.no_network));
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows the pull only when message_lv is scrolled to its top, so pulling down in
                // the middle of the list just scrolls it.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, message_lv, header);
            }

        });

        // Stops the pull frame from reacting to sideways drags, which leaves horizontal swipes on
        // the rows to the swipe menu.
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        load_more_list_view_container.useDefaultHeader();
        load_more_list_view_container.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {

                if (NetworkUtils.isNetOpen(MessageListActivity.this)) {
                    // The page is advanced before the request goes out. If page 3 then fails, the
                    // 102 branch steps it back to 2, so the next load-more asks for 3 again.
                    page++;
                    getMessageData();
                } else {
                    showToast(getResources().getString(R.string.no_network));
                }
            }
        });

        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(R.mipmap.left_delete);
                // set item width
                openItem.setWidth(PixelUtil.dp2px(90));
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(getResources().getColor(R.color.yellow));
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        // Each row gets one swipe item, which sits at menu index 0, so the listener's case 0 is
        // the delete action.
        message_lv.setMenuCreator(creator);

        message_lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {

                switch (index) {
                    case 0:
                        // The entity is captured now, and its id is used once the dialog is
                        // confirmed. The id travels with the request and the row holding it is
                        // what gets removed on success.
                        final MessageEntity messageEntity = entities.get(position);

                        DialogUtil.showPublicDialog(MessageListActivity.this, "确定要删除此消息吗?", true, new DialogUtil.DialogBack() {


                            @Override
                            public void clickOK() {
                                // The int id becomes a string here. indexOfMessage later compares
                                // it the same way, by appending an empty string.
                                deleteMessageData(messageEntity.getMsg_id() + "", position);
                            }

                            @Override
                            public void clickNO() {

                            }
                        });
                        break;

                    default:
                        break;
                }
            }
        });

        load_error_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Retries through the same path as the first load, which checks the network again
                // and resets the placeholder views.
                autoRefresh();
            }
        });

        // 自动刷新
        autoRefresh();
    }

    private void autoRefresh() {

        if (NetworkUtils.isNetOpen(this)) {
            // autoRefresh() on the frame fires onRefreshBegin, which resets page to 1 and fetches.
            // The call is posted with a 150 ms delay and does not run right away.
            mPtrFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrameLayout.autoRefresh();
                }
            }, 150);

            // Both placeholders are hidden before the refresh starts, so only the response decides
            // whether the empty view comes back.
            load_no_result_ll.setVisibility(View.GONE);
            load_error_ll.setVisibility(View.GONE);
        } else {

            // When offline, the current rows stay as they are and only the error view is added.
            load_error_ll.setVisibility(View.VISIBLE);

            showToast(getResources().getString(R.string.no_network));
        }
    }

    /**
     * 消息列表
     */
    public void getMessageData() {
        HashMap<String, String> map = new HashMap<>();
        JSONObject json = new JSONObject();
        try {
            // The endpoint is named twice: once inside the encrypted payload and once as the POST
            // URL.
            json.put("target_api", "http://203.0.113.10:8084/e/v/personal/msg_list");
            json.put("token", HzdApplication.getInstance().getUsers().getToken());
            json.put("page", page);
            json.put("pagesize", "10");

            // The payload is encrypted and then URL-encoded as UTF-8. The IV read just after is
            // sent next to it. If anything in the try throws, the trace is printed and the map is
            // posted with only the entries added before the failure.
            String edata1 = URLEncoder.encode(
                    ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("data", edata1);
            map.put("iv", ClientEncryptionPolicy.getInstance().getIV());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Copied into a final local so each callback reports the page this request asked for, even
        // if a later refresh or load-more has changed page by then.
        final int requestPage = page;
        HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/msg_list", map, null, new HttpReturn() {
            @Override
            public void SuccessReturn(String result) {

                Message message = mHandler.obtainMessage();
                message.what = 101;
                message.obj = result;
                message.arg1 = requestPage;
                mHandler.sendMessage(message);
            }

            @Override
            public void FailReturn(String result) {

                Message message = mHandler.obtainMessage();
                message.what = 102;
                message.obj = result;
                message.arg1 = requestPage;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 消息删除
     */
    public void deleteMessageData(final String msg_id,final int position) {

        // Hidden again by the first statement in mHandler, whichever message arrives.
        showProgressBar(true, "请求中...");
        HashMap<String, String> map = new HashMap<>();
        JSONObject json = new JSONObject();
        try {
            json.put("target_api", "http://203.0.113.10:8084/e/v/personal/msg_del");
            json.put("token", HzdApplication.getInstance().getUsers().getToken());
            json.put("msg_id", msg_id);
            json.put("target_user_id", HzdApplication.getInstance().getUsers().getUser_id());

            String edata1 = URLEncoder.encode(
                    ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("data", edata1);
            map.put("iv", ClientEncryptionPolicy.getInstance().getIV());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Like the list request, the callbacks only post messages. All view and list changes
        // happen in mHandler on the thread that created it.
        HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/msg_del", map, null, new HttpReturn() {
            @Override
            public void SuccessReturn(String result) {

                Message message = mHandler.obtainMessage();
                message.what = 111;
                message.obj = result;
                // The id rides in the data bundle, so the success branch can find the entry to
                // drop.
                // What codes: 111 is delete success and 112 is delete failure.
                message.arg1 = position;
                message.getData().putString("msg_id", msg_id);
                mHandler.sendMessage(message);
            }

            @Override
            public void FailReturn(String result) {

                Message message = mHandler.obtainMessage();
                message.what = 112;
                message.obj = result;
                // The failure message carries no msg_id, and the 112 branch only shows the text as
                // a toast.
                message.arg1 = position;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Returns the first index whose id, converted to a string, equals msg_id, or -1 when none
     * matches. For example, with rows holding ids 7, 9 and 12, "9" gives 1 and "5" gives -1.
     */
    private int indexOfMessage(String msg_id) {
        for (int i = 0; i < entities.size(); i++) {
            if ((entities.get(i).getMsg_id() + "").equals(msg_id)) {
                return i;
            }
        }
        return -1;
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            // Every message, success or failure, list or delete, first hides the progress bar and
            // ends both the load-more and the pull-refresh indicators.
            showProgressBar(false);
            load_more_list_view_container.loadMoreFinish(true, true); // 停止滑动加载
            mPtrFrameLayout.refreshComplete(); // 停止下拉刷新

            switch (msg.what) {

                case 101:

                    try {
                        String result = (String) msg.obj;
                        LogUtil.e("ME", "消息列表=" + result);
                        JSONObject json = new JSONObject(result);

                        JSONObject data_json = json.optJSONObject("data");
                        int status = json.getInt("status");

                        // When shakeHandCheck accepts the status, only a toast is shown and the
                        // list is left as it is.
                        if (PublicUtils.shakeHandCheck(status)) {

                            showToast("请求数据中...");
                        } else if (status == 1) {

                            JSONArray msgs = data_json.getJSONArray("msgs");

                            // arg1 is the page the request was sent with. Page 1 replaces the list
                            // and any later page appends to it. For example, a page-2 reply with
                            // 10 rows turns 10 entries into 20.
                            if (msg.arg1 == 1) {
                                entities.clear();
                            }

                            for (int i = 0; i < msgs.length(); i++) {

                                JSONObject msg_json = (JSONObject) msgs.get(i);

                                MessageEntity entity = new MessageEntity();
                                // optInt and optString fill in 0 or an empty string when a field
                                // is missing, so one incomplete row does not abort the loop.
                                entity.setMsg_id(msg_json.optInt("msg_id"));
                                entity.setMsg_type(msg_json.optString("msg_type"));
                                entity.setCtime(msg_json.optString("ctime"));
                                entity.setContent(msg_json.optString("content"));

                                entities.add(entity);
                            }

                            /* 更新数据 */
                            adappter.notifyDataSetChanged();

                            if (entities.size() == 0) {

                                load_no_result_ll.setVisibility(View.VISIBLE);
                            } else {

                                load_no_result_ll.setVisibility(View.GONE);
                            }

                        } else if (status == -1) {// 过期

                            HzdApplication.showReloginDialog(MessageListActivity.this, true);
                        } else {

                            // For any other status, the server's text is shown only when a data
                            // object came back.
                            if (data_json != null) {
                                String text = data_json.getString("text");
                                showToast(text);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                case 102:

                    // Steps page back only for a failed load-more, and only when no later request
                    // has moved page since then. For example, a failed page 3 with page still at 3
                    // goes back to 2. If a refresh has already set page to 1, the value is left
                    // alone.
                    if (msg.arg1 > 1 && page == msg.arg1) {
                        page--;
                    }
                    String result = (String) msg.obj;
                    showToast(result);
                    break;

                case 111:

                    try {
                        String result_del = (String) msg.obj;

                        // The row is found again by id when the response arrives, rather than
                        // trusted by its position from the tap, because a refresh or load-more in
                        // the meantime can shift or replace rows. If the id is gone, -1 comes back
                        // and nothing is removed.
                        int position = indexOfMessage(msg.getData().getString("msg_id"));

                        LogUtil.e("ME", "消息删除=" + result_del);
                        JSONObject json = new JSONObject(result_del);

                        JSONObject data_json = json.optJSONObject("data");
                        int status = json.getInt("status");

                        if (PublicUtils.shakeHandCheck(status)) {

                            showToast("请求数据中...");
                        } else if (status == 1) {

                            // The adapter is still notified and the empty view re-checked, even
                            // when nothing was removed.
                            if (position >= 0) {
                                entities.remove(position);
                            }

                            /* 更新数据 */
                            adappter.notifyDataSetChanged();

                            if (entities.size() == 0) {

                                load_no_result_ll.setVisibility(View.VISIBLE);
                            } else {

                                load_no_result_ll.setVisibility(View.GONE);
                            }

                        } else if (status == -1) {// 过期

                            HzdApplication.showReloginDialog(MessageListActivity.this, true);
                        } else {

                            String text = data_json.getString("text");
                            showToast(text);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                case 112:

                    // For a delete failure, the callback's text is shown unchanged and the list is
                    // kept as it was.
                    String result_del_error = (String) msg.obj;
                    showToast(result_del_error);
                    break;

                default:
                    break;
            }
        }
    };
}
