/*
 * Lets the user edit one existing service (its name, price, description, category and picture) and
 * send the changes to the server. onCreate reads the current values from the launching Intent,
 * fills the form and starts loading the user's category list. Each network call encrypts a JSON
 * payload, posts it through HttpUtil and hands the reply to mHandler as a message code, so all
 * result handling runs on the UI thread. The category popup, the add-category dialog and the
 * picture picker all write into shared fields (category_id, all_goods_categorys, myFile, degree,
 * localImageID), and the commit button later reads these fields to build the edit request.
 */
package com.dradario.hzd.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.GoodsCategory;
import com.dradario.hzd.utils.FileUtil;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.ImageUtil;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.PixelUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.adapter.GoodsCategorySimpleAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlterGoodsActivity extends BaseFragmentActivity {

	/**
	 * Starting values taken from the launching Intent. service_id also identifies the service in
	 * the edit request.
	 */
	private String service_id, service_name, price, logo_url, summary,
			category_name;
	/**
	 * category_id starts from the Intent and is replaced when the user picks a category in the
	 * popup. degree is the picture rotation sent with the upload and stays 0 unless a camera photo
	 * sets it.
	 */
	private int category_id, degree;
	private ImageView goodspic_iv;
	private EditText goods_name_et, goods_price_et, goods_desc_et;
	private Button goods_commit_bt;
	private View layout_view;
	/**
	 * Thumbnail of the chosen picture, sent as the "img" file. It stays null if no new picture was
	 * chosen.
	 */
	private File myFile;
	/**
	 * Base name shared between the picker buttons and onActivityResult, so both build the same
	 * file name.
	 */
	private String localImageID;
	/**
	 * Static flag set to true after a successful edit or a successful category add.
	 */
	public static boolean isNeedUpdata;
	/**
	 * Category list backing the popup adapter. Server results are appended to it, so the adapter
	 * must wrap this same instance.
	 */
	private ArrayList<GoodsCategory> all_goods_categorys;
	private View intelligenceContentView;
	private PopupWindow categoryPopuWindow;
	private LinearLayout intelligence_menu_rl;
	private ListView intelligence_menu_lv;
	private GoodsCategorySimpleAdapter goodsCategoryPopAdapter;
	private TextView goods_category_tv;
	/**
	 * The handler is created on the thread that builds the activity. The HTTP callbacks post here
	 * so that views are touched only on that thread. 101/102 are category-list results, 107/108
	 * edit results and 109/110 add-category results.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every reply hides the progress bar, whichever request showed it.
			showProgressBar(false);
			switch (msg.what) {

			case 101:// 全部类别请求成功
				try {
					String all_goods_category_str = (String) msg.obj;
					JSONObject json = new JSONObject(all_goods_category_str);
					int status = json.optInt("status");
					// Each success reply is checked in the same order: PublicUtils.shakeHandCheck
					// first, then status 1 means success, -1 asks the user to log in again, and
					// any other value shows data.text.
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
					} else {
						if (status == 1) {

							JSONObject data = json.getJSONObject("data");

							JSONArray category_list = data
									.getJSONArray("category_list");
							// Entries are appended, not replaced, so each call adds to whatever
							// the list already holds.
							for (int i = 0; i < category_list.length(); i++) {
								JSONObject categoryJson = (JSONObject) category_list
										.get(i);
								int category_id = categoryJson
										.getInt("category_id");
								String name = categoryJson.getString("name");
								GoodsCategory goodCategory = new GoodsCategory(
										category_id, name, false);
								all_goods_categorys.add(goodCategory);
							}
							// The adapter exists only after the popup has been opened once. A
							// popup opened later wraps the same list and shows these items anyway.
							if (goodsCategoryPopAdapter != null) {
								goodsCategoryPopAdapter.notifyDataSetChanged();
							}

						} else if (status == -1) {
							HzdApplication.showReloginDialog(
									AlterGoodsActivity.this, true);
						} else {

							JSONObject data = json.getJSONObject("data");
							String text = data.optString("text");
							showToast(text);

						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 102:// 全部类别请求失败
				String category_fail = (String) msg.obj;
				showToast(category_fail);
				break;
			case 107:// 服务改变成功
				String json_str = (String) msg.obj;
				try {
					JSONObject json = new JSONObject(json_str);
					// A missing status reads as -1 here, whereas in case 101 optInt gives 0.
					int status = json.optInt("status", -1);
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
					} else {
						if (status == 1) {
							JSONObject data = json.getJSONObject("data");
							isNeedUpdata = true;
							showToast("更改成功");
							// Closes the screen one second after the toast so the user can see it.
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									finish();
								}
							}, 1000);
						} else if (status == -1) {
							HzdApplication.showReloginDialog(
									AlterGoodsActivity.this, true);
						} else {

							JSONObject data = json.getJSONObject("data");
							String text = data.optString("text", "");
							showToast(text);
						}

					}
				} catch (JSONException e) {
					showToast("网络异常");
				}
				break;
			case 108:// 服务改变失败
				String result = (String) msg.obj;
				showToast(result);
				break;
			case 109:// 添加类别成功
				try {
					String add_category_result = (String) msg.obj;

					JSONObject json = new JSONObject(add_category_result);
					// getInt throws when "status" is missing, and the catch then shows a toast.
					int status = json.getInt("status");
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
					} else {
						if (status == 1) {

							JSONObject data = json.getJSONObject("data");

							String name = data.getString("name");
							int category_id = data.getInt("category_id");
							GoodsCategory goodCategory = new GoodsCategory(
									category_id, name, false);
							all_goods_categorys.add(goodCategory);
							// No null check is needed: the add dialog opens only from the popup
							// footer, and building the popup creates the adapter.
							goodsCategoryPopAdapter.notifyDataSetChanged();
							isNeedUpdata = true;
							showToast("更改成功");

						} else if (status == -1) {
							HzdApplication.showReloginDialog(
									AlterGoodsActivity.this, true);
						} else {

							JSONObject data = json.getJSONObject("data");
							String text = data.getString("text");
							showToast(text);

						}
					}

				} catch (JSONException e) {
					showToast("网络异常");
				}
				break;
			case 110:// 添加类别失败
				String add_false_result = (String) msg.obj;
				showToast(add_false_result);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		layout_view = getLayoutInflater()
				.inflate(R.layout.activity_altergoods, null);
		setContentView(layout_view);
		// Extras use the keys server_id, server_name, price, logo_url, desc, category_id (default
		// 0) and category_name.
		service_id = getIntent().getStringExtra("server_id");
		service_name = getIntent().getStringExtra("server_name");
		price = getIntent().getStringExtra("price");
		logo_url = getIntent().getStringExtra("logo_url");
		summary = getIntent().getStringExtra("desc");
		category_id = getIntent().getIntExtra("category_id", 0);
		category_name = getIntent().getStringExtra("category_name");
		// Without a service id there is nothing to edit, so the activity closes at once.
		if (service_id != null && !service_id.equals("")) {
			// The list must exist before the category request starts, because the handler appends
			// to it.
			all_goods_categorys = new ArrayList<>();
			initView();
			initData();
			getAllGoodsCategoryInfos();
		} else {
			finish();
		}

	}

	private void initView() {
		goodspic_iv = (ImageView) findViewById(R.id.goodspic_iv);
		goods_name_et = (EditText) findViewById(R.id.goods_name_et);
		goods_price_et = (EditText) findViewById(R.id.goods_price_et);
		goods_desc_et = (EditText) findViewById(R.id.goods_desc_et);
		goods_commit_bt = (Button) findViewById(R.id.goods_commit_bt);

		goods_category_tv = (TextView) findViewById(R.id.goods_category_tv);
	}

	private void initData() {
		initTopBarForLeft("服务修改");
		ImageLoader.getInstance().displayImage(logo_url, goodspic_iv,
				HzdApplication.options);
		goods_name_et.setText(service_name);
		goods_price_et.setText(price);
		goods_desc_et.setText(summary);
		goods_category_tv.setText(category_name);
		goodspic_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showPicPop();

			}
		});
		goods_category_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openPopuWindow(goods_category_tv);
			}
		});

		goods_commit_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String goods_name = goods_name_et.getText().toString().trim();
				String goods_price = goods_price_et.getText().toString().trim();
				String goods_desc = goods_desc_et.getText().toString().trim();
				// Fields are trimmed, and only the first empty one (checked in the order name,
				// price, description) is reported.
				if (goods_name == null || goods_name.equals("")) {
					showToast("未填写商品名称");
				} else if (goods_price == null || goods_price.equals("")) {
					showToast("未填写商品价格");
				} else if (goods_desc == null || goods_desc.equals("")) {
					showToast("未填写商品描述");
				} else {
					showProgressBar(true, "上传中...");
					// Sends the current category_id and degree as strings, plus myFile, which may
					// still be null if no picture was picked.
					alter_GoodsInfo(service_id, goods_desc, goods_price,
							goods_name, String.valueOf(category_id),
							String.valueOf(degree), myFile);

				}
			}

		});
	}

	// 打开popuWindow,显示列表
	private void openPopuWindow(View parent) {

		// The popup and its list are built only on the first call. Later calls simply show the
		// existing popup again.
		if (categoryPopuWindow == null) {
			intelligenceContentView = LayoutInflater.from(this).inflate(
					R.layout.pop_goodscategory_simple_layout, null);

			categoryPopuWindow = new PopupWindow(intelligenceContentView);
			// Matches the popup width to the category text view. getMeasuredWidth is valid here
			// because the view has already been laid out when the user can tap it.
			categoryPopuWindow.setWidth(parent.getMeasuredWidth());
			LogUtil.e("ME", "宽度" + parent.getMeasuredWidth());
			categoryPopuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

			intelligence_menu_rl = (LinearLayout) intelligenceContentView
					.findViewById(R.id.classify_menu_rl);
			intelligence_menu_lv = (ListView) intelligenceContentView
					.findViewById(R.id.intelligence_menu_lv);
			goodsCategoryPopAdapter = new GoodsCategorySimpleAdapter(this,
					all_goods_categorys);

			View add_goodscategory = getLayoutInflater().inflate(
					R.layout.goodscategory_add_layout, null);
			add_goodscategory.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					categoryPopuWindow.dismiss();
					new AddGoodsCategoryDialog(AlterGoodsActivity.this).show();

				}
			});
			// The "add category" footer goes after the category rows. It is added before
			// setAdapter, which older ListView versions require.
			intelligence_menu_lv.addFooterView(add_goodscategory);
			intelligence_menu_lv.setAdapter(goodsCategoryPopAdapter);
			intelligence_menu_lv
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							categoryPopuWindow.dismiss();
							// position indexes all_goods_categorys directly. Picking a row updates
							// both the label and the category_id that commit will send.
							goods_category_tv.setText(all_goods_categorys.get(
									position).getName());
							category_id = all_goods_categorys.get(position)
									.getCategory_id();

						}
					});

			// A background drawable is set together with outside-touchable and focusable, so taps
			// outside the popup and the back key close it.
			Drawable drawable = getResources().getDrawable(
					android.R.color.transparent);
			categoryPopuWindow.setBackgroundDrawable(drawable);
			categoryPopuWindow.setOutsideTouchable(true);
			categoryPopuWindow.setFocusable(true);
			categoryPopuWindow.update();
			categoryPopuWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {

							categoryPopuWindow.dismiss();
						}
					});
			// Tapping the popup's root container, outside the list, also closes it.
			intelligence_menu_rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					categoryPopuWindow.dismiss();

				}
			});

		}
		categoryPopuWindow.showAsDropDown(parent);
	}

	// 显示图片弹出框
	private void showPicPop() {
		// A new full-width popup is inflated at the bottom of the screen on every tap, unlike the
		// cached category popup.
		View view = getLayoutInflater().inflate(R.layout.pop_choose_photo, null);

		Button photostore_bt, takephoto_bt, cancel_bt;
		photostore_bt = (Button) view.findViewById(R.id.photostore_bt);
		takephoto_bt = (Button) view.findViewById(R.id.takephoto_bt);
		cancel_bt = (Button) view.findViewById(R.id.cancel_bt);

		final PopupWindow window = new PopupWindow(view,
				PixelUtil.getWindowWid(this), ViewGroup.LayoutParams.WRAP_CONTENT);

		window.setContentView(view);
		window.setFocusable(true);
		window.setBackgroundDrawable(new ColorDrawable(0xffdfdfdf));

		window.showAtLocation(layout_view, Gravity.BOTTOM, 0, 0);
		photostore_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 调用相册
				localImageID = "alertgoods" + System.currentTimeMillis(); // 单位毫秒

				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.putExtra("outputX", 256);
				intent.putExtra("outputY", 256);
				// Request code 400 is routed to the gallery branch of onActivityResult.
				startActivityForResult(intent, 400);

				window.dismiss();

			}
		});

		takephoto_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 调用相机

				localImageID = "alertgoods" + System.currentTimeMillis(); // 单位毫秒

				String PHOTO_NAME = localImageID + ".png"; // 根据系统时间命名
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

				// The camera writes straight to FileUtil.APP_DIR/<localImageID>.png. Request 300
				// reads the picture back from that same path.
				intent.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(FileUtil.APP_DIR + File.separator
								+ PHOTO_NAME)));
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks change nothing, so the previous picture and rotation remain.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case 300: {
				// Rebuilds the path the camera was told to write to. file.length() is 0 when the
				// camera produced no file, so the old picture is kept in that case.
				File file = new File(FileUtil.APP_DIR, localImageID + ".png");

				if (file != null && file.length() > 0) {
					// The rotation is read from the full-size photo before it is shrunk into a
					// thumbnail.
					degree = ImageUtil.readPictureDegree(file.getAbsolutePath());
					myFile = FileUtil.toThumbnail(file);
					LogUtil.e("ME", "图片选择角度" + degree);
					FileUtil.File2ImageView(myFile, goodspic_iv);
				}
				break;
			}
			case 400:

				// The gallery returns a content Uri. FileUtil.Uri2file copies it to a file named
				// after localImageID.
				Uri originalUri = data.getData();
				File file = FileUtil.Uri2file(this, originalUri, localImageID
						+ ".png");
				if (file != null) {
					LogUtil.e("Picinfo", file.getName());
					myFile = FileUtil.toThumbnail(file);
					// Resets the rotation so a value left over from an earlier camera photo is not
					// sent with a gallery picture.
					degree = 0;
					FileUtil.File2ImageView(myFile, goodspic_iv);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 *
	 * 添加分类
	 *
	 *
	 */
	public void addGoodsCategory(String Category_name) {
		// Builds the request in two layers: the inner JSON (target_api, name, token) is encrypted
		// and URL-encoded as "data", and the outer map adds the session id and the cipher iv. If
		// any step throws, the map may be only partly filled but is still posted.
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject json = new JSONObject();

		try {
			json.put("target_api",
					"http://203.0.113.10:8084/e/v/personal/smgr/s_category_edit");
			json.put("name", Category_name);
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy
					.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", edata1);
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());

		} catch (Exception e) {
			e.printStackTrace();
		}

		// No file part is sent. The reply arrives as message 109 on success or 110 on failure.
		HttpUtil.PostRequest(
				"http://203.0.113.10:8084/e/v/personal/smgr/s_category_edit",
				map, null,
				new HttpReturn() {

					@Override
					public void SuccessReturn(String result) {
						LogUtil.e("ME", result);
						Message message = mHandler.obtainMessage();
						message.what = 109;
						message.obj = result;
						mHandler.sendMessage(message);
					}

					@Override
					public void FailReturn(String result) {
						LogUtil.e("ME", result);
						Message message = mHandler.obtainMessage();
						message.what = 110;
						message.obj = result;
						mHandler.sendMessage(message);

					}

				});
	}

	/**
	 * 自己服务所有分类
	 */
	public void getAllGoodsCategoryInfos() {
		// Hidden again by mHandler when either the 101 or the 102 message arrives.
		showProgressBar(true, "加载中...");
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject json = new JSONObject();

		try {
			json.put("target_api",
					"http://203.0.113.10:8084/e/v/personal/smgr/s_category");
			json.put("page", "1");
			// Asks for page 1 with a page size of Integer.MAX_VALUE ("2147483647"), so the whole
			// list comes back in a single page.
			json.put("pagesize", String.valueOf(Integer.MAX_VALUE));
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy
					.getInstance().encrypt(json), "utf-8");

			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", edata1);
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());

		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUtil.PostRequest(
				"http://203.0.113.10:8084/e/v/personal/smgr/s_category", map,
				null, new HttpReturn() {

			@Override
			public void SuccessReturn(String result) {
				LogUtil.e("ME", "获得全部类别>" + result);

				Message message = mHandler.obtainMessage();
				message.obj = result;
				message.what = 101;
				mHandler.sendMessage(message);

			}

			@Override
			public void FailReturn(String result) {
				LogUtil.e("ME", "获得全部类别>" + result);

				Message message = mHandler.obtainMessage();
				message.obj = result;
				message.what = 102;
				mHandler.sendMessage(message);
			}
		});
	}

	/**
	 *
	 * 更改服务信息
	 *
	 *
	 */
	public void alter_GoodsInfo(String service_id, String summary,
			String price, String service_name, String category, String degree,
			File file) {

		// Every value travels as a string inside the encrypted JSON. degree is the rotation from
		// onActivityResult, e.g. "0" for gallery pictures.
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject json = new JSONObject();

		try {
			json.put("target_api",
					"http://203.0.113.10:8084/e/v/personal/smgr/service_edit");
			json.put("service_id", service_id);
			json.put("summary", summary);
			json.put("price", price);
			json.put("service_name", service_name);
			json.put("category_id", category);
			json.put("degree", degree);
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy
					.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", edata1);
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The picture goes as a separate multipart-style entry under "img", outside the encrypted
		// payload.
		HashMap<String, File> files = new HashMap<String, File>();
		files.put("img", file);
		// The reply arrives as message 107 (success) or 108 (failure). A 107 with status 1 closes
		// the activity.
		HttpUtil.PostRequest(
				"http://203.0.113.10:8084/e/v/personal/smgr/service_edit",
				map, files, new HttpReturn() {

					@Override
					public void SuccessReturn(String result) {
						LogUtil.e("Me", result);
						Message msg = mHandler.obtainMessage();
						msg.what = 107;
						msg.obj = result;
						mHandler.sendMessage(msg);

					}

					@Override
					public void FailReturn(String result) {
						LogUtil.e("ME", result);
						Message msg = mHandler.obtainMessage();
						msg.what = 108;
						msg.obj = result;
						mHandler.sendMessage(msg);

					}
				});
	}

	/**
	 * Non-static inner dialog, so showToast, showProgressBar and addGoodsCategory act on the
	 * enclosing activity.
	 */
	public class AddGoodsCategoryDialog extends Dialog {

		Context context;

		public AddGoodsCategoryDialog(Context context) {
			super(context, R.style.loadingDialogStyle);
			this.context = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			View layout = LayoutInflater.from(context).inflate(
					R.layout.dialog_addgoodscategory, null);

			setContentView(layout);
			final EditText add_goods_category_et = (EditText) layout
					.findViewById(R.id.add_goods_category_et);
			Button add_goods_category_bt = (Button) layout
					.findViewById(R.id.add_goods_category_bt);
			add_goods_category_bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String add_goods_category = add_goods_category_et.getText()
							.toString().trim();

					// An empty name only shows a toast and leaves the dialog open. Otherwise the
					// dialog closes before the request starts.
					if (add_goods_category == null
							|| add_goods_category.equals("")) {
						showToast("分类名称不能为空");
					} else {
						dismiss();
						showProgressBar(true, "加载中...");
						addGoodsCategory(add_goods_category);
					}

				}
			});

			Window dialogWindow = getWindow();
			WindowManager m = dialogWindow.getWindowManager();
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
			WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值

			dialogWindow.setGravity(Gravity.CENTER);
			// Integer division runs before the multiplication. For example, a 1920×1080 display
			// gives a height of 1920/16*5 = 600 and a width of 1080/6*5 = 900.
			p.height = (int) (d.getHeight() / 16) * 5;
			p.width = (int) (d.getWidth() / 6) * 5;
			dialogWindow.setAttributes(p);

			// A tap outside the dialog cancels it without sending anything.
			this.setCanceledOnTouchOutside(true);

		}

	}
}
