/*
 * Lets a shop owner load, edit and resubmit the shop's settings: name, category, phone,
 * description, delivery range, opening hours, open weekdays and address. onCreate finds the views
 * and wires the listeners, then getShopInfo posts an encrypted request. Its reply reaches
 * mHandler, which fills the form, copies the address into the static fields of
 * GetshopLocationActivity and starts a geocode. Those static fields are shared with the location
 * screen, and onResume reads them back whenever that screen has raised its update flag. The commit
 * button checks the form, turns the hour text into minutes since midnight and builds a seven-entry
 * week string. It then calls openShop, whose reply mHandler turns into an update of the stored
 * user and a delayed finish.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.Users;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.StringUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改店铺信息activity
 */
public class AlterShopActivity extends BaseFragmentActivity implements View.OnClickListener {
    private LinearLayout morning_ll;//上午
    private LinearLayout afternoon_ll;       //下午
    private TimePicker timepicker1;         //时间选择器
    private TimePicker timepicker2;
    private Button commit_bt;           //提交按钮
    /**
     * The six range views map in order to areaId 1 to 6, and onClick and initAreaInfo both use
     * that same order.
     */
    private TextView area1_tv, area2_tv, area3_tv, area4_tv, area5_tv, area6_tv;
    /**
     * week1_tv to week7_tv stand for weekid[0] to weekid[6]; week8_tv is the all-days toggle
     * backed by weekid[7].
     */
    private TextView week1_tv, week2_tv, week3_tv, week4_tv, week5_tv, week6_tv, week7_tv, week8_tv;
    /**
     * type1_tv to type13_tv map to shopTypeID 1 to 13, while type14_tv maps to shopTypeID 0.
     */
    private TextView type1_tv, type2_tv, type3_tv, type4_tv, type5_tv, type6_tv, type7_tv, type8_tv,//各种店
            type9_tv, type10_tv, type11_tv, type12_tv, type13_tv, type14_tv;
    private EditText shopname_et, shopdesc_et, shopphone_et;    //店铺名、店铺详情
    private TextView shoptype_tv, shopaddress_tv;         //店铺种类、地址
    private ImageView shop_logo_iv;     //店铺Logo


    private TextView time1_total_tv, time1_hour_tv, time1_minute_tv;//显示时间的textview
    private TextView time2_total_tv, time2_hour_tv, time2_minute_tv;

    /**
     * Indices 0 to 6 are the open flags for the seven days, and index 7 mirrors whether all seven
     * are set. Only indices 0 to 6 go into the submitted week string. Every flag starts true, so a
     * new form shows all days open.
     */
    private final boolean[] weekid = {true, true, true, true, true, true, true, true};   //记录点击的星期变量
    /**
     * The value is sent as its decimal string. It starts at 1, which is the value that the
     * area1_tv case also sets.
     */
    private int areaId = 1;                 //送货范围
    /**
     * An empty string means no coordinates are known yet. getLatitudeAndLongitude clears both
     * fields when a lookup starts, and the commit handler refuses to submit while either one is
     * empty.
     */
    protected String longitude = "";        //店铺地址的经度
    protected String latitude = "";          //店铺地址的纬度
    private int degree;
    /**
     * Holds at most one live GeoCoder, because each new lookup destroys the previous one.
     * onDestroy releases the last one.
     */
    private GeoCoder mSearch;

    private LinearLayout changeTime_ll, changeArea_ll, changeType_ll;//可展开的线性布局
    private LinearLayout opentype_ll, openarea_ll, opentime_ll;//选择栏的线性布局
    private ImageView changeArea_iv, changeTime_iv, changeType_iv;//伸缩图标
    private ImageView getaddress_iv;    //获取经纬度图标
    private TextView area_tv;
    /**
     * Track which panels are expanded. The header taps toggle them, the morning and afternoon
     * boxes force the time flag true, and picking an item sets the type or area flag false.
     */
    private boolean isTypeOpen, isAreaOpen, isTimeOpen;

    /**
     * Both are decimal strings of minutes since midnight, built by the commit handler from the
     * hour, minute and half-day text views.
     */
    private String starttime, endtime;//开始营业和结束营业
    private int shopTypeID;         //店铺种类ID
    /**
     * Kept from the commit tap until the edit reply arrives, where it becomes the stored user's
     * shop name.
     */
    private String shop_name;       //临时商铺名称
    private String shopdesc;        //店铺描述

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_altershop);

        // initView must run before initData, because initData attaches listeners to the views that
        // initView finds. getShopInfo runs last, so the server's values overwrite the defaults set
        // here.
        initView();
        initData();
        // Marks the first day open again and paints it yellow, which agrees with the all-true
        // start of weekid.
        weekid[0] = true;
        week1_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);

        // Only starts the request and shows progress; the form is filled later, when mHandler
        // receives message 101.
        getShopInfo();          //首先获取店铺信息
    }

    @Override
    public void onResume() {
        // The location screen reports its result through static fields. The flag is cleared first
        // so the update is applied once per return, and until the new geocode answers, longitude
        // and latitude stay "".
        if (GetshopLocationActivity.isNeedUpdata) {      //如果从地址获取页面返回则地址更新
            GetshopLocationActivity.isNeedUpdata = false;
            shopaddress_tv.setText(GetshopLocationActivity.province_Name + GetshopLocationActivity.city_Name + GetshopLocationActivity.address);
            getLatitudeAndLongitude();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the geocoder when the screen closes and nulls the field, so a later lookup
        // would start from a fresh instance.
        if (mSearch != null) {
            mSearch.destroy();
            mSearch = null;
        }
        super.onDestroy();
    }

    //控件初始化
    private void initView() {
        changeTime_iv = (ImageView) findViewById(R.id.changetime_iv);
        changeArea_iv = (ImageView) findViewById(R.id.changearea_iv);
        changeType_iv = (ImageView) findViewById(R.id.changetype_iv);

        changeArea_ll = (LinearLayout) findViewById(R.id.changearea_ll);
        changeTime_ll = (LinearLayout) findViewById(R.id.changetime_ll);
        changeType_ll = (LinearLayout) findViewById(R.id.changetype_ll);

        opentype_ll = (LinearLayout) findViewById(R.id.opentype_ll);       //选择栏的开启
        openarea_ll = (LinearLayout) findViewById(R.id.openarea_ll);
        opentime_ll = (LinearLayout) findViewById(R.id.opentime_ll);
        morning_ll = (LinearLayout) findViewById(R.id.morning_ll);          //上午
        afternoon_ll = (LinearLayout) findViewById(R.id.afternoon_ll);      //下午

        timepicker1 = (TimePicker) findViewById(R.id.time1_tp);             //时间选择器
        timepicker2 = (TimePicker) findViewById(R.id.time2_tp);

        time1_total_tv = (TextView) findViewById(R.id.time1_total_tv);          //上午/下午
        time1_hour_tv = (TextView) findViewById(R.id.time1_hour_tv);            //时
        time1_minute_tv = (TextView) findViewById(R.id.time1_minute_tv);        //分
        time2_total_tv = (TextView) findViewById(R.id.time2_total_tv);
        time2_hour_tv = (TextView) findViewById(R.id.time2_hour_tv);
        time2_minute_tv = (TextView) findViewById(R.id.time2_minute_tv);

        area_tv = (TextView) findViewById(R.id.area_tv);
        area1_tv = (TextView) findViewById(R.id.area1_tv);
        area2_tv = (TextView) findViewById(R.id.area2_tv);
        area3_tv = (TextView) findViewById(R.id.area3_tv);
        area4_tv = (TextView) findViewById(R.id.area4_tv);
        area5_tv = (TextView) findViewById(R.id.area5_tv);
        area6_tv = (TextView) findViewById(R.id.area6_tv);

        week1_tv = (TextView) findViewById(R.id.week1_tv);                 //一周营业时间
        week2_tv = (TextView) findViewById(R.id.week2_tv);
        week3_tv = (TextView) findViewById(R.id.week3_tv);
        week4_tv = (TextView) findViewById(R.id.week4_tv);
        week5_tv = (TextView) findViewById(R.id.week5_tv);
        week6_tv = (TextView) findViewById(R.id.week6_tv);
        week7_tv = (TextView) findViewById(R.id.week7_tv);
        week8_tv = (TextView) findViewById(R.id.week8_tv);


        type1_tv = (TextView) findViewById(R.id.type1_tv);                  //店铺种类
        type2_tv = (TextView) findViewById(R.id.type2_tv);
        type3_tv = (TextView) findViewById(R.id.type3_tv);
        type4_tv = (TextView) findViewById(R.id.type4_tv);
        type5_tv = (TextView) findViewById(R.id.type5_tv);
        type6_tv = (TextView) findViewById(R.id.type6_tv);
        type7_tv = (TextView) findViewById(R.id.type7_tv);
        type8_tv = (TextView) findViewById(R.id.type8_tv);
        type9_tv = (TextView) findViewById(R.id.type9_tv);
        type10_tv = (TextView) findViewById(R.id.type10_tv);
        type11_tv = (TextView) findViewById(R.id.type11_tv);
        type12_tv = (TextView) findViewById(R.id.type12_tv);
        type13_tv = (TextView) findViewById(R.id.type13_tv);
        type14_tv = (TextView) findViewById(R.id.type14_tv);

        shopname_et = (EditText) findViewById(R.id.shopname_et);        //店铺名
        shoptype_tv = (TextView) findViewById(R.id.shoptype_tv);
        shopaddress_tv = (TextView) findViewById(R.id.shopaddress_tv);  //店铺地址

        shopdesc_et = (EditText) findViewById(R.id.shopdesc_et);        //店铺描述
        shopphone_et = (EditText) findViewById(R.id.shopphone_et);

        shop_logo_iv = (ImageView) findViewById(R.id.shop_logo_iv);
        getaddress_iv = (ImageView) findViewById(R.id.getaddress_iv);

        commit_bt = (Button) findViewById(R.id.commit_bt);

        // Placeholder category until the shop reply arrives. The label and id 1 agree with the
        // type1_tv case in onClick.
        shoptype_tv.setText("外卖");
        shopTypeID = 1;
    }

    //初始化数据
    private void initData() {
        initTopBarForLeft("店铺设置");

        //选择栏的打开关闭
        openarea_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before the panel changes, so it does not cover the
                // expanded choices.
                PublicUtils.hideSoftInput(AlterShopActivity.this);
                isAreaOpen = !isAreaOpen;
                if (isAreaOpen) {
                    changeArea_ll.setVisibility(View.VISIBLE);
                    changeArea_iv.setImageResource(R.mipmap.down_arrow);
                } else {
                    changeArea_ll.setVisibility(View.GONE);
                    changeArea_iv.setImageResource(R.mipmap.right_arrow);
                }
            }
        });

        opentime_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicUtils.hideSoftInput(AlterShopActivity.this);
                isTimeOpen = !isTimeOpen;
                if (isTimeOpen) {
                    changeTime_ll.setVisibility(View.VISIBLE);
                    changeTime_iv.setImageResource(R.mipmap.down_arrow);
                } else {
                    changeTime_ll.setVisibility(View.GONE);
                    changeTime_iv.setImageResource(R.mipmap.right_arrow);
                }
            }
        });

        opentype_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PublicUtils.hideSoftInput(AlterShopActivity.this);
                isTypeOpen = !isTypeOpen;
                if (isTypeOpen) {
                    changeType_ll.setVisibility(View.VISIBLE);
                    changeType_iv.setImageResource(R.mipmap.down_arrow);
                } else {
                    changeType_ll.setVisibility(View.GONE);
                    changeType_iv.setImageResource(R.mipmap.right_arrow);
                }
            }
        });

        //上下午选择
        morning_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These boxes only ever open the time panel, never close it, and show exactly one
                // picker. morning_ll reveals timepicker1, which drives the start-time text, and
                // afternoon_ll reveals timepicker2, which drives the end-time text.
                if (!isTimeOpen) isTimeOpen = !isTimeOpen;
                changeTime_ll.setVisibility(View.VISIBLE);
                changeTime_iv.setImageResource(R.mipmap.down_arrow);
                timepicker1.setVisibility(View.VISIBLE);
                timepicker2.setVisibility(View.GONE);
            }
        });

        afternoon_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isTimeOpen) isTimeOpen = !isTimeOpen;
                changeTime_ll.setVisibility(View.VISIBLE);
                changeTime_iv.setImageResource(R.mipmap.down_arrow);
                timepicker1.setVisibility(View.GONE);
                timepicker2.setVisibility(View.VISIBLE);
            }
        });


        //时间控件
        timepicker1.setCurrentHour(8);
        timepicker1.setCurrentMinute(00);
        timepicker1.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                String hour, min;
                // Converts the 24-hour picker value to a two-digit 12-hour hour plus a half-day
                // label. For example, 13:05 gives "01", "05" and 下午. Noon gives "00" with 下午, and
                // midnight gives "00" with 上午. The commit handler reverses this, so "01" 下午
                // becomes 60 + 720 + 5 = 785 minutes.
                if (hourOfDay % 12 < 10) {
                    hour = "0" + hourOfDay % 12;
                } else {
                    hour = "" + hourOfDay % 12;
                }
                if (minute < 10) {
                    min = "0" + minute;
                } else {
                    min = "" + minute;
                }
                if (hourOfDay >= 12) {
                    time1_total_tv.setText("下午");
                } else {
                    time1_total_tv.setText("上午");
                }
                time1_hour_tv.setText(hour);
                time1_minute_tv.setText(min);

            }
        });

        // The default end is 22:00, set before its listener is attached, just like the start
        // picker.
        timepicker2.setCurrentHour(22);
        timepicker2.setCurrentMinute(00);
        timepicker2.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                String hour, min;
                // Uses the same 12-hour formatting as the start picker, but writes into the time2
                // views, which the commit handler reads as the closing time.
                if (hourOfDay % 12 < 10) {
                    hour = "0" + hourOfDay % 12;
                } else {
                    hour = "" + hourOfDay % 12;
                }
                if (minute < 10) {
                    min = "0" + minute;
                } else {
                    min = "" + minute;
                }
                if (hourOfDay >= 12) {
                    time2_total_tv.setText("下午");
                } else {
                    time2_total_tv.setText("上午");
                }
                time2_hour_tv.setText(hour);
                time2_minute_tv.setText(min);
            }
        });

        //获取经度纬度
        getaddress_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlterShopActivity.this, GetshopLocationActivity.class);
                startActivity(intent);

            }
        });

        //提交按钮
        commit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shopname = shopname_et.getText().toString().trim();          //开启的商铺名称
                shopdesc = shopdesc_et.getText().toString().trim();                 //描述
                String shopphone = shopphone_et.getText().toString().trim();        //电话号码

                if (shopphone == null || shopphone.equals("")) { //判断手机号码
                    showToast("手机号不能为空");
                    return;
                }
                //电话号码长度限制
                if (shopphone.length() < 7 || shopphone.length() > 13) {
                    showToast("电话号码在7到13位之间");
                    return;
                }
                // The times are read from the text views, not from the pickers. They therefore
                // hold whatever the picker listeners or the shop reply last wrote.
                String time1_hour = time1_hour_tv.getText().toString(), time1_min = time1_minute_tv.getText().toString(), time1_total = time1_total_tv.getText().toString();
                String time2_hour = time2_hour_tv.getText().toString(), time2_min = time2_minute_tv.getText().toString(), time2_total = time2_total_tv.getText().toString();

                starttime = new String();
                endtime = new String();

                // Turns the 12-hour text back into minutes since midnight by adding 720 for the
                // afternoon label. For example, "10", "00", 下午 gives 600 + 720 + 0 = 1320, and
                // "08", "30", 上午 gives 510.
                if (time1_total.equals("下午")) {
                    starttime = "" + ((Integer.valueOf(time1_hour) * 60) + 720 + Integer.valueOf(time1_min));
                } else {
                    starttime = "" + ((Integer.valueOf(time1_hour) * 60) + Integer.valueOf(time1_min));
                }

                if (time2_total.equals("下午")) {
                    endtime = "" + ((Integer.valueOf(time2_hour) * 60) + 720 + Integer.valueOf(time2_min));
                } else {
                    endtime = "" + ((Integer.valueOf(time2_hour) * 60) + Integer.valueOf(time2_min));
                }


                // Builds a comma list from weekid[0] to weekid[6] only; the all-days flag is left
                // out. With every day open the result is "1,1,1,1,1,1,1", and with only the first
                // day closed it is "0,1,1,1,1,1,1".
                StringBuffer week_sb = new StringBuffer();
                for (int i = 0; i < 7; i++) {                       //返回星期变量的请求数组
                    if (weekid[i]) {
                        week_sb.append("1,");
                    } else {
                        week_sb.append("0,");
                    }
                }
                // The loop always appends exactly seven two-character entries, so dropping the
                // last character removes only the trailing comma.
                String week = week_sb.substring(0, week_sb.length() - 1);//去除最后的","
                LogUtil.e("ME", "week" + week);
                // Checks run in a fixed order: phone, then name, then open days, then address,
                // then coordinates. Only the first failing check shows its toast.
                if (shopname == null || shopname.equals("")) {
                    showToast("商铺名不能为空");
                    return;
                }

                // An empty description is allowed and is sent as an empty string.
                if (shopdesc == null || shopdesc.equals("")) {
                    shopdesc = "";
                }
                // Refuses a week with every day closed. The string compared here is exactly what
                // the loop above builds when all seven flags are false.
                if (week.equals("0,0,0,0,0,0,0")) {
                    showToast("一周至少营业一天");
                    return;
                }
                // With no address the form is not sent. A geocode is started anyway, and the user
                // has to tap again.
                if (GetshopLocationActivity.address == null || GetshopLocationActivity.address.equals("")) {
                    getLatitudeAndLongitude();
                    showToast("详细地址不能为空");
                    return;
                }
                // The coordinates are empty while a geocode is still running or after one has
                // failed. A fresh lookup is started and the tap ends, so submission works only on
                // a later tap once the lookup has filled both fields.
                if (longitude.equals("") || latitude.equals("")) {
                    getLatitudeAndLongitude();
                    showToast("经纬度获取失败");
                    return;
                }

                // The progress bar stays up until mHandler receives message 107 or 108, since
                // every message handled there hides it first.
                showProgressBar(true, "上传中...");
                // Saved here because the edit reply does not carry the name; case 107 copies this
                // value into the stored user.
                shop_name = shopname;
                //省区域代码省名称,区域代码名称地址经度纬度
                LogUtil.e("ME", "省code=" + GetshopLocationActivity.province_Code);
                // The province and city codes come from the static fields, which the shop reply or
                // the location screen last set. shopTypeID and areaId are sent as decimal strings.
                openShop(shopname, String.valueOf(shopTypeID), GetshopLocationActivity.province_Code, GetshopLocationActivity.city_Code, GetshopLocationActivity.address, shopdesc, String.valueOf(areaId), starttime, endtime, week, longitude, latitude, shopphone);  //上传服务器修改

            }
        });

        // Tapping the address text opens the same location screen as the locate icon.
        shopaddress_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlterShopActivity.this, GetshopLocationActivity.class);
                startActivity(intent);
            }
        });

        // The range, day and category views all share the activity's own onClick switch below.
        area1_tv.setOnClickListener(this);
        area2_tv.setOnClickListener(this);
        area3_tv.setOnClickListener(this);
        area4_tv.setOnClickListener(this);
        area5_tv.setOnClickListener(this);
        area6_tv.setOnClickListener(this);

        week1_tv.setOnClickListener(this);
        week2_tv.setOnClickListener(this);
        week3_tv.setOnClickListener(this);
        week4_tv.setOnClickListener(this);
        week5_tv.setOnClickListener(this);
        week6_tv.setOnClickListener(this);
        week7_tv.setOnClickListener(this);
        week8_tv.setOnClickListener(this);

        type1_tv.setOnClickListener(this);
        type2_tv.setOnClickListener(this);
        type3_tv.setOnClickListener(this);
        type4_tv.setOnClickListener(this);
        type5_tv.setOnClickListener(this);
        type6_tv.setOnClickListener(this);
        type7_tv.setOnClickListener(this);
        type8_tv.setOnClickListener(this);
        type9_tv.setOnClickListener(this);
        type10_tv.setOnClickListener(this);
        type11_tv.setOnClickListener(this);
        type12_tv.setOnClickListener(this);
        type13_tv.setOnClickListener(this);
        type14_tv.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Every category case does the same thing. It greys all fourteen labels, highlights
            // the tapped one, collapses the panel with its flag, and sets the id and the label
            // shown in shoptype_tv.
            case R.id.type1_tv:
                hideAllType();
                isTypeOpen = false;
                type1_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
                changeType_ll.setVisibility(View.GONE);
                changeType_iv.setImageResource(R.mipmap.right_arrow);
                shopTypeID = 1;
                shoptype_tv.setText("外卖");
                break;
            case R.id.type2_tv:
                hideAllType();
                type2_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
                isTypeOpen = false;
                changeType_ll.setVisibility(View.GONE);
                changeType_iv.setImageResource(R.mipmap.right_arrow);
                shopTypeID = 2;
                shoptype_tv.setText("送水");
                break;
            case R.id.type3_tv:
                hideAllType();
                type3_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
                changeType_ll.setVisibility(View.GONE);
                isTypeOpen = false;
                changeType_iv.setImageResource(R.mipmap.right_arrow);
                shopTypeID = 3;
                shoptype_tv.setText("家政");
                break;
            case R.id.type4_tv:
                hideAllType();
                type4_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
                isTypeOpen = false;
                changeType_ll.setVisibility(View.GONE);
                changeType_iv.setImageResource(R.mipmap.right_arrow);
                shopTypeID = 4;
                shoptype_tv.setText("维修");
                break;
            case R.id.type5_tv:
                hideAllType();
                type5_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
                isTypeOpen = false;
                changeType_ll.setVisibility(View.GONE);
                changeType_iv.setImageResource(R.mipmap.right_arrow);
                shopTypeID = 5;
                shoptype_tv.setText("便利店");
                break;
            case R.id.type6_tv:
                hideAllType();
                type6_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
                isTypeOpen = false;
                changeType_ll.setVisibility(View.GONE);
                changeType_iv.setImageResource(R.mipmap.right_arrow);
                shopTypeID = 6;
                shoptype_tv.setText("代驾");
                break;
            case R.id.type7_tv:
                hideAllType();
                type7_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
                isTypeOpen = false;
                changeType_ll.setVisibility(View.GONE);
                changeType_iv.setImageResource(R.mipmap.right_arrow);
                shopTypeID = 7;
                shoptype_tv.setText("洗衣");
                break;
            case R.id.type8_tv:
                hideAllType();
                type8_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
                isTypeOpen = false;
                changeType_ll.setVisibility(View.GONE);
                changeType_iv.setImageResource(R.mipmap.right_arrow);
                shopTypeID = 8;
                shoptype_tv.setText("下厨");
                break;
            case R.id.type9_tv:
                hideAllType();
                type9_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
                isTypeOpen = false;
                changeType_ll.setVisibility(View.GONE);
                changeType_iv.setImageResource(R.mipmap.right_arrow);
                shopTypeID = 9;
                shoptype_tv.setText("装修");
                break;
            case R.id.type10_tv:
                hideAllType();
                type10_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
                isTypeOpen = false;
                changeType_ll.setVisibility(View.GONE);
                changeType_iv.setImageResource(R.mipmap.right_arrow);
                shopTypeID = 10;
                shoptype_tv.setText("保健按摩");
                break;
            case R.id.type11_tv:
                hideAllType();
                type11_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
                isTypeOpen = false;
                changeType_ll.setVisibility(View.GONE);
                changeType_iv.setImageResource(R.mipmap.right_arrow);
                shopTypeID = 11;
                shoptype_tv.setText("美容美甲");
                break;
            case R.id.type12_tv:
                hideAllType();
                type12_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
                isTypeOpen = false;
                changeType_ll.setVisibility(View.GONE);
                changeType_iv.setImageResource(R.mipmap.right_arrow);
                shopTypeID = 12;
                shoptype_tv.setText("汽车服务");
                break;
            case R.id.type13_tv:
                hideAllType();
                type13_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
                isTypeOpen = false;
                changeType_ll.setVisibility(View.GONE);
                changeType_iv.setImageResource(R.mipmap.right_arrow);
                shopTypeID = 13;
                shoptype_tv.setText("跑腿/配送");
                break;
            case R.id.type14_tv:
                hideAllType();
                type14_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
                isTypeOpen = false;
                changeType_ll.setVisibility(View.GONE);
                changeType_iv.setImageResource(R.mipmap.right_arrow);
                // The last category uses id 0, not 14. initTypeInfo and the shop reply treat 0 the
                // same way.
                shopTypeID = 0;
                shoptype_tv.setText("其他");
                break;
            // The range cases set the label shown in area_tv, highlight the tapped choice,
            // collapse the panel and store areaId 1 to 6, matching initAreaInfo's mapping.
            case R.id.area1_tv:
                hideAllArea();
                area_tv.setText("500M");
                isAreaOpen = false;
                area1_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
                changeArea_ll.setVisibility(View.GONE);
                changeArea_iv.setImageResource(R.mipmap.right_arrow);
                areaId = 1;
                break;
            case R.id.area2_tv:
                hideAllArea();
                area_tv.setText("1KM");
                isAreaOpen = false;
                area2_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
                changeArea_ll.setVisibility(View.GONE);
                changeArea_iv.setImageResource(R.mipmap.right_arrow);
                areaId = 2;
                break;
            case R.id.area3_tv:
                hideAllArea();
                area_tv.setText("3KM");
                isAreaOpen = false;
                area3_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
                changeArea_ll.setVisibility(View.GONE);
                changeArea_iv.setImageResource(R.mipmap.right_arrow);
                areaId = 3;
                break;
            case R.id.area4_tv:
                hideAllArea();
                area_tv.setText("5KM");
                isAreaOpen = false;
                area4_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
                changeArea_ll.setVisibility(View.GONE);
                changeArea_iv.setImageResource(R.mipmap.right_arrow);
                areaId = 4;
                break;
            case R.id.area5_tv:
                hideAllArea();
                area_tv.setText("全城");
                isAreaOpen = false;
                area5_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
                changeArea_ll.setVisibility(View.GONE);
                changeArea_iv.setImageResource(R.mipmap.right_arrow);
                areaId = 5;
                break;
            case R.id.area6_tv:
                hideAllArea();
                area_tv.setText("不限");
                isAreaOpen = false;
                area6_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
                changeArea_ll.setVisibility(View.GONE);
                changeArea_iv.setImageResource(R.mipmap.right_arrow);
                areaId = 6;
                break;
            // A day tap flips one flag and repaints that day, then calls judgeWeek. For example,
            // with all days open, tapping week3 clears weekid[2], and judgeWeek then clears
            // weekid[7] and turns week8 grey.
            case R.id.week1_tv:
                weekid[0] = weekid[0] ? false : true;
                if (weekid[0]) {
                    week1_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                } else {
                    week1_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                }
                judgeWeek();
                break;
            case R.id.week2_tv:
                weekid[1] = weekid[1] ? false : true;
                if (weekid[1]) {
                    week2_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                } else {
                    week2_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                }
                judgeWeek();
                break;
            case R.id.week3_tv:
                weekid[2] = weekid[2] ? false : true;
                if (weekid[2]) {
                    week3_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                } else {
                    week3_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                }
                judgeWeek();
                break;
            case R.id.week4_tv:
                weekid[3] = weekid[3] ? false : true;
                if (weekid[3]) {
                    week4_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                } else {
                    week4_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                }
                judgeWeek();
                break;
            case R.id.week5_tv:
                weekid[4] = weekid[4] ? false : true;
                if (weekid[4]) {
                    week5_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                } else {
                    week5_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                }
                judgeWeek();
                break;
            case R.id.week6_tv:
                weekid[5] = weekid[5] ? false : true;
                if (weekid[5]) {
                    week6_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                } else {
                    week6_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                }
                judgeWeek();
                break;
            case R.id.week7_tv:
                weekid[6] = weekid[6] ? false : true;
                if (weekid[6]) {
                    week7_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                } else {
                    week7_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                }
                judgeWeek();
                break;
            case R.id.week8_tv:
                // weekid[7] is flipped here, and its new value is copied to all seven days.
                // judgeWeek keeps weekid[7] in step with the seven days, so the next tap on week8
                // acts on the colour shown.
                weekid[7] = !weekid[7];
                if (weekid[7]) {
                    week1_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                    week2_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                    week3_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                    week4_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                    week5_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                    week6_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                    week7_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                    week8_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);

                    weekid[0] = true;
                    weekid[1] = true;
                    weekid[2] = true;
                    weekid[3] = true;
                    weekid[4] = true;
                    weekid[5] = true;
                    weekid[6] = true;

                } else {
                    week1_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                    week2_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                    week3_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                    week4_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                    week5_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                    week6_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                    week7_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                    week8_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);

                    weekid[0] = false;
                    weekid[1] = false;
                    weekid[2] = false;
                    weekid[3] = false;
                    weekid[4] = false;
                    weekid[5] = false;
                    weekid[6] = false;

                }
                // Runs after the bulk set; it recomputes weekid[7] from the seven flags just
                // written and repaints week8_tv.
                judgeWeek();
                break;
            default:
                break;
        }
    }

    //隐藏种类
    public void hideAllType() {
        // Greys all fourteen category labels; the callers highlight at most one afterwards.
        type1_tv.setTextColor(this.getResources().getColor(R.color.text_grey));
        type2_tv.setTextColor(this.getResources().getColor(R.color.text_grey));
        type3_tv.setTextColor(this.getResources().getColor(R.color.text_grey));
        type4_tv.setTextColor(this.getResources().getColor(R.color.text_grey));
        type5_tv.setTextColor(this.getResources().getColor(R.color.text_grey));
        type6_tv.setTextColor(this.getResources().getColor(R.color.text_grey));
        type7_tv.setTextColor(this.getResources().getColor(R.color.text_grey));
        type8_tv.setTextColor(this.getResources().getColor(R.color.text_grey));
        type9_tv.setTextColor(this.getResources().getColor(R.color.text_grey));
        type10_tv.setTextColor(this.getResources().getColor(R.color.text_grey));
        type11_tv.setTextColor(this.getResources().getColor(R.color.text_grey));
        type12_tv.setTextColor(this.getResources().getColor(R.color.text_grey));
        type13_tv.setTextColor(this.getResources().getColor(R.color.text_grey));
        type14_tv.setTextColor(this.getResources().getColor(R.color.text_grey));
    }

    public void hideAllArea() {
        // Greys all six range labels. initAreaInfo relies on this to leave nothing highlighted for
        // a value outside 1 to 6.
        area1_tv.setTextColor(this.getResources().getColor(R.color.text_grey));
        area2_tv.setTextColor(this.getResources().getColor(R.color.text_grey));
        area3_tv.setTextColor(this.getResources().getColor(R.color.text_grey));
        area4_tv.setTextColor(this.getResources().getColor(R.color.text_grey));
        area5_tv.setTextColor(this.getResources().getColor(R.color.text_grey));
        area6_tv.setTextColor(this.getResources().getColor(R.color.text_grey));
    }

    //判断星期是否全部选中
    public void judgeWeek() {
        // Reflects the seven day flags and stores the result in weekid[7].
        weekid[7] = weekid[0] && weekid[1] && weekid[2] && weekid[3] && weekid[4] && weekid[5] && weekid[6];
        // week8_tv is shown yellow only while all seven days are open.
        if (weekid[7]) {
            week8_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
        } else {
            week8_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
        }
    }

    //根据地址获取经纬度
    public void getLatitudeAndLongitude() {
        // Clearing first blocks submission until this lookup succeeds, so stale coordinates from
        // an earlier address are never sent.
        longitude = "";
        latitude = "";
        // Destroys the previous coder before creating a new one, so only one GeoCoder instance is
        // held at a time.
        if (mSearch != null) {
            mSearch.destroy();
        }
        mSearch = GeoCoder.newInstance();
        // Sends the whole address as one text with an empty city option. When the city name has
        // been blanked for a single-level region, the text is just the province name plus the
        // street address.
        mSearch.geocode(
                new GeoCodeOption().city(
                        "").address(GetshopLocationActivity.province_Name + GetshopLocationActivity.city_Name + GetshopLocationActivity.address));
        LogUtil.e("ME", "GEO地址》" + GetshopLocationActivity.province_Name + GetshopLocationActivity.city_Name + GetshopLocationActivity.address);
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // This is the reverse-lookup callback. On error it only shows a toast and hides
                // the progress bar; it never touches the coordinates.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    showToast("地址输入不正确，请重新输入");
                    showProgressBar(false);
                }
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // On failure the coordinates stay "", as cleared when the lookup started.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    //详细地址有误
                    showToast("经纬度请求失败");
                } else {    //定位成功获取经纬度
                    // Stores the degrees as decimal strings through string concatenation. openShop
                    // sends these strings unchanged.
                    longitude = "" + result.getLocation().longitude;
                    latitude = "" + result.getLocation().latitude;
                    LogUtil.e("ME", "开商铺得到经纬度" + longitude + "<>" + latitude);
                }
            }
        });
    }

    //初始化种类信息
    public void initTypeInfo(int position) {
        // Highlights the category that the server sent. Values 1 to 13 select type1_tv to
        // type13_tv, while 0 or any other value selects type14_tv.
        hideAllType();
        if (position == 1) {
            type1_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
        } else if (position == 2) {
            type2_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
        } else if (position == 3) {
            type3_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
        } else if (position == 4) {
            type4_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
        } else if (position == 5) {
            type5_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
        } else if (position == 6) {
            type6_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
        } else if (position == 7) {
            type7_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
        } else if (position == 8) {
            type8_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
        } else if (position == 9) {
            type9_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
        } else if (position == 10) {
            type10_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
        } else if (position == 11) {
            type11_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
        } else if (position == 12) {
            type12_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
        } else if (position == 13) {
            type13_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
        } else if (position == 0) {
            type14_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
        } else {
            type14_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
        }
    }

    //初始化区域信息
    public void initAreaInfo(int position) {
        // Values outside 1 to 6 leave every range label grey, because the branches below cover
        // only 1 to 6.
        hideAllArea();
        if (position == 1) {
            area1_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
        } else if (position == 2) {
            area2_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
        } else if (position == 3) {
            area3_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
        } else if (position == 4) {
            area4_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
        } else if (position == 5) {
            area5_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
        } else if (position == 6) {
            area6_tv.setTextColor(this.getResources().getColor(R.color.text_yellow));
        }
    }

    //初始化周营业信息
    public void initWeekInfo() {
        // Paints each day from weekid[0] to weekid[6], then calls judgeWeek to update the all-days
        // flag and week8_tv to match.
        if (weekid[0]) {
            week1_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
        } else {
            week1_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
        }
        if (weekid[1]) {
            week2_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
        } else {
            week2_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
        }
        if (weekid[2]) {
            week3_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
        } else {
            week3_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
        }
        if (weekid[3]) {
            week4_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
        } else {
            week4_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
        }
        if (weekid[4]) {
            week5_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
        } else {
            week5_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
        }
        if (weekid[5]) {
            week6_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
        } else {
            week6_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
        }
        if (weekid[6]) {
            week7_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
        } else {
            week7_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
        }
        judgeWeek();
    }

    /**
     * A Handler built without a looper argument binds to the thread that creates the activity. The
     * HTTP callbacks therefore only post messages, and all view work happens here. Codes 101 and
     * 102 come from getShopInfo, and codes 107 and 108 come from openShop.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Hides the progress bar for every message, including unknown codes that fall through
            // to default.
            showProgressBar(false);
            switch (msg.what) {
                case 101:      //获取店铺信息
                    try {
                        String get_result = (String) msg.obj;
                        LogUtil.e("ME", "获取自己商铺信息=" + get_result);
                        JSONObject json = new JSONObject(get_result);
                        // getInt throws when status is missing or not a number. That reaches the
                        // JSONException catch and shows the parse-failure toast.
                        int status = json.getInt("status");
                        // When shakeHandCheck accepts the status, only a toast shows and the form
                        // is left unfilled.
                        if (PublicUtils.shakeHandCheck(status)) {
                            showToast("请求数据中...");
                            return;
                        }
                        if (status == -1) {     //需要重新登录
                            HzdApplication.showReloginDialog(AlterShopActivity.this, true);
                            return;
                        } else if (status == 1) {       //成功
                            JSONObject data = json.getJSONObject("data");
                            // Refreshes the stored shop id and keeps the current one when the
                            // reply has no store_id.
                            Users users = HzdApplication.getInstance().getUsers();     //users更新
                            users.setStore_id(data.optString("store_id", users.getStore_id()));
                            HzdApplication.getInstance().setUsers(users);


                            String shopname = data.optString("store_name", "");
                            // Missing fields fall back to defaults. category becomes 0, which
                            // selects the last category. area becomes 1. start_time and end_time
                            // become 0, which shows as "00", "00", 上午.
                            int type = data.optInt("category");
                            String description = data.optString("summary", "");
                            int area = data.optInt("area", 1);
                            int starttime = data.optInt("start_time");     //单位分钟
                            int endtime = data.optInt("end_time");
                            String week = data.optString("week", "");
                            String province = data.optString("province", "");
                            String city = data.optString("city", "");
                            String address = data.optString("address", "");
                            String phone = data.optString("phone", "");
                            String province_name = data.optString("province_name", "");
                            String city_name = data.optString("city_name", "");
                            //更新信息到页面
                            shopname_et.setText(shopname);
                            shopTypeID = type;                          //店铺种类
                            initTypeInfo(shopTypeID);
                            shoptype_tv.setText(StringUtils.shopTypeNO2Word(shopTypeID));
                            shopphone_et.setText(phone);                //手机号码
                            shopdesc_et.setText(description);     //店铺描述
                            areaId = area;                             //送货范围
                            initAreaInfo(areaId);
                            area_tv.setText(StringUtils.shopAreaNO2Word(areaId));

                            int time1, allMin1, hour1, min1; //开始营业
                            int time2, allMin2, hour2, min2; //结束营业
                            time1 = starttime;
                            time2 = endtime;
                            String weekinfo = week;
                            allMin1 = time1;
                            // Splits minutes since midnight into a 12-hour hour and a minute. For
                            // example, 1320 gives 22 and then 10 for the hour and 0 for the
                            // minute, and 1320 is 720 or more, so the text becomes "10", "00", 下午.
                            // The commit handler turns that back into 1320.
                            hour1 = allMin1 / 60;
                            hour1 = hour1 % 12;
                            min1 = allMin1 % 60;

                            allMin2 = time2;
                            hour2 = allMin2 / 60;
                            hour2 = hour2 % 12;
                            min2 = allMin2 % 60;

                            // The pickers get the 24-hour hour (1320 / 60 = 22), not the 12-hour
                            // value used for the text views.
                            timepicker1.setCurrentHour(time1 / 60);
                            timepicker1.setCurrentMinute(min1);

                            timepicker2.setCurrentHour(time2 / 60);
                            timepicker2.setCurrentMinute(min2);

                            // Pads a single-digit hour to two digits, so 9 becomes "09" and 10
                            // stays "10".
                            if (hour1 < 10) {
                                time1_hour_tv.setText("0" + hour1);
                            } else if (hour1 >= 10 && hour1 < 12) {
                                time1_hour_tv.setText("" + hour1);
                            } else {
                                time1_hour_tv.setText("" + hour1 % 12);
                            }

                            if (min1 < 10) {
                                time1_minute_tv.setText("0" + min1);
                            } else {
                                time1_minute_tv.setText("" + min1);
                            }

                            // 720 is noon in minutes since midnight, so any time at or after noon
                            // is labelled 下午.
                            if (time1 < 720) {
                                time1_total_tv.setText("上午");
                            } else {
                                time1_total_tv.setText("下午");
                            }


                            if (hour2 < 10) {
                                time2_hour_tv.setText("0" + hour2);
                            } else if (hour2 >= 10 && hour2 < 12) {
                                time2_hour_tv.setText("" + hour2);
                            } else {
                                time2_hour_tv.setText("" + hour2 % 12);
                            }

                            if (min2 < 10) {
                                time2_minute_tv.setText("0" + min2);
                            } else {
                                time2_minute_tv.setText("" + min2);
                            }

                            if (time2 < 720) {
                                time2_total_tv.setText("上午");
                            } else {
                                time2_total_tv.setText("下午");
                            }


                            // The server week must hold at least seven comma-separated entries.
                            // Only "0" closes a day and any other value opens it; weekid[7] is
                            // set by judgeWeek through initWeekInfo.
                            String[] weeksplit = weekinfo.split(",");
                            //用户设置周期
                            for (int i = 0; i < 7; i++) {
                                if (weeksplit[i].equals("0")) {
                                    weekid[i] = false;
                                } else {
                                    weekid[i] = true;
                                }
                            }
                            initWeekInfo();
                            // Writes into the static fields shared with the location screen and
                            // the commit handler. Later submissions take province_Code, city_Code
                            // and the address from here unless the location screen changes them.
                            GetshopLocationActivity.province_Name = province_name;
                            GetshopLocationActivity.province_Code = province;
                            // When the city name equals the province name, the city name is
                            // blanked so the address text does not repeat it. The city code is set
                            // to the province code, and that equality makes openShop leave city
                            // out of the request.
                            if (city_name.equals(province_name)) {  //如果相等，表示城市名相同表示是直辖市
                                GetshopLocationActivity.city_Name = "";
                                GetshopLocationActivity.city_Code = province;
                            } else {
                                GetshopLocationActivity.city_Name = city_name;
                                GetshopLocationActivity.city_Code = city;
                            }
                            GetshopLocationActivity.address = address;
                            shopaddress_tv.setText(GetshopLocationActivity.province_Name + GetshopLocationActivity.city_Name + GetshopLocationActivity.address);

                            // Starts a geocode of the loaded address so that coordinates are ready
                            // for a later submit; until it succeeds, the commit handler refuses.
                            getLatitudeAndLongitude();  //获取经纬度,
                        } else {
                            // Any other status shows the server's data.text. If data or text is
                            // missing, getString throws and the parse-failure toast appears
                            // instead.
                            JSONObject data = json.getJSONObject("data");
                            String text = data.getString("text");
                            showToast(text);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("数据解析失败");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 102:
                    // The failure text from HttpUtil is shown as it is.
                    String loading_false_result = (String) msg.obj;
                    showToast(loading_false_result);
                    break;

                case 107://修改店铺信息
                    try {
                        String get_result = (String) msg.obj;
                        LogUtil.e("ME", "获取自己商铺信息=" + get_result);
                        JSONObject json = new JSONObject(get_result);
                        // optInt gives 0 when status is missing, so such a reply falls to the last
                        // branch and shows data.text.
                        int status = json.optInt("status");
                        if (PublicUtils.shakeHandCheck(status)) {
                            showToast("请求数据中...");
                            return;
                        }
                        if (status == -1) {     //需要重新登录
                            HzdApplication.showReloginDialog(AlterShopActivity.this, true);
                            return;
                        } else if (status == 1) {       //成功
                            JSONObject data = json.getJSONObject("data");
                            Users users = HzdApplication.getInstance().getUsers();
                            // store_id and logo_url keep their current values when absent from the
                            // reply. The shop name comes from shop_name, saved at submit, not from
                            // the reply.
                            users.setStore_id(data.optString("store_id", users.getStore_id()));
                            users.setLogo_url(data.optString("logo_url", users.getLogo_url()));
                            users.setStore_name(shop_name);
                            HzdApplication.getInstance().setUsers(users);
                            showToast("修改成功");
                            // The success toast shows and the activity finishes 1000 ms later,
                            // through the same handler.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 1000);
                        } else {
                            JSONObject data = json.getJSONObject("data");
                            String text = data.optString("text");
                            showToast(text);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("数据解析失败");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 108:                   //修改失败
                    // Shows the failure text that openShop's failure callback passed along.
                    String result = (String) msg.obj;
                    showToast(result);
                    break;
                default:
                    break;

            }

        }
    };

    //获取店铺信息
    public void getShopInfo() {
        // The progress bar stays up until mHandler receives message 101 or 102.
        showProgressBar(true, "加载中...");
        HashMap<String, String> map = new HashMap<String, String>();
        // The request body is a JSON object holding the target endpoint and the user token.
        // ClientEncryptionPolicy encrypts it, the result is URL-encoded as UTF-8 and posted as
        // "data" together with the session id and the iv.
        JSONObject json = new JSONObject();
        String edata1 = "";
        try {
            json.put("target_api", "http://203.0.113.10:8084/e/v/personal/smgr/base_info");
            json.put("token", HzdApplication.getInstance().getUsers().getToken());

            edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("data", edata1);
            map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/smgr/base_info", map, null, new HttpReturn() {
            @Override
            public void SuccessReturn(String result) {
                // Both callbacks only wrap the result string into message 101 or 102 for mHandler,
                // which hides the progress bar and updates the form.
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

    //提交修改后的店铺信息
    public void openShop(String store_name, String category, String province, String city, String address, String summary, String area, String start_time, String end_time, String week, String longitude, String latitude, String phone) {

        // Uses the same encrypted envelope as getShopInfo. Every form value is placed in the JSON
        // as a string before encryption.
        HashMap<String, String> map = new HashMap<String, String>();
        JSONObject json = new JSONObject();
        String edata1 = "";
        try {
            json.put("target_api", "http://203.0.113.10:8084/e/v/personal/smgr/base_info_edit");
            json.put("token", HzdApplication.getInstance().getUsers().getToken());

            json.put("store_name", store_name);
            json.put("category", category);
            json.put("editMode", "2");
            json.put("province", province);
            // The city is sent only when its code differs from the province code. The shop reply
            // makes the two equal when the city name matches the province name.
            if (!province.equals(city)) {     //如果是直辖市,城市信息不传
                json.put("city", city);
            }
            json.put("address", address);
            json.put("summary", summary);
            json.put("area", area);
            json.put("start_time", start_time);
            json.put("end_time", end_time);
            json.put("week", week);
            json.put("longitude", longitude);
            json.put("latitude", latitude);
            json.put("phone", phone);

            edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("data", edata1);
            map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/smgr/base_info_edit", map, null, new HttpReturn() {

            @Override
            public void SuccessReturn(String result) {
                LogUtil.e("Me", result);
                // Success and failure become messages 107 and 108. The handler parses the reply,
                // or shows the failure text, and hides the progress bar shown by the commit
                // handler.
                Message msg = mHandler.obtainMessage();
                msg.what = 107;
                msg.obj = result;
                mHandler.sendMessage(msg);

            }

            @Override
            public void FailReturn(String result) {
                LogUtil.e("ME", result);
                Message msg = mHandler.obtainMessage();
                msg.what = 108;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        });


    }
}
