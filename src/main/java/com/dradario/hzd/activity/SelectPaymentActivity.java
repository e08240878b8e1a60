/*
 * Lets the user pay one order, whose id, number and total come from the launching Intent, by
 * account balance, Alipay or WeChat Pay, chosen through three check boxes kept mutually exclusive.
 * Balance payment needs a pay password and enough money, then takes a six-digit password in a
 * dialog and posts it. Alipay first sends a pay-init request and, on success, runs the SDK on a
 * worker thread whose result returns through mHandler. WeChat fetches prepay fields, sends a
 * PayReq, and gets its outcome later as a WXpayEvent on the EventBus. Every server call wraps an
 * encrypted JSON of target_api, token and order_id in the same envelope and decrypts the reply the
 * same way.
 */
package com.dradario.hzd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.Users;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.alipay.PayResult;
import com.dradario.hzd.utils.event.OrderPayEvent;
import com.dradario.hzd.utils.event.WXpayEvent;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.widgets.PayPswdEditText;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SelectPaymentActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Only the checked state of these boxes decides the payment path; onClick keeps exactly one
	 * checked once a row has been tapped.
	 */
	private CheckBox balance_cb, alipay_cb,wechat_cb;
	private Dialog dialog_password;
	private LinearLayout balance_pay_ll, alipay_pay_ll,wechat_pay_ll;
	private Button confirm_pay_btn, btn_confirm;
	private TextView payment_total_tv;
	private PayPswdEditText paypswd_pet;
	private Users users;
	/**
	 * Kept as the Intent's text: it is displayed, parsed for the balance check, and passed
	 * unchanged as the Alipay price.
	 */
	private String moneyTotal;
	/**
	 * Falls back to 0 when the Intent carries no order_id extra.
	 */
	private Integer order_id;
	private String order_no;
	/**
	 * Set only when a balance payment is confirmed; pay() later subtracts it from the cached
	 * balance.
	 */
	private double moneyDouble;
	/**
	 * Created and registered in initData; sendWXPayReq depends on that having run.
	 */
	private IWXAPI api;

	/** 支付宝请求码 **/
	private static final int SDK_PAY_FLAG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// EventBus registration here is matched by the unregister in onDestroy; initView must run
		// before initData, which uses the views it finds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_payment);
		EventBus.getDefault().register(this);
		initView();
		initData();
	}

	/**
	 * Runs on the main thread via mHandler after a 200 ms delay, then opens the order detail for
	 * order_id with isStore false and finishes; used by the Alipay and WeChat success paths.
	 */
	public void closeActivity() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(SelectPaymentActivity.this, PayAfterOrderDetailActivity.class)
						.putExtra("order_id", order_id).putExtra("isStore", false));
				finish();
			}
		}, 200);
	}

	private void initView() {
		confirm_pay_btn = (Button) findViewById(R.id.confirm_pay_btn);
		payment_total_tv = (TextView) findViewById(R.id.payment_total_tv);
		balance_pay_ll = (LinearLayout) findViewById(R.id.balance_pay_ll);
		alipay_pay_ll = (LinearLayout) findViewById(R.id.alipay_pay_ll);
		wechat_pay_ll = (LinearLayout) findViewById(R.id.wechat_pay_ll);
		wechat_cb=(CheckBox) findViewById(R.id.wechat_cb);
		balance_cb = (CheckBox) findViewById(R.id.balance_cb);
		alipay_cb = (CheckBox) findViewById(R.id.alipay_cb);
	}

	/**
	 * Wires the row and button clicks, reads the order extras and the cached Users, shows the
	 * total and balance, and prepares the WeChat API.
	 */
	private void initData() {
		initTopBarForLeft(getResources().getString(R.string.select_payment_title));
		confirm_pay_btn.setOnClickListener(this);
		balance_pay_ll.setOnClickListener(this);
		alipay_pay_ll.setOnClickListener(this);
		wechat_pay_ll.setOnClickListener(this);
		users = HzdApplication.getInstance().getUsers();
		moneyTotal = getIntent().getStringExtra("moneyTotal");
		order_id = getIntent().getIntExtra("order_id", 0);
		order_no = getIntent().getStringExtra("order_no");
		payment_total_tv.setText("￥" + moneyTotal);
		// Building from Double.toString keeps the printed form short: a balance of 0.1 shows as
		// 0.1, not the long binary expansion new BigDecimal(0.1) would print.
		BigDecimal money = new BigDecimal(Double.toString(users.getMoney()));
		// A zero balance is labelled as 0 rather than 0.0.
		if (users.getMoney() == 0) {
			balance_cb.setText("余额:" + 0);
		} else {
			balance_cb.setText("余额:" + money);
		}
		api = WXAPIFactory.createWXAPI(this, getString(R.string.weixin_app_id));
		api.registerApp(getString(R.string.weixin_app_id));

	}

	@Override
	public void onClick(View v) {
		// Taps land on the surrounding rows, not the boxes; each row checks its own box and clears
		// the other two.
		switch (v.getId()) {
		case R.id.balance_pay_ll:
			balance_cb.setChecked(true);
			alipay_cb.setChecked(false);
			wechat_cb.setChecked(false);
			break;
		case R.id.alipay_pay_ll:
			alipay_cb.setChecked(true);
			balance_cb.setChecked(false);
			wechat_cb.setChecked(false);
			break;
		case R.id.wechat_pay_ll:
			wechat_cb.setChecked(true);
			balance_cb.setChecked(false);
			alipay_cb.setChecked(false);
			break;
		case R.id.confirm_pay_btn:
			// Paths are tried in the order balance, Alipay, WeChat; with no box checked the button
			// does nothing.
			if (balance_cb.isChecked()) {
				// Throws NumberFormatException if moneyTotal is null or not numeric, since nothing
				// catches it here.
				moneyDouble = Double.parseDouble(moneyTotal);
				// Without a pay password the user is sent to set one instead of paying.
				if (!users.isHad_pay_pwd()) {
					showToast("请先设置支付密码!");
					Intent intent = new Intent(this,SetPayPswdActivity.class);
					startActivity(intent);
				} else if (moneyDouble > users.getMoney()) {
					showToast("余额不够支付!");
				} else {
					dialog_password();
				}
			} else if (alipay_cb.isChecked()) {
				initPayment();
			} else if(wechat_cb.isChecked()){
				getWXPayInfo(String.valueOf(order_id));
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The reply's data object is read before status is checked, so a reply without it falls into
	 * the catch and shows the server-error toast.
	 */
	public void getWXPayInfo(String order_id) {
		Map<String, Object> map = new HashMap<>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/order/wxpay");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			json.put("order_id", order_id);
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			map.put("data", edata1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both callbacks below hide this progress bar before doing anything else.
		showProgressBar(true, "操作中...");
		HttpRequest.post(map, "http://203.0.113.10:8084/e/v/order/wxpay", new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData jsonData) {
				showProgressBar(false);
				try {
					String data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"),
							jsonData.optString("iv"));
					JSONObject json = new JSONObject(data);
					JSONObject data_json = json.getJSONObject("data");
					LogUtil.e("ME", json.toString()+"微信支付信息获取");
					int status = json.getInt("status");
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
					} else {
						// Status 1 means the prepay fields are present; any other status shows the
						// server's text message.
						if (status == 1) {
							PayInfo info=new PayInfo();
							// The appid and package values are read but not kept; sendWXPayReq
							// fills those fields from resources and a fixed string instead.
							data_json.optString("appid");
							info.partnerId= data_json.optString("partnerid");
							info.prepay_id= data_json.optString("prepayid");
							data_json.optString("package");
							info.nonce_str= data_json.optString("noncestr");
							info.timeStamp= data_json.optString("timestamp");
							info.sign= data_json.optString("sign");
							sendWXPayReq(info);

						} else {
							showToast(data_json.getString("text"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(getResources().getString(R.string.server_error_please_aggin_later));
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				showProgressBar(false);
				showToast(getResources().getString(R.string.server_error_please_aggin_later));
				Log.e("ME", failData.getErrorType() + "失败");
			}
		});

	}
	

	/**
	 * EventBus delivers WXpayEvent here on the main thread; 0, -1 and -2 are the WeChat SDK's
	 * success, general error and user-cancel codes, and any other code is ignored.
	 */
	public void onEventMainThread(WXpayEvent wxpayEvent) {
		if(wxpayEvent.getCode()==0){
			EventBus.getDefault().post(new OrderPayEvent("paySuccess"));
			showToast("支付成功");
			closeActivity();
		}else if(wxpayEvent.getCode()==-1){
			showToast("支付失败");
		}else if(wxpayEvent.getCode()==-2){
			showToast("支付取消");
		}
		
	}

	 /**
	  * Only hands the request to WeChat through api; the payment result arrives later as a
	  * WXpayEvent, not as a return value.
	  */
	 private void sendWXPayReq(PayInfo info){
		    PayReq req = new PayReq();
	        req.appId =getString(R.string.weixin_app_id);
	        req.partnerId = info.partnerId;
	        req.prepayId = info.prepay_id;
	        req.nonceStr = info.nonce_str;
	        req.timeStamp = info.timeStamp;
	        req.packageValue = "Sign=WXPay";
	        req.sign = info.sign;
	        LogUtil.e("ME", "time = "+req.timeStamp+"lenght = "+req.timeStamp.length());
	        api.sendReq(req);
	}
	 
	 /**
	  * Carries the server's prepay fields from the reply handler to sendWXPayReq.
	  */
	 class PayInfo {
			public String partnerId;
			public String prepay_id;
			public String nonce_str;
			public String timeStamp;
			public String sign;
		}


	/**
	 * Created on the main thread with the activity, so handleMessage runs there and may show
	 * toasts and start activities; it also schedules closeActivity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is the raw result string returned by PayTask.pay on the worker thread.
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					// 支付成功后发送
					EventBus.getDefault().post(new OrderPayEvent("paySuccess"));
					showToast("支付成功");
					closeActivity();
				} else {
					// 判断resultStatus 为非9000则代表可能支付失败
					// 8000表示支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						showToast("支付结果确认中");
					} else {
						// 其他值判断为支付失败，恢复订单支付状态
						showToast("支付失败");
						// Any status other than 9000 or 8000 also asks the server to restore the
						// order's pay status.
						pay_status_recovery();
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 支付宝支付
	 */
	private void alipay(String out_trade_no, String subject, String body, String price) {
		// Builds the order text, signs it, URL-encodes only the signature, and appends it with the
		// sign type to form the string PayTask expects.
		String orderInfo = PublicUtils.getOrderInfo(out_trade_no, subject, body, price);

		// 对订单做RSA 签名
		String sign = PublicUtils.sign(orderInfo);
		// If encoding fails, the unencoded signature is used as is.
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + PublicUtils.getSignType();
		// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and reports
		// back through mHandler with SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(SelectPaymentActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 初始化支付，获取支付宝及后台支付的参数
	 */
	private void initPayment() {
		// Sends the pay-init request for order_id; Alipay starts only after the server accepts it.
		Map<String, Object> map = new HashMap<>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/order/pay_init");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			json.put("order_id", order_id);
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			map.put("data", edata1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		showProgressBar(true, "操作中...");
		HttpRequest.post(map, "http://203.0.113.10:8084/e/v/order/pay_init", new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData jsonData) {
				showProgressBar(false);
				try {
					String data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"),
							jsonData.optString("iv"));
					JSONObject jSONObject = new JSONObject(data);
					JSONObject jsonObjectData = jSONObject.getJSONObject("data");
					LogUtil.e("ME", jSONObject.toString() + "付款初始化");
					if (PublicUtils.shakeHandCheck(jSONObject.getInt("status"))) {
						showToast("请求数据中...");
					} else {
						if (jSONObject.getInt("status") == 1) {
							// Checked again when the reply arrives, so if the user switched to
							// another method meanwhile, Alipay is not started.
							if (alipay_cb.isChecked()) {
								// 第一个参数order_no为订单号
								alipay(order_no, "商品名称", "商品描述", moneyTotal);
							}

						} else {
							showToast(jsonObjectData.getString("text"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(getResources().getString(R.string.server_error_please_aggin_later));
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				showProgressBar(false);
				showToast(getResources().getString(R.string.server_error_please_aggin_later));
				LogUtil.e("ME", failData.getErrorType() + "失败");
			}
		});

	}

	/**
	 * 余额支付
	 * 
	 * @param password
	 *            支付密码
	 */
	private void pay(String password) {
		// Sends the order and six-digit password for a balance payment; password and order_id
		// travel inside the encrypted data.
		Map<String, Object> map = new HashMap<>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/order/pay");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			json.put("order_id", order_id);
			json.put("pwd", password);
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			map.put("data", edata1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		showProgressBar(true, "支付中...");
		HttpRequest.post(map, "http://203.0.113.10:8084/e/v/order/pay", new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData jsonData) {
				showProgressBar(false);
				try {
					String data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"),
							jsonData.optString("iv"));
					JSONObject jSONObject = new JSONObject(data);
					JSONObject jsonObjectData = jSONObject.getJSONObject("data");
					LogUtil.e("ME", jSONObject.toString() + "余额支付");
					if (PublicUtils.shakeHandCheck(jSONObject.getInt("status"))) {
						showToast("请求数据中...");
					} else {
						if (jSONObject.getInt("status") == 1) {
							showToast("支付成功!");
							// Keeps the cached balance in step without a refetch, e.g. 25.5 minus
							// a paid 20.0 leaves 5.5, then stores the Users back in the
							// application.
							users.setMoney(PublicUtils.sub(users.getMoney(), moneyDouble));
							EventBus.getDefault().post(new OrderPayEvent("paySuccess"));
							HzdApplication.getInstance().setUsers(users);
							// Unlike the Alipay and WeChat paths, this opens the order detail at
							// once, with no delay.
							startActivity(new Intent(SelectPaymentActivity.this, PayAfterOrderDetailActivity.class)
									.putExtra("order_id", order_id).putExtra("isStore", false));
							finish();
						} else {
							// On a rejected payment the password field is emptied for re-entry; it
							// is null only if the dialog was never built.
							if (paypswd_pet != null) {
								paypswd_pet.clearEdit();
							}
							showToast(jsonObjectData.getString("text"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(getResources().getString(R.string.server_error_please_aggin_later));
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				showProgressBar(false);
				showToast(getResources().getString(R.string.server_error_please_aggin_later));
				LogUtil.e("ME", failData.getErrorType() + "失败");
			}
		});

	}
	
	/**
	 * 支付恢复
	 */
	private void pay_status_recovery(){
		// Fire-and-forget: no progress bar, the decrypted reply is only logged, and a failed
		// request is ignored.
		Map<String, Object> map = new HashMap<>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/order/pay_status_restore");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			json.put("order_id", order_id);
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			map.put("data", edata1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.post(map, "http://203.0.113.10:8084/e/v/order/pay_status_restore", new RequestJsonHandler() {
			
			@Override
			public void onRequestFinish(JsonData jsonData) {
				try {
					String data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"),
							jsonData.optString("iv"));
					JSONObject jSONObject = new JSONObject(data);
					LogUtil.e("ME", jSONObject.toString() + "订单支付状态恢复");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
			}
		});
	}

	/**
	 * 支付密码输入框
	 */
	public void dialog_password() {
		// The dialog and its views are built once and reused on later calls, so an earlier entry
		// may still be in the field.
		if (dialog_password == null) {
			dialog_password = new Dialog(this, R.style.DefaultDialog);
			dialog_password.setCancelable(true);
			dialog_password.setCanceledOnTouchOutside(true);
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_pay_password, null);
			paypswd_pet = (PayPswdEditText) layout.findViewById(R.id.paypswd_pet);
			btn_confirm = (Button) layout.findViewById(R.id.btn_confirm);
			dialog_password.setContentView(layout);
		}
		// Set on every call, replacing the previous listener on the same button.
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Exactly six digits are required; a shorter entry leaves the dialog open with a
				// warning.
				if (paypswd_pet.getEditNumber().length() != 6) {
					showToast("请输入完整的密码!");
				} else {
					// Dismissed before the request; on rejection the field is cleared but the
					// dialog is not reopened.
					dialog_password.dismiss();
					pay(paypswd_pet.getEditNumber());
				}
			}
		});
		dialog_password.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog_password.getWindow().getAttributes();
		// The window is stretched to the full display width after show, once the dialog's window
		// attributes exist.
		lp.width = display.getWidth(); //设置宽度
		dialog_password.getWindow().setAttributes(lp);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without this the EventBus would keep a reference to the finished activity and still
		// deliver WXpayEvent to it.
		EventBus.getDefault().unregister(this);
	}

}
