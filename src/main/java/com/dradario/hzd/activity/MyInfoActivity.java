/*
 * Shows the logged-in user's profile screen, with the name, bound phone and avatar taken from
 * HzdApplication's Users, and rows that open the rename, phone, password and logout flows.
 * Changing the avatar starts in showPicPop, which launches a camera or gallery activity and
 * records a file name in localImageID. onActivityResult then finds that image, shrinks it to a
 * thumbnail and calls changeUserPic. changeUserPic posts an encrypted form plus the image to the
 * server, and its callbacks send message 105 or 106 to mHandler. mHandler hides the progress bar,
 * then either updates the avatar and the stored Users or shows a toast.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.MainActivity;
import com.dradario.hzd.R;
import com.dradario.hzd.models.Users;
import com.dradario.hzd.utils.DialogUtil;
import com.dradario.hzd.utils.FileUtil;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.ImageUtil;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.PixelUtil;
import com.dradario.hzd.utils.event.HomeEvent;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.utils.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends BaseFragmentActivity {
	
	private LinearLayout change_username_ll;
	private LinearLayout change_bindphone_ll;
	private LinearLayout logout_ll;
	private LinearLayout change_userpic_ll;
	private SimpleDraweeView users_logo_img;
	private TextView user_name_tv;
	private TextView bind_phone_tv;
	/**
	 * Users read from HzdApplication in initData; the rename row and message 105 in mHandler use
	 * this reference, while onResume reads the application's copy afresh.
	 */
	private Users users;
	private LoadingDialog dialog;//加载对话框
	/**
	 * Rotation read from the camera photo's file by ImageUtil.readPictureDegree and sent as the
	 * degree parameter; gallery picks always send "0".
	 */
	private int degree;//用户头像的角度，用于显示
	private LinearLayout changeloginpswd_ll;
	private View myinfo_layout;
	/**
	 * Base name, without ".png", of the image file for the current pick; it is set when a picker
	 * button is pressed and read in onActivityResult to rebuild the same path. Being static, it is
	 * shared by all instances of this activity in the process.
	 */
	private static String localImageID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		// The attached content view set by setContentView; it is kept only as the anchor passed
		// to showAtLocation in showPicPop.
		myinfo_layout=findViewById(android.R.id.content);
		
		
		// initView must run first, because initData sets listeners and text on the views it looks
		// up.
		initView();
		initData();
		
	}
	@Override
	public void onResume() {
		super.onResume();
		//在onResume中刷新用户信息
		Users users=HzdApplication.getInstance().getUsers();
		// Read on every resume so that values stored in HzdApplication while another screen was in
		// front appear on return; the avatar is not reloaded here.
		user_name_tv.setText(users.getUsername());
		LogUtil.e("ME", "手机号="+users.getPhone());
		bind_phone_tv.setText(users.getPhone());
		
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		change_username_ll=(LinearLayout) findViewById(R.id.change_username_ll);
		change_bindphone_ll=(LinearLayout) findViewById(R.id.change_bindphone_ll);
		logout_ll=(LinearLayout) findViewById(R.id.logout_ll);
		change_userpic_ll=(LinearLayout) findViewById(R.id.change_userpic_ll);
		users_logo_img=(SimpleDraweeView) findViewById(R.id.users_logo_img);
		user_name_tv=(TextView) findViewById(R.id.user_name_tv);
		bind_phone_tv=(TextView) findViewById(R.id.bind_phone_tv);
		// This password row is shown only when the login type is exactly "hzd"; any other value,
		// null included, leaves it GONE.
		changeloginpswd_ll=(LinearLayout) findViewById(R.id.changeloginpswd_ll);
		
		//如果是hzd的账户，就能看见
		if("hzd".equals(HzdApplication.getInstance().getUsers().getLogin_type())){
			changeloginpswd_ll.setVisibility(View.VISIBLE);
		}else{
			changeloginpswd_ll.setVisibility(View.GONE);
		}
		
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		initTopBarForLeft("个人资料");
		change_username_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Passes the name from the users field captured in initData as the "userName"
				// extra.
				Intent intent=new Intent(MyInfoActivity.this, ChangeUserNameActivity.class).putExtra("userName",users.getUsername());
				startActivity(intent);
			}
		});
		change_bindphone_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				Intent intent=new Intent(MyInfoActivity.this, ShowBindPhoneActivity.class);
				startActivity(intent);
			}
		});
		logout_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//显示注销登录的对话框
				DialogUtil.showPublicDialog(MyInfoActivity.this, "确认要退出登录?", true, new DialogUtil.DialogBack() {
					
					@Override
					public void clickOK() {
						//清除用户信息。
						HzdApplication.getInstance().logout();
						//关闭个人中心页面，返回到首页
						finish();
						// Runs after logout() and finish(), sending a HomeEvent carrying
						// MainActivity.TAB_HOME to EventBus subscribers as this screen closes.
						EventBus.getDefault().post(new HomeEvent(MainActivity.TAB_HOME));
					}

					@Override
					public void clickNO() {
					}
				});
				
			}
		});
		changeloginpswd_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyInfoActivity.this,ChangeLoginPswd1Activity.class));
				
			}
		});
		change_userpic_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//显示选择上传图片的pop
				showPicPop();
				
			}
		});
		
		
		//得到用户信息
		users=HzdApplication.getInstance().getUsers();
		user_name_tv.setText(users.getUsername());
		bind_phone_tv.setText(users.getPhone());
		
		// The avatar is loaded through Fresco from the stored logo URL; after an upload, mHandler
		// displays the new URL with ImageLoader instead.
		Uri uri = Uri.parse(users.getLogo_url());
		DraweeController draweeController = Fresco.newDraweeControllerBuilder()
				.setUri(uri)
				// 其他设置
				.setAutoPlayAnimations(true).build();
		users_logo_img.setController(draweeController);
		
		
	}
	/**
	 * 选择图片的popwindow
	 */
	private void showPicPop() {
		//1,添加view，2,关联popwindow的id ，3.设置背景，4.添加点击事件
		View layout_pop = getLayoutInflater().inflate(R.layout.pop_choose_photo, null);
		Button photostore_bt=(Button) layout_pop.findViewById(R.id.photostore_bt);
		Button takephoto_bt=(Button) layout_pop.findViewById(R.id.takephoto_bt);
		Button cancel_bt=(Button) layout_pop.findViewById(R.id.cancel_bt);
		//1.popwindow的宽为全屏，高为包裹内容
		final PopupWindow window = new PopupWindow(layout_pop,PixelUtil.getWindowWid(this), ViewGroup.LayoutParams.WRAP_CONTENT);
		//2.设置显示内容
		window.setContentView(layout_pop);
		//3.设置popupwindow可以点击
		window.setFocusable(true);
		//4.popupwindow的背景。加上背景后，点击popwindow以外会隐藏popwindow
		window.setBackgroundDrawable(new ColorDrawable(0xffdfdfdf));
		//窗体的父布局
		window.showAtLocation(myinfo_layout,Gravity.BOTTOM, 0, 0);
		//关联pop中控件的id,实现按钮的点击事件
		photostore_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Each pick gets a fresh name, "slide" followed by the current millisecond count,
				// so each image gets its own file name.
				localImageID="slide"+System.currentTimeMillis();
				//调用相册
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// 设置图片的大小
				intent.putExtra("outputX", 256);
				intent.putExtra("outputY", 256);
				// Request code 400 is the one onActivityResult treats as a gallery result; the
				// outputX and outputY extras of 256 are only added to the intent.
				startActivityForResult(intent, 400);
				//隐藏pop布局
				window.dismiss();
			}
		});
		takephoto_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				localImageID="slide"+System.currentTimeMillis();
				String PHOTO_NAME = localImageID+".png";
				// 启动相机
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 拍照后保存到指定文件
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri	.fromFile(new File(FileUtil.APP_DIR + File.separator + PHOTO_NAME)));
				// Request code 300 marks a camera result; the camera is told to write to
				// APP_DIR/<localImageID>.png, the same path onActivityResult reads back.
				startActivityForResult(intent, 300);
				//隐藏pop布局
				window.dismiss();
			}
		});
		cancel_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//隐藏pop布局
				window.dismiss();
				
			}
		});
	}
	
	
	/**
	 *  拍照返回与相册返回  
	 * @param requestCode 标记当前选择是相册还是拍照     resultCode返回码RESULT_OK表示请求成功。
	 * @param data 就是选择的图片
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode,Intent data) {
		//当从相册或者相机获取到图片后，将图片转化为file，并提交到服务器端
		if (resultCode == RESULT_OK) {
			// Results other than RESULT_OK skip both branches, so nothing is uploaded, but the
			// super call below still runs.
			if (requestCode == 300) {
				// 相机返回的照片
					File picture = new File(FileUtil.APP_DIR, localImageID+".png");
					//判断图片有数据，再转化为缩略图，再进行操作
					if (picture!=null&&picture.length()>0) {
						
						// Reached only when the camera left a non-empty file; a zero length (file
						// missing or not written) means no upload and no progress bar.
						showProgressBar(true, "上传图片中...");
						// Rotation must be read from the full photo before toThumbnail replaces
						// picture with the thumbnail file.
						degree = ImageUtil.readPictureDegree(picture.getAbsolutePath());
						//转化为缩略图，省流量。
						picture = FileUtil.toThumbnail(picture);
						String degreeString;
						// Both branches give the decimal text of degree, e.g. 90 gives "90" and 0
						// gives "0".
						if (degree==0) {
							degreeString="0";
						}else{
							degreeString=String.valueOf(degree);//照片拍摄时机身的角度
						}
						LogUtil.e("ME","图片选择角度"+degreeString);
						LogUtil.e("ME","文件名称"+picture.getAbsolutePath()+"<文件大小>"+picture.length());
						//上传到服务器端
						changeUserPic(degreeString,picture);
						
					}

			} else if (requestCode == 400) {
				// 相册返回的图片
				
				Uri data1 = data.getData();
				// FileUtil.Uri2file turns the returned content Uri into a file named
				// <localImageID>.png; a null result ends handling without an upload.
				File head = FileUtil.Uri2file(this, data1, localImageID+".png");//提交到服务器
				if (head!=null) {
					LogUtil.e("Picinfo", head.getName());
					//得到了图片文件
					showProgressBar(true, "上传图片中...");
					//转化为缩略图，省流量。
					head = FileUtil.toThumbnail(head);
					LogUtil.e("ME","文件名称"+head.getAbsolutePath()+"<文件大小>"+head.length());
					//上传到服务器端
					changeUserPic("0",head);
				}
				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**修改用户头像
	 * 目标接口 /personal/head_img_edit
	 *参数值 token,degree(拍照选择状态下，照片的角度,相册选的是0)    ，head_img
	 */
	public void changeUserPic(String degree,File myFile){
		// The JSON with target_api, degree and token is encrypted by ClientEncryptionPolicy,
		// URL-encoded as "data", and sent with the session id and the policy's IV. If any step
		// throws, the stack trace is printed and the request still goes out with the fields put so
		// far.
		HashMap<String, String> myencrypt = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/head_img_edit");
			json.put("degree", degree);
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			String edata = ClientEncryptionPolicy.getInstance().encrypt(json);
			String edata1 = URLEncoder.encode(edata, "utf-8");

			myencrypt.put("security_session_id", HzdApplication.getSession_id());
			myencrypt.put("data", edata1);
			myencrypt.put("iv", ClientEncryptionPolicy.getInstance().getIV());

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//文件对象集合
		HashMap<String, File> fileMap = new HashMap<String, File>();
		// The image is sent as a file part named "head_img".
		fileMap.put("head_img", myFile);
		HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/head_img_edit",myencrypt, fileMap, new HttpReturn() {
			
			@Override
			public void SuccessReturn(String result) throws JSONException {
				// Status 1 carries the new image URL in data.img_url, -1 opens the relogin dialog,
				// and any other status takes its message from data.text. Each UI change is passed
				// to mHandler as message 105 or 106.
				JSONObject json=new JSONObject(result);
				int status=json.getInt("status");
				if (status==1) {
					JSONObject object=json.getJSONObject("data");
					String pic_url=object.optString("img_url");
					//再去显示用户图像
					Message message=mHandler.obtainMessage();
					message.what=105;
					message.obj=pic_url;
					mHandler.sendMessage(message);
				}else if (status==-1) {
					
					HzdApplication.showReloginDialog(MyInfoActivity.this,true); 
				}else {
					JSONObject object=json.getJSONObject("data");
					String text=object.getString("text");
					Message message=mHandler.obtainMessage();
					message.what=106;
					message.obj=text;
					mHandler.sendMessage(message);
				}
			}
			
			@Override
			public void FailReturn(String result) {
				// A transport failure reuses message 106, so result is shown as a toast.
				Message message=mHandler.obtainMessage();
				message.what=106;
				message.obj=result;
				mHandler.sendMessage(message);
				
			}
		});
		
	}
	/**
	 * Created as a field while the activity is constructed on the main thread, so it uses that
	 * thread's looper; the HTTP callbacks post here and all view updates run on the main thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// The progress bar started in onActivityResult is hidden for every message, success or
			// failure.
			showProgressBar(false);
			
			switch (msg.what) {
			case 105:
				String head_pic=(String) msg.obj;
				// The new URL is written to the users field here and, below, to the Users that
				// HzdApplication currently returns, so both hold the same logo URL.
				users.setLogo_url(head_pic);
				HzdApplication.getInstance().setUsers(users);
				//加载图片
				ImageLoader.getInstance().displayImage(users.getLogo_url(), users_logo_img);
				Users users=HzdApplication.getInstance().getUsers();
				users.setLogo_url(head_pic);
				HzdApplication.getInstance().setUsers(users);
				break;
			case 106:
				String fail_result=(String) msg.obj;
				showToast(fail_result);
				break;
			default:
				break;
			}
		}
	};

}
