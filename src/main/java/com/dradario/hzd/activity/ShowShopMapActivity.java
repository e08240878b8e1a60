/*
 * Shows a Baidu map centred on the coordinates passed in the intent, with one marker for each shop
 * in the "opoints" extra. onCreate reads the extras, then either finishes or runs initView and
 * initBuduMapData in that order, because the map code needs mMapView. Tapping a marker that has a
 * store id finishes any open MerchantHomeActivity, opens a new one for that store and closes this
 * screen. The lifecycle overrides pass onResume, onPause and onDestroy on to the MapView.
 */
package com.dradario.hzd.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.ShopMapOpoint;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.StringUtils;

import java.util.ArrayList;

public class ShowShopMapActivity extends BaseFragmentActivity{

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private double latitude,longitude;
    private ArrayList<ShopMapOpoint> opoints;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Baidu SDK is initialised before setContentView inflates the layout that holds the
        // MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_showshopmap);
        // This list is replaced by the intent extra below, which can be null, so initBuduMapData
        // checks for null.
        opoints = new ArrayList<ShopMapOpoint>();

        Intent intent = getIntent();
        latitude = intent.getDoubleExtra("latitude", 0);
        longitude = intent.getDoubleExtra("longitude", 0);
        LogUtil.e("ME","自己的经纬度="+latitude+"<>"+longitude);
        opoints = intent.getParcelableArrayListExtra("opoints");

        // A missing coordinate defaults to 0, so an absent extra or a zero in either value closes
        // the screen before any map setup.
        if (latitude==0 || longitude==0){
            finish();
        }else{
            initView();
            initData();
        }
    }


    private void initView() {
        mMapView = (MapView) findViewById(R.id.bmapView);
    }

    private void initData() {
        initBuduMapData();
    }

    /**
     * 初始化地图相关数据对象
     */
    public void initBuduMapData() {
        mBaiduMap = mMapView.getMap();

        if (opoints!=null){
            for (int i=0;i<opoints.size();i++){
                ShopMapOpoint opoint = opoints.get(i);
                LatLng shoppoint = new LatLng(opoint.getLatitude(), opoint.getLongitude());
                // Each marker icon comes from the shop's category id, which
                // StringUtils.shopTypeNO2pic maps to a drawable resource.
                BitmapDescriptor shopbitmap = BitmapDescriptorFactory.fromResource(StringUtils.shopTypeNO2pic(opoint.getCategory_id()));
                Bundle bundle = new Bundle();
                // The store id is stored in the marker's extra bundle as a string, for example 42
                // becomes "42", and the click listener reads it back under the same key.
                bundle.putString("store_id",""+opoint.getStore_id());
                OverlayOptions shopOption = new MarkerOptions().position(shoppoint).icon(shopbitmap).title(opoint.getName()).extraInfo(bundle);
                mBaiduMap.addOverlay(shopOption);
            }
        }

        //设置mInfoWindow
        LatLng point = new LatLng(latitude, longitude);
        //构建BitmapDescriptor
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_baidumap);
        InfoWindow mInfoWindow = new InfoWindow(bitmap, point, -47, new InfoWindow.OnInfoWindowClickListener() {
            public void onInfoWindowClick() {

            }
        });
        // The caller's own position is shown as an info window built from the map icon bitmap, not
        // as a marker, so it has no store id.
        mBaiduMap.showInfoWindow(mInfoWindow);
        //Marker监听
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                //获取marker里的数值
                String store_id = marker.getExtraInfo().getString("store_id");
                // A missing or empty store id leaves the map as it is.
                if (store_id!=null&&!store_id.equals("")) {
                    // Every live MerchantHomeActivity tracked by HzdApplication is finished, so
                    // only the one started below remains.
                    for (Activity activity : HzdApplication.activities) {
                        if (activity instanceof MerchantHomeActivity) {
                            if (!activity.isFinishing()) {
                                activity.finish();//停掉以前的
                            }
                        }
                    }
                    Intent intent = new Intent(ShowShopMapActivity.this, MerchantHomeActivity.class);
                    intent.putExtra("store_id", store_id);
                    intent.putExtra("status", 2);
                    startActivity(intent);
                    // The map screen closes once the merchant page has been started.
                    finish();
                }//else,什么都不做
                return false;
            }
        });

        //设置地图中心点
        MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(18).build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改变地图状态
        mBaiduMap.setMapStatus(mMapStatusUpdate);

    }

    /*
     * 描述：生命周期方法
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mMapView is only assigned when both coordinates are non-zero, so it can still be null
        // here.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * Takes a View so it can serve as a layout click handler.
     */
    public void back(View v) {
        finish();
    }


    /**
     * 显示商家简单信息界面
     */
    public void showSimpleShopInfo() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_map_simple_shopinfo, null);
        Dialog showdialog = new Dialog(this,  R.style.DefaultDialog);
        showdialog.setContentView(view);

        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = manager.getDefaultDisplay();
        WindowManager.LayoutParams lp = showdialog.getWindow().getAttributes();
        // Integer division runs first: on a 1920×1080 display the height is 1920/128*36 = 540 and
        // the width is 1080/6*5 = 900.
        lp.height = d.getHeight() / 128 * 36;
        lp.width = d.getWidth() / 6 * 5;
        showdialog.getWindow().setAttributes(lp);
        // The dialog sits at the bottom of the screen and closes when the user touches outside it.
        showdialog.getWindow().setGravity(Gravity.BOTTOM);
        showdialog.setCanceledOnTouchOutside(true);
        showdialog.show();
    }

}
