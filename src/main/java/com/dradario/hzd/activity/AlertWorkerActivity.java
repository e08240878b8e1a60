/*
 * Edits an existing service worker: the screen is pre-filled from intent extras, the user may
 * replace any of four photos by camera or gallery, and the commit button sends the edited fields
 * plus any replaced photos in one multipart POST. The request code sent by showPicPop encodes the
 * photo slot and the source. onActivityResult decodes that code and fills the matching file and
 * degree fields, which the commit branch of onClick then reads. Network callbacks post to
 * mHandler, which parses the JSON reply and either closes the screen or shows a toast.
 */
package com.dradario.hzd.activity;

import android.app.Activity;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改服务人员
 */
public class AlertWorkerActivity extends BaseFragmentActivity implements View.OnClickListener{
	private TextView seedemo_tv;
	private EditText worker_name_et;
	private EditText idcard_et;
	private Button commit_bt;
	private ImageView getphoto1_iv;
	private ImageView getphoto2_iv;
	private ImageView getphoto3_iv;
	private ImageView getphoto4_iv;
	/**
	 * Each stays null until a picture is picked in this session, and holds the thumbnail rather
	 * than the original, so only replaced photos are uploaded.
	 */
	private File file1, file2, file3, file4;// 四张图片的文件对象
	/**
	 * Camera results take the rotation read from the photo, while gallery picks reset the slot to
	 * 0; all four are sent together as one comma-joined string.
	 */
	private int degree1, degree2, degree3, degree4;// 四张图片的图片角度
	/**
	 * The name set when a popup button is tapped is the one onActivityResult uses to rebuild the
	 * file path, so a later tap overwrites it before the earlier result is read.
	 */
	private static String localImageID; // 图片名称，需要拍照之后再确定，故声明为静态全局
	/**
	 * Kept as the anchor view that showPicPop needs for showAtLocation.
	 */
	private View layoutView;  //弹窗容器对象
	/**
	 * Set true only on a status of 1 in mHandler and never reset in this class.
	 */
	public static boolean isNeedUpdata;  //通知我的服务人员列表更新
	private String waiter_id;
	/**
	 * Created on the UI thread, so the network callbacks below reach the views only through this
	 * handler, using what codes 107 and 108.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Hidden first so that both success and failure replies end the progress shown by the
			// commit button.
			showProgressBar(false);
			switch (msg.what){
				case 107:
					try {
						String alert_result = (String) msg.obj;
						LogUtil.e("ME","AddWorker="+alert_result);
						JSONObject json = new JSONObject(alert_result);
						int status = json.optInt("status");
						// Checked before the other cases, so a status this check accepts never
						// reaches the 1 or -1 branches.
						if(PublicUtils.shakeHandCheck(status)){
							showToast("请求数据中...");
						}else if(status == 1){
							showToast("修改成功");
							isNeedUpdata=true;
							finish();
						}else if (status == -1){
							HzdApplication.showReloginDialog(AlertWorkerActivity.this,true);
						}else{
							// Any other status is expected to carry a data object with a text
							// message; if data is missing, getJSONObject throws and the catch
							// shows the failure toast instead.
							JSONObject subJson = json.getJSONObject("data");
							String text = subJson.optString("text");
							showToast(text);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("修改失败");
					}
					break;
				case 108:
					// Code 108 shows the failure string from FailReturn exactly as it was
					// received.
					String alert_false_result = (String) msg.obj;
					showToast(alert_false_result);
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater();
		// Inflated by hand rather than by layout id so the root view can be kept in layoutView.
		layoutView = LayoutInflater.from(this).inflate(R.layout.activity_alertworker, null);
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



	/**
	 * Existing photos are shown only from their URLs and file1 to file4 stay null, so an unchanged
	 * photo is not sent again on commit.
	 */
	private void initData(){
		initTopBarForLeft("修改服务人员");
		seedemo_tv.setOnClickListener(this);
		getphoto1_iv.setOnClickListener(this);
		getphoto2_iv.setOnClickListener(this);
		getphoto3_iv.setOnClickListener(this);
		getphoto4_iv.setOnClickListener(this);
		commit_bt.setOnClickListener(this);
		
		Intent intent=getIntent();
		waiter_id = intent.getStringExtra("waiter_id");
		String waiter_name=intent.getStringExtra("waiter_name");
		String head_img=intent.getStringExtra("head_img");
		String id_num=intent.getStringExtra("id_num");
		String front_id_img=intent.getStringExtra("front_id_img");
		String back_id_img=intent.getStringExtra("back_id_img");
		String inhand_id_img=intent.getStringExtra("inhand_id_img");
		//填值
		worker_name_et.setText(waiter_name);
		idcard_et.setText(id_num);
		// Slot order is front, back, in-hand, then head; the same order is used for the upload
		// keys and request codes.
		ImageLoader.getInstance().displayImage(front_id_img,getphoto1_iv,HzdApplication.options);
		ImageLoader.getInstance().displayImage(back_id_img,getphoto2_iv,HzdApplication.options);
		ImageLoader.getInstance().displayImage(inhand_id_img,getphoto3_iv,HzdApplication.options);
		ImageLoader.getInstance().displayImage(head_img,getphoto4_iv,HzdApplication.options);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.seedemo_tv:  //样本展示
				new PhotoDemoDialog(AlertWorkerActivity.this).show();
				break;
			case R.id.getphoto1_iv:  //身份证正面照
				showPicPop(1);
				break;
			case R.id.getphoto2_iv:  //身份证反面照
				showPicPop(2);
				break;
			case R.id.getphoto3_iv:  //身份证手持照
				showPicPop(3);
				break;
			case R.id.getphoto4_iv:  //头像
				showPicPop(4);
				break;
			case R.id.commit_bt:  //提交
				// Both fields are trimmed but not checked, so empty text is sent as is.
				String waiter_name = worker_name_et.getText().toString().trim();
				String id_num = idcard_et.getText().toString().trim();
				StringBuffer degree = new StringBuffer();
				showProgressBar(true,"上传中...");
				// Degrees are joined in slot order; for example a camera front photo at 90 with
				// nothing else changed gives "90,0,0,0".
				degree.append(degree1).append(",")
						.append(degree2).append(",")
						.append(degree3).append(",")
						.append(degree4);
				HashMap<String,String> map=new HashMap<String,String>();
				HashMap<String,File> files=new HashMap<String, File>();
				LogUtil.e("ME", "waiter_id=" + waiter_id);
				// The real fields, including the target API and token, travel only inside the
				// encrypted payload, which is URL-encoded and sent as data beside the session id
				// and IV.
				JSONObject json=new JSONObject();
				try {
					json.put("target_api", "http://203.0.113.10:8084/e/v/personal/smgr/waiter_edit");
					json.put("waiter_name", waiter_name);
					json.put("id_num", id_num);
					json.put("waiter_id", waiter_id);
					json.put("degree", degree.toString());
					json.put("token", HzdApplication.getInstance().getUsers().getToken());
					String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
					map.put("security_session_id", HzdApplication.getSession_id());
					map.put("data", edata1);
					map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
				}catch (Exception e){
					e.printStackTrace();
				}
				// A file is attached only when it exists and has content, which leaves out slots
				// the user did not replace.
				if (file1 != null && file1.length() > 0)
					files.put("front_id_img", file1);
				if (file2 != null && file2.length() > 0)
					files.put("back_id_img", file2);
				if (file3 != null && file3.length() > 0)
					files.put("inhand_id_img", file3);
				if (file4 != null && file4.length() > 0)
					files.put("head_img", file4);
				// Both callbacks only hand their string to mHandler, so the JSON handling runs on
				// the handler's thread whichever thread HttpUtil calls back on.
				HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/smgr/waiter_edit", map, files, new HttpReturn() {
					@Override
					public void SuccessReturn(String result) {
						Message message=mHandler.obtainMessage();
						message.what=107;
						message.obj=result;
						mHandler.sendMessage(message);
					}
					
					@Override
					public void FailReturn(String result) {
						Message message=mHandler.obtainMessage();
						message.what=108;
						message.obj=result;
						mHandler.sendMessage(message);
					}
				});
				break;
		}
	}

	/**
	 * 获取添加服务人员照片的弹窗
	 */
	private void showPicPop(final int no) {
		PublicUtils.hideSoftInput(this);  //隐藏输入键盘
		View view=getLayoutInflater().inflate(R.layout.pop_choose_photo,null);
		Button photostore_bt=(Button)view.findViewById(R.id.photostore_bt);
		Button takephoto_bt=(Button)view.findViewById(R.id.takephoto_bt);
		Button cancel_bt=(Button)view.findViewById(R.id.cancel_bt);
		// The popup is as wide as the window and wraps its height; setting it focusable lets it
		// take input while open.
		final PopupWindow window=new PopupWindow(view,PixelUtil.getWindowWid(this),ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(view);
		window.setFocusable(true);
		window.setBackgroundDrawable(new ColorDrawable(0xffdfdfdf));
		window.showAtLocation(layoutView, Gravity.BOTTOM, 0, 0);
		photostore_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The name is set even for a gallery pick, because onActivityResult passes it to
				// Uri2file as the name of the copy.
				localImageID = "personauth" + System.currentTimeMillis();// 重命名图片文件名
				Intent intent = new Intent();
				/* 开启Pictures画面Type设定为image */
				intent.setType("image/*");
				/* 使用Intent.ACTION_GET_CONTENT这个Action */
				intent.setAction(Intent.ACTION_GET_CONTENT);
				/* 取得相片后返回本画面 */
				// 设置图片分辨率
				intent.putExtra("outputX", 256);
				intent.putExtra("outputY", 256);
				startActivityForResult(intent, no + 400);
				window.dismiss();
			}
		});

		takephoto_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				localImageID = "personauth" + System.currentTimeMillis();// 重命名图片文件名
				// The camera writes its full picture to APP_DIR with this name, the same path
				// onActivityResult rebuilds from localImageID.
				String PHOTO_NAME = localImageID + ".png";
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(FileUtil.APP_DIR + File.separator
								+ PHOTO_NAME)));
				// Each button dismisses the popup after starting its activity, so the popup is not
				// left open on return.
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

	/**
	 * 拍照或从相册选择图片后的回调方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Canceled or failed results skip every branch, leaving the slot's earlier file and degree
		// untouched.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 301) { // 第一张拍照
				// The length check confirms the camera actually wrote the file, and the rotation
				// is read from the original before toThumbnail produces the copy that is stored
				// and uploaded.
				File file = new File(FileUtil.APP_DIR, localImageID + ".png");
				if (file != null && file.length() > 0) {
					degree1 = ImageUtil.readPictureDegree(file.getAbsolutePath());
					file1 = FileUtil.toThumbnail(file);
					LogUtil.e("ME", "图片选择角度" + degree1);
					FileUtil.File2ImageView(file1, getphoto1_iv);
				}
			} else if (requestCode == 401) { // 第一张从相册选择
				// The picked content is copied to a local file under localImageID; its rotation is
				// not read, so the degree is set to 0, replacing any value from an earlier camera
				// shot in this slot.
				Uri uri = data.getData();
				File file = FileUtil.Uri2file(this, uri, localImageID + ".png");
				if (file != null) {
					LogUtil.e("Picinfo", file.getName());
					degree1 = 0;
					file1 = FileUtil.toThumbnail(file);
					FileUtil.File2ImageView(file1, getphoto1_iv);
				}

			} else if (requestCode == 302) { // 第二张拍照
				File file = new File(FileUtil.APP_DIR, localImageID + ".png");
				if (file != null && file.length() > 0) {
					degree2 = ImageUtil.readPictureDegree(file.getAbsolutePath());
					file2 = FileUtil.toThumbnail(file);
					FileUtil.File2ImageView(file2, getphoto2_iv);
					LogUtil.e("ME", "图片选择角度" + degree2);
				}

			} else if (requestCode == 402) { // 第二张从相册选择
				Uri uri = data.getData();
				File file = FileUtil.Uri2file(this, uri, localImageID + ".png");
				if (file != null) {
					LogUtil.e("Picinfo", file.getName());
					degree2 = 0;
					file2 = FileUtil.toThumbnail(file);
					FileUtil.File2ImageView(file2, getphoto2_iv);
				}

			} else if (requestCode == 303) { // 第三张拍照
				File file = new File(FileUtil.APP_DIR, localImageID + ".png");
				if (file != null && file.length() > 0) {
					degree3 = ImageUtil.readPictureDegree(file.getAbsolutePath());
					file3 = FileUtil.toThumbnail(file);
					FileUtil.File2ImageView(file3, getphoto3_iv);
					LogUtil.e("ME", "图片选择角度" + degree3);
				}

			} else if (requestCode == 403) { // 第三张从相册选择
				Uri uri = data.getData();
				File file = FileUtil.Uri2file(this, uri, localImageID + ".png");
				if (file != null) {
					LogUtil.e("Picinfo", file.getName());
					degree3 = 0;
					file3 = FileUtil.toThumbnail(file);
					FileUtil.File2ImageView(file3, getphoto3_iv);

				}

			} else if (requestCode == 304) { // 第四张拍照
				File file = new File(FileUtil.APP_DIR, localImageID + ".png");
				if (file != null && file.length() > 0) {
					degree4 = ImageUtil.readPictureDegree(file.getAbsolutePath());
					file4 = FileUtil.toThumbnail(file);
					FileUtil.File2ImageView(file4, getphoto4_iv);
					LogUtil.e("ME", "图片选择角度" + degree4);
				}

			} else if (requestCode == 404) { // 第四张从相册选择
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
		// Called for every request code and result, including codes this class does not handle.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
