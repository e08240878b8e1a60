/*
 * Lets the user write text, attach images picked from the gallery and post both in one multipart
 * request. Each pick comes back in onActivityResult, where it is copied to a file, passed through
 * toThumbnail, added to imgFiles and shown as a 60dp tile. Send checks the input and calls
 * addFresh. addFresh encrypts the text fields into data, attaches the images as img0, img1 and so
 * on, and hands both callback outcomes to mHandler. The handler closes the progress dialog, then
 * finishes with RESULT_OK, opens the relogin dialog, or shows the server's text or the failure
 * text.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.utils.FileUtil;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.PixelUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.UrlsConstant;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布新鲜事：文字和最多6张图片(相册选取)。由 FreshThingsActivity 以 startActivityForResult 打开，发布成功后带数据返回，列表刷新。
 */
public class FreshAddActivity extends BaseFragmentActivity {

	/**
	 * Request code that ties the gallery result back to onActivityResult; results for other codes
	 * only reach super.
	 */
	private static final int PICK_IMAGE = 400;
	/**
	 * Checked only before the picker opens; with six images the parts sent are img0 through img5.
	 */
	private static final int MAX_IMAGES = 6;

	private EditText fresh_content_et;
	private LinearLayout fresh_imgs_ll;
	private TextView fresh_add_pic_tv;
	private Button fresh_send_bt;
	/**
	 * The order of this list fixes the part names in addFresh: the first image is img0.
	 */
	private ArrayList<File> imgFiles = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fresh_add);
		fresh_content_et = (EditText) findViewById(R.id.fresh_content_et);
		fresh_imgs_ll = (LinearLayout) findViewById(R.id.fresh_imgs_ll);
		fresh_add_pic_tv = (TextView) findViewById(R.id.fresh_add_pic_tv);
		fresh_send_bt = (Button) findViewById(R.id.fresh_send_bt);
		initTopBarForLeft("发布新鲜事");
		fresh_add_pic_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imgFiles.size() >= MAX_IMAGES) {
					showToast("最多" + MAX_IMAGES + "张图片");
					return;
				}
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_IMAGE);
			}
		});
		fresh_send_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = fresh_content_et.getText().toString().trim();
				// Text alone or images alone is enough; only a post with neither is refused.
				// Because of trim, text made only of whitespace counts as empty.
				if (content.equals("") && imgFiles.isEmpty()) {
					showToast("内容不能为空");
					return;
				}
				PublicUtils.hideSoftInput(FreshAddActivity.this);
				addFresh(content);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
			Uri uri = data.getData();
			// The name includes the current time in milliseconds, so each pick is given its own
			// name.
			File file = FileUtil.Uri2file(this, uri, "fresh" + System.currentTimeMillis() + ".png");
			// A null or empty file means the picked content could not be read, so nothing is added
			// and a toast is shown instead.
			if (file != null && file.length() > 0) {
				// The file returned by toThumbnail replaces the copy, so it is both the file shown
				// and the file uploaded.
				file = FileUtil.toThumbnail(file);
				imgFiles.add(file);
				ImageView image = new ImageView(this);
				// A 60dp square tile with a 6dp right margin, both converted to pixels for this
				// screen's density.
				int side = PixelUtil.dp2px(60);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(side, side);
				lp.setMargins(0, 0, PixelUtil.dp2px(6), 0);
				image.setLayoutParams(lp);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				FileUtil.File2ImageView(file, image);
				fresh_imgs_ll.addView(image);
			} else {
				showToast("图片读取失败");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 发布：加密的 content，图片作为文件 img0..img5 */
	public void addFresh(String content) {
		showProgressBar(true, "发布中...");
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", UrlsConstant.ADD_FRESHTHING_URL);
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			json.put("content", content);
			json.put("target_user_id", HzdApplication.getInstance().getUsers().getUser_id());
			// The JSON is encrypted and then URL-encoded as UTF-8. The IV from the same policy
			// object goes in its own field, next to the session id.
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", edata1);
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HashMap<String, File> files = new HashMap<String, File>();
		for (int i = 0; i < imgFiles.size(); i++) {
			files.put("img" + i, imgFiles.get(i));
		}
		// mHandler is created with the activity on the main thread, so the callbacks only forward
		// the result through it and all UI work runs there.
		HttpUtil.PostRequest(UrlsConstant.ADD_FRESHTHING_URL, map, files, new HttpReturn() {
			@Override
			public void SuccessReturn(String result) {
				Message message = mHandler.obtainMessage();
				// 101 carries the raw success body and 102 the failure text; handleMessage
				// switches on these codes.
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

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, so the dialog opened in addFresh closes on success and on
			// failure alike.
			showProgressBar(false);
			switch (msg.what) {
			case 101:
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					int status = json.getInt("status");
					// For statuses that PublicUtils.shakeHandCheck accepts, only a waiting toast
					// appears and the screen stays open.
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
					} else if (status == 1) {
						showToast("发布成功!");
						// RESULT_OK lets the opening screen know a post was made; the Intent sent
						// back is empty.
						setResult(RESULT_OK, new Intent());
						finish();
					} else if (status == -1) {
						// -1 opens the relogin dialog; the other statuses show the text under
						// data.text.
						HzdApplication.showReloginDialog(FreshAddActivity.this, true);
					} else {
						showToast(json.getJSONObject("data").getString("text"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 102:
				showToast((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
}
