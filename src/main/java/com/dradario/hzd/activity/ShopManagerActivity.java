/*
 * Runs the merchant service centre: it shows the store name, logo and authentication banner, sends
 * taps on its menu rows to the matching screens, and lets the merchant replace the store logo.
 * onResume paints the banner from the cached Users record and then calls checkAuthInfo, whose
 * reply arrives as message 101 on mHandler and rewrites both the cache and the banner. Tapping the
 * logo opens showPicPop, which stores a fresh localImageID before launching the camera (request
 * 300) or the picker (request 400). onActivityResult uses that ID to find the image and hands it
 * to changeShopPic, whose reply comes back as message 105 or 106.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.Users;
import com.dradario.hzd.utils.DialogUtil;
import com.dradario.hzd.utils.FileUtil;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.ImageUtil;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.PixelUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商人服务中心界面
 * 
 * 
 */
public class ShopManagerActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Root view inflated in onCreate, kept so the logo popup can be anchored to the bottom of this
	 * screen.
	 */
	private View layoutView;
	private LinearLayout worker_manager_ll, preview_ll, slidesetting_ll,
			shopsetting_ll;
	private LinearLayout goodsmanager_ll, ordersmanager_ll;
	private ImageView alter_store_iv, notiry_iv;
	private CircleImageView storelogo_civ;
	private TextView store_name_tv;
	private ImageView shop_auth_iv;
	/**
	 * Base name ("shopauth" plus the current time in milliseconds) set when a photo source is
	 * chosen; onActivityResult rebuilds the file name from it, so it must be set before either
	 * request is launched.
	 */
	private String localImageID;
	private TextView notiry_tv;
	private LinearLayout notiry_ll;
	/**
	 * Last image handed to changeShopPic, after FileUtil.toThumbnail.
	 */
	private File file1;
	/**
	 * Rotation read from the last camera image; it is sent to the server as the degree field.
	 */
	private int degree;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutView = getLayoutInflater().inflate(R.layout.activity_shopmanager,
				null);
		setContentView(layoutView);
		initView();
		// initData uses the views that initView looks up, so the two calls must stay in this
		// order.
		initData();
		// The two-image guide appears while the isShopManagerGuide preference is missing or false;
		// the same key is passed to DialogUtil along with the images.
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"isShopManagerGuide", false)) {
			DialogUtil.showGuideDialog(this, "isShopManagerGuide",
					new int[] { R.mipmap.gpic01, R.mipmap.gpic02 });
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paints from the cached record first so the screen fills at once; checkAuthInfo below
		// then asks the server, and message 101 overwrites the same views.
		Users users = HzdApplication.getInstance().getUsers();
		LogUtil.e("ME", "shop_logo=" + users.getStore_logo());
		store_name_tv.setText(users.getStore_name());
		ImageLoader.getInstance().displayImage(users.getStore_logo(),
				storelogo_civ, HzdApplication.options, null);
		// Each handled store_auth value sets the badge, the banner visibility, its clickability
		// and its text together, and any other value leaves them as they were. Only -1 and 3 make
		// the banner clickable, which lets onClick send the merchant to AuthChooseActivity. For
		// example, a cached 0 shows the pending text on a dead banner; if the server then answers
		// 2, the badge appears and the banner hides.
		if (users.getStore_auth() == -1) {
			// 没有进行过认证
			shop_auth_iv.setVisibility(View.GONE);
			notiry_ll.setVisibility(View.VISIBLE);
			notiry_ll.setClickable(true);
			notiry_tv.setText("您还没有进行商铺认证哦！完成认证生意会更火！");
		} else if (users.getStore_auth() == 0) {
			// 审核过程中
			notiry_ll.setClickable(false);
			shop_auth_iv.setVisibility(View.GONE);
			notiry_ll.setVisibility(View.VISIBLE);
			notiry_tv.setText("您的商铺正在审核认证中，请耐心等待审核结果！");
		} else if (users.getStore_auth() == 2) {
			// 审核通过
			notiry_ll.setClickable(false);
			shop_auth_iv.setVisibility(View.VISIBLE);
			notiry_ll.setVisibility(View.GONE);
			notiry_tv.setText("");
		} else if (users.getStore_auth() == 3) {
			// 审核失败
			notiry_ll.setClickable(true);
			shop_auth_iv.setVisibility(View.GONE);
			notiry_ll.setVisibility(View.VISIBLE);
			notiry_tv.setText("抱歉，你的店铺由于提交信息不符合认证条件，请重新认证！");
		}
		// Runs on every resume, so coming back from AuthChooseActivity or any other screen fetches
		// the state again.
		checkAuthInfo();
	}

	private void initView() {
		worker_manager_ll = (LinearLayout) findViewById(R.id.worker_manager_ll);
		preview_ll = (LinearLayout) findViewById(R.id.preview_ll);
		slidesetting_ll = (LinearLayout) findViewById(R.id.slidesetting_ll);
		shopsetting_ll = (LinearLayout) findViewById(R.id.shopsetting_ll);
		goodsmanager_ll = (LinearLayout) findViewById(R.id.goodsmanager_ll);
		ordersmanager_ll = (LinearLayout) findViewById(R.id.ordersmanager_ll);
		storelogo_civ = (CircleImageView) findViewById(R.id.storelogo_civ);
		alter_store_iv = (ImageView) findViewById(R.id.alter_store_iv);
		store_name_tv = (TextView) findViewById(R.id.store_name_tv);
		shop_auth_iv = (ImageView) findViewById(R.id.shop_auth_iv);
		notiry_iv = (ImageView) findViewById(R.id.notiry_iv);
		notiry_tv = (TextView) findViewById(R.id.notiry_tv);
		notiry_ll = (LinearLayout) findViewById(R.id.notiry_ll);
	}

	private void initData() {
		worker_manager_ll.setOnClickListener(this);
		preview_ll.setOnClickListener(this);
		slidesetting_ll.setOnClickListener(this);
		shopsetting_ll.setOnClickListener(this);
		goodsmanager_ll.setOnClickListener(this);
		ordersmanager_ll.setOnClickListener(this);
		alter_store_iv.setOnClickListener(this);
		storelogo_civ.setOnClickListener(this);
		notiry_ll.setOnClickListener(this);
		// The zoom animation on the banner icon is started once, from onCreate; whether it repeats
		// is decided by R.anim.zoom.
		Animation aa = AnimationUtils.loadAnimation(ShopManagerActivity.this,
				R.anim.zoom);
		notiry_iv.startAnimation(aa);
	}

	@Override
	public void onClick(View view) {
		// One blank Intent is built per tap; most cases fill in its target class, while the banner
		// case builds its own.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.worker_manager_ll:// 员工管理
			intent.setClass(ShopManagerActivity.this, WorkerShowActivity.class);
			startActivity(intent);
			break;
		case R.id.preview_ll:// 预览功能
			intent.setClass(ShopManagerActivity.this,
					MerchantHomeActivity.class);
			intent.putExtra("store_id", HzdApplication.getInstance().getUsers()
					.getStore_id());
			intent.putExtra("status", 2);
			startActivity(intent);
			break;
		case R.id.slidesetting_ll:// 幻灯设置
			intent.setClass(ShopManagerActivity.this,
					SlideSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.shopsetting_ll:// 商铺设置
			intent.setClass(ShopManagerActivity.this, AlterShopActivity.class);
			startActivity(intent);
			break;
		case R.id.goodsmanager_ll:// 商品管理
			intent.setClass(ShopManagerActivity.this,
					GoodsManagerActivity.class);
			startActivity(intent);
			break;
		case R.id.ordersmanager_ll:// 订单管理
			intent.setClass(ShopManagerActivity.this, MyOrdersActivity.class);
			startActivity(intent);
			break;
		// The edit icon and the logo itself both open the same photo-source popup.
		case R.id.alter_store_iv:
			showPicPop();
			break;
		case R.id.storelogo_civ:
			showPicPop();
			break;
		case R.id.notiry_ll:
			// Only fires while the banner is clickable, which onResume and message 101 set for
			// store_auth -1 and 3; the store id travels under the key shop_id.
			startActivity(new Intent(this, AuthChooseActivity.class).putExtra(
					"shop_id", HzdApplication.getInstance().getUsers()
							.getStore_id()));
			break;
		}
	}

	/**
	 * 弹出修改店铺logo选择过程的窗口
	 **/
	private void showPicPop() {
		// Builds a full-width sheet with gallery, camera and cancel buttons; each button dismisses
		// the sheet after acting.
		View view = getLayoutInflater().inflate(R.layout.pop_choose_photo, null);
		Button photostore_bt = (Button) view.findViewById(R.id.photostore_bt);
		Button takephoto_bt = (Button) view.findViewById(R.id.takephoto_bt);
		Button cancel_bt = (Button) view.findViewById(R.id.cancel_bt);
		final PopupWindow window = new PopupWindow(view, PixelUtil
				.getWindowWid(this), ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(view);
		// Focusable together with a background drawable lets the back key and taps outside the
		// sheet close it.
		window.setFocusable(true);
		window.setBackgroundDrawable(new ColorDrawable(0xffdfdfdf));
		window.showAtLocation(layoutView, Gravity.BOTTOM, 0, 0);
		photostore_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 在相册中选择照片
				localImageID = "shopauth" + System.currentTimeMillis();
				Intent intent = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// setType clears the data URI given to the constructor, and setAction replaces
				// ACTION_PICK, so the request actually sent is ACTION_GET_CONTENT for any image
				// type.
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.putExtra("outputX", 256);
				intent.putExtra("outputY", 256);
				// Request code 400 selects the gallery branch in onActivityResult.
				startActivityForResult(intent, 400);
				window.dismiss();
			}
		});
		takephoto_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拍照
				localImageID = "shopauth" + System.currentTimeMillis();
				String PHOTO_NAME = localImageID + ".png";
				Intent intent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image to FileUtil.APP_DIR/<localImageID>.png. Branch
				// 300 of onActivityResult finds it by that name rather than through the returned
				// intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						FileUtil.APP_DIR + File.separator + PHOTO_NAME)));
				// Request code 300 selects the camera branch in onActivityResult.
				startActivityForResult(intent, 300);
				window.dismiss();
			}
		});
		cancel_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});

	}

	/**
	 * 拍好照或选好图片后，压缩图片并上传为店铺logo
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the logo stays unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 300) {
				// The file is found by the name given to the camera, rebuilt from localImageID,
				// not from data; a zero length means nothing was written, and no upload starts.
				File file = new File(FileUtil.APP_DIR, localImageID + ".png");
				if (file != null && file.length() > 0) {
					// The rotation is read from the full camera image before the thumbnail is made
					// and is sent as text; for example, a reading of 90 is uploaded with degree
					// "90".
					degree = ImageUtil.readPictureDegree(file.getAbsolutePath());
					file1 = FileUtil.toThumbnail(file);
					LogUtil.e("ME", "图片选择角度" + degree);
					changeShopPic(file1,String.valueOf(degree));
				}
			} else if (requestCode == 400) {
				// 在相册选择的情况
				Uri Fileuri = data.getData();
				LogUtil.e("ME", String.valueOf(Fileuri));
				File file = FileUtil.Uri2file(this, Fileuri, localImageID
						+ ".png");
				if (file != null) {
					LogUtil.e("ME", "文件名=" + file.getName());
					file1 = FileUtil.toThumbnail(file);
					changeShopPic(file1, "0");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created as a field during activity construction, so it is bound to the main thread's looper;
	 * the HTTP callbacks post their results here, and the view updates all happen in
	 * handleMessage.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only the upload results 105 and 106 hide the progress bar; checkAuthInfo never shows
			// it.
			if (msg.what == 105 || msg.what == 106) {
				showProgressBar(false);
			}
			switch (msg.what) {
			case 101:// 认证信息请求成功
				try {
					String auth_result = (String) msg.obj;
					LogUtil.e("ME", "认证信息=" + auth_result);
					JSONObject json = new JSONObject(auth_result);
					// Each reply carries a status: a value accepted by PublicUtils.shakeHandCheck
					// only shows a waiting toast, -1 asks the user to log in again, 1 is success,
					// and any other value shows data.text as a toast.
					int status = json.optInt("status");
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
					} else if (status == -1) {
						HzdApplication
								.showReloginDialog(ShopManagerActivity.this,
										true);
					} else if (status == 1) {
						// The new auth value is written back into the shared Users record, so the
						// next onResume paints from it.
						int auth = json.getJSONObject("data").optInt("auth");
						Users users = HzdApplication.getInstance().getUsers();
						users.setStore_auth(auth);
						HzdApplication.getInstance().setUsers(users);
						// Same four-way banner update as in onResume, now driven by the server's
						// value.
						if (auth == -1) {
							// 没有进行过认证
							shop_auth_iv.setVisibility(View.GONE);
							notiry_ll.setVisibility(View.VISIBLE);
							notiry_ll.setClickable(true);
							notiry_tv.setText("您还没有进行商铺认证哦！完成认证生意会更火！");
						} else if (auth == 0) {
							// 审核过程中
							notiry_ll.setClickable(false);
							shop_auth_iv.setVisibility(View.GONE);
							notiry_ll.setVisibility(View.VISIBLE);
							notiry_tv.setText("您的商铺正在审核认证中，请耐心等待审核结果！");
						} else if (auth == 2) {
							// 审核通过
							notiry_ll.setClickable(false);
							shop_auth_iv.setVisibility(View.VISIBLE);
							notiry_ll.setVisibility(View.GONE);
							notiry_tv.setText("");
						} else if (auth == 3) {
							// 审核失败
							notiry_ll.setClickable(true);
							shop_auth_iv.setVisibility(View.GONE);
							notiry_ll.setVisibility(View.VISIBLE);
							notiry_tv.setText("抱歉，你的店铺由于提交信息不符合认证条件，请重新认证！");
						}
					} else {
						String text = json.getJSONObject("data").optString(
								"text");
						showToast(text);
					}
				} catch (JSONException e1) {
					// A reply that is not valid JSON is only logged; any other exception ends the
					// case without changing the screen.
					e1.printStackTrace();
				} catch (Exception e1) {
				}
				break;
			case 102:// 认证信息请求失败
				// For 102 and 106, msg.obj holds the text that FailReturn received, and it is
				// shown as is.
				String auth_false_result = (String) msg.obj;
				showToast(auth_false_result);
				break;
			case 105:// 店铺logo上传后的返回值处理
				try {
					String change_result = (String) msg.obj;
					LogUtil.e("ME", "更改shoplogo=" + change_result);
					JSONObject json = new JSONObject(change_result);
					int status = json.optInt("status");
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
					} else if (status == -1) {
						HzdApplication
								.showReloginDialog(ShopManagerActivity.this,
										true);
					} else if (status == 1) {
						// On success, the server's img_url replaces the cached logo URL and is
						// shown at once, without waiting for the next onResume.
						String imgurl = json.getJSONObject("data").optString(
								"img_url");
						Users users = HzdApplication.getInstance().getUsers();
						users.setStore_logo(imgurl);
						HzdApplication.getInstance().setUsers(users);
						ImageLoader.getInstance().displayImage(imgurl,
								storelogo_civ, HzdApplication.options);
					} else {
						String text = json.getJSONObject("data").optString(
								"text");
						showToast(text);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (Exception e1) {
				}
				break;
			case 106:// 店铺logo上传请求失败
				String change_false_result = (String) msg.obj;
				showToast(change_false_result);
				break;
			}
		}
	};

	/**
	 * Shows a progress bar that only messages 105 and 106 hide, then posts the logo upload. A JSON
	 * object holding the endpoint, degreeText and the user token is encrypted by
	 * ClientEncryptionPolicy, URL-encoded as UTF-8 and sent as data, beside the session id and the
	 * IV.
	 */
	public void changeShopPic(File file,String degreeText) {
		showProgressBar(true, "上传中...");
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api",
			"http://203.0.113.10:8084/e/v/personal/smgr/logo_edit");
			json.put("degree",degreeText);
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			String encryptedData = URLEncoder.encode(
					ClientEncryptionPolicy.getInstance().encrypt(json),
					"utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", encryptedData);
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HashMap<String, File> files = new HashMap<String, File>();
		// The image travels under the key logo, next to the encrypted form fields.
		files.put("logo", file);
		HttpUtil.PostRequest(
		"http://203.0.113.10:8084/e/v/personal/smgr/logo_edit", map,
				files, new HttpReturn() {

					@Override
					public void SuccessReturn(String result) {
						LogUtil.e("Me", result);
						// Both outcomes are passed on to mHandler instead of touching views inside
						// the callback.
						Message msg = mHandler.obtainMessage();
						msg.what = 105;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}

					@Override
					public void FailReturn(String result) {
						LogUtil.e("ME", result);
						Message msg = mHandler.obtainMessage();
						msg.what = 106;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * Asks the server for the store's current authentication state, using the same encrypted
	 * envelope as changeShopPic but with no file. The reply reaches mHandler as 101 on success or
	 * 102 on failure, and no progress bar is shown for it.
	 */
	public void checkAuthInfo() {
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put(
					"target_api",
			"http://203.0.113.10:8084/e/v/personal/smgr/shop_info");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			String encryptedData = URLEncoder.encode(
					ClientEncryptionPolicy.getInstance().encrypt(json),
					"utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", encryptedData);
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.PostRequest(
				"http://203.0.113.10:8084/e/v/personal/smgr/shop_info", map,
				null, new HttpReturn() {
					@Override
					public void SuccessReturn(String result) {
						Message message = mHandler.obtainMessage();
						message.what = 101;
						message.obj = result;
						mHandler.sendMessage(message);
					}

					@Override
					public void FailReturn(String result) {
						Message message = mHandler.obtainMessage();
						message.what = 102;
						message.obj = result;
						mHandler.sendMessage(message);
					}
				});
	}

	/**
	 * Closes this screen; the View parameter lets it serve as a click handler.
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * Opens ErrorShowActivity; it takes a View for the same reason as back.
	 */
	public void seeerrorshow(View view) {
		Intent intent = new Intent(this, ErrorShowActivity.class);
		startActivity(intent);
	}
}
