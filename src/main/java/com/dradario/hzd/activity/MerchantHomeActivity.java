/*
 * Shows one merchant's page as three swipeable tabs (services, reviews, merchant details) and lets
 * the user add or remove the merchant from their favourites with a checkbox. The store id arrives
 * in the launching Intent and is handed to each tab fragment as an argument. The favourites state
 * is driven by the EventBus: a MerchantDetailsEvent supplies the MerchantDetails that decide the
 * checkbox state, and a click on the checkbox calls either collection() or unCollection(). Both
 * build an encrypted request, post it, decrypt the reply, and on success update the checkbox, the
 * locally stored user counts and broadcast a CollectionEvent. An OrderPayEvent closes the page.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.dradario.hzd.BaseFragment;
import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.fragment.MerchantCommentFragment;
import com.dradario.hzd.fragment.MerchantDetailsFragment;
import com.dradario.hzd.fragment.MerchantServiceFragment;
import com.dradario.hzd.models.MerchantDetails;
import com.dradario.hzd.models.Users;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.NetworkUtils;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.event.CollectionEvent;
import com.dradario.hzd.utils.event.MerchantDetailsEvent;
import com.dradario.hzd.utils.event.OrderPayEvent;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.widgets.WechatTab;

import de.greenrobot.event.EventBus;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 商家主页
 */
public class MerchantHomeActivity extends BaseFragmentActivity {

    /**
     * Created once in initData and never replaced, so the three fragment instances below are the
     * ones the pager shows.
     */
    private MyPagerAdapter myPagerAdapter;
    private MerchantCommentFragment merchantCommentFragment;
    private MerchantDetailsFragment merchantDetailsFragment;
    private MerchantServiceFragment merchantServiceFragment;
    /**
     * Page order is service, comment, details, matching the title array in MyPagerAdapter, so
     * indexes 0, 1 and 2 mean the same tab in both.
     */
    private List<BaseFragment> fragments;
    private CheckBox check_collect;
    /**
     * Stays null until a MerchantDetailsEvent arrives; until then checkbox clicks do nothing, and
     * a collect id of -1 means the store is not in the user's favourites.
     */
    private MerchantDetails md;

    private WechatTab tabs;
    private ViewPager merchant_vp;
    /**
     * Read from the Intent extra "store_id" and passed to every fragment, compared to the user's
     * own store, and sent as the favourite target.
     */
    private String store_id;
    /**
     * Intent extra "status" that picks the first visible tab: 1 opens the comment tab, and any
     * other value, including the default 0 when absent, opens the details tab.
     */
    private int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_home);
        // Registers this screen in the application's shared activity list.
        HzdApplication.activities.add(this);
        initView();
        initData();
    }


    private void initView() {
        tabs = (WechatTab) findViewById(R.id.tabs);
        merchant_vp = (ViewPager) findViewById(R.id.merchant_vp);
        check_collect = (CheckBox) findViewById(R.id.check_collect);

    }

    private void initData() {
        // Registration has to come before any event is posted, and onDestroy unregisters it, so
        // the two onEventMainThread handlers only run while this activity is alive.
        EventBus.getDefault().register(this);
        merchantServiceFragment = MerchantServiceFragment.newInstance();
        merchantCommentFragment = MerchantCommentFragment.newInstance();
        merchantDetailsFragment = MerchantDetailsFragment.newInstance();
        fragments = new ArrayList<BaseFragment>();
        fragments.add(merchantServiceFragment);
        fragments.add(merchantCommentFragment);
        fragments.add(merchantDetailsFragment);
        // 传入id
        store_id = getIntent().getStringExtra("store_id");
        status = getIntent().getIntExtra("status", 0);
        LogUtil.e("ME", "详情页商铺id=" + store_id);
        // The Intent extras are read before the adapter is built because getItem copies store_id
        // into each fragment's arguments when the pager first asks for a page.
        myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);
        merchant_vp.setAdapter(myPagerAdapter);
        // A limit of 3 covers every page of the three-page list, so all tabs stay created as the
        // user swipes.
        merchant_vp.setOffscreenPageLimit(3);
        // Converts 4 dp to pixels for the current screen density, for example 8 px at a density of
        // 2.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        merchant_vp.setPageMargin(pageMargin);
        tabs.setViewPager(merchant_vp);
        tabs.setUnderlineHeight(0);
        // Runs after the tabs are bound to the pager so the tab indicator follows the chosen start
        // page.
        if (status == 1) {
            merchant_vp.setCurrentItem(1);
        } else {
            merchant_vp.setCurrentItem(2);
        }
        // A CheckBox has already flipped its checked state by the time onClick runs, so each
        // branch that refuses the action flips it back by hand to undo the click.
        check_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (md != null) {
                    if (!HzdApplication.getInstance().isLogin()) {
                        startActivity(new Intent(MerchantHomeActivity.this, LoginActivity.class));
                        // Undoing the automatic toggle: a box that turned checked is cleared and
                        // one that turned unchecked is checked again.
                        if (check_collect.isChecked()) {
                            check_collect.setChecked(false);
                        } else {
                            check_collect.setChecked(true);
                        }
                    } else if (!NetworkUtils.isNetOpen(MerchantHomeActivity.this)) {
                        showToast(getResources().getString(R.string.no_network));
                        if (check_collect.isChecked()) {
                            check_collect.setChecked(false);
                        } else {
                            check_collect.setChecked(true);
                        }
                    } else if (HzdApplication.getInstance().getUsers().getStore_id().equals(store_id)) {
                        // 点击自己的店铺收藏
                        showToast("不能收藏自己的店铺!");
                        if (check_collect.isChecked()) {
                            check_collect.setChecked(false);
                        } else {
                            check_collect.setChecked(true);
                        }
                    } else if (md.getCollect_id() == -1) {
                        collection();
                    } else {
                        unCollection();
                    }
                }
            }
        });
    }

    //  onEventMainThread 方法在主线程执行
    public void onEventMainThread(MerchantDetailsEvent event) {
        // Keeps the details for later clicks and requests, then makes the checkbox match the
        // server state: checked unless the collect id is -1.
        this.md = event.getMerchantDetails();
        if (md.getCollect_id() == -1) {
            check_collect.setChecked(false);
        } else {
            check_collect.setChecked(true);
        }
    }

    /**
     * Closes this merchant page whenever an order payment event is posted.
     */
    public void onEventMainThread(OrderPayEvent orderPayEvent) {
        finish();
    }

    /**
     * Serves the three fragments from the list and titles them from the array at the same index.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> fragments;
        private String[] title = {"服务", " 评价", "商家"};
        FragmentManager fm;

        public MyPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fm = fm;
            this.fragments = fragments;
        }


        @Override
        public BaseFragment getItem(int position) {
            // Each call copies the current store_id into a fresh Bundle on the stored fragment, so
            // the argument set last before the fragment reads it is what the page sees.
            BaseFragment fragment = fragments.get(position);
            Bundle args = new Bundle();
            args.putString("store_id", store_id);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {

            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every object makes notifyDataSetChanged rebuild every
            // page instead of keeping current ones.
            return POSITION_NONE;//表示整个ViewPager要重载
        }

        /**
         * Before swapping in a new list it removes all of the old fragments in one transaction and
         * runs it at once, so the manager holds none of them when the pager asks for the new
         * pages.
         */
        public void setFragments(ArrayList<BaseFragment> fragments) {
            if (this.fragments != null) {
                FragmentTransaction ft = fm.beginTransaction();
                for (Fragment f : this.fragments) {
                    ft.remove(f);
                }
                ft.commit();
                fm.executePendingTransactions();
            }
            this.fragments = fragments;
            notifyDataSetChanged();
        }

        // 不销毁页面
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

    }


    /**
     * ***************************************************************
     * 商家收藏接口
     * ***************************************************************
     */

    private void collection() {
        // The request body is a plain map of three fields; the real parameters travel encrypted
        // inside "data".
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject json = new JSONObject();
        try {
            json.put("target_api", "http://203.0.113.10:8084/e/v/personal/collect");
            json.put("token", HzdApplication.getInstance().getUsers().getToken());
            json.put("target_id", store_id);
            json.put("type", 1);
            json.put("name", md.getName());
            // The JSON holding the target API, user token, store id, type 1 and merchant name is
            // encrypted, then URL-encoded as UTF-8 before being sent.
            String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");//sdk用法
            map.put("security_session_id", HzdApplication.getSession_id());
            // The IV comes from the same ClientEncryptionPolicy instance that just encrypted the
            // payload.
            map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
            map.put("data", edata1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.e("result", "target_api=" + json.optString("target_api"));
        showProgressBar(true, "收藏中...");
        HttpRequest.post(map, "http://203.0.113.10:8084/e/v/personal/collect", new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                showProgressBar(false);
                try {
                    // The reply is itself encrypted: its "data" field is decrypted with the "iv"
                    // it carries, then parsed into a status and an inner "data" object.
                    String data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"), jsonData.optString("iv"));
                    JSONObject jSONObject = new JSONObject(data);
                    JSONObject jsonObjectData = jSONObject.getJSONObject("data");
                    int status = jSONObject.optInt("status");
                    LogUtil.i("ME", jsonObjectData.toString() + "收藏");
                    //true请求数据中，false请求完毕
                    if (PublicUtils.shakeHandCheck(status)) {
                        showToast("请求数据中...");
                    } else if (status == 1) {
                        showToast("收藏成功!");
                        // Saving the new collect id is what makes the next click send a removal
                        // request instead of another favourite request.
                        md.setCollect_id(jsonObjectData.optInt("collect_id"));
                        check_collect.setChecked(true);
                        //改变本地保存的收藏数量
                        Users users = HzdApplication.getInstance().getUsers();
                        // The local favourites count is incremented by one here, for example 4
                        // becomes 5, and the stored user is replaced so other screens read the new
                        // value.
                        users.setCollect_count(users.getCollect_count() + 1);
                        HzdApplication.getInstance().setUsers(users);
                        // Lets other parts of the app that subscribe to CollectionEvent refresh
                        // after the change.
                        EventBus.getDefault().post(new CollectionEvent());
                    } else if (status == -1) {
                        HzdApplication.showReloginDialog(MerchantHomeActivity.this, true);
                    } else {
                        // Any status other than the handshake case, 1 or -1 is a refusal: the
                        // click's tick is undone and the server's "text" message is shown.
                        check_collect.setChecked(false);
                        showToast(jsonObjectData.optString("text"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // After a decryption or parsing error the checkbox is reset from the stored
                    // collect id, so it shows the last known server state.
                    check_collect.setChecked(md.getCollect_id() != -1);
                    showToast(getResources().getString(R.string.server_error_please_aggin_later));
                }
            }


            @Override
            public void onRequestFail(FailData failData) {
                super.onRequestFail(failData);
                check_collect.setChecked(false);
                showProgressBar(false);
                showToast(getResources().getString(R.string.server_error_please_aggin_later));
                Log.i("result", failData.getErrorType() + "失败");
            }
        });
    }

    /**
     * ***************************************************************
     * 取消商家收藏接口
     * ***************************************************************
     */

    private void unCollection() {
        // Mirrors collection() but sends the stored collect id instead of the store id and
        // merchant name.
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject json = new JSONObject();
        try {
            json.put("target_api", "http://203.0.113.10:8084/e/v/personal/un_collect");
            json.put("token", HzdApplication.getInstance().getUsers().getToken());
            json.put("collect_id", md.getCollect_id());
            json.put("type", 1);
            String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");//sdk用法
            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
            map.put("data", edata1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.e("result", "target_api=" + json.optString("target_api"));
        showProgressBar(true, "取消收藏中...");
        HttpRequest.post(map, "http://203.0.113.10:8084/e/v/personal/un_collect", new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                showProgressBar(false);
                try {
                    String data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"), jsonData.optString("iv"));
                    JSONObject jSONObject = new JSONObject(data);
                    JSONObject jsonObjectData = jSONObject.getJSONObject("data");
                    LogUtil.e("ME", jsonObjectData.toString() + "取消收藏");
                    int status = jSONObject.optInt("status");
                    if (PublicUtils.shakeHandCheck(status)) {
                        showToast("请求数据中...");
                    } else if (status == 1) {
                        showToast("取消收藏成功!");
                        check_collect.setChecked(false);
                        md.setCollect_id(-1);
                        //改变本地保存的收藏数量
                        Users users = HzdApplication.getInstance().getUsers();
                        // Unlike collection(), the count is replaced with the server's
                        // "collect_count" rather than decremented; if that key is missing getInt
                        // throws, and the catch block sets the checkbox from the collect id, which
                        // is already -1, leaving it unchecked.
                        users.setCollect_count(jsonObjectData.getInt("collect_count"));
                        HzdApplication.getInstance().setUsers(users);
                        // Posted only on successful removal, the same as after a successful
                        // favourite.
                        EventBus.getDefault().post(new CollectionEvent());
                    } else if (status == -1) {
                        HzdApplication.showReloginDialog(MerchantHomeActivity.this, true);
                    } else {
                        // A refused removal puts the tick back, since the click had already
                        // cleared it.
                        check_collect.setChecked(true);
                        showToast(jsonObjectData.optString("text"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    check_collect.setChecked(md.getCollect_id() != -1);
                    showToast(getResources().getString(R.string.server_error_please_aggin_later));
                }
            }

            @Override
            public void onRequestFail(FailData failData) {
                super.onRequestFail(failData);
                // On a network failure the checkbox goes back to checked, undoing the click that
                // had cleared it.
                check_collect.setChecked(true);
                showProgressBar(false);
                showToast(getResources().getString(R.string.server_error_please_aggin_later));
                Log.i("result", failData.getErrorType() + "失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData; without it the bus would keep a reference to this
        // finished activity and keep delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 返回
     *
     * @param view
     */
    public void back(View view) {
        finish();
    }
}
