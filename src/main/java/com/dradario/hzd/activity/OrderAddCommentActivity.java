/*
 * Collects a written review of at most 70 characters and four star ratings for one order, then
 * posts them to the order evaluation endpoint. initData reads the store and order ids from the
 * launching Intent and attaches a watcher that updates the remaining-character counter and trims
 * any overflow. commit checks the network and the text, builds a JSON payload, encrypts it through
 * ClientEncryptionPolicy, and sends it with the session id and the IV. The reply is decrypted:
 * status 1 shows a success toast, posts an OrderContentEvent on EventBus and closes the screen one
 * second later.
 */
package com.dradario.hzd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.NetworkUtils;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.event.OrderContentEvent;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;

import de.greenrobot.event.EventBus;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Function 提交评论
 * 
 */
public class OrderAddCommentActivity extends BaseFragmentActivity {

	private EditText et_content;
	private TextView hasnum;
	private RatingBar bar1, bar2, bar3, bar4;
	private String store_id, order_id;

	/**
	 * Character limit; the counter shows num minus the current length, e.g. 25 typed characters
	 * leave 70 - 25 = 45.
	 */
	int num = 70;
	/**
	 * Created on the thread that builds the activity and used only to delay finish() after a
	 * successful submit.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_add_comment);
		initView();
		initData();
	}

	/**
	 * @Function 初始化控件
	 */
	private void initView() {
		et_content = (EditText) findViewById(R.id.et_content);
		hasnum = (TextView) findViewById(R.id.hasnum_tv);
		bar1 = (RatingBar) findViewById(R.id.bar1);
		bar2 = (RatingBar) findViewById(R.id.bar2);
		bar3 = (RatingBar) findViewById(R.id.bar3);
		bar4 = (RatingBar) findViewById(R.id.bar4);
	}

	/**
	 * @Function 设置控件数据
	 */
	private void initData() {
		initTopBarForLeft(getResources().getString(R.string.order_comment_title));
		// A missing extra leaves the value null, and JSONObject.put with a null value removes the
		// key, so that field is left out of the payload.
		store_id = getIntent().getStringExtra("store_id");
		order_id = getIntent().getStringExtra("order_id");
		et_content.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			public void afterTextChanged(Editable s) {
				// Goes negative while the text is over the limit, e.g. 71 characters show -1 until
				// the trim below re-enters the watcher.
				int number = num - s.length();
				hasnum.setText("" + number);
				selectionStart = et_content.getSelectionStart();
				selectionEnd = et_content.getSelectionEnd();
				// temp is the same text that onTextChanged received; typing a 71st character at
				// the end puts the cursor at 71, so the range 70..71 is deleted and 70 characters
				// remain.
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					// s.delete re-enters this watcher, which re-reads selectionEnd from the shortened
					// text; setText moves the cursor, so that position is applied again afterwards.
					int tempSelection = selectionEnd;
					et_content.setText(s);
					et_content.setSelection(tempSelection);
				}
			}
		});
	}

	/**
	 * @Function 提交按钮
	 * @param view
	 */
	public void commit(View view) {
		if (!NetworkUtils.isNetOpen(this)) {
			showToast(getResources().getString(R.string.no_network));
		} else {
			// Whitespace-only text passes this check, but it trims to empty at the next check, so
			// nothing is sent and no toast is shown.
			if (TextUtils.isEmpty(et_content.getText())) {
				showToast("评论内容不能为空");
			} else {
				String content = et_content.getText().toString().trim();
				if (!TextUtils.isEmpty(content)) {
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject json = new JSONObject();
					try {
						json.put("target_api", "http://203.0.113.10:8084/e/v/order/evaluate");
						json.put("token", HzdApplication.getInstance().getUsers().getToken());
						json.put("target_store_id", store_id);
						json.put("content", content);
						json.put("order_id", order_id);
						json.put("quality", bar1.getRating());// 质量
						json.put("speed", bar2.getRating());// 效率
						json.put("service", bar3.getRating());// 服务
						json.put("attitude", bar4.getRating());// 态度
						// The JSON is encrypted and then URL-encoded as UTF-8; the form sent
						// carries the session id, the policy's IV and this encrypted data.
						String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
						map.put("security_session_id", HzdApplication.getSession_id());
						map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
						map.put("data", edata1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					showProgressBar(true, "正在评论中...");
					// 隐藏键盘
					PublicUtils.hideSoftInput(this);
					HttpRequest.post(map, "http://203.0.113.10:8084/e/v/order/evaluate", new RequestJsonHandler() {

								public void onRequestFinish(JsonData jsonData) {
									showProgressBar(false);
									try {
										// The reply's data is decrypted with the IV that the reply
										// itself carries.
										String data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"), jsonData.optString("iv"));
										JSONObject jSONObject = new JSONObject(data);
										// A reply without a data object throws here before status
										// is read, so only the error message is shown.
										JSONObject jsonObjectData = jSONObject.getJSONObject("data");
										LogUtil.e("ME", jSONObject.toString() + "登陆");
										// Statuses accepted by PublicUtils.shakeHandCheck are
										// handled before status 1 and only show a waiting toast.
										if (PublicUtils.shakeHandCheck(jSONObject.getInt("status"))){
											showToast("请求数据中...");
										}else {
											if (jSONObject.getInt("status") == 1) {
												showToast("评论成功!");
												EventBus.getDefault().post(new OrderContentEvent("contentSuccess"));
												// The event goes out right away, and finish runs
												// 1000 ms later.
												mHandler.postDelayed(new Runnable() {
													
													@Override
													public void run() {
														finish();
													}
												}, 1000);
											} else {
												showToast(jsonObjectData.getString("text"));
											}
										}
									} catch (Exception e) {
										// Any decryption, parsing or missing-field error ends here
										// with the generic server-error toast.
										e.printStackTrace();
										showToast(getResources().getString(R.string.server_error_please_aggin_later));
									}
								}

								@Override
								public void onRequestFail(FailData failData) {
									super.onRequestFail(failData);
									// A failed request also hides the progress bar and shows the
									// same server-error toast.
									showProgressBar(false);
									showToast(getResources().getString(R.string.server_error_please_aggin_later));
									Log.i("result", failData.getErrorType() + "失败");
								}
							});
				}

			}
		}
	}

}
