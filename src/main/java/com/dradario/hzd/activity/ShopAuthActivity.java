/*
 * Collects a shop's business-verification details (company name, licence number, licence photo,
 * province and city, address, phone) and uploads them with the photo as one encrypted multipart
 * request. On create, the province and city table is parsed from an asset on a worker thread. The
 * result is handed to mHandler as message 103, and only then are the click listeners attached. The
 * province and city picker dialogs and the photo popup fill shared fields that the submit handler
 * later reads. Network callbacks come back through the same handler as messages 101 and 102, which
 * update the UI and on success move on to FinishInfoActivity.
 */
package com.dradario.hzd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.Area;
import com.dradario.hzd.models.Users;
import com.dradario.hzd.utils.FileUtil;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.ImageUtil;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.PixelUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.adapter.MapAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopAuthActivity extends BaseFragmentActivity {

	/**
	 * Static, so it outlives this activity. It is set to true only just before FinishInfoActivity
	 * is started after a successful upload, and nothing here resets it.
	 */
	public static boolean isFinishChoose = false; // 是否完成选择

	private View layoutView;
	private Button commit_bt;
	private EditText company_name_et;
	private EditText company_no_et; // 注册号
	private EditText company_address_et;
	private EditText company_phone_et;
	private ImageView company_photo_iv;
	private TextView company_province_tv;
	private TextView company_city_tv;
	/**
	 * The province list and the map beside it are filled together by getCitysInfoFromJson and are
	 * read-only afterwards.
	 */
	private ArrayList<Area> provinces;
	/**
	 * Holds the cities of the currently chosen province. It is the list the city picker shows and
	 * indexes into.
	 */
	private ArrayList<Area> province_citys;
	/**
	 * Maps a province code string to its city list. Lookups must use exactly the code strings read
	 * from area.json.
	 */
	private HashMap<String, ArrayList<Area>> citys;
	/**
	 * Empty means no province chosen yet. Submit rejects an empty province_code, and the city
	 * picker refuses to open while it is empty.
	 */
	private String province_code = "";
	private String province_name = "";
	private String city_code = "";
	private String city_name = "";
	private String shop_id = "";
	/**
	 * The thumbnail that is uploaded as the "img" part. Submit requires it to exist and be
	 * non-empty.
	 */
	private File file1;
	/**
	 * Base file name shared between launching a picker and handling its result. Both sides must
	 * build the same name, localImageID + ".png".
	 */
	private String localImageID;
	private int degree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutView = this.getLayoutInflater().inflate(R.layout.activity_shopauth, null);
		setContentView(layoutView);
		// With no shop_id, or an empty one, nothing below runs: no views are bound, no data loads
		// and no listeners are attached.
		shop_id = getIntent().getStringExtra("shop_id");
		LogUtil.e("ME", "shop_id=" + shop_id);
		if (shop_id != null && !shop_id.equals("")) {
			provinces = new ArrayList<Area>();
			province_citys = new ArrayList<Area>();
			citys = new HashMap<String, ArrayList<Area>>();
			initView();
			showProgressBar(true, "请稍等...");
			// The asset is read and parsed off the main thread. Its result reaches the UI only
			// through mHandler message 103.
			new Thread() {
				@Override
				public void run() {
					getCitysInfoFromJson();
				}
			}.start();
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		commit_bt = (Button) findViewById(R.id.commit_bt);
		company_name_et = (EditText) findViewById(R.id.company_name_et);
		company_no_et = (EditText) findViewById(R.id.company_no_et);
		company_address_et = (EditText) findViewById(R.id.company_address_et);
		company_phone_et = (EditText) findViewById(R.id.company_phone_et);
		company_photo_iv = (ImageView) findViewById(R.id.company_photo_iv);
		company_province_tv = (TextView) findViewById(R.id.company_province_tv);
		company_city_tv = (TextView) findViewById(R.id.company_city_tv);
		initTopBarForLeft("商家认证");
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Called only from the 103 branch of mHandler. The pickers and the submit button therefore
		// stay inert until the area table has loaded.
		company_photo_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPicPop();
			}
		});
		company_province_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showChooseDialog(1);
			}
		});

		company_city_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the city picker only when a province is chosen and its code is none of the
				// seven listed. For those codes a tap on the city field does nothing, and the city
				// stays whatever the province pick set.
				if (!province_code.equals("") && !province_code.equals("131") && !province_code.equals("2912") && !province_code.equals("332") && !province_code.equals("289") && !province_code.equals("132") && !province_code.equals("9000") && !province_code.equals("2911")) {
					showChooseDialog(2);
				}
			}
		});
		commit_bt.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// The checks below run in a fixed order. The first one that fails shows its toast
				// and returns, so later fields are not checked.
				String company_name = company_name_et.getText().toString().trim();
				String company_no = company_no_et.getText().toString().trim();
				String company_address = company_address_et.getText().toString().trim();
				String company_phone = company_phone_et.getText().toString().trim();
				LogUtil.e("ME", province_code + "<>" + province_name + ":" + city_code + "<>" + city_name);
				if (company_name == null || company_name.equals("")) {
					showToast("公司名未填写");
					return;
				}
				if (province_code.equals("")) {
					showToast("未选择省份");
					return;
				}
				if (city_code == null) {
					showToast("未选择城市");
					return;
				}
				if (company_no == null || company_no.equals("")) {
					showToast("公司营业执照注册号未填写");
					return;
				}
				if (file1 == null || file1.length() == 0) {
					showToast("公司营业执照未上传");
					return;
				}
				if (company_address == null || company_address.equals("")) {
					showToast("公司详细地址未填写");
					return;
				}
				// Addresses shorter than three characters after trimming are refused. For example,
				// "ab" (length 2) fails while "abc" passes.
				if (company_address.length() < 3) {
					showToast("公司详细地址太短");
					return;
				}
				if (company_phone == null || company_phone.equals("")) {
					showToast("公司电话号码未填写");
					return;
				}
				showProgressBar(true, "上传中...");
				// The form fields are encrypted JSON (data), the session id and the IV. The photo
				// travels separately as a file part.
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject json = new JSONObject();
				try {
					json.put("target_api", "http://203.0.113.10:8084/e/v/personal/smgr/c_verify");
					json.put("target_store_id", shop_id);
					json.put("name", company_name);
					json.put("id_num", company_no);
					json.put("province", province_code);
					// The city key is left out when the chosen province had no cities, because the
					// province picker then sets city_code to "".
					if (!city_code.equals("")) {
						json.put("city", city_code);
					}
					json.put("address", company_address);
					json.put("phone", company_phone);
					// The rotation of the chosen image is sent as a string. It is 0 for gallery
					// picks and read from the file for camera shots.
					json.put("degree", String.valueOf(degree));
					json.put("token", HzdApplication.getInstance().getUsers().getToken());
					String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
					map.put("security_session_id", HzdApplication.getSession_id());
					map.put("data", edata1);
					map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
				} catch (Exception e) {
					e.printStackTrace();
				}
				HashMap<String, File> files = new HashMap<String, File>();
				files.put("img", file1);
				// Both callbacks only post a message, 101 for success and 102 for failure, so
				// every UI change happens inside mHandler.
				HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/smgr/c_verify", map, files, new HttpReturn() {
					@Override
					public void SuccessReturn(String result) {
						LogUtil.e("ME", result);
						Message message = mHandler.obtainMessage();
						message.obj = result;
						message.what = 101;
						mHandler.sendMessage(message);
					}

					@Override
					public void FailReturn(String result) {
						LogUtil.e("ME", result);
						Message message = mHandler.obtainMessage();
						message.obj = result;
						message.what = 102;
						mHandler.sendMessage(message);
					}
				});
			}
		});
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The spinner is hidden for every message, including 103. That covers both the "请稍等"
			// spinner shown during area loading and the "上传中" spinner shown during upload.
			showProgressBar(false);
			switch (msg.what) {
				case 101:// 网络请求成功
					try {
						String loading_result = (String) msg.obj;
						JSONObject json = new JSONObject(loading_result);
						int status = json.optInt("status");
						// The shakeHandCheck status test runs before the -1 and 1 checks, so a
						// status it accepts never reaches them.
						if (PublicUtils.shakeHandCheck(status)) {
							showToast("请求数据中...");
						} else if (status == -1) {
							HzdApplication.showReloginDialog(ShopAuthActivity.this, true);
						} else if (status == 1) {
							showToast("成功");
							Users users = HzdApplication.getInstance().getUsers();
							// The cached user gets store_auth 0 and is stored back on the
							// application object.
							users.setStore_auth(0);
							HzdApplication.getInstance().setUsers(users);
							// The 500 ms delay lets the success toast show before this screen
							// finishes and FinishInfoActivity opens.
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									isFinishChoose = true;
									Intent intent = new Intent(ShopAuthActivity.this, FinishInfoActivity.class);
									startActivity(intent);
									finish();
								}
							}, 500);
						} else {
							// Any other status is expected to carry data.text for the toast. If
							// "data" is absent, getJSONObject throws and the catch only prints the
							// trace.
							JSONObject info_json = json.getJSONObject("data");
							String text = info_json.optString("text");
							showToast(text);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 102:// 网络请求失败
					String result = (String) msg.obj;
					showToast(result);
					break;
				case 103:// 省份城市完成
					// Seeds the city list with the entry keyed "7" before any province is picked.
					// The city picker still stays closed until a province is chosen.
					province_citys = citys.get("7");
					initData();
					LogUtil.e("ME", "执行到这里了");
					break;
			}
		}
	};

	/**
	 * Expects a JSON array whose entries each hold province {name, code} and citys [{code, name}].
	 * Both collections are cleared first, so a second run does not duplicate entries.
	 */
	public void getCitysInfoFromJson() {
		provinces.clear();
		citys.clear();
		try {
			InputStream is = getAssets().open("area.json");
			StringBuffer sb = new StringBuffer();
			String line = "";
			BufferedReader responseReader = new BufferedReader(new InputStreamReader(is, "utf-8"));
			while ((line = responseReader.readLine()) != null) {
				sb.append(line).append("\n");
			}
			responseReader.close();
			JSONArray allcitys = new JSONArray(sb.toString());
			for (int i = 0; i < allcitys.length(); i++) {
				JSONObject provinceinfo_json = (JSONObject) allcitys.get(i);
				JSONObject provinceinfo = provinceinfo_json.getJSONObject("province");
				String provincename = provinceinfo.getString("name");
				String provincecode = provinceinfo.getString("code");
				provinces.add(new Area(provincename, provincecode));
				JSONArray citysinfo_json = provinceinfo_json.getJSONArray("citys");
				ArrayList<Area> province_citys = new ArrayList<Area>();
				for (int j = 0; j < citysinfo_json.length(); j++) {
					JSONObject city_data = (JSONObject) citysinfo_json.get(j);
					String citycode = city_data.getString("code");
					String cityname = city_data.getString("name");
					Area cityArea = new Area(cityname, citycode);
					province_citys.add(cityArea);
				}
				// The city list is stored under the same province code string that the picker
				// later writes into province_code.
				citys.put(provincecode, province_citys);
			}
			// Sent only after the whole array has been parsed. An IOException or JSONException
			// skips it, so initData never runs.
			mHandler.sendEmptyMessage(103);
		} catch (IOException | JSONException e) {
		}
	}

	/**
	 * @param type 1 省份 2 城市 动态创建列表选择器
	 */
	public void showChooseDialog(int type) {
		// Type 1 lists provinces and type 2 lists the current province's cities. Any other value
		// shows a list with no adapter.
		ListView lv = new ListView(this);
		final Dialog dialog = new Dialog(this);
		dialog.setTitle("列表选择框");
		if (type == 1) {
			MapAdapter pAdapter = new MapAdapter(this, provinces);
			lv.setAdapter(pAdapter);
		} else if (type == 2) {
			MapAdapter cAdapter = new MapAdapter(this, province_citys);
			lv.setAdapter(cAdapter);
		}
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (type == 1) {
					province_name = provinces.get(position).getName();
					province_code = provinces.get(position).getCode();
					company_province_tv.setText(province_name);
					// Picking a province also selects its first city. For example, a province
					// whose list is [A, B] sets city A, and the user can change it later through
					// the city picker.
					province_citys = citys.get(province_code);
					if (province_citys.size() != 0) {
						city_name = province_citys.get(0).getName();
						city_code = province_citys.get(0).getCode();
						company_city_tv.setText(city_name);
					} else {
						// A province with no cities clears the city, and submit then omits the
						// "city" key.
						city_name = "";
						city_code = "";
						company_city_tv.setText("");
					}
				} else if (type == 2) {
					// The position indexes province_citys, the same list the city adapter was
					// built from.
					city_name = province_citys.get(position).getName();
					city_code = province_citys.get(position).getCode();
					company_city_tv.setText(city_name);
				}
				dialog.dismiss();
			}
		});
		dialog.setContentView(lv);
		dialog.show();
	}

	private void showPicPop() {
		PublicUtils.hideSoftInput(this);
		View view = getLayoutInflater().inflate(R.layout.pop_choose_photo, null);
		Button photostore_bt = (Button) view.findViewById(R.id.photostore_bt);
		Button takephoto_bt = (Button) view.findViewById(R.id.takephoto_bt);
		Button cancel_bt = (Button) view.findViewById(R.id.cancel_bt);
		// The popup spans the full window width, and its height wraps the three buttons.
		final PopupWindow window = new PopupWindow(view, PixelUtil.getWindowWid(this), LayoutParams.WRAP_CONTENT);
		window.setContentView(view);
		window.setFocusable(true);
		// 设置点击窗口外边窗口消失
		window.setBackgroundDrawable(new ColorDrawable(0xffdfdfdf));
		window.showAtLocation(layoutView, Gravity.BOTTOM, 0, 0);
		photostore_bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each pick gets a new timestamped ID, so a new result file never reuses an
				// earlier name.
				localImageID = "shopauth" + System.currentTimeMillis();
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.putExtra("outputX", 256);
				intent.putExtra("outputY", 256);
				// Request code 400 routes the result to the gallery branch of onActivityResult.
				startActivityForResult(intent, 400);
				window.dismiss();
			}
		});
		takephoto_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				localImageID = "shopauth" + System.currentTimeMillis();
				String PHOTO_NAME = localImageID + ".png";
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes to FileUtil.APP_DIR/<id>.png. Request 300 reads the same path
				// back.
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
		// A cancelled pick leaves file1, degree and the shown image as they were before.
		if (resultCode == RESULT_OK) {
			if (requestCode == 300) { // 拍照
				// Rebuilds the camera output path from localImageID, which must still hold the ID
				// set when the camera was launched.
				File file = new File(FileUtil.APP_DIR, localImageID + ".png");
				if (file != null && file.length() > 0) {
					// The rotation is read only for camera shots. A gallery pick resets degree to
					// 0.
					degree = ImageUtil.readPictureDegree(file.getAbsolutePath());
					// The thumbnail, not the full-size shot, becomes file1, and that is what gets
					// uploaded.
					file1 = FileUtil.toThumbnail(file);
					LogUtil.e("ME", "图片选择角度" + degree);
					FileUtil.File2ImageView(file1, company_photo_iv);
				}
			} else if (requestCode == 400) {
				Uri uri = data.getData();
				// Resolves the returned content Uri to a File named localImageID + ".png". A null
				// result leaves the earlier photo in place.
				File file = FileUtil.Uri2file(this, uri, localImageID + ".png");
				if (file != null) {
					LogUtil.e("Picinfo", file.getName());
					degree = 0;
					file1 = FileUtil.toThumbnail(file);
					FileUtil.File2ImageView(file1, company_photo_iv);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
