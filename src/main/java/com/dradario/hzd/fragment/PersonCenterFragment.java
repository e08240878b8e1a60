/*
 * Drives the Me tab. It shows either the login entry or the user panel, and opens other screens
 * from the entries. refresh shows the cached user at once, then posts an encrypted request to the
 * center API. A decrypted status 1 reply replaces the cached user through setUsers and redraws it.
 * MainActivity only hides and shows this fragment, so refresh runs from onResume when the activity
 * returns and from onHiddenChanged when the tab is selected again.
 */
package com.dradario.hzd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradario.hzd.BaseFragment;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.activity.AddShopActivity;
import com.dradario.hzd.activity.CallHistoryActivity;
import com.dradario.hzd.activity.LoginActivity;
import com.dradario.hzd.activity.MessageListActivity;
import com.dradario.hzd.activity.MyCollectionActivity;
import com.dradario.hzd.activity.MyInfoActivity;
import com.dradario.hzd.activity.MyWalletActivity;
import com.dradario.hzd.activity.PersonCenterOrdersActivity;
import com.dradario.hzd.activity.PersonHuoDongActivity;
import com.dradario.hzd.activity.SettingActivity;
import com.dradario.hzd.activity.ShopManagerActivity;
import com.dradario.hzd.models.Users;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.UrlsConstant;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * “我的”标签（个人中心）：登录后显示用户（/e/v/personal/center）和各个入口，未登录时只有登录入口。
 * 登录在别的界面完成，所以每次显示时刷新。
 */
public class PersonCenterFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Every view that gets this fragment as its click listener. An id that onClick does not match,
	 * such as mine_login_tv, opens LoginActivity.
	 */
	private static final int[] ENTRIES = { R.id.mine_login_tv, R.id.mine_info_tv, R.id.mine_orders_tv, R.id.mine_wallet_tv,
			R.id.mine_messages_tv, R.id.mine_collection_tv, R.id.mine_calls_tv, R.id.mine_huodong_tv, R.id.mine_shop_tv,
			R.id.mine_setting_tv };

	private View login_tv;
	private View user_sv;
	private ImageView logo_iv;
	private TextView name_tv;
	private TextView phone_tv;
	private TextView shop_tv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_person_center, container, false);
		login_tv = view.findViewById(R.id.mine_login_tv);
		user_sv = view.findViewById(R.id.mine_user_sv);
		logo_iv = (ImageView) view.findViewById(R.id.mine_logo_iv);
		name_tv = (TextView) view.findViewById(R.id.mine_name_tv);
		phone_tv = (TextView) view.findViewById(R.id.mine_phone_tv);
		shop_tv = (TextView) view.findViewById(R.id.mine_shop_tv);
		for (int id : ENTRIES) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipped while another tab is in front; onHiddenChanged refreshes once this tab is shown.
		if (!isHidden()) {
			refresh();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && isResumed()) {// 不在前台时由onResume刷新
			refresh();
		}
	}

	private void refresh() {
		Users users = HzdApplication.getInstance().getUsers();
		// Both the login flag and a cached user are required. A set flag with a null user still
		// shows the login entry.
		boolean login = HzdApplication.isLogin() && users != null;
		login_tv.setVisibility(login ? View.GONE : View.VISIBLE);
		user_sv.setVisibility(login ? View.VISIBLE : View.GONE);
		if (login) {
			showUser(users);
			// The cached user is shown first, so the panel is filled while the request runs; the
			// reply then overwrites it.
			loadCenter(users.getToken());
		}
	}

	private void showUser(Users users) {
		name_tv.setText(users.getUsername());
		phone_tv.setText(users.getPhone());
		ImageLoader.getInstance().displayImage(users.getLogo_url(), logo_iv, HzdApplication.headoptions);
		// A store_id of "-1" means the user has no store yet, so the entry offers to open one.
		// onClick repeats this test to choose AddShopActivity or ShopManagerActivity.
		shop_tv.setText("-1".equals(users.getStore_id()) ? "我要开店" : "我的店铺");
	}

	private void loadCenter(String token) {
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", UrlsConstant.PERSONCENTER_INFO_URL);
			json.put("token", token);
			// The same scheme as the other encrypted calls: encrypted JSON, URL-encoded as UTF-8,
			// sent with the session id and the policy's IV.
			String edata = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			map.put("data", edata);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.post(map, UrlsConstant.PERSONCENTER_INFO_URL, new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData jsonData) {
				// The reply can arrive after the fragment has been detached. Returning early
				// avoids using getActivity() or the views then.
				if (!isAdded()) {
					return;
				}
				try {
					// The reply carries its own data and iv fields. Decrypting them gives the JSON
					// that holds status and data.
					String data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"), jsonData.optString("iv"));
					JSONObject jSONObject = new JSONObject(data);
					int status = jSONObject.getInt("status");
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
					} else if (status == 1) {
						Users users = HzdApplication.getInstance().mObjectMapper.readValue(jSONObject.getJSONObject("data").toString(), Users.class);
						HzdApplication.getInstance().setUsers(users);
						showUser(users);
					} else if (status == -1) {
						// Passes false to the relogin dialog, where the publish screen passes
						// true.
						HzdApplication.showReloginDialog(getActivity(), false);
					} else {
						showToast(jSONObject.getJSONObject("data").getString("text"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Exactly one target is chosen per click, and a single startActivity opens it.
		Class<?> screen;
		switch (v.getId()) {
		case R.id.mine_info_tv:
			screen = MyInfoActivity.class;
			break;
		case R.id.mine_orders_tv:
			screen = PersonCenterOrdersActivity.class;
			break;
		case R.id.mine_wallet_tv:
			screen = MyWalletActivity.class;
			break;
		case R.id.mine_messages_tv:
			screen = MessageListActivity.class;
			break;
		case R.id.mine_collection_tv:
			screen = MyCollectionActivity.class;
			break;
		case R.id.mine_calls_tv:
			screen = CallHistoryActivity.class;
			break;
		case R.id.mine_huodong_tv:
			screen = PersonHuoDongActivity.class;
			break;
		case R.id.mine_shop_tv:
			// Reads store_id from the cached user at tap time, so a store created since the last
			// refresh is taken into account.
			screen = "-1".equals(HzdApplication.getInstance().getUsers().getStore_id()) ? AddShopActivity.class : ShopManagerActivity.class;
			break;
		case R.id.mine_setting_tv:
			screen = SettingActivity.class;
			break;
		default:
			screen = LoginActivity.class;
			break;
		}
		startActivity(new Intent(getActivity(), screen));
	}
}
