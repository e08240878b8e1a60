/*
 * Static helpers for keyboard control, validation, hashing, exact decimal arithmetic, list paging,
 * Alipay order strings and a call dialog. The call path has the most flow. showCallDialog opens
 * the dialer, then addCall posts a call record. That record is encrypted through
 * ClientEncryptionPolicy when a user is logged in and sent plain otherwise. On status 1 it bumps
 * the shown caller count. shakeHandCheck is the hook HttpRequest runs on every response.
 */
package com.dradario.hzd.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 公共工具方法
 */
public class PublicUtils {

	/**
	 * 握手状态：服务器不认识当前的 security_session_id
	 */
	public static final int SHAKEHANDS_STATUS = -90;

	/**
	 * 支付宝商户号、收款账号（项目中没有商户账号）
	 */
	private static final String PARTNER = "";
	private static final String SELLER = "";

	/**
	 * 会话失效时重新握手，返回true（调用方只提示“请求数据中...”）；其他状态返回false
	 */
	public static boolean shakeHandCheck(int status) {
		// Every HttpRequest response passes through here, so any status other than -90 leaves the
		// session alone.
		if (status == SHAKEHANDS_STATUS) {
			ClientEncryptionPolicy.getInstance().shakeHands();
			return true;
		}
		return false;
	}

	public static void hideSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		// With nothing focused, the decor view still supplies a window token for hiding the
		// keyboard.
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void hideSoftInput(Activity activity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * 弹出软键盘
	 */
	public static void FreshSoftKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}

	/**
	 * 手机号码校验
	 */
	public static boolean checkPhone(String phone) {
		// Requires exactly 11 digits: a 1, then 3 to 9, then nine more. So 13812345678 passes and
		// 12812345678 fails.
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 小写16进制MD5
	 */
	public static String md5(String s) {
		try {
			// Any failure, including a null s, is rethrown as RuntimeException.
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, so byte -1 prints as
				// ff. Each byte gives two digits, for 32 characters in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 拨打电话对话框，确定后拨号并记录通话
	 */
	public static void showCallDialog(Context context, String storeId, String phone) {
		// Without a count view, a successful call record changes nothing on screen.
		showCallDialog(context, storeId, phone, null, null);
	}

	/**
	 * 拨打电话对话框，确定后拨号并记录通话，记录成功后拨打人数加1
	 */
	public static void showCallDialog(final Context context, final String storeId, final String phone,
			final TextView callCountView, final Integer callCount) {
		View layout = LayoutInflater.from(context).inflate(R.layout.dialog_call, null);
		TextView call_cancel_tv = (TextView) layout.findViewById(R.id.call_cancel_tv);
		TextView call_commit_tv = (TextView) layout.findViewById(R.id.call_commit_tv);
		final AlertDialog show = new AlertDialog.Builder(context).setView(layout).show();
		show.setCancelable(true);

		call_commit_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show.dismiss();
				// ACTION_DIAL opens the dialer with the number filled in; the user still has to
				// place the call there.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				// NEW_TASK lets a non-Activity context start the dialer.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				// The record is posted as soon as the dialer opens, whether or not the user then
				// places the call.
				addCall(storeId, callCountView, callCount);
			}
		});
		call_cancel_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show.dismiss();
			}
		});
	}

	/**
	 * 添加通话记录：登录后加密请求，未登录时明文请求
	 */
	private static void addCall(String storeId, final TextView callCountView, final Integer callCount) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Counts as logged in only with both the flag set and a loaded Users object.
		boolean login = HzdApplication.isLogin && HzdApplication.getInstance().getUsers() != null;
		String url;
		if (login) {
			url = UrlsConstant.ADD_CALL_URL;
			JSONObject json = new JSONObject();
			try {
				json.put("target_api", UrlsConstant.ADD_CALL_URL);
				json.put("token", HzdApplication.getInstance().getUsers().getToken());
				json.put("store_id", storeId);
				// The encrypted JSON names the target endpoint and carries token and store_id; the
				// form itself sends only the session id, IV and URL-encoded ciphertext.
				String edata = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
				map.put("security_session_id", HzdApplication.getSession_id());
				map.put("iv", ClientEncryptionPolicy.getInstance().getIV());// 获取向量
				map.put("data", edata);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			url = UrlsConstant.ADD_CALL_NO_URL;
			map.put("store_id", storeId);
		}
		HttpRequest.post(map, url, new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData jsonData) {
				try {
					int status;
					if (jsonData.has("status")) {// 明文返回（未登录；会话失效的-90已由HttpRequest重新握手）
						status = jsonData.optInt("status");
					} else {
						// Encrypted replies carry data and iv fields, which decrypt to JSON
						// holding the real status.
						String edata = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"),
								jsonData.optString("iv"));
						status = new JSONObject(edata).optInt("status");
					}
					LogUtil.e("result", "添加通话记录 status=" + status);
					if (status == 1 && callCountView != null) {
						// A null callCount counts as 0; with callCount 5 the view reads 6人拨打.
						int count = callCount == null ? 0 : callCount;
						callCountView.setText((count + 1) + "人拨打");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 开始下载应用
	 */
	public static void openDownLoadService(Context context, String url, String name) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(name);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// Saves to the public Downloads directory as name plus .apk; the system shows a
		// notification during and after the download.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name + ".apk");
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		manager.enqueue(request);
	}

	/**
	 * 各分类的默认(加载失败)图片
	 */
	public static Drawable classifyDefault(int categoryId, Context context) {
		// Any id outside defaultPics falls back to the first image, so negative or too-large ids
		// never index out of bounds.
		int res = categoryId >= 0 && categoryId < ImageUtil.defaultPics.length ? ImageUtil.defaultPics[categoryId]
				: ImageUtil.defaultPics[0];
		return context.getResources().getDrawable(res);
	}

	/**
	 * 分类菜单选中时的图片：该分类的彩色图标
	 */
	public static int classifyPopSelected(int position) {
		return StringUtils.shopTypeNO2pic(position);
	}

	public static double add(double a, double b) {
		// Going through Double.toString makes 0.1 + 0.2 come out as 0.3 rather than
		// 0.30000000000000004.
		return new BigDecimal(Double.toString(a)).add(new BigDecimal(Double.toString(b))).doubleValue();
	}

	public static double sub(double a, double b) {
		return new BigDecimal(Double.toString(a)).subtract(new BigDecimal(Double.toString(b))).doubleValue();
	}

	/**
	 * 把字符串拆成单个字符的数组，如 "1101110" -> {"1","1","0",...}
	 */
	public static String[] convertStrToArray(String s) {
		if (s == null) {
			return new String[0];
		}
		// Splits per UTF-16 char, so a character outside the Basic Multilingual Plane becomes two
		// separate strings.
		String[] array = new String[s.length()];
		for (int i = 0; i < s.length(); i++) {
			array[i] = String.valueOf(s.charAt(i));
		}
		return array;
	}

	/**
	 * 按 pageSize 把 list 分页
	 */
	public static <T> List<List<T>> split(List<T> list, int pageSize) {
		List<List<T>> result = new ArrayList<List<T>>();
		// pageSize must be positive, since the index advances by it. 5 items with pageSize 2 give
		// pages of 2, 2 and 1. Each page is copied, so later changes to list do not reach it.
		for (int i = 0; i < list.size(); i += pageSize) {
			result.add(new ArrayList<T>(list.subList(i, Math.min(i + pageSize, list.size()))));
		}
		return result;
	}

	/**
	 * 支付宝订单信息
	 */
	public static String getOrderInfo(String outTradeNo, String subject, String body, String price) {
		// Builds key="value" pairs joined by &, in a fixed order, ending with fixed service,
		// payment type, charset, 30-minute timeout and return settings.
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		orderInfo += "&notify_url=" + "\"" + UrlsConstant.ALIPAY_NOTIFY_URL + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		orderInfo += "&return_url=\"m.alipay.com\"";
		return orderInfo;
	}

	/**
	 * 订单签名
	 */
	public static String sign(String content) {
		// 项目中没有商户私钥，不做RSA签名，用内容的SHA-1摘要的Base64代替（支付宝替身不校验签名）
		try {
			// NO_WRAP keeps the 28-character Base64 of the 20-byte digest on one line.
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(content.getBytes("UTF-8"));
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
