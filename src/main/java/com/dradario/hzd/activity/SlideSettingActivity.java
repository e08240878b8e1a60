/*
 * Lets a user manage up to five slide images: it lists them in a ViewPager and in a strip of
 * thumbnails, adds new ones from the gallery or camera, and deletes them. Each server call builds
 * an encrypted payload and posts it through HttpUtil, and the callbacks post a message to
 * mHandler. The handler updates slide_pics and calls reflash. reflash rebuilds the thumbnail
 * strip, the dots and the pager from that one list, so slide_pics is the single state that the
 * strip, the pager adapter and the handler share.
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.SlidePic;
import com.dradario.hzd.utils.FileUtil;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.ImageUtil;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.PixelUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.widgets.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Layout ids and the image loader options come from R and HzdApplication. Page dots are five fixed
 * ImageViews, so the screen can show at most five slides.
 */
public class SlideSettingActivity extends BaseFragmentActivity {
	private ViewPager viewPager;
	private ImageView dot1_iv, dot2_iv, dot3_iv, dot4_iv, dot5_iv;
	private LinearLayout img_layout, slidersetting_ll;
	/**
	 * Server-ordered slide list, the single source for the pager pages, the thumbnails and the dot
	 * count; it is only changed inside mHandler.
	 */
	private ArrayList<SlidePic> slide_pics;
	/**
	 * Collects each inflated thumbnail frame built by reflash.
	 */
	private ArrayList<FrameLayout> images_lls;
	private ImageView slide_empty_iv;
	private MyViewpagerAdapter adapter;
	/**
	 * Rotation read from the last camera photo before it is compressed and uploaded.
	 */
	private int degree;
	// 本地待上传图片的文件名(不含扩展名)
	private static String localImageID;

	/**
	 * Created with no Looper argument during field init, so it binds to the thread that builds the
	 * activity and runs every result on the UI thread. The progress bar is hidden first for every
	 * message code: 101/102 are list results, 109/110 add results and 111/112 delete results.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			showProgressBar(false);
			switch (msg.what) {
			case 101:// 获取所有轮播图信息请求成功
				try {
					String loading_result = (String) msg.obj;

					JSONObject json = new JSONObject(loading_result);
					// A missing status defaults to -1, which leads to the relogin branch below.
					int status = json.optInt("status", -1);
					// The handshake check runs before the status 1 branch, so a status that
					// matches it only shows a waiting toast and leaves the list untouched.
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
					} else if (status == 1) {
						JSONObject data = json.getJSONObject("data");
						data.optString("text");

						JSONArray imgs = data.getJSONArray("imgs");
						// The whole list is replaced, not merged, so a reload never duplicates
						// slides.
						slide_pics.clear();
						for (int i = 0; i < imgs.length(); i++) {
							JSONObject slide_json = (JSONObject) imgs.get(i);
							int img_id = slide_json.optInt("img_id");
							String img_url = slide_json.optString("img_url");
							int order = slide_json.optInt("order");
							SlidePic slidePic = new SlidePic(img_url, img_id, order);
							slide_pics.add(slidePic);
						}
						reflash();
					} else if (status == -1) {
						HzdApplication.showReloginDialog(SlideSettingActivity.this, true);
					} else {
						JSONObject data = json.getJSONObject("data");
						String text = data.optString("text", "");
						showToast(text);
					}
				} catch (JSONException e) {
					showToast("网络异常");
				}

				break;
			case 102:// 获取所有轮播图信息出错
				String loading_false_result = (String) msg.obj;
				showToast(loading_false_result);
				break;
			case 109:// 添加轮播图请求成功
				try {
					String add_resutl = (String) msg.obj;
					JSONObject json = new JSONObject(add_resutl);
					int status = json.optInt("status", -1);
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
					} else if (status == 1) {
						JSONObject data = json.getJSONObject("data");
						data.optString("text");

						int img_id = data.optInt("img_id");
						String img_url = data.optString("img_url");
						// If the server omits order, the new slide gets order 1.
						int order = data.optInt("order", 1);
						SlidePic slidePic = new SlidePic(img_url, img_id, order);
						// The new slide is appended to the end of the list, so it becomes the last
						// page and the last thumbnail after reflash.
						slide_pics.add(slidePic);
						reflash();
					} else if (status == -1) {
						HzdApplication.showReloginDialog(SlideSettingActivity.this, true);
					} else {
						JSONObject data = json.getJSONObject("data");
						String text = data.optString("text", "");
						showToast(text);
					}
				} catch (JSONException e) {
					showToast("网络异常");
				}
				break;
			case 110:// 添加轮播图出错
				String add_false_result = (String) msg.obj;
				showToast(add_false_result);
				break;
			case 111:// 删除指定轮播图
				try {
					String delete_result = (String) msg.obj;
					// arg1 carries the list index that was captured when the thumbnail's delete
					// button was built. For example, deleting the third thumbnail removes index 2.
					int item = msg.arg1;
					JSONObject json = new JSONObject(delete_result);
					int status = json.optInt("status", -1);
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
					} else if (status == 1) {

						slide_pics.remove(item);
						reflash();
					} else if (status == -1) {
						HzdApplication.showReloginDialog(SlideSettingActivity.this, true);
					} else {
						JSONObject data = json.getJSONObject("data");
						String text = data.optString("text", "");
						showToast(text);
					}
				} catch (JSONException e) {
					showToast("网络异常");
				}
				break;
			case 112:// 删除轮播图出错
				String delete_false_result = (String) msg.obj;
				showToast(delete_false_result);
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slidersetting);
		// This second inflated copy of the layout is separate from the content view, and
		// findViewById does not search it.
		slidersetting_ll = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_slidersetting, null);

		slide_pics = new ArrayList<SlidePic>();
		images_lls = new ArrayList<FrameLayout>();
		adapter = new MyViewpagerAdapter();
		// The spinner stays up until the first list response reaches mHandler.
		showProgressBar(true, "加载中...");
		// initView must run first, because initData uses the dots and the pager it looks up.
		initView();
		initData();
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.slider_vp);
		dot1_iv = (ImageView) findViewById(R.id.dot1_iv);
		dot2_iv = (ImageView) findViewById(R.id.dot2_iv);
		dot3_iv = (ImageView) findViewById(R.id.dot3_iv);
		dot4_iv = (ImageView) findViewById(R.id.dot4_iv);
		dot5_iv = (ImageView) findViewById(R.id.dot5_iv);
		img_layout = (LinearLayout) findViewById(R.id.img_layout);
		slide_empty_iv = (ImageView) findViewById(R.id.slide_empty_iv);

	}

	private void initData() {
		initTopBarForLeft("轮播图设置");
		// All dots are hidden until the first list arrives, because count 0 matches no branch in
		// dotGone.
		dotGone(0);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// All dots are reset to the off image, then only the selected page's dot is lit.
				// Any position above 4 falls back to the first dot.
				allDotHine();
				switch (arg0) {
				case 0:
					dot1_iv.setImageResource(R.mipmap.dot_1);
					break;
				case 1:
					dot2_iv.setImageResource(R.mipmap.dot_1);
					break;
				case 2:
					dot3_iv.setImageResource(R.mipmap.dot_1);
					break;
				case 3:
					dot4_iv.setImageResource(R.mipmap.dot_1);
					break;
				case 4:
					dot5_iv.setImageResource(R.mipmap.dot_1);
					break;
				default:
					dot1_iv.setImageResource(R.mipmap.dot_1);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		getAllSlidePics();
	}

	public void allDotHine() {
		dot1_iv.setImageResource(R.mipmap.dot_0);
		dot2_iv.setImageResource(R.mipmap.dot_0);
		dot3_iv.setImageResource(R.mipmap.dot_0);
		dot4_iv.setImageResource(R.mipmap.dot_0);
		dot5_iv.setImageResource(R.mipmap.dot_0);
	}

	/**
	 * Hides all five dots and then shows the first count of them. For example, count 3 shows dots
	 * 1 to 3. A count of 0, or any value outside 1 to 5, leaves all five hidden.
	 */
	public void dotGone(int count) {
		dot1_iv.setVisibility(View.GONE);
		dot2_iv.setVisibility(View.GONE);
		dot3_iv.setVisibility(View.GONE);
		dot4_iv.setVisibility(View.GONE);
		dot5_iv.setVisibility(View.GONE);
		if (count == 1) {
			dot1_iv.setVisibility(View.VISIBLE);

		} else if (count == 2) {
			dot1_iv.setVisibility(View.VISIBLE);
			dot2_iv.setVisibility(View.VISIBLE);
		} else if (count == 3) {
			dot1_iv.setVisibility(View.VISIBLE);
			dot2_iv.setVisibility(View.VISIBLE);
			dot3_iv.setVisibility(View.VISIBLE);
		} else if (count == 4) {
			dot1_iv.setVisibility(View.VISIBLE);
			dot2_iv.setVisibility(View.VISIBLE);
			dot3_iv.setVisibility(View.VISIBLE);
			dot4_iv.setVisibility(View.VISIBLE);
		} else if (count == 5) {
			dot1_iv.setVisibility(View.VISIBLE);
			dot2_iv.setVisibility(View.VISIBLE);
			dot3_iv.setVisibility(View.VISIBLE);
			dot4_iv.setVisibility(View.VISIBLE);
			dot5_iv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the strip from scratch each time slide_pics changes: a 5x5 spacer before each
	 * thumbnail, then a spacer and the add button while fewer than five slides exist. The pager
	 * views are also dropped so that the adapter re-creates its pages.
	 */
	public void reflash() {
		img_layout.removeAllViews();
		viewPager.removeAllViews();
		int count = slide_pics.size();
		for (int i = 0; i < count; i++) {
			View view = new View(SlideSettingActivity.this);
			view.setLayoutParams(new LayoutParams(5, 5));
			img_layout.addView(view);
			// The loop index is copied into a final local so each listener keeps its own position.
			final int item = i;
			FrameLayout slide_down_ll = (FrameLayout) LayoutInflater.from(SlideSettingActivity.this).inflate(R.layout.slidedown_ll, null);
			RoundImageView slide_down_iv = (RoundImageView) slide_down_ll.findViewById(R.id.slide_down_iv);
			ImageView slide_delete_iv = (ImageView) slide_down_ll.findViewById(R.id.slide_delete_iv);
			slide_down_iv.setBackgroundResource(R.drawable.shape_slide_iv);
			slide_down_iv.setScaleType(ScaleType.CENTER_CROP);
			// Ids start at 1 because 0 would be a poor view id. The tag holds the server img_id.
			slide_down_iv.setId(i + 1);
			slide_down_iv.setTag(slide_pics.get(i).getImgid());
			slide_down_iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(item);
				}
			});
			slide_delete_iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					showProgressBar(true, "删除中...");
					// Sends the index and the server id together. The index is returned through
					// arg1 so that the handler removes the same entry on success.
					delete_Slide_pic(item, slide_pics.get(item).getImgid() + "");
				}
			});

			// A placeholder is shown until ImageLoader finishes loading the remote image.
			slide_down_iv.setImageResource(R.mipmap.myempty);
			ImageLoader.getInstance().displayImage(slide_pics.get(i).getImgurl(), slide_down_iv, HzdApplication.options);
			images_lls.add(slide_down_ll);
			img_layout.addView(slide_down_ll);
		}
		if (slide_pics.size() < 5) {

			View view = new View(SlideSettingActivity.this);
			view.setLayoutParams(new LayoutParams(5, 5));
			img_layout.addView(view);
			Button bt_add = new Button(SlideSettingActivity.this);
			// The button is 81 units on each side, scaled by PixelUtil.getMyScale, so it keeps the
			// same size across screen densities.
			bt_add.setLayoutParams(new LayoutParams((int) (81 * PixelUtil.getMyScale(this)), (int) (81 * PixelUtil.getMyScale(this))));
			bt_add.setBackgroundResource(R.mipmap.add_slide_empty);
			bt_add.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The limit is checked again when the button is clicked, before the picker is
					// opened.
					if (slide_pics.size() == 5) {
						Toast.makeText(SlideSettingActivity.this, "最多只能上传5张轮播图", Toast.LENGTH_SHORT).show();
					} else {
						showPicPop();
					}
				}
			});
			img_layout.addView(bt_add);
		}
		adapter.notifyDataSetChanged();
		dotGone(slide_pics.size());
	}

	private void showPicPop() {
		View view = getLayoutInflater().inflate(R.layout.pop_choose_photo, null);
		Button photostore_bt = (Button) view.findViewById(R.id.photostore_bt);
		Button takephoto_bt = (Button) view.findViewById(R.id.takephoto_bt);

		Button cancel_bt = (Button) view.findViewById(R.id.cancel_bt);
		// The popup is as wide as the window, shown at the bottom, and focusable so it can take
		// touches and back presses.
		final PopupWindow window = new PopupWindow(view, PixelUtil.getWindowWid(SlideSettingActivity.this), LayoutParams.WRAP_CONTENT);
		window.setContentView(view);
		window.setFocusable(true);
		window.setBackgroundDrawable(new ColorDrawable(0xffdfdfdf));
		window.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

		photostore_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new timestamp-based name is set before each pick; onActivityResult reads it
				// back. It is static, so it outlives this activity instance as long as the process
				// lives.
				localImageID = "slide" + System.currentTimeMillis();
				Intent intent = new Intent();
				/* 开启Pictures画面Type设定为image */
				intent.setType("image/*");
				/* 使用Intent.ACTION_GET_CONTENT这个Action */
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// outputX and outputY are extras that the picking app may honor or ignore.
				intent.putExtra("outputX", 256);
				intent.putExtra("outputY", 256);
				/* 取得相片后返回本画面 */
				startActivityForResult(intent, 400);
				window.dismiss();
			}
		});
		takephoto_bt.setOnClickListener(new OnClickListener() {
			// 照相获取图片
			@Override
			public void onClick(View v) {
				localImageID = "slide" + System.currentTimeMillis();
				String PHOTO_NAME = localImageID + ".png";
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				// The camera writes its photo directly to APP_DIR under localImageID.png. Request
				// 300 reopens the same path.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtil.APP_DIR + File.separator + PHOTO_NAME)));
				startActivityForResult(intent, 300);
				window.dismiss();
			}
		});

		cancel_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// The two request codes 300 (camera) and 400 (gallery) are the ones started from
			// showPicPop. Results that are not RESULT_OK are skipped and upload nothing.
			if (requestCode == 300) {
				// 拍照
				File file = new File(FileUtil.APP_DIR, localImageID + ".png");
				// Requiring length above 0 skips the upload when the camera produced no data at
				// that path.
				if (file != null && file.length() > 0) {
					showProgressBar(true, "上传图片中...");
					// 开始上传图片
					degree = ImageUtil.readPictureDegree(file.getAbsolutePath());
					file = FileUtil.toThumbnail(file);// 压缩图片
					String s = degree == 0 ? "0" : String.valueOf(degree);
					LogUtil.e("ME", "图片选择角度" + s);
					LogUtil.e("ME", "文件名称" + file.getAbsolutePath() + "<文件大小>" + file.length());
					addSlidePic(file, s);
				}
			} else if (requestCode == 400) {
				Uri uri = data.getData();
				// Turns the picked Uri into a File, passing localImageID.png as the name. A null
				// result skips the upload.
				File file = FileUtil.Uri2file(this, uri, localImageID + ".png");
				if (file != null) {
					LogUtil.e("Picinfo", file.getName());
					showProgressBar(true, "上传图片中...");
					file = FileUtil.toThumbnail(file);// 压缩图片
					LogUtil.e("ME", "文件名称" + file.getAbsolutePath() + "<文件大小>" + file.length());
					// Gallery images are always sent with degree "0".
					addSlidePic(file, "0");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Every request here follows the same pattern: a JSON object with target_api and the user
	 * token is encrypted by ClientEncryptionPolicy, URL-encoded as UTF-8 and sent as data along
	 * with the session id and the cipher's IV. This call fetches the full slide list.
	 */
	public void getAllSlidePics() {
		HashMap<String, String> map = new HashMap<String, String>();

		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/smgr/slide");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());

			String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", edata1);
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = "http://203.0.113.10:8084/e/v/personal/smgr/slide";

		// No file map is passed for this call. Both callbacks only post a message, so all UI work
		// stays in mHandler.
		HttpUtil.PostRequest(url, map, null, new HttpReturn() {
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
	 * Uploads one image as the multipart part img. The rotation string goes inside the encrypted
	 * JSON, not as a plain form field.
	 */
	public void addSlidePic(File file, String degree) {
		HashMap<String, String> map = new HashMap<String, String>();

		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/smgr/slide_edit");
			json.put("degree", degree);
			json.put("token", HzdApplication.getInstance().getUsers().getToken());

			String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", edata1);
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HashMap<String, File> files = new HashMap<String, File>();
		files.put("img", file);

		String url = "http://203.0.113.10:8084/e/v/personal/smgr/slide_edit";

		HttpUtil.PostRequest(url, map, files, new HttpReturn() {
			@Override
			public void SuccessReturn(String result) {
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

	/**
	 * Asks the server to delete the slide with img_id. item is used only locally, to locate the
	 * list entry once the server confirms.
	 */
	public void delete_Slide_pic(final int item, String img_id) {
		HashMap<String, String> map = new HashMap<String, String>();

		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/smgr/slide_delete");
			json.put("img_id", img_id);
			json.put("token", HzdApplication.getInstance().getUsers().getToken());

			String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", edata1);
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = "http://203.0.113.10:8084/e/v/personal/smgr/slide_delete";

		HttpUtil.PostRequest(url, map, null, new HttpReturn() {
			@Override
			public void SuccessReturn(String result) {
				Message message = mHandler.obtainMessage();
				message.what = 111;
				message.arg1 = item;
				message.obj = result;

				mHandler.sendMessage(message);
			}

			@Override
			public void FailReturn(String result) {
				Message message = mHandler.obtainMessage();
				// The failure message carries no index, so a failed delete leaves slide_pics
				// unchanged.
				message.what = 112;
				message.obj = result;

				mHandler.sendMessage(message);
			}
		});
	}

	/**
	 * Serves pages directly from slide_pics. Each page object is the inflated view itself, which
	 * is why isViewFromObject compares identity.
	 */
	class MyViewpagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Besides returning the size, getCount toggles between the pager and the empty-state
			// image. It runs whenever the pager asks for the count, so visibility always follows
			// the list.
			int count = 0;
			if (slide_pics != null && slide_pics.size() > 0) {
				viewPager.setVisibility(View.VISIBLE);
				slide_empty_iv.setVisibility(View.GONE);
				count = slide_pics.size();
			} else {
				slide_empty_iv.setVisibility(View.VISIBLE);
				viewPager.setVisibility(View.GONE);
			}
			return count;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Inflated with attachToRoot false and then added explicitly, so destroyItem can
			// remove the same view.
			View channelView = LayoutInflater.from(SlideSettingActivity.this).inflate(R.layout.item_viewpager, container, false);
			ImageView mImageView = (ImageView) channelView.findViewById(R.id.slide_iv);
			mImageView.setScaleType(ScaleType.FIT_XY);

			ImageLoader.getInstance().displayImage(slide_pics.get(position).getImgurl(), mImageView, HzdApplication.options);

			container.addView(channelView);
			return channelView;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged in reflash destroy and re-create every
			// page, so deletions and reorders show right away.
			return POSITION_NONE;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.e("ME", "SlideOndestory");
	}
}
