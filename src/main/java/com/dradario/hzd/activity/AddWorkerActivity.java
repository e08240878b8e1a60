/*
 * Collects a service worker's name, ID number and four photos, then uploads them in one multipart
 * request. Each photo slot opens a popup offering the gallery or the camera. The request code
 * encodes both the source and the slot, and onActivityResult uses it to store a thumbnail, its
 * rotation degree and a preview for that slot. On submit, the text fields and the joined degrees
 * are encrypted into a data field beside the session id and IV, and the four files are attached
 * under fixed keys. HttpUtil's callbacks hand their strings to mHandler, which maps the response
 * status to toasts, a relogin dialog or finishing the screen.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.utils.FileUtil;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.ImageUtil;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.PixelUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.widgets.PhotoDemoDialog;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddWorkerActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private EditText worker_name_et, idcard_et;
	private ImageView getphoto1_iv, getphoto2_iv, getphoto3_iv, getphoto4_iv;
	private Button commit_bt;
	private TextView seedemo_tv;
	/**
	 * Static base name shared between showPicPop and onActivityResult: the camera writes to
	 * APP_DIR/<localImageID>.png and the result handler rebuilds that same path, and each picker
	 * button sets a new value.
	 */
	private static String localImageID;
	/**
	 * file1 to file4 hold the thumbnails for the upload keys front_id_img, back_id_img,
	 * inhand_id_img and head_img in that order; degree1 to degree4 hold each slot's rotation.
	 */
	private File file1, file2, file3, file4;
	private int degree1, degree2, degree3, degree4;
	/**
	 * Set true after a successful submit and not reset here; it is public static so code outside
	 * this class can read it.
	 */
	public static boolean isNeedUpdata = false;//列表刷新标志量
	private View layoutView;
	/**
	 * Receives the HTTP results as messages, 109 for a response body and 110 for a failure text,
	 * so UI work runs on the thread that created the handler; the progress bar is hidden for every
	 * message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showProgressBar(false);
			switch (msg.what) {
			case 109:
				try {
					String add_resutl = (String) msg.obj;
					JSONObject json = new JSONObject(add_resutl);
					LogUtil.e("ME", "AddWorker=" + add_resutl);
					int status = json.optInt("status");
					// Statuses are tested in order: a handshake status only shows a toast, 1 flags
					// the list, shows a toast and finishes, -1 opens the relogin dialog, and any
					// other status shows data.text.
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
					} else if(status==1) {
						showToast("提交成功,请等待审核");
						isNeedUpdata=true;
						finish();
					}else if(status==-1){
						HzdApplication.showReloginDialog(AddWorkerActivity.this,true);
					}else{
						// A response with no data object makes getJSONObject throw JSONException,
						// which lands in the generic failure toast.
						JSONObject jsonObject = json.getJSONObject("data");
						String text = jsonObject.optString("text");
						showToast(text);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("提交失败,请稍后重试");
				}
				break;
			case 110:
				String add_false_result = (String) msg.obj;
				// The failure string from HttpReturn is shown as it is.
				showToast(add_false_result);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		// The inflated root is kept in layoutView because showPicPop anchors the popup to it.
		layoutView = LayoutInflater.from(this).inflate(
				R.layout.activity_addworker, null);
		setContentView(layoutView);
		initView();
		initData();
	}

	private void initView() {
		seedemo_tv = (TextView) findViewById(R.id.seedemo_tv);
		worker_name_et = (EditText) findViewById(R.id.worker_name_et);
		idcard_et = (EditText) findViewById(R.id.idcard_et);
		commit_bt = (Button) findViewById(R.id.commit_bt);
		getphoto1_iv = (ImageView) findViewById(R.id.getphoto1_iv);
		getphoto2_iv = (ImageView) findViewById(R.id.getphoto2_iv);
		getphoto3_iv = (ImageView) findViewById(R.id.getphoto3_iv);
		getphoto4_iv = (ImageView) findViewById(R.id.getphoto4_iv);
	}

	private void initData() {
		initTopBarForLeft("添加服务人员");
		seedemo_tv.setOnClickListener(this);
		getphoto1_iv.setOnClickListener(this);
		getphoto2_iv.setOnClickListener(this);
		getphoto3_iv.setOnClickListener(this);
		getphoto4_iv.setOnClickListener(this);
		commit_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.commit_bt:
			String waiter_name = worker_name_et.getText().toString().trim();
			String id_num = idcard_et.getText().toString().trim();
			// Photos are checked in slot order and only the first missing or empty one is
			// reported; break leaves the switch without sending anything.
			if (file1 == null || file1.length() == 0) {
				showToast("身份证正面照未上传");
				break;
			}
			if (file2 == null || file2.length() == 0) {
				showToast("身份证反面照未上传");
				break;
			}
			if (file3 == null || file3.length() == 0) {
				showToast("手持身份证照未上传");
				break;
			}
			if (file4 == null || file4.length() == 0) {
				showToast("个人头像未上传");
				break;
			}
			// Rotations are joined in slot order, e.g. degrees 90, 0, 0 and 270 give "90,0,0,270".
			StringBuffer degree = new StringBuffer();
			showProgressBar(true, "上传中...");
			degree.append(degree1).append(",").append(degree2).append(",")
					.append(degree3).append(",").append(degree4);
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject json = new JSONObject();
			String data1 = "";
			// Only the name, ID number, degrees and token are encrypted into data; the images go
			// as separate file parts below.
			try {
				json.put("target_api", "http://203.0.113.10:8084/e/v/personal/smgr/waiter_edit");
				json.put("waiter_name", waiter_name);
				json.put("id_num", id_num);
				json.put("degree", degree.toString());
				json.put("token", HzdApplication.getInstance().getUsers().getToken());
				data1 = ClientEncryptionPolicy.getInstance().encrypt(json);
				data1 = URLEncoder.encode(data1, "utf-8");
				map.put("security_session_id", HzdApplication.getSession_id());
				map.put("data", data1);
				map.put("iv", ClientEncryptionPolicy.getInstance().getIV());

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Each key maps to the thumbnail that onActivityResult produced for that slot.
			HashMap<String, File> files = new HashMap<String, File>();
			files.put("front_id_img", file1);
			files.put("back_id_img", file2);
			files.put("inhand_id_img", file3);
			files.put("head_img", file4);
			// The HttpReturn callbacks only forward their string to mHandler, which decides what
			// the user sees.
			HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/smgr/waiter_edit", map, files,
					new HttpReturn() {

						@Override
						public void SuccessReturn(String add_suss) {
							Message message = mHandler.obtainMessage();
							message.what = 109;
							message.obj = add_suss;
							mHandler.sendMessage(message);
						}

						@Override
						public void FailReturn(String add_fail) {
							Message message = mHandler.obtainMessage();
							message.what = 110;
							message.obj = add_fail;
							mHandler.sendMessage(message);
						}
					});
			break;
		case R.id.getphoto1_iv:
			showPicPop(1);
			break;
		case R.id.getphoto2_iv:
			showPicPop(2);
			break;
		case R.id.getphoto3_iv:
			showPicPop(3);
			break;
		case R.id.getphoto4_iv:
			showPicPop(4);
			break;
		case R.id.seedemo_tv:
			PhotoDemoDialog photoDialog = new PhotoDemoDialog(this);
			photoDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a bottom popup offering gallery, camera or cancel for photo slot no (1 to 4). The
	 * gallery uses request code 400 + no and the camera 300 + no, so slot 2 from the camera
	 * returns 302.
	 */
	private void showPicPop(final int no) {//no是为了区分  哪一个ImageView
		PublicUtils.hideSoftInput(this);
		View view = getLayoutInflater().inflate(R.layout.pop_choose_photo, null);
		Button photostore_bt, takephoto_bt, cancel_bt;
		photostore_bt = (Button) view.findViewById(R.id.photostore_bt);
		takephoto_bt = (Button) view.findViewById(R.id.takephoto_bt);
		cancel_bt = (Button) view.findViewById(R.id.cancel_bt);
		// The popup spans the window width and is focusable with a solid background before being
		// shown at the bottom of layoutView.
		final PopupWindow window = new PopupWindow(view, PixelUtil
				.getWindowWid(this), LinearLayout.LayoutParams.WRAP_CONTENT);
		window.setContentView(view);
		window.setFocusable(true);
		window.setBackgroundDrawable(new ColorDrawable(0xffdfdfdf));
		window.showAtLocation(layoutView, Gravity.BOTTOM, 0, 0);
		photostore_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh name for each pick; onActivityResult passes it to Uri2file as the file
				// name for the chosen image.
				localImageID = "personauth" + System.currentTimeMillis();
				Intent innerIntent = new Intent(); // "android.intent.action.GET_CONTENT"
				innerIntent.setType("image/*");
				innerIntent.setAction(Intent.ACTION_GET_CONTENT);
				innerIntent.putExtra("outputX", 256);
				innerIntent.putExtra("outputY", 256);
				startActivityForResult(innerIntent, no + 400);// "跳息选择"界面
				window.dismiss();
			}
		});
		takephoto_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				localImageID = "personauth" + System.currentTimeMillis();
				final String PHOTO_NAME = localImageID + ".png";
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// "跳息照相"界面
				// The camera writes the full photo to this path; onActivityResult rebuilds the
				// path from localImageID instead of reading the result Intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						FileUtil.APP_DIR + File.separator + PHOTO_NAME)));
				startActivityForResult(intent, no + 300);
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
		// -1 is Activity.RESULT_OK; a cancelled picker leaves the slot's earlier file and degree
		// unchanged.
		if (resultCode == -1) {
			// Camera branch for slot 1: the length check confirms the camera wrote the expected
			// file; the rotation is read from the full-size file before toThumbnail replaces it
			// with the thumbnail that is stored and previewed.
			if (requestCode == 301) {
				File file = new File(FileUtil.APP_DIR, localImageID + ".png");
				if (file != null && file.length() > 0) {
					degree1 = ImageUtil.readPictureDegree(file
							.getAbsolutePath());
					file1 = FileUtil.toThumbnail(file);
					LogUtil.e("ME", "图片选择角度" + degree1);
					FileUtil.File2ImageView(file1, getphoto1_iv);
				}
			} else if (requestCode == 401) {
				// Gallery branch for slot 1: the returned Uri becomes a file named after
				// localImageID, and the degree is set to 0 because no rotation is read for picked
				// images.
				Uri uri = data.getData();
				File file = FileUtil.Uri2file(this, uri, localImageID + ".png");
				if (file != null) {
					LogUtil.e("Picinfo", file.getName());
					degree1 = 0;
					file1 = FileUtil.toThumbnail(file);
					FileUtil.File2ImageView(file1, getphoto1_iv);
				}
			} else if (requestCode == 302) {
				// Slots 2 to 4 repeat the same camera and gallery pair, each with its own file,
				// degree and ImageView.
				File file = new File(FileUtil.APP_DIR, localImageID + ".png");
				if (file != null && file.length() > 0) {
					degree2 = ImageUtil.readPictureDegree(file
							.getAbsolutePath());
					file2 = FileUtil.toThumbnail(file);
					FileUtil.File2ImageView(file2, getphoto2_iv);
					LogUtil.e("ME", "图片选择角度" + degree2);
				}
			} else if (requestCode == 402) {
				Uri uri = data.getData();
				File file = FileUtil.Uri2file(this, uri, localImageID + ".png");
				if (file != null) {
					LogUtil.e("Picinfo", file.getName());
					degree2 = 0;
					file2 = FileUtil.toThumbnail(file);
					FileUtil.File2ImageView(file2, getphoto2_iv);
				}
			} else if (requestCode == 303) {
				File file = new File(FileUtil.APP_DIR, localImageID + ".png");
				if (file != null && file.length() > 0) {
					degree3 = ImageUtil.readPictureDegree(file
							.getAbsolutePath());
					file3 = FileUtil.toThumbnail(file);
					FileUtil.File2ImageView(file3, getphoto3_iv);
					LogUtil.e("ME", "图片选择角度" + degree3);
				}
			} else if (requestCode == 403) {
				Uri uri = data.getData();
				File file = FileUtil.Uri2file(this, uri, localImageID + ".png");
				if (file != null) {
					LogUtil.e("Picinfo", file.getName());
					degree3 = 0;
					file3 = FileUtil.toThumbnail(file);
					FileUtil.File2ImageView(file3, getphoto3_iv);
				}
			} else if (requestCode == 304) {
				File file = new File(FileUtil.APP_DIR, localImageID + ".png");
				if (file != null && file.length() > 0) {
					degree4 = ImageUtil.readPictureDegree(file
							.getAbsolutePath());
					file4 = FileUtil.toThumbnail(file);
					FileUtil.File2ImageView(file4, getphoto4_iv);
					LogUtil.e("ME", "图片选择角度" + degree4);
				}
			} else if (requestCode == 404) {
				Uri uri = data.getData();
				File file = FileUtil.Uri2file(this, uri, localImageID + ".png");
				if (file != null) {
					LogUtil.e("Picinfo", file.getName());
					degree4 = 0;
					file4 = FileUtil.toThumbnail(file);
					FileUtil.File2ImageView(file4, getphoto4_iv);
				}
			}

		}
		// Passed on after handling, so the base class still sees every result.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
