/*
 * Creates or edits a contact address: a worker thread reads province and city lists from a bundled
 * asset, then a main-thread handler refreshes the picker and fills the form from an optional
 * "address" extra. The order is onCreate, initView, initData, the asset thread, then message 103.
 * The list listeners and the handler write the shared province and city fields, and save reads
 * them. save checks the form, sends an encrypted request, and on success posts an AddressEvent and
 * closes.
 */
package com.dradario.hzd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.Address;
import com.dradario.hzd.models.Area;
import com.dradario.hzd.models.Users;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.NetworkUtils;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.event.AddressEvent;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.adapter.CitysExpandadbleListAdapter;
import com.dradario.hzd.views.widgets.ClearEditText;

import de.greenrobot.event.EventBus;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlertAddressActivity extends BaseFragmentActivity {
	
	private ExpandableListView mylistview;
	public final static int REQUEST_CODE_ADD = 1;
	private ArrayList<Area> provinces;
	/**
	 * Maps a province code to its cities in asset order; the adapter holds this same map and the
	 * provinces list, so filling them in place and notifying the adapter is enough to show the
	 * data.
	 */
	private HashMap<String, ArrayList<Area>> citys;
	private TextView provinces_tv,city_tv;
	private ClearEditText name_et,phone_et,address_et;
	private CitysExpandadbleListAdapter myAdapter;
	private LinearLayout openList_ll;
	/**
	 * This is the selection used until a list tap or the edit prefill replaces it; save sends the
	 * two code fields as "province" and "city".
	 */
	public String province_Name = "广东省";
	public String province_Code = "7";
	public String city_Name = "深圳市";
	public String city_Code = "340";
	public String addressStr = "";
	/**
	 * Stays null when the screen is opened without an "address" extra; save reads it to decide on
	 * address_id and on updating the stored default address.
	 */
	private Address address;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_address);
		initView();
		initData();
	}
	
	private void initView(){
		name_et = (ClearEditText) findViewById(R.id.name_et);
		phone_et = (ClearEditText) findViewById(R.id.phone_et);
		address_et = (ClearEditText) findViewById(R.id.address_et);
		provinces_tv = (TextView) findViewById(R.id.provinces_tv);
		city_tv = (TextView) findViewById(R.id.city_tv);
		mylistview = (ExpandableListView) findViewById(R.id.mylistview);
		openList_ll = (LinearLayout) findViewById(R.id.openList_ll);
	}
	
	private void initData(){
		provinces = new ArrayList<Area>();
		citys = new HashMap<String,ArrayList<Area> >();
		// The adapter must get the list and map before the loader thread starts, because the
		// loader clears and refills these exact objects rather than replacing them.
		myAdapter = new CitysExpandadbleListAdapter(this, provinces, citys);
		mylistview.setAdapter(myAdapter);
		mylistview.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				String code = provinces.get(groupPosition).getCode();
				// For these seven province codes a group tap selects the province itself, with the
				// city code set to the province code and an empty city name, and closes the list.
				// Any other group just expands or collapses, because returning false keeps the
				// default handling, and the choice stays as it was until a child tap.
				if ((code.equals("2912")) || (code.equals("131")) || 
					(code.equals("332")) || (code.equals("289")) ||
					(code.equals("132")) || (code.equals("9000"))||(code.equals("2911"))) {
					province_Code = code;
					province_Name = provinces.get(groupPosition).getName();
					city_Name = "";
					city_Code = province_Code;
					provinces_tv.setText(province_Name);
					city_tv.setText(city_Name);
					mylistview.setVisibility(View.GONE);
				}
				return false;
			}
		});
		mylistview.setOnChildClickListener(new OnChildClickListener() {
			@SuppressWarnings("static-access")
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// A child tap takes the province from its group and looks up the city in citys by
				// that group's code; every shown group had its code put into the map by the
				// loader, so the lookup finds a list.
				province_Code = provinces.get(groupPosition).getCode();
				province_Name = provinces.get(groupPosition).getName();
				city_Name = citys.get(provinces.get(groupPosition).getCode()).get(childPosition).getName();
				city_Code = citys.get(provinces.get(groupPosition).getCode()).get(childPosition).getCode();
				provinces_tv.setText(province_Name);
				city_tv.setText(city_Name);
				mylistview.setVisibility(View.GONE);
				return false;
			}
		});
		openList_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the keyboard first keeps it from covering the list when the list is
				// shown.
				PublicUtils.hideSoftInput(AlertAddressActivity.this);
				if (mylistview.getVisibility() == View.GONE) {
					mylistview.setVisibility(View.VISIBLE);
				}else {
					mylistview.setVisibility(View.GONE);
				}
			}
		});
		// The progress bar shown here is hidden only by message 103, which the loader sends after
		// a full parse.
		showProgressBar(true, "加载中...");
		new Thread(){
			public void run() {
				getCitysInfoFromJson();
			};
		}.start();
	}
	
	
	/*
	 * 读取本地的Json获取地市数据
	 */
	public void getCitysInfoFromJson(){
		// Clearing first means a repeated load replaces the data rather than appending a second
		// copy.
		provinces.clear();
		citys.clear();
		InputStream is;
		try {
			is = getAssets().open("area.json");
			StringBuffer sb=new StringBuffer();
			// The whole asset is read as UTF-8, line by line, into one string that is parsed at
			// once.
			BufferedReader responseReader=new BufferedReader(new InputStreamReader(is,"utf-8"));  
			String readLine=null;
			    while((readLine=responseReader.readLine())!=null){
			    	       sb.append(readLine).append("\n");  
			     }
			    responseReader.close();
			// The expected shape is an array of objects, each with "province" {name, code} and a
			// "citys" array of {code, name}; for example, one element with province code "7" and
			// two cities adds one Area to provinces and maps "7" to a two-item list.
			JSONArray allcitys = new JSONArray(sb.toString());
			for (int i = 0; i < allcitys.length(); i++) {
				JSONObject provinceinfo_json = (JSONObject) allcitys.get(i);
				JSONObject provinceinfo = provinceinfo_json.getJSONObject("province");
				String provincename = provinceinfo.getString("name");
				String provincecode = provinceinfo.getString("code");
				provinces.add(new Area(provincename,provincecode));
				JSONArray citysinfo_json = provinceinfo_json.getJSONArray("citys");
				ArrayList<Area> province_citys = new ArrayList<Area>();
				for (int j = 0; j < citysinfo_json.length(); j++) {
					JSONObject city_data = (JSONObject) citysinfo_json.get(j);
					String citycode = city_data.getString("code");
					String cityname = city_data.getString("name");
					Area cityArea = new Area(cityname,citycode);
					province_citys.add(cityArea);
				}
				citys.put(provincecode, province_citys);
			}
			// The lists were filled off the main thread, so the adapter is told only through this
			// message; if any step above throws, the message is never sent, the progress bar stays
			// up and the form is not filled.
			mHandler.sendEmptyMessage(103);
	
		} catch (Exception e) {
			// errors while reading the area data are ignored
		}
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs where views may be
	 * touched.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 103:
				showProgressBar(false);
				myAdapter.notifyDataSetChanged();
				initTopBarForLeft(getResources().getString(R.string.update_address_title));
				address = (Address) getIntent().getSerializableExtra("address");
				if (address == null) break;// 没有 "address" 是新增：空表单
				name_et.setText(address.getContact_man());
				phone_et.setText(address.getContact_phone());
				address_et.setText(address.getAddress());
				province_Name = address.getProvince_name();
				// Appending "" turns the Address values into strings, so the code checks below and
				// in save can compare them with the string codes.
				province_Code = address.getProvince()+"";
				city_Name = address.getCity_name();
				city_Code = address.getCity()+"";
				LogUtil.e("ME", "解析完后=="+"province_Name="+province_Name);
				LogUtil.e("ME", "解析完后=="+"province_Code="+province_Code);
				LogUtil.e("ME", "解析完后=="+"city_Name="+city_Name);
				LogUtil.e("ME", "解析完后=="+"city_Code="+city_Code);
				provinces_tv.setText(province_Name);
				// For the seven province-level codes, the city is set to the province, as a group
				// tap does, and city_tv is not set from the stored city; e.g. province_Code "131"
				// gives city_Code "131".
				if ((province_Code.equals("2912")) || (province_Code.equals("131")) || 
						(province_Code.equals("332")) || (province_Code.equals("289")) ||
						(province_Code.equals("132")) || (province_Code.equals("9000"))||(province_Code.equals("2911"))) {
						city_Name = province_Name;
						city_Code = province_Code;
					} else {
						city_tv.setText(city_Name);
					}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The checks run in order, and only the first failure is shown: no network, empty name, empty
	 * or badly formed phone, empty area, then empty address text.
	 */
	public void save(View view){
		if (!NetworkUtils.isNetOpen(this)) {
			showToast(getResources().getString(R.string.no_network));
		} else if (TextUtils.isEmpty(name_et.getText())) {
			name_et.requestFocus();
			name_et.setError("名字不能为空!");
			name_et.setShakeAnimation();
		} else if (TextUtils.isEmpty(phone_et.getText())) {
			phone_et.requestFocus();
			phone_et.setError("手机号码不能为空!");
			phone_et.setShakeAnimation();
		} else if (!PublicUtils.checkPhone(phone_et.getText().toString()) || phone_et.getText().toString().length() < 11) {
			phone_et.requestFocus();
			phone_et.setError("手机号码格式不正确!");
			phone_et.setShakeAnimation();
		} else if (TextUtils.isEmpty(provinces_tv.getText())) {
			showToast("请选择城市!");
		} else if (TextUtils.isEmpty(address_et.getText())) {
			address_et.requestFocus();
			address_et.setError("地址不能为空!");
			address_et.setShakeAnimation();
		} else {
			final String  name = name_et.getText().toString();
			final String  phone = phone_et.getText().toString();
			final String addressStr = address_et.getText().toString();
			if ((!TextUtils.isEmpty(name)) && (!TextUtils.isEmpty(phone)) && (!TextUtils.isEmpty(addressStr))) {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject json = new JSONObject();
				try {
					json.put("target_api", "http://203.0.113.10:8084/e/v/personal/cs_addr_edit");
					// address_id is sent only when an address was passed in to be edited.
					if (address != null) json.put("address_id", address.getAddress_id());
					json.put("token", HzdApplication.getInstance().getUsers().getToken());
					json.put("address",addressStr);
					json.put("province",province_Code);
					// The city is left out for the same seven codes, where the city code only
					// repeats the province code.
					if (!((province_Code.equals("2912")) || (province_Code.equals("131")) || 
							(province_Code.equals("332")) || (province_Code.equals("289")) ||
							(province_Code.equals("132")) || (province_Code.equals("9000"))||(province_Code.equals("2911")))) {
						json.put("city", city_Code);
					}
					json.put("contact_man",name);
					json.put("contact_phone",phone);
					// The JSON payload is encrypted and then URL-encoded as UTF-8, and it travels
					// with the session id and the IV; an exception here is only printed, and the
					// post below still runs with whatever entries the map holds.
					String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json),"utf-8");
					map.put("security_session_id", HzdApplication.getSession_id());
					map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
					map.put("data", edata1);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// the request is already encrypted; keep the token out of the log
				json.remove("token");
				LogUtil.e("result", json.toString()+"添加地址");
				showProgressBar(true, "正在保存中...");
				PublicUtils.hideSoftInput(this);
				HttpRequest.post(map, "http://203.0.113.10:8084/e/v/personal/cs_addr_edit", new RequestJsonHandler() {
					@Override
					public void onRequestFinish(JsonData jsonData) {
						showProgressBar(false);
						try {
							// The reply carries its own "data" and "iv", which are decrypted into
							// the JSON that holds the status.
							String data =  ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"), jsonData.optString("iv"));
							JSONObject jSONObject = new JSONObject(data);
							// The inner "data" object is read before the status is checked, so a
							// reply without it throws into the catch below and shows no toast.
							JSONObject jsonObjectData = jSONObject.getJSONObject("data");
							LogUtil.e("ME", jSONObject.toString()+"添加地址");
							// The handshake check is made before status 1 is treated as success;
							// any other status shows the server's "text".
							if (PublicUtils.shakeHandCheck(jSONObject.getInt("status"))) {
								showToast("请求数据中...");
							}else if (jSONObject.getInt("status") == 1) {
								// An edited default address replaces the stored one, with its
								// contact, area and address text.
								Users users = HzdApplication.getInstance().getUsers();
								if (address != null && address.getIsDefault() == 1) {
								address.setContact_man(name);
								address.setContact_phone(phone);
								address.setAddress(addressStr);
								address.setProvince(province_Code);
								address.setProvince_name(province_Name);
								address.setCity(city_Code);
								address.setCity_name(city_Name);
								users.setDefault_address(address);
								HzdApplication.getInstance().setUsers(users);
								}
								showToast("保存成功!");
								// Posting the event lets other subscribers reload their addresses
								// before this screen closes.
								EventBus.getDefault().post(new AddressEvent());
								finish();
							} else {
								showToast(jsonObjectData.getString("text"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(FailData failData) {
						super.onRequestFail(failData);
						showProgressBar(false);
						showToast(getResources().getString(R.string.server_error_please_aggin_later));
						Log.i("result", failData.getErrorType()+"失败");
					}
				});
			}

		}

	}
	
	/**
	 * Closes the screen without sending anything, so any edits on the form are dropped.
	 */
	public void back(View view){
		finish(); 
	}

}
