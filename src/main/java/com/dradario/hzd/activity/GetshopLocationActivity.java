/*
 * Lets the user pick a province and city from a bundled asset list and enter a detailed address.
 * The choice is published through public static fields, and isNeedUpdata is set to true. Intent
 * extras prefill the static names. A background thread then parses area.json into the province
 * list and the city map that the adapter shares, and it matches the prefilled names to their
 * codes. Message 103 makes the main thread copy the statics into the pending fields and fill the
 * views. Clicks change only the pending fields, and the commit button validates them, copies them
 * back into the statics and finishes one second later.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.R;
import com.dradario.hzd.models.Area;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.views.adapter.CitysExpandadbleListAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetshopLocationActivity extends BaseFragmentActivity {

	private ExpandableListView mylistview;
	/**
	 * Keyed by province code; each value holds that province's cities in asset order.
	 */
	private HashMap<String, ArrayList<Area>> citys;
	private ArrayList<Area> provinces;
	private CitysExpandadbleListAdapter myAdapter;
	private EditText address_et;// 详细地址
	private LinearLayout openList_ll;// 打开地址选择列表
	private boolean isOpen;// 列表是否展开
	private TextView choose_province_tv;// 选择的省份名称
	private TextView choose_city_tv;// 选择的城市名称
	private Button commit_bt;// 提交按钮

	/**
	 * The pending selection; it reaches the public statics only when commit succeeds.
	 */
	private String province_Name1;
	private String province_Code1;
	private String city_Name1;
	private String city_Code1;
	/**
	 * These are static, so values saved by an earlier instance persist into the next one.
	 */
	public static String province_Name = "";
	public static String province_Code = "";
	public static String city_Name = "";
	public static String city_Code = "";
	public static String address = "";

	public static boolean isNeedUpdata;// 是否需要传递数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getshoplocation);
		initTopBarForLeft("选择地址");
		Intent intent = getIntent();
		String province = intent.getStringExtra("province");
		String city = intent.getStringExtra("city");
		String address = intent.getStringExtra("address");
		// A missing or empty extra leaves the static value from an earlier save in place.
		if (province != null && !province.equals("")) {
			province_Name = province;
		}
		if (city != null && !city.equals("")) {
			city_Name = city;
		}
		if (address != null && !address.equals("")) {
			GetshopLocationActivity.address = address;
		}

		provinces = new ArrayList<Area>();
		citys = new HashMap<String, ArrayList<Area>>();
		showProgressBar(true, "加载中...");
		initView();
		initData();
		// The asset is read off the main thread; the views are filled only when message 103
		// arrives.
		new Thread() {
			public void run() {
				getCitysInfoFromJson();
			}
		}.start();

	}

	private void initView() {
		mylistview = (ExpandableListView) findViewById(R.id.mylistview);
		address_et = (EditText) findViewById(R.id.address_et);
		openList_ll = (LinearLayout) findViewById(R.id.openList_ll);
		choose_province_tv = (TextView) findViewById(R.id.choose_province_tv);
		choose_city_tv = (TextView) findViewById(R.id.choose_city_tv);
		commit_bt = (Button) findViewById(R.id.commit_bt);
	}

	private void initData() {
		myAdapter = new CitysExpandadbleListAdapter(
				GetshopLocationActivity.this, provinces, citys);
		mylistview.setAdapter(myAdapter);
		mylistview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Every group click clears the pending city; a province that has cities then needs
				// a child click. Returning false keeps the default expand and collapse.
				province_Code1 = provinces.get(groupPosition).getCode();
				province_Name1 = provinces.get(groupPosition).getName();
				city_Name1 = "";
				city_Code1 = "";
				LogUtil.e("ME", "尝试关掉"+province_Name1);
				// For these province codes, the province alone completes the choice (the city code
				// is the province's own) and the list closes without a child click.
				if (province_Code1.equals("2912")
						|| province_Code1.equals("131")
						|| province_Code1.equals("332")
						|| province_Code1.equals("289")
						|| province_Code1.equals("132")
						|| province_Code1.equals("9000")
						|| province_Code1.equals("2911")) {
					city_Code1 = province_Code1;
					choose_province_tv.setText(province_Name1);
					choose_city_tv.setText(city_Name1);
					mylistview.setVisibility(View.GONE);
					isOpen = false;
				}
				return false;
			}
		});

		mylistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// A child click sets province and city together, finding the city through the map
				// entry for the group's province code.
				province_Code1 = provinces.get(groupPosition).getCode();
				province_Name1 = provinces.get(groupPosition).getName();
				city_Name1 = citys
						.get(provinces.get(groupPosition).getCode())
						.get(childPosition).getName();
				city_Code1 = citys.get(provinces.get(groupPosition).getCode())
						.get(childPosition).getCode();
				choose_province_tv.setText(province_Name1);
				choose_city_tv.setText(city_Name1);
				mylistview.setVisibility(View.GONE);
				isOpen = false;
				return false;
			}
		});

		openList_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isOpen starts false, so the first tap shows the list; selections that hide the
				// list also reset it to false.
				isOpen = !isOpen;
				if (isOpen) {
					mylistview.setVisibility(View.VISIBLE);
				} else {
					mylistview.setVisibility(View.GONE);
				}
			}
		});

		commit_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String address_str = address_et.getText().toString().trim();
				// Checks run in this order, and only the first failure is reported; a
				// whitespace-only address counts as empty after trim.
				if (address_str == null || address_str.equals("")) {
					showToast("输入详细地址后才能保存");
				} else if (province_Code1 == null || province_Code1.equals("")) {
					showToast("未选择省份");
				} else if (city_Code1 == null || city_Code1.equals("")) {
					showToast("未选择城市");
				} else {
					// Only here do the pending values overwrite the public statics.
					province_Name = province_Name1;
					province_Code = province_Code1;
					city_Name = city_Name1;
					city_Code = city_Code1;
					address = address_str;
					LogUtil.e("ME", "得到的位置信息：<province_Name>"+province_Name+"<province_Code>"+province_Code+
							"<city_Name>"+city_Name+"<city_Code>"+city_Code+"<address>"+address);
					isNeedUpdata = true;
					showToast("保存成功");
					PublicUtils.hideSoftInput(GetshopLocationActivity.this);
					// The activity finishes one second after the success toast is shown.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							finish();
						}
					}, 1000);
				}
			}
		});
	}

	/**
	 * Clears both collections, reads the whole asset with lines joined by "\n", and parses it as
	 * an array. Each element has a province object with name and code, plus a citys array of name
	 * and code objects. On an IO or JSON error, the exception is swallowed and 103 is never sent,
	 * so the progress bar stays up and the views stay empty.
	 */
	public void getCitysInfoFromJson() {
		provinces.clear();
		citys.clear();
		try {
			InputStream is = this.getAssets().open("area.json");
			StringBuffer sb = new StringBuffer();
			BufferedReader responseReader = new BufferedReader(
					new InputStreamReader(is, "utf-8"));
			for (String temp = responseReader.readLine(); temp != null; temp = responseReader
					.readLine()) {
				sb.append(temp).append("\n");
			}
			responseReader.close();// 关闭读取流

			JSONArray allcitys = new JSONArray(sb.toString());
			for (int i = 0; i < allcitys.length(); i++) {
				JSONObject provinceinfo_json = (JSONObject) allcitys.get(i);
				JSONObject provinceinfo = provinceinfo_json
						.getJSONObject("province");
				String provincename = provinceinfo.getString("name");
				String provincecode = provinceinfo.getString("code");
				// Recovers the code for a prefilled name; if no province matches, province_Code
				// keeps its earlier static value.
				if (provincename.equals(province_Name)) {
					province_Code = provincecode;
				}
				provinces.add(new Area(provincename, provincecode));

				JSONArray citysinfo_json = provinceinfo_json
						.getJSONArray("citys");
				ArrayList<Area> province_citys = new ArrayList<Area>();
				for (int j = 0; j < citysinfo_json.length(); j++) {
					JSONObject city_data = (JSONObject) citysinfo_json.get(j);
					String citycode = city_data.getString("code");
					String cityname = city_data.getString("name");
					Area cityArea = new Area(cityname, citycode);
					// City names are compared across every province, so a name that appears under
					// two provinces ends with the code of the last match.
					if (cityname.equals(city_Name)) {
						city_Code = citycode;
					}
					province_citys.add(cityArea);
				}
				// A repeated province code replaces the earlier city list.
				citys.put(provincecode, province_citys);
			}
			mHandler.sendEmptyMessage(103);
		} catch (IOException | JSONException e) {
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			showProgressBar(false);
			switch (msg.what) {
			case 103:
				// Uses the same code set as the group click: the city name is cleared and the city
				// code becomes the province code, matching what a click on that group would
				// produce.
				if (province_Code.equals("2912") || province_Code.equals("131")
						|| province_Code.equals("332")
						|| province_Code.equals("289")
						|| province_Code.equals("132")
						|| province_Code.equals("9000")
						|| province_Code.equals("2911")) {
					city_Name = "";
					city_Code = province_Code;
				}
				// Seeding the pending fields lets commit resubmit a prefilled choice without any
				// new click.
				province_Name1 = province_Name;
				province_Code1 = province_Code;
				city_Name1 = city_Name;
				city_Code1 = city_Code;
				// With no province name, a prompt is shown and any prefilled address is cleared
				// from the field.
				if (province_Name == null || province_Name.equals("")) {
					choose_province_tv.setText("请选择省市");
					choose_city_tv.setText("");
					address_et.setText("");
				} else {
					choose_province_tv.setText(province_Name1);
					choose_city_tv.setText(city_Name1);
					address_et.setText(address);
				}
				myAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
}
