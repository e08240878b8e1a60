/*
 * Lets the user pick a province and city, either from a two-level list built from the bundled
 * area.json asset or from the city reported by the Baidu location client. onCreate resets the
 * static provinces list and citys map, then a worker thread fills them and sends message 103 to
 * mHandler, which binds them to the ExpandableListView on the main thread. Location callbacks fill
 * the lbs_* fields and the header text. Tapping the header, a listed city, or a province whose
 * code is in a fixed list writes the names and codes to shared storage, posts a CityEvent on
 * EventBus and finishes.
 */
package com.dradario.hzd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.Area;
import com.dradario.hzd.utils.Constant;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.event.CityEvent;
import com.dradario.hzd.views.adapter.CitysExpandadbleListAdapter;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCityActivity extends BaseFragmentActivity implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener{
    private ExpandableListView mylistview;
    /**
     * provinces holds the groups in file order; citys maps each province code to its cities, so
     * child j of group i is citys.get(provinces.get(i).getCode()).get(j).
     */
    private static ArrayList<Area> provinces;
    private static HashMap<String, ArrayList<Area>> citys;
    /**
     * The city_* and province_* fields hold the choice made in the list; the lbs_* fields hold the
     * located choice and are seeded from stored values in initData, so the header tap works before
     * any fix arrives.
     */
    private String city_Name;
    private String city_Code;
    private String province_Name;
    private String province_Code;
    private String lbs_city_Name;
    private String lbs_city_Code;
    private String lbs_province_Name;
    private String lbs_province_Code;
    private LinearLayout lbs_city_ll;
    private TextView city_tv;
    private ImageView lbs_iv;

    public LocationClient mLocationClient = null;
    /**
     * One listener instance is registered on every client that location() creates.
     */
    BDLocationListener myListener = new MyLocationListener();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosecity);
        // Created before initData starts the loader thread, which clears and fills them.
        provinces = new ArrayList<Area>();
        citys = new HashMap<String, ArrayList<Area>>();
        initView();
        initData();
        location();
    }

    private void initView() {
        mylistview = (ExpandableListView) findViewById(R.id.mylistview);
        lbs_city_ll = (LinearLayout) findViewById(R.id.lbs_city_ll);
        city_tv = (TextView) findViewById(R.id.city_tv);
        lbs_iv = (ImageView) findViewById(R.id.lbs_iv);
        // The stored city name is shown, or the default when none is stored.
        city_tv.setText(HzdApplication.sharedUtils.readString("cityName", "深圳市"));
        lbs_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                location();

            }
        });
        lbs_city_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After a fix the callback sets lbs_province_Code to "", so an empty province code
                // is stored when the header is tapped after locating.
                HzdApplication.sharedUtils.writeString("provinceName", lbs_province_Name);
                HzdApplication.sharedUtils.writeString("provinceCode", lbs_province_Code);
                HzdApplication.sharedUtils.writeString("cityName", lbs_city_Name);
                HzdApplication.sharedUtils.writeString("cityCode", lbs_city_Code);
                HzdApplication.sharedUtils.writeString("selectCityName", "" + lbs_city_Name);
                EventBus.getDefault().post(new CityEvent(lbs_city_Name));
                finish();
            }
        });
    }
    /**
     * Each call first stops the client of an earlier call (stopListener), then builds a new client
     * and registers the same listener on it.
     */
    public void location(){
        stopListener();
        mLocationClient = new LocationClient(getApplicationContext()); 	 //声明LocationClient类

        mLocationClient.registerLocationListener(myListener); 	//注册监听函数

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setAddrType("all");
        option.setCoorType("bd09ll");
        // With a 3000 ms scan span the client keeps reporting every 3 seconds until
        // onReceiveLocation stops it.
        option.setScanSpan(3000);//设置发起定位请求的间隔时间，ms
        option.setIsNeedAddress(true);

        mLocationClient.setLocOption(option);
        mLocationClient.start();
        mLocationClient.requestLocation();
        // The progress message stays up until the first callback hides it.
        showProgressBar(true, "定位中...");
    }

    /**
     * 销毁定位
     */
    public void stopListener() {
        // Only a client that reports itself started is stopped and released.
        if (mLocationClient != null) {
            if (mLocationClient.isStarted()) {
                mLocationClient.stop();
                mLocationClient = null;
            }
        }
    }

    /**
     * 实现定位回调
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // The progress bar is hidden on every callback, including one with a null location.
            showProgressBar(false);
            if (location != null) {
                Constant.locationLatitude = location.getLatitude();
                Constant.locationLongitude = location.getLongitude();
                // The coordinates and city code are stored even when province or city is missing.
                Constant.cityCode = location.getCityCode();
                LogUtil.e("ME", "定位成功longitude>>" + Constant.locationLongitude + "》》》》latitude>>" + Constant.locationLatitude);
                // Only when both province and city are present are the lbs_* fields and header
                // text updated; the province code is set to "" because the location result
                // supplies none here.
                if (location.getProvince() != null && location.getCity() != null) {
                    Constant.cityCode = location.getCityCode();
                    Constant.cityName = location.getCity();
                    Constant.provinceName = location.getProvince();
                    HzdApplication.sharedUtils.writeString("longitude", "" + Constant.locationLongitude);
                    HzdApplication.sharedUtils.writeString("latitude", "" + Constant.locationLatitude);
                    lbs_province_Name = Constant.provinceName;
                    lbs_province_Code = "";
                    lbs_city_Name =  Constant.cityName;
                    lbs_city_Code = Constant.cityCode;
                    city_tv.setText(Constant.cityName);
                }
                // Locating stops after a nonzero latitude and a city other than the empty string;
                // otherwise the client keeps reporting at the scan span. A null city also passes,
                // since "".equals(null) is false.
                if(Constant.locationLatitude!=0 && !("").equals(location.getCity())){
                    stopListener();
                }

            } else {
                LogUtil.e("ME","定位失败");
            }
        }
    }

    private void initData() {
        initTopBarForLeft("选择城市");
        EventBus.getDefault().register(this);
        // Chained assignments start both the list choice and the located choice from the same
        // stored values, falling back to the defaults when nothing is stored.
        lbs_province_Name = province_Name = HzdApplication.sharedUtils.readString("provinceName", "广东省");
        lbs_province_Code = province_Code = HzdApplication.sharedUtils.readString("provinceCode", "7");
        lbs_city_Name = city_Name = HzdApplication.sharedUtils.readString("cityName", "深圳市");
        lbs_city_Code = city_Code = HzdApplication.sharedUtils.readString("cityCode", "340");
        showProgressBar(true, "加载中...");
        // The asset is read and parsed off the main thread; the result reaches the UI only through
        // mHandler.
        new Thread(){
            @Override
            public void run() {
                getCitysInfoFromJson();
            }
        }.start();

    }

    /**
     * 从json文件中获取所有省市的信息
     */
    public void getCitysInfoFromJson(){
        // Cleared first so a repeated call does not append duplicate provinces and cities.
        provinces.clear();
        citys.clear();
        try {
            InputStream is =	getAssets().open("area.json");
            StringBuffer sb = new StringBuffer();
            String readLine = null;
            BufferedReader responseReader = new BufferedReader(
                    new InputStreamReader(is, "utf-8"));

            // The whole asset is read into one string, line by line, before parsing.
            while ((readLine = responseReader.readLine()) != null) {
                sb.append(readLine).append("\n");
            }
            responseReader.close();

            //省的信息
            JSONArray allcitys = new JSONArray(sb.toString());
            for (int i = 0; i < allcitys.length(); i++) {
                //省份的json
                JSONObject provinceinfo_json = (JSONObject)allcitys.get(i);
                JSONObject provinceinfo = provinceinfo_json.getJSONObject("province");
                String provincename = provinceinfo.getString("name");
                String provincecode = provinceinfo.getString("code");
                provinces.add(new Area(provincename, provincecode));
                //省份对应的所有城市
                JSONArray citysinfo_json = provinceinfo_json.getJSONArray("citys");

                ArrayList<Area> province_citys = new ArrayList<Area>();
                for (int j = 0; j < citysinfo_json.length(); j++) {
                    JSONObject city_data = (JSONObject) citysinfo_json.get(j);
                    String citycode = city_data.getString("code");
                    String cityname = city_data.getString("name");
                    Area cityArea = new Area(cityname, citycode);
                    province_citys.add(cityArea);
                }
                // Keyed by province code, so a repeated code replaces the earlier city list while
                // provinces keeps both entries.
                citys.put(provincecode, province_citys);

            }
            // Sent only after the whole file parsed; an IOException or JSONException skips it, so
            // no adapter is set.
            mHandler.sendEmptyMessage(103);
        } catch (IOException e) {
        } catch (JSONException e) {
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views; 103 is the only code that binds the list.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            showProgressBar(false);
            switch (msg.what) {
                case 103:

                    CitysExpandadbleListAdapter myAdapter = new CitysExpandadbleListAdapter(ChooseCityActivity.this,provinces, citys);
                    mylistview.setAdapter(myAdapter);
                    mylistview.setOnChildClickListener(ChooseCityActivity.this);
                    mylistview.setOnGroupClickListener(ChooseCityActivity.this);
                    LogUtil.e("ME","执行到这里了");
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        // A province whose code is in the fixed list is chosen directly, stored as both province
        // and city, and the screen closes; any other group returns false so the list expands it
        // normally.
        province_Code = provinces.get(groupPosition).getCode();
        province_Name = provinces.get(groupPosition).getName();
        if (province_Code.equals("131") || province_Code.equals("2912") || province_Code.equals("332") || province_Code.equals("289") || province_Code.equals("132") || province_Code.equals("9000") || province_Code.equals("2911") ){
            city_Name = province_Name;
            city_Code = province_Code;
            HzdApplication.sharedUtils.writeString("provinceName", province_Name);
            HzdApplication.sharedUtils.writeString("provinceCode", province_Code);
            HzdApplication.sharedUtils.writeString("cityName",  city_Name);
            HzdApplication.sharedUtils.writeString("cityCode",  city_Code);
            showProgressBar(true, "加载中...");
            HzdApplication.sharedUtils.writeString("selectCityName", city_Name + "");
            EventBus.getDefault().post(new CityEvent(city_Name));
            finish();
        }
        // Returning false leaves expand and collapse to ExpandableListView.
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        province_Code = provinces.get(groupPosition).getCode();
        province_Name = provinces.get(groupPosition).getName();
        // The child's Area is found through the clicked province's code, matching how
        // getCitysInfoFromJson keyed the map.
        city_Name = citys.get(provinces.get(groupPosition).getCode())
                .get(childPosition).getName();
        city_Code = citys.get(provinces.get(groupPosition).getCode())
                .get(childPosition).getCode();

        HzdApplication.sharedUtils.writeString("provinceName", province_Name);
        HzdApplication.sharedUtils.writeString("provinceCode", province_Code);
        HzdApplication.sharedUtils.writeString("cityName",  city_Name);
        HzdApplication.sharedUtils.writeString("cityCode",  city_Code);
        showProgressBar(true, "加载中...");
        HzdApplication.sharedUtils.writeString("selectCityName", city_Name + "");
        // Subscribers of CityEvent receive the chosen city name before this screen finishes.
        EventBus.getDefault().post(new CityEvent(city_Name));
        finish();
        return false;
    }

    /**
     * Gives the registered activity an EventBus event method; the body is empty, so CityEvents
     * reaching it are ignored.
     */
    public void onEventMainThread(CityEvent cityEvent){

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus and stops a running location client so no callbacks arrive
        // after destroy.
        EventBus.getDefault().unregister(this);
        stopListener();
    }
}
