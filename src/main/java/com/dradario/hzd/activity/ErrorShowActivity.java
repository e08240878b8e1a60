/*
 * Loads three error counts for the signed-in user from the server and shows them in three text
 * views when the screen opens. onCreate binds the views first, then getData sets the progress bar
 * and builds the request body. That body is a JSON object carrying the target api and user token,
 * encrypted with the ClientEncryptionPolicy singleton, URL-encoded and posted with the session id
 * and IV. The reply is decrypted with the iv it carries, and its status picks between filling the
 * counts, a relogin dialog or a toast of the server's text.
 */
package com.dradario.hzd.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ErrorShowActivity extends BaseFragmentActivity {

	private TextView info_error_tv;
	private TextView phone_error_tv;
	private TextView nobody_error_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_errorshow);
		// initView must run before initData, because the request callback started from getData
		// writes into the view fields it sets.
		initView();
		initData();
	}

	private void initView() {
		info_error_tv = (TextView) findViewById(R.id.info_error_tv);
		phone_error_tv = (TextView) findViewById(R.id.phone_error_tv);
		nobody_error_tv = (TextView) findViewById(R.id.nobody_error_tv);
	}

	private void initData() {
		initTopBarForLeft("查看纠错");
		getData();
	}

	/**
	 * 查看纠错
	 */
	public void getData() {
		showProgressBar(true, "加载中...");
		Map<String, Object> map = new HashMap<String, Object>();
		// The same url is both the post target and the target_api value inside the encrypted
		// payload.
		String url = "http://203.0.113.10:8084/e/v/personal/smgr/error_count";
		String rs;
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", url);
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			rs = ClientEncryptionPolicy.getInstance().encrypt(json);
			// The cipher text is URL-encoded as UTF-8 before it goes into the data field of the
			// form map.
			String edata = URLEncoder.encode(rs, "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			map.put("data", edata);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.post(map, url, new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData jsonData) {
				showProgressBar(false);
				try {
					String rsp = jsonData.optString("data");
					String iv = jsonData.optString("iv");
					// The response carries its own iv, which is paired with its data field to
					// decrypt it.
					String data = ClientEncryptionPolicy.getInstance().decrypt(rsp, iv);
					JSONObject jSONObject = new JSONObject(data);
					// getJSONObject throws when the reply has no data object, which lands in the
					// catch below, so no branch runs, not even the relogin one.
					JSONObject jSONObjectdata = jSONObject.getJSONObject("data");
					int status = jSONObject.optInt("status");
					LogUtil.e("ME", jSONObject.toString() + "纠错数据返回");
					// This check runs before the status 1 branch, so any status it accepts gets
					// only the waiting toast.
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
					} else if (status == 1) {
						// optInt with default 0 makes a missing count show as 0 instead of
						// failing.
						int no_answered = jSONObjectdata.optInt("no_answered", 0);
						int phone_error = jSONObjectdata.optInt("phone_error", 0);
						int info_error = jSONObjectdata.optInt("info_error", 0);
						// Appending an empty string turns the int into text, since
						// TextView.setText(int) would read the number as a resource id.
						info_error_tv.setText(info_error + "");
						phone_error_tv.setText(phone_error + "");
						nobody_error_tv.setText(no_answered + "");
					} else if (status == -1) {
						HzdApplication.showReloginDialog(ErrorShowActivity.this, true);
					} else {
						// Any other status shows the server's text field; getString throws if it
						// is missing, and that is caught below.
						showToast(jSONObjectdata.getString("text"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				showToast(getResources().getString(R.string.server_error_please_aggin_later));
			}
		});
	}
}
