/*
 * Shows the details of one store's app, identified by the store_id passed in the intent. onCreate
 * binds the views, then initData wires the listeners and, when a network is available,
 * getAppDetails posts the request. Its response fills the banner pager, logo, score, texts and
 * collect checkbox, and adds AppDetailsServiceFragment. The parsed response is kept in
 * appsDetailsData, and each click handler checks it for null first, so the buttons do nothing
 * until a load succeeds. Its is_collect value is the shared collect state: -1 means not collected,
 * and any other value is the collect id that unCollection sends back.
 */
package com.dradario.hzd.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.fragment.AppDetailsServiceFragment;
import com.dradario.hzd.models.AppsDetailsData;
import com.dradario.hzd.models.MerchantService;
import com.dradario.hzd.models.Users;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.NetworkUtils;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.UmengShareUtil;
import com.dradario.hzd.utils.event.CollectionEvent;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.adapter.ImagePagerAdapter;
import com.dradario.hzd.views.widgets.AutoScrollViewPager;
import com.dradario.hzd.views.widgets.ControlableScrollView;
import com.dradario.hzd.views.widgets.DrawableCenterTextView;
import com.dradario.hzd.views.widgets.ScoreView;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppDetailsActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Auto-scrolling banner of the app's images; it is hidden together with the indicator when the
     * image list is empty.
     */
    private AutoScrollViewPager details_top_pager;

    private SimpleDraweeView app_head_img;

    private ExpandableTextView app_desc_tv;

    private TextView app_name_tv;

    private Button app_share_bt;

    /**
     * Created only after a successful details response, so it stays null before that; the scroll
     * listener relies on this null check.
     */
    private AppDetailsServiceFragment appDetailsServiceFragment;

    private DrawableCenterTextView apps_details_call_tv, apps_details_download_tv;

    private CirclePageIndicator indicator;

    private ScoreView apps_details_rb;

    /**
     * Taken from the intent; it is used for the title bar and the share popup, not the name
     * returned by the server.
     */
    private String appName;

    /**
     * Identifies the store in the details request, in the fragment arguments and in the collect
     * request.
     */
    private String store_id;

    private ArrayList<String> imageUrls;

    private ControlableScrollView mScrollView;

    /**
     * Null until a details response with status 1 arrives; every handler that reads it checks for
     * null or runs only after such a response.
     */
    private AppsDetailsData appsDetailsData;

    private List<MerchantService> merchantServiceList;

    /**
     * Mirrors is_collect: unchecked for -1, checked for any collect id. Clicks are handled by the
     * listener set in initData, not by onClick.
     */
    private CheckBox check_collect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_details);
        // Both extras must be read before initData, because the title uses appName and
        // getAppDetails sends store_id.
        appName = getIntent().getStringExtra("appName");
        store_id = getIntent().getStringExtra("store_id");
        initView();
        initData();

    }

    private void initView() {
        details_top_pager = (AutoScrollViewPager) findViewById(R.id.details_top_pager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        app_head_img = (SimpleDraweeView) findViewById(R.id.app_head_img);
        app_share_bt = (Button) findViewById(R.id.app_share_bt);
        app_desc_tv = (ExpandableTextView) findViewById(R.id.app_desc_tv);
        app_name_tv = (TextView) findViewById(R.id.app_name_tv);
        apps_details_rb = (ScoreView) findViewById(R.id.apps_details_rb);
        apps_details_download_tv = (DrawableCenterTextView) findViewById(R.id.apps_details_download_tv);
        apps_details_call_tv = (DrawableCenterTextView) findViewById(R.id.apps_details_call_tv);
        mScrollView = (ControlableScrollView) findViewById(R.id.mScrollView);
        check_collect = (CheckBox) findViewById(R.id.check_collect);
    }

    private void initData() {
        initTopBarForLeft(appName);

        apps_details_call_tv.setOnClickListener(this);
        apps_details_download_tv.setOnClickListener(this);
        app_share_bt.setOnClickListener(this);
        // Without a network only a toast is shown; nothing retries the load, so the page stays
        // empty and the buttons stay inert.
        if (NetworkUtils.isNetOpen(this)) {
            getAppDetails();
        } else {
            showToast(getResources().getString(R.string.no_network));
        }

        // Forwards each scroll callback to the service fragment's loadMore; callbacks that arrive
        // before the details response has added the fragment are skipped.
        mScrollView.setOnScrollListener(new ControlableScrollView.OnScrollListener() {
            @Override
            public void onScroll(ControlableScrollView v) {

                if (appDetailsServiceFragment != null) {
                    appDetailsServiceFragment.loadMore();
                }
            }
        });

        check_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox flips its checked state before this listener runs. The login and
                // no-network branches therefore flip it back to undo the click, while the request
                // branches keep the new state and let the response confirm or revert it.
                if (appsDetailsData != null) {
                    if (!HzdApplication.getInstance().isLogin()) {
                        startActivity(new Intent(AppDetailsActivity.this, LoginActivity.class));
                        if (check_collect.isChecked()) {
                            check_collect.setChecked(false);
                        } else {
                            check_collect.setChecked(true);
                        }

                    } else if (!NetworkUtils.isNetOpen(AppDetailsActivity.this)) {
                        showToast(getResources().getString(R.string.no_network));
                        if (check_collect.isChecked()) {
                            check_collect.setChecked(false);
                        } else {
                            check_collect.setChecked(true);
                        }
                    } else if (appsDetailsData.getData().getIs_collect() == -1) {
                        collection();
                    } else {
                        unCollection();
                    }
                }


            }
        });
    }

    /**
     * Sends the store id and the "android" tag, and adds target_user_id only when a user is logged
     * in.
     */
    private void getAppDetails() {
        Map<String, Object> map = new HashMap<>();

        map.put("target_store_id", store_id);
        map.put("from", "android");

        if (HzdApplication.getInstance().isLogin()) {
            map.put("target_user_id", HzdApplication.getInstance().getUsers().getUser_id());
        }
        HttpRequest.post(map,
                "http://203.0.113.10:8084/nv/shop/app_detail",
                new RequestJsonHandler() {
                    @Override
                    public void onRequestFinish(JsonData response) {
                        try {
                            // The response is mapped onto AppsDetailsData with the application's
                            // shared mapper. A parse IOException is only printed, so no toast
                            // appears in that case.
                            AppsDetailsData data = HzdApplication.getInstance().mObjectMapper.readValue(response.toString(), AppsDetailsData.class);
                            // Status 1 is the only accepted result; a null mapping or any other
                            // status shows the server-error toast and leaves appsDetailsData
                            // unchanged.
                            if (data != null && data.getStatus() == 1) {
                                appsDetailsData = data;

                                Uri uri = Uri.parse(appsDetailsData.getData().getLogo());
                                DraweeController draweeController =
                                        Fresco.newDraweeControllerBuilder()
                                                .setUri(uri)
                                                .setAutoPlayAnimations(true)
                                                .build();
                                app_head_img.setController(draweeController);

                                // With images, the pager gets an adapter, the indicator is bound
                                // to it and it auto-scrolls every 2000 ms. With an empty list,
                                // both views are removed from the layout instead of showing a
                                // blank banner.
                                if (!appsDetailsData.getData().getImg_list().isEmpty()) {

                                    details_top_pager.setAdapter(new ImagePagerAdapter(
                                            AppDetailsActivity.this,
                                            appsDetailsData.getData().getImg_list()
                                    ));
                                    indicator.setViewPager(details_top_pager);
                                    details_top_pager.setInterval(2000);
                                    details_top_pager.setSlideBorderMode(2);
                                } else {
                                    details_top_pager.setVisibility(View.GONE);
                                    indicator.setVisibility(View.GONE);
                                }
                                apps_details_rb.setScore(appsDetailsData.getData().getScore());
                                // An empty summary is replaced by a placeholder text; appending ""
                                // turns the other values into strings.
                                app_desc_tv.setText(appsDetailsData.getData().getSummary().equals("") ? "无" : appsDetailsData.getData().getSummary() + "");
                                app_name_tv.setText(appsDetailsData.getData().getName() + "");
                                // The initial checkbox state follows is_collect, for example -1
                                // gives unchecked and 57 gives checked.
                                if (appsDetailsData.getData().getIs_collect() == -1) {
                                    check_collect.setChecked(false);
                                } else {
                                    check_collect.setChecked(true);
                                }

                                // The fragment is created and added once per successful load, and
                                // its store_id argument is set before the transaction commits.
                                FragmentManager fragmentManager = getSupportFragmentManager();
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                appDetailsServiceFragment = new AppDetailsServiceFragment();
                                transaction.add(R.id.app_details_service_fragment, appDetailsServiceFragment);

                                Bundle args = new Bundle();
                                args.putString("store_id", store_id);
                                appDetailsServiceFragment.setArguments(args);
                                // The response can arrive after the activity has saved its state,
                                // where a plain commit would throw; this variant commits anyway
                                // and accepts that the addition may be lost on restore.
                                transaction.commitAllowingStateLoss();

                            } else {
                                // 错误
                                showToast(getResources().getString(R.string.server_error_please_aggin_later));
                            }
                            LogUtil.i("result", response.toString() + "数据");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(FailData failData) {
                        super.onRequestFail(failData);
                        showToast(getResources().getString(R.string.server_error_please_aggin_later));
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        // Dispatches the share, download and call buttons by view id; all three are registered in
        // initData.
        switch (v.getId()) {
            case R.id.app_share_bt:
                UmengShareUtil.showSharePop(
                        AppDetailsActivity.this,
                        appName
                );
                break;
            case R.id.apps_details_download_tv:
                if (appsDetailsData != null) {
                    // On Wi-Fi the download service starts at once. On any other connection it
                    // starts only after the user confirms the dialog, and with no connection only
                    // a long toast is shown.
                    if (NetworkUtils.isNetworkConnected(this)) {
                        if (NetworkUtils.isWifiConnected(this)) {    // wifi网络,直接下载
                            PublicUtils.openDownLoadService(AppDetailsActivity.this, appsDetailsData.getData().getDown_link(),appsDetailsData.getData().getName());
                        } else {    // 非wifi网络,用户确认后再下载
                            // The negative button has no listener, so it just dismisses the dialog
                            // without downloading.
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.tip).setMessage(R.string.no_wifi_force_play)
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            PublicUtils.openDownLoadService(AppDetailsActivity.this, appsDetailsData.getData().getDown_link(),appsDetailsData.getData().getName());
                                        }
                                    }).setNegativeButton(R.string.no, null).create().show();
                        }
                    } else {
                        Toast.makeText(AppDetailsActivity.this, R.string.no_network, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.apps_details_call_tv:
                if (appsDetailsData != null) {
                    // Passes the store id and phone from the loaded details to the shared call
                    // dialog.
                    PublicUtils.showCallDialog(this, appsDetailsData.getData().getStore_id(), appsDetailsData.getData().getPhone());
                }
            default:
                break;
        }
    }

    /**
     * Builds a JSON payload with the target API, the user's token, the store id, type 1 and the
     * app name. It encrypts the payload with ClientEncryptionPolicy, URL-encodes it and posts it
     * with the session id and IV. It is reached only from the checkbox listener, after the checks
     * for details, login and network have passed.
     */
    private void collection() {
        Map<String, Object> map = new HashMap<>();
        JSONObject json = new JSONObject();
        try {
            json.put("target_api", "http://203.0.113.10:8084/e/v/personal/collect");
            json.put("token", HzdApplication.getInstance().getUsers().getToken());
            json.put("target_id", store_id);
            json.put("type", 1);
            json.put("name", appsDetailsData.getData().getName());

            String edata1 = URLEncoder.encode(ClientEncryptionPolicy
                    .getInstance().encrypt(json), "utf-8");

            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
            map.put("data", edata1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The progress bar is shown before posting, and each of the two callbacks hides it again.
        showProgressBar(true, "收藏中...");
        HttpRequest.post(map,
                "http://203.0.113.10:8084/e/v/personal/collect",
                new RequestJsonHandler() {
                    @Override
                    public void onRequestFinish(JsonData response) {
                        showProgressBar(false);
                        try {
                            // The reply carries its own encrypted data and IV; once decrypted, it
                            // holds a status and a data object.
                            String rData = ClientEncryptionPolicy.getInstance().decrypt(
                                    response.optString("data"),
                                    response.optString("iv")
                            );

                            JSONObject jsonObject = new JSONObject(rData);
                            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                            LogUtil.i("result", jsonObjectData.toString() + "收藏");
                            // When shakeHandCheck accepts the status, only a toast is shown and
                            // neither the checkbox nor is_collect is changed.
                            if (PublicUtils.shakeHandCheck(jsonObject.optInt("status"))) {
                                showToast("请求数据中...");
                            } else {
                                if (jsonObject.optInt("status") == 1) {
                                    showToast("收藏成功!");
                                    // The returned collect_id becomes is_collect, for example 57.
                                    // unCollection later sends that 57 back, and the next click
                                    // routes to it.
                                    appsDetailsData.getData().setIs_collect(jsonObjectData.optInt("collect_id"));
                                    check_collect.setChecked(true);

                                    // The user's collect count goes up by one and the updated
                                    // Users object is stored again; CollectionEvent then notifies
                                    // EventBus subscribers.
                                    Users users = HzdApplication.getInstance().getUsers();
                                    users.setCollect_count(users.getCollect_count() + 1);
                                    HzdApplication.getInstance().setUsers(users);
                                    EventBus.getDefault().post(new CollectionEvent());

                                } else {
                                    // A rejected request unchecks the box and shows the text the
                                    // server returned.
                                    check_collect.setChecked(false);
                                    showToast(jsonObjectData.optString("text"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // After a decrypt or parse error the checkbox is restored from
                            // is_collect, which is still -1 here, so it ends unchecked.
                            check_collect.setChecked(appsDetailsData.getData().getIs_collect() != -1);
                            showToast(getResources().getString(R.string.server_error_please_aggin_later));
                        }
                    }

                    @Override
                    public void onRequestFail(FailData failData) {
                        super.onRequestFail(failData);
                        // A network failure means the item was not collected, so the box is
                        // unchecked.
                        check_collect.setChecked(false);
                        showProgressBar(false);
                        showToast(getResources().getString(R.string.server_error_please_aggin_later));
                        Log.i("result", failData.getErrorType() + "失败");
                    }
                }
        );
    }

    /**
     * Mirrors collection, but sends the stored is_collect as collect_id so the server can remove
     * that exact entry.
     */
    private void unCollection() {
        Map<String, Object> map = new HashMap<>();
        JSONObject json = new JSONObject();
        try {
            json.put("target_api", "http://203.0.113.10:8084/e/v/personal/un_collect");
            json.put("token", HzdApplication.getInstance().getUsers().getToken());
            json.put("collect_id", appsDetailsData.getData().getIs_collect());

            String edata1 = URLEncoder.encode(ClientEncryptionPolicy
                    .getInstance().encrypt(json), "utf-8");

            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
            map.put("data", edata1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        showProgressBar(true, "取消收藏中...");
        HttpRequest.post(map,
                "http://203.0.113.10:8084/e/v/personal/un_collect",
                new RequestJsonHandler() {
                    @Override
                    public void onRequestFinish(JsonData response) {
                        showProgressBar(false);
                        try {
                            String rData = ClientEncryptionPolicy.getInstance().decrypt(
                                    response.optString("data"),
                                    response.optString("iv")
                            );
                            JSONObject jsonObject = new JSONObject(rData);
                            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                            LogUtil.i("result", jsonObjectData.toString() + "取消收藏");
                            if (PublicUtils.shakeHandCheck(jsonObject.optInt("status"))) {
                                showToast("请求数据中...");
                            } else {
                                if (jsonObject.optInt("status") == 1) {
                                    showToast("取消收藏成功!");
                                    check_collect.setChecked(false);
                                    // Resetting to -1 routes the next checkbox click back to
                                    // collection.
                                    appsDetailsData.getData().setIs_collect(-1);

                                    Users users = HzdApplication.getInstance().getUsers();
                                    // Decrements the user's collect count, the counterpart of the
                                    // increment in collection.
                                    users.setCollect_count(users.getCollect_count() - 1);
                                    HzdApplication.getInstance().setUsers(users);
                                    EventBus.getDefault().post(new CollectionEvent());
                                } else {
                                    // A rejected removal keeps the item collected, so the box is
                                    // checked again.
                                    check_collect.setChecked(true);
                                    showToast(jsonObjectData.optString("text"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Restores the box from is_collect, which still holds the collect id,
                            // so it ends checked.
                            check_collect.setChecked(appsDetailsData.getData().getIs_collect() != -1);
                            showToast(getResources().getString(R.string.server_error_please_aggin_later));
                        }
                    }

                    @Override
                    public void onRequestFail(FailData failData) {
                        super.onRequestFail(failData);
                        // A network failure leaves the item collected, so the box is checked
                        // again.
                        check_collect.setChecked(true);
                        showProgressBar(false);
                        showToast(getResources().getString(R.string.server_error_please_aggin_later));
                        Log.i("result", failData.getErrorType() + "失败");
                    }
                }
        );
    }
}
