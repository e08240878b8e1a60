/*
 * Sends user feedback, with optional contact details, to the server and closes the screen after
 * success. The button handler trims both fields, requires the feedback text, shows a progress bar
 * and calls sendAdviceRequest. That method encrypts the payload, including the user's token, and
 * posts it through HttpUtil. The HttpUtil callbacks only post messages to mHandler, which hides
 * the progress bar and shows the toasts on the thread that created it.
 */
package com.dradario.hzd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * @Description: 发表意见
 */
public class SayAdviseActivity extends BaseFragmentActivity {

	private EditText advice1_et, advice2_et;
	private Button advicecommit_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sayadvise);
		initTopBarForLeft("意见反馈");
		initView();
		initData();
	}

	private void initView() {
		advice1_et = (EditText) findViewById(R.id.advice1_et);
		advice2_et = (EditText) findViewById(R.id.advice2_et);
		advicecommit_bt = (Button) findViewById(R.id.advicecommit_bt);
	}

	private void initData() {
		advicecommit_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 提交建议
				String advice1 = advice1_et.getText().toString().trim();
				String contact = advice2_et.getText().toString().trim();
				// Because the text is trimmed, feedback made only of whitespace counts as empty
				// and no request is sent.
				if (advice1 == null || advice1.equals("")) {
					showToast("请填写您的宝贵意见");
				} else {
					if (contact == null || contact.equals("")) {
						contact = "";
					}
					showProgressBar(true, "请稍等...");
					sendAdviceRequest(advice1, contact);
				}
			}
		});

	}

	// 109: 提交成功, 110: 提交失败, 601: 延时关闭页面
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showProgressBar(false);
			switch (msg.what) {
			case 109:
				showToast("提交建议成功");
				// Message 601 is delayed by 1000 ms so the success toast has time to appear before
				// finish closes the page.
				mHandler.sendEmptyMessageDelayed(601, 1000);
				break;
			case 110:
				// On failure the callback's result string is shown as is, and the page stays open
				// so the user can retry.
				String data = (String) msg.obj;
				showToast(data);
				break;
			case 601:
				finish();
				break;
			default:
				break;
			}
		}

	};

	public void sendAdviceRequest(String advice, String contact) {
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api","http://203.0.113.10:8084/e/v/personal/opinion");
			json.put("content", advice);
			json.put("contact", contact);
			// The token comes from the stored Users, so a logged-in user must already be set in
			// HzdApplication before feedback is sent.
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy
					.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", edata1);
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/opinion",
				map, null, new HttpReturn() {

					@Override
					public void SuccessReturn(String result) {
						// The callbacks do not touch views. They only hand the result to mHandler,
						// which does the UI work.
						Message message = mHandler.obtainMessage();
						message.what = 109;
						message.obj = result;
						mHandler.sendMessage(message);
					}

					@Override
					public void FailReturn(String result) {
						Message message = mHandler.obtainMessage();
						message.what = 110;
						message.obj = result;
						mHandler.sendMessage(message);
					}
				});
	}

}
