/*
 * Runs the open-a-shop form: the user picks a service type, delivery area, opening hours, open
 * weekdays and a logo, fills in name, description and phone, and submits it all as one encrypted
 * multipart POST. The address comes from static fields of GetshopLocationActivity; onResume copies
 * it into the form and starts a Baidu geocode that fills longitude and latitude. Choices are kept
 * in fields (shopTypeID, areaId, weekid, degree, logoFile) that the commit handler checks one
 * after another before calling openShop. The HTTP callbacks pass the reply to mHandler, which
 * updates the cached Users and opens AuthChooseActivity when the shop is created.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.dradario.hzd.utils.FileUtil;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.ImageUtil;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.PixelUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *    开店
 */
public class AddShopActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Header rows for the three collapsible panels (area, time, type); tapping one shows or hides
     * the matching changeXxx_ll panel below it.
     */
    private LinearLayout openarea_ll;
    private LinearLayout opentime_ll;
    private LinearLayout opentype_ll;
    private LinearLayout changeArea_ll;
    private LinearLayout changeTime_ll;
    private LinearLayout changeType_ll;
    private View layout_view;
    private LinearLayout morning_ll;
    private LinearLayout afternoon_ll;
    private TimePicker timepicker1;
    private TimePicker timepicker2;
    /**
     * Open/closed state of each panel, flipped by the header rows and cleared when an option in
     * that panel is picked, so the arrow icon and the panel visibility stay in step.
     */
    private boolean isAreaOpen;
    private boolean isTimeOpen;
    private boolean isTypeOpen;
    /**
     * area_tv shows the label of the chosen delivery range; area1_tv..area6_tv are the options,
     * and the chosen one is drawn in the yellow text colour.
     */
    private TextView area_tv;
    private TextView area1_tv;
    private TextView area2_tv;
    private TextView area3_tv;
    private TextView area4_tv;
    private TextView area5_tv;
    private TextView area6_tv;
    /**
     * week1_tv..week7_tv are the seven weekday chips and week8_tv is the select-all chip; each
     * chip is yellow when its flag in weekid is set and grey when it is not.
     */
    private TextView week1_tv;
    private TextView week2_tv;
    private TextView week3_tv;
    private TextView week4_tv;
    private TextView week5_tv;
    private TextView week6_tv;
    private TextView week7_tv;
    private TextView week8_tv;
    /**
     * Indexes 0..6 are the per-day open flags that commit turns into the week string; index 7 is
     * written only by the select-all chip and is not read when building that string. All eight
     * start true, so every day counts as open until the user clears one.
     */
    private final boolean[] weekid={true,true,true,true,true,true,true,true};

    private ImageView changeArea_iv;
    private ImageView changeTime_iv;
    private ImageView changeType_iv;
    private TextView type1_tv;
    private TextView type2_tv;
    private TextView type3_tv;
    private TextView type4_tv;
    private TextView type5_tv;
    private TextView type6_tv;
    private TextView type7_tv;
    private TextView type8_tv;
    private TextView type9_tv;
    private TextView type10_tv;
    private TextView type11_tv;
    private TextView type12_tv;
    private TextView type13_tv;
    private TextView type14_tv;
    /**
     * Text shown for the start (time1) and end (time2) times: an AM/PM label plus two-digit hour
     * and minute. Commit reads these labels, not the TimePickers, to compute the minutes it sends.
     */
    private TextView time1_total_tv;
    private TextView time1_hour_tv;
    private TextView time1_minute_tv;
    private TextView time2_total_tv;
    private TextView time2_hour_tv;
    private TextView time2_minute_tv;

    private ImageView getaddress_iv;
    private EditText shopname_et;
    private EditText shopdesc_et;
    private EditText shopphone_et;
    private ImageView shop_logo_iv;
    private Button commit_bt;
    /**
     * Rotation in degrees read from a camera photo's metadata; reset to 0 for gallery picks, and
     * sent to the server only when non-zero.
     */
    private int degree;
    /**
     * Base name shared by the photo-picking intent and onActivityResult, so the file name chosen
     * before leaving the activity can be found when the result comes back. Being static, it is
     * shared by every instance of this activity.
     */
    private static String locallogoID;
    /**
     * Logo image to upload; commit refuses to submit while it is null or empty.
     */
    private File logoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The inflated root is kept in layout_view because showPicPop anchors its popup to it;
        // views must be bound in initView before initData attaches listeners to them.
        super.onCreate(savedInstanceState);
        layout_view=getLayoutInflater().inflate(R.layout.activity_addshop, null);
        setContentView(layout_view);
        initView();
        initData();
        // Only the first chip's background is set here; the other day chips keep their layout
        // drawable while their flags start true.
        weekid[0]=true;
        week1_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
        // The phone field is prefilled with the logged-in user's phone, so HzdApplication must
        // already hold a Users object when this screen opens.
        shopphone_et.setText(HzdApplication.getInstance().getUsers().getPhone());
    }

    @Override
    public void onResume() {
        // GetshopLocationActivity raises isNeedUpdata after the user chooses a location; the flag
        // is lowered first so returning again without a new choice does not refetch.
        if(GetshopLocationActivity.isNeedUpdata){
            GetshopLocationActivity.isNeedUpdata=false;
            shopaddress_tv.setText(GetshopLocationActivity.province_Name+GetshopLocationActivity.city_Name+GetshopLocationActivity.address);
            // Old coordinates are cleared before the geocode starts, so commit cannot send
            // coordinates of a previous address while the new lookup is still pending; until it
            // succeeds commit shows the coordinate-failure toast.
            longitude="";
            latitude="";
            getLatitudeAndLongitude();
        }
        super.onResume();
    }

    /**
     * Binds every view from activity_addshop; a missing id here would make the later setText or
     * listener calls throw.
     */
    private void initView() {

        changeTime_iv=(ImageView)findViewById(R.id.changetime_iv);
        changeArea_iv =(ImageView)findViewById(R.id.changearea_iv);
        changeType_iv =(ImageView)findViewById(R.id.changetype_iv);

        changeArea_ll =(LinearLayout)findViewById(R.id.changearea_ll);
        changeTime_ll =(LinearLayout)findViewById(R.id.changetime_ll);
        changeType_ll =(LinearLayout)findViewById(R.id.changetype_ll);
        opentype_ll=(LinearLayout)findViewById(R.id.opentype_ll);
        openarea_ll=(LinearLayout)findViewById(R.id.openarea_ll);
        opentime_ll=(LinearLayout)findViewById(R.id.opentime_ll);

        morning_ll=(LinearLayout)findViewById(R.id.morning_ll);
        afternoon_ll=(LinearLayout)findViewById(R.id.afternoon_ll);
        timepicker1=(TimePicker)findViewById(R.id.time1_tp);
        timepicker2=(TimePicker)findViewById(R.id.time2_tp);
        time1_total_tv=(TextView)findViewById(R.id.time1_total_tv);
        time1_hour_tv=(TextView)findViewById(R.id.time1_hour_tv);
        time1_minute_tv=(TextView)findViewById(R.id.time1_minute_tv);
        time2_total_tv=(TextView)findViewById(R.id.time2_total_tv);
        time2_hour_tv=(TextView)findViewById(R.id.time2_hour_tv);
        time2_minute_tv=(TextView)findViewById(R.id.time2_minute_tv);

        area_tv=(TextView)findViewById(R.id.area_tv);
        area1_tv=(TextView)findViewById(R.id.area1_tv);
        area2_tv=(TextView)findViewById(R.id.area2_tv);
        area3_tv=(TextView)findViewById(R.id.area3_tv);
        area4_tv=(TextView)findViewById(R.id.area4_tv);
        area5_tv=(TextView)findViewById(R.id.area5_tv);
        area6_tv=(TextView)findViewById(R.id.area6_tv);

        week1_tv=(TextView)findViewById(R.id.week1_tv);
        week2_tv=(TextView)findViewById(R.id.week2_tv);
        week3_tv=(TextView)findViewById(R.id.week3_tv);
        week4_tv=(TextView)findViewById(R.id.week4_tv);
        week5_tv=(TextView)findViewById(R.id.week5_tv);
        week6_tv=(TextView)findViewById(R.id.week6_tv);
        week7_tv=(TextView)findViewById(R.id.week7_tv);
        week8_tv=(TextView)findViewById(R.id.week8_tv);
        type1_tv=(TextView)findViewById(R.id.type1_tv);
        type2_tv=(TextView)findViewById(R.id.type2_tv);
        type3_tv=(TextView)findViewById(R.id.type3_tv);
        type4_tv=(TextView)findViewById(R.id.type4_tv);
        type5_tv=(TextView)findViewById(R.id.type5_tv);
        type6_tv=(TextView)findViewById(R.id.type6_tv);
        type7_tv=(TextView)findViewById(R.id.type7_tv);
        type8_tv=(TextView)findViewById(R.id.type8_tv);
        type9_tv=(TextView)findViewById(R.id.type9_tv);
        type10_tv=(TextView)findViewById(R.id.type10_tv);
        type11_tv=(TextView)findViewById(R.id.type11_tv);
        type12_tv=(TextView)findViewById(R.id.type12_tv);
        type13_tv=(TextView)findViewById(R.id.type13_tv);
        type14_tv=(TextView)findViewById(R.id.type14_tv);
        getaddress_iv=(ImageView)findViewById(R.id.getaddress_iv);
        shopname_et=(EditText) findViewById(R.id.shopname_et);
        shoptype_tv=(TextView) findViewById(R.id.shoptype_tv);
        shopaddress_tv=(TextView)findViewById(R.id.shopaddress_tv);
        shopdesc_et=(EditText) findViewById(R.id.shopdesc_et);
        shopphone_et=(EditText) findViewById(R.id.shopphone_et);
        shop_logo_iv=(ImageView)findViewById(R.id.shop_logo_iv);
        commit_bt=(Button)findViewById(R.id.commit_bt);

        // Default type shown and sent when the user never opens the type panel: id 1 with the
        // label that the type1 option also uses.
        shoptype_tv.setText("外卖");
        shopTypeID=1;
    }
    /**
     * Chosen delivery range, 1..6 in the order of area1_tv..area6_tv; starts at 1, matching the
     * first option, if the user never picks one.
     */
    private int areaId=1;
    /**
     * Sets the top bar title and wires every listener: panel toggles, time pickers, logo and
     * address pickers, the submit button, and the shared onClick for all option chips.
     */
    private void initData() {
        initTopBarForLeft("我要开店");
        // Each header toggles its own flag, then shows the panel with a down arrow or hides it
        // with a right arrow; the keyboard is hidden first so it does not cover the panel.
        openarea_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PublicUtils.hideSoftInput(AddShopActivity.this);
                isAreaOpen =!isAreaOpen;
                if(isAreaOpen){
                    changeArea_ll.setVisibility(View.VISIBLE);
                    changeArea_iv.setImageResource(R.mipmap.down_arrow);
                }else{
                    changeArea_ll.setVisibility(View.GONE);
                    changeArea_iv.setImageResource(R.mipmap.right_arrow);
                }
            }
        });
        opentime_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicUtils.hideSoftInput(AddShopActivity.this);
                isTimeOpen =!isTimeOpen;
                if(isTimeOpen){
                    changeTime_ll.setVisibility(View.VISIBLE);
                    changeTime_iv.setImageResource(R.mipmap.down_arrow);
                }else{
                    changeTime_ll.setVisibility(View.GONE);
                    changeTime_iv.setImageResource(R.mipmap.right_arrow);
                }
            }
        });
        opentype_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicUtils.hideSoftInput(AddShopActivity.this);
                isTypeOpen =!isTypeOpen;
                if(isTypeOpen){
                    changeType_ll.setVisibility(View.VISIBLE);
                    changeType_iv.setImageResource(R.mipmap.down_arrow);
                }else{
                    changeType_ll.setVisibility(View.GONE);
                    changeType_iv.setImageResource(R.mipmap.right_arrow);
                }
            }
        });

        // Tapping the start-time row opens the time panel and shows only timepicker1, so one
        // picker area serves both times.
        morning_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             // The flag is forced true rather than flipped, so a later tap on the time header
             // closes the panel instead of reopening it.
             if (!isTimeOpen){
                 isTimeOpen = !isTimeOpen;
             }
                changeTime_ll.setVisibility(View.VISIBLE);
                changeTime_iv.setImageResource(R.mipmap.down_arrow);
                timepicker1.setVisibility(View.VISIBLE);
                timepicker2.setVisibility(View.GONE);
            }
        });

        // Same as the start-time row, but shows timepicker2 for the closing time.
        afternoon_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isTimeOpen){
                    isTimeOpen = !isTimeOpen;
                }
                changeTime_ll.setVisibility(View.VISIBLE);
                changeTime_iv.setImageResource(R.mipmap.down_arrow);
                timepicker1.setVisibility(View.GONE);
                timepicker2.setVisibility(View.VISIBLE);
            }
        });

        // Initial values are set before the listener is attached, so they do not run it; the time
        // text views keep their layout text until the user moves a picker.
        timepicker1.setCurrentHour(8);
        timepicker1.setCurrentMinute(0);
        // Turns the 24-hour value into a 12-hour display: for 14:05 the hour is 14%12=2, shown as
        // "02", minute "05", label 下午. Noon becomes "00" with 下午, which commit turns back into
        // 0*60+720 = 720 minutes.
        timepicker1.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                String hour;
                // Hours 0..9 after the modulo get a leading zero so the hour text is always two
                // digits; hours 10 and 11 are used as they are.
                if(hourOfDay%12<10){
                    hour="0"+hourOfDay%12;
                }else{
                    hour=""+hourOfDay%12;
                }
                String min;
                if(minute<10){
                    min="0"+minute;
                }else{
                    min=""+minute;
                }
                // 12..23 are afternoon; commit adds 720 minutes when it sees this label.
                if(hourOfDay>=12){
                    time1_total_tv.setText("下午");
                }else{
                    time1_total_tv.setText("上午");
                }
                time1_hour_tv.setText(hour);
                time1_minute_tv.setText(min);
            }
        });
        // The closing time starts at 22:00; once the picker is moved to it, the text shows "10",
        // "00", 下午, and commit sends 10*60+720+0 = 1320.
        timepicker2.setCurrentHour(22);
        timepicker2.setCurrentMinute(0);
        timepicker2.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                String hour;
                if(hourOfDay%12<10){
                    hour="0"+hourOfDay%12;
                }else{
                    hour=""+hourOfDay%12;
                }
                String min;
                if(minute<10){
                    min="0"+minute;
                }else{
                    min=""+minute;
                }
                if(hourOfDay>=12){
                    time2_total_tv.setText("下午");
                }else{
                    time2_total_tv.setText("上午");
                }
                time2_hour_tv.setText(hour);
                time2_minute_tv.setText(min);
            }
        });

        // Tapping the logo opens the bottom popup with gallery, camera and cancel buttons.
        shop_logo_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicPop();
            }
        });
        // Both the locate icon and the address text open GetshopLocationActivity; its result comes
        // back through the static fields read in onResume.
        getaddress_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AddShopActivity.this,GetshopLocationActivity.class);
                startActivity(intent);
            }
        });
        // Checks the form in a fixed order and shows one toast for the first failure: phone
        // present, phone length 7..13, logo file non-empty, shop name present, at least one open
        // day, address present, coordinates present. Only when all pass does it show the progress
        // bar and call openShop.
        commit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name and description are stored in fields because openShop and the success
                // handler read shopname later instead of taking it as an argument.
                shopname=shopname_et.getText().toString().trim();
                shopdesc=shopdesc_et.getText().toString().trim();
                String shopphone = shopphone_et.getText().toString().trim();
               // After trim() the phone is never null, so the emptiness test is what rejects a
               // blank field.
               if(shopphone!=null &&!shopphone.equals("")){
                   // Length is counted in characters with no digit check, so 7 to 13 characters of
                   // any kind pass.
                   if(shopphone.length()>=7&&shopphone.length()<=13){
                        String time1_hour=time1_hour_tv.getText().toString();
                        String time1_min=time1_minute_tv.getText().toString();
                        String time1_total=time1_total_tv.getText().toString();
                        String time2_hour=time2_hour_tv.getText().toString();
                        String time2_min=time2_minute_tv.getText().toString();
                        String time2_total=time2_total_tv.getText().toString();
                        // Times are sent as minutes since midnight, built from the text views:
                        // hour*60 + minute, plus 720 for the afternoon label.
                        starttime=new String();
                        endtime=new String();
                       // Example: "08", "30", 上午 gives 8*60+30 = 510; "06", "15", 下午 gives
                       // 6*60+720+15 = 1095.
                       if(time1_total.equals("下午")){
                           starttime=""+(Integer.valueOf(time1_hour)*60+720+Integer.valueOf(time1_min));
                       }else{
                           starttime=""+(Integer.valueOf(time1_hour)*60+Integer.valueOf(time1_min));
                       }
                       if(time2_total.equals("下午")){
                           endtime=""+(Integer.valueOf(time2_hour)*60+720+Integer.valueOf(time2_min));
                       }else{
                           endtime=""+(Integer.valueOf(time2_hour)*60+Integer.valueOf(time2_min));
                       }
                       // Builds a comma-separated list of seven 0/1 flags from weekid[0..6];
                       // weekid[7] is skipped. With index 2 cleared the result is "1,1,0,1,1,1,1".
                       StringBuffer week_sb=new StringBuffer();
                       for(int i=0;i<7;i++){
                           if(weekid[i]){
                               week_sb.append("1,");
                           }else{
                               week_sb.append("0,");
                           }
                       }
                       // Drops the trailing comma that the loop always leaves after the seventh
                       // flag.
                       String week=week_sb.substring(0, week_sb.length()-1);
                      LogUtil.e("ME", "week"+week);
                       // A logo file of zero length also counts as no logo, which covers a camera
                       // intent that returned OK without writing the file.
                       if(logoFile!=null&&logoFile.length()!=0){
                           if(shopname!=null&&!shopname.equals("")){
                               // An empty description is allowed and sent as an empty string.
                               if(shopdesc==null||shopdesc.equals("")){
                                   shopdesc="";
                               }
                               // Compared against the string with every flag 0, so a week with no
                               // open day is blocked here rather than by the server.
                               if ( week.equals("0,0,0,0,0,0,0")){
                                   showToast("一周至少营业一天");
                               }else{
                                   // The address is read straight from GetshopLocationActivity's
                                   // static field, not from the text view, so editing the text
                                   // view alone would not change what is sent.
                                   if (GetshopLocationActivity.address!=null && !GetshopLocationActivity.address.equals("")){
                                       // longitude and latitude are filled only by a successful
                                       // geocode; empty means the lookup has not finished or
                                       // failed.
                                       if(!longitude.equals("") && !latitude.equals("")){
                                               showProgressBar(true, "上传数据中...");
                                               LogUtil.e("ME", logoFile.getName());
                                               // The thumbnail made by FileUtil.toThumbnail is what
                                               // gets uploaded, not logoFile itself.
                                               File file = FileUtil.toThumbnail(logoFile);
                                               // A zero rotation becomes null so openShop leaves
                                               // the degree key out of the request.
                                               String degreeText = degree == 0 ? null : String.valueOf(degree);
                                               openShop(String.valueOf(shopTypeID), GetshopLocationActivity.province_Code, GetshopLocationActivity.city_Code, GetshopLocationActivity.address, shopdesc, String.valueOf(areaId), starttime, endtime, week, longitude, latitude, shopphone,degreeText,file);
                                       }else{
                                           showToast("经纬度获取失败");
                                           // A new geocode is started so that a later tap on
                                           // submit may find coordinates in place.
                                           getLatitudeAndLongitude();
                                       }
                                   }else {
                                       showToast("详细地址不能为空");
                                       getLatitudeAndLongitude();
                                   }
                               }
                           }else{
                               showToast("商铺名不能为空");
                           }
                       }else{
                           showToast("当前没有店标");
                       }
                   }else{
                       showToast("电话号码在7到13位之间");
                   }
                }else{
                   showToast("手机号不能为空");
               }
            }
        });
        // Same destination as the locate icon, so tapping the address text also lets the user
        // change it.
        shopaddress_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AddShopActivity.this,GetshopLocationActivity.class);
                startActivity(intent);
            }
        });

        // All type, area and week chips share this activity's onClick, which switches on the view
        // id.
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
    /**
     * Service type id sent as category: 1..13 for type1..type13 and 0 for type14.
     */
    private int shopTypeID;
    /**
     * Opening and closing times in minutes since midnight, as strings, written by the commit
     * handler just before openShop.
     */
    private String starttime;
    private String endtime;
    private TextView shopaddress_tv;
    private TextView shoptype_tv;
    /**
     * Shop name last read by commit; the success handler stores it into the cached Users.
     */
    private String shopname="";

    private String shopdesc;
    /**
     * Handles every option chip: a type or area pick greys all options in its group, highlights
     * the chosen one, writes its id and label, and closes the panel; a weekday tap flips one flag
     * and its chip colour, then judgeWeek updates the select-all chip.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Types 1..13 use the same number as their id; only type14 differs.
            case R.id.type1_tv:
                hideAllType();
                isTypeOpen=false;
                type1_tv.setTextColor(getResources().getColor(R.color.text_yellow));
                changeType_ll.setVisibility(View.GONE);
                changeType_iv.setImageResource(R.mipmap.right_arrow);
                shopTypeID=1;
                shoptype_tv.setText("外卖");
                break;
            case R.id.type2_tv:
                hideAllType();
                type2_tv.setTextColor(getResources().getColor(R.color.text_yellow));
                isTypeOpen=false;
                changeType_ll.setVisibility(View.GONE);
                changeType_iv.setImageResource(R.mipmap.right_arrow);
                shopTypeID=2;
                shoptype_tv.setText("送水");
                break;
            case R.id.type3_tv:
                hideAllType();
                type3_tv.setTextColor(getResources().getColor(R.color.text_yellow));
                changeType_ll.setVisibility(View.GONE);
                isTypeOpen=false;
                changeType_iv.setImageResource(R.mipmap.right_arrow);
                shopTypeID=3;
                shoptype_tv.setText("家政");
                break;
            case R.id.type4_tv:
                hideAllType();
                type4_tv.setTextColor(getResources().getColor(R.color.text_yellow));
                isTypeOpen=false;
                changeType_ll.setVisibility(View.GONE);
                changeType_iv.setImageResource(R.mipmap.right_arrow);
                shopTypeID=4;
                shoptype_tv.setText("维修");
                break;
            case R.id.type5_tv:
                hideAllType();
                type5_tv.setTextColor(getResources().getColor(R.color.text_yellow));
                isTypeOpen=false;
                changeType_ll.setVisibility(View.GONE);
                changeType_iv.setImageResource(R.mipmap.right_arrow);
                shopTypeID=5;
                shoptype_tv.setText("便利店");
                break;
            case R.id.type6_tv:
                hideAllType();
                type6_tv.setTextColor(getResources().getColor(R.color.text_yellow));
                isTypeOpen=false;
                changeType_ll.setVisibility(View.GONE);
                changeType_iv.setImageResource(R.mipmap.right_arrow);
                shopTypeID=6;
                shoptype_tv.setText("代驾");
                break;
            case R.id.type7_tv:
                hideAllType();
                type7_tv.setTextColor(getResources().getColor(R.color.text_yellow));
                isTypeOpen=false;
                changeType_ll.setVisibility(View.GONE);
                changeType_iv.setImageResource(R.mipmap.right_arrow);
                shopTypeID=7;
                shoptype_tv.setText("洗衣");
                break;
            case R.id.type8_tv:
                hideAllType();
                type8_tv.setTextColor(getResources().getColor(R.color.text_yellow));
                isTypeOpen=false;
                changeType_ll.setVisibility(View.GONE);
                changeType_iv.setImageResource(R.mipmap.right_arrow);
                shopTypeID=8;
                shoptype_tv.setText("下厨");
                break;
            case R.id.type9_tv:
                hideAllType();
                type9_tv.setTextColor(getResources().getColor(R.color.text_yellow));
                isTypeOpen=false;
                changeType_ll.setVisibility(View.GONE);
                changeType_iv.setImageResource(R.mipmap.right_arrow);
                shopTypeID=9;
                shoptype_tv.setText("装修");
                break;
            case R.id.type10_tv:
                hideAllType();
                type10_tv.setTextColor(getResources().getColor(R.color.text_yellow));
                isTypeOpen=false;
                changeType_ll.setVisibility(View.GONE);
                changeType_iv.setImageResource(R.mipmap.right_arrow);
                shopTypeID=10;
                shoptype_tv.setText("保健按摩");
                break;
            case R.id.type11_tv:
                hideAllType();
                type11_tv.setTextColor(getResources().getColor(R.color.text_yellow));
                isTypeOpen=false;
                changeType_ll.setVisibility(View.GONE);
                changeType_iv.setImageResource(R.mipmap.right_arrow);
                shopTypeID=11;
                shoptype_tv.setText("美容美甲");
                break;
            case R.id.type12_tv:
                hideAllType();
                type12_tv.setTextColor(getResources().getColor(R.color.text_yellow));
                isTypeOpen=false;
                changeType_ll.setVisibility(View.GONE);
                changeType_iv.setImageResource(R.mipmap.right_arrow);
                shopTypeID=12;
                shoptype_tv.setText("汽车服务");
                break;
            case R.id.type13_tv:
                hideAllType();
                type13_tv.setTextColor(getResources().getColor(R.color.text_yellow));
                isTypeOpen=false;
                changeType_ll.setVisibility(View.GONE);
                changeType_iv.setImageResource(R.mipmap.right_arrow);
                shopTypeID=13;
                shoptype_tv.setText("跑腿/配送");
                break;
            case R.id.type14_tv:
                hideAllType();
                type14_tv.setTextColor(getResources().getColor(R.color.text_yellow));
                isTypeOpen=false;
                changeType_ll.setVisibility(View.GONE);
                changeType_iv.setImageResource(R.mipmap.right_arrow);
                // The last option is sent with id 0, not 14.
                shopTypeID=0;
                shoptype_tv.setText("其他");
                break;
            // Each area option sets areaId to its position, 1..6, and puts its label into area_tv.
            case R.id.area1_tv:
                hideAllArea();
                area_tv.setText("500M");
                isAreaOpen=false;
                area1_tv.setTextColor(getResources().getColor(R.color.text_yellow));
                changeArea_ll.setVisibility(View.GONE);
                changeArea_iv.setImageResource(R.mipmap.right_arrow);
                areaId=1;
                break;
            case R.id.area2_tv:
                hideAllArea();
                area_tv.setText("1KM");
                isAreaOpen=false;
                area2_tv.setTextColor(getResources().getColor(R.color.text_yellow));
                changeArea_ll.setVisibility(View.GONE);
                changeArea_iv.setImageResource(R.mipmap.right_arrow);
                areaId=2;
                break;
            case R.id.area3_tv:
                hideAllArea();
                area_tv.setText("3KM");
                isAreaOpen=false;
                area3_tv.setTextColor(getResources().getColor(R.color.text_yellow));
                changeArea_ll.setVisibility(View.GONE);
                changeArea_iv.setImageResource(R.mipmap.right_arrow);
                areaId=3;
                break;
            case R.id.area4_tv:
                hideAllArea();
                area_tv.setText("5KM");
                isAreaOpen=false;
                area4_tv.setTextColor(getResources().getColor(R.color.text_yellow));
                changeArea_ll.setVisibility(View.GONE);
                changeArea_iv.setImageResource(R.mipmap.right_arrow);
                areaId=4;
                break;
            case R.id.area5_tv:
                hideAllArea();
                area_tv.setText("全城");
                isAreaOpen=false;
                area5_tv.setTextColor(getResources().getColor(R.color.text_yellow));
                changeArea_ll.setVisibility(View.GONE);
                changeArea_iv.setImageResource(R.mipmap.right_arrow);
                areaId=5;
                break;
            case R.id.area6_tv:
                hideAllArea();
                area_tv.setText("不限");
                isAreaOpen=false;
                area6_tv.setTextColor(getResources().getColor(R.color.text_yellow));
                changeArea_ll.setVisibility(View.GONE);
                changeArea_iv.setImageResource(R.mipmap.right_arrow);
                areaId=6;
                break;
            // Flips this day's flag and repaints its chip to match.
            case R.id.week1_tv:
                weekid[0]=!weekid[0];
                if(weekid[0]){
                    week1_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                }else{
                    week1_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                }
                // Called after each flag change so the select-all chip is yellow exactly when all
                // seven days are on.
                judgeWeek();
                break;
            case R.id.week2_tv:
                weekid[1]=!weekid[1];
                if(weekid[1]){
                    week2_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                }else{
                    week2_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                }
                judgeWeek();
                break;
            case R.id.week3_tv:
                weekid[2]=!weekid[2];
                if(weekid[2]){
                    week3_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                }else{
                    week3_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                }
                judgeWeek();
                break;
            case R.id.week4_tv:
                weekid[3]=!weekid[3];
                if(weekid[3]){
                    week4_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                }else{
                    week4_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                }
                judgeWeek();
                break;
            case R.id.week5_tv:
                weekid[4]=!weekid[4];
                if(weekid[4]){
                    week5_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                }else{
                    week5_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                }
                judgeWeek();
                break;
            case R.id.week6_tv:
                weekid[5]=!weekid[5];
                if(weekid[5]){
                    week6_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                }else{
                    week6_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                }
                judgeWeek();
                break;
            case R.id.week7_tv:
                weekid[6]=!weekid[6];
                if(weekid[6]){
                    week7_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                }else{
                    week7_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                }
                judgeWeek();
                break;
            // The select-all chip turns all seven day flags and chips on, or off when they are all
            // on already. Turning it off leaves no open day, which commit rejects.
            case R.id.week8_tv:
                weekid[7]=!(weekid[0]&&weekid[1]&&weekid[2]&&weekid[3]&&weekid[4]&&weekid[5]&&weekid[6]);
                if(weekid[7]){
                    week1_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                    week2_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                    week3_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                    week4_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                    week5_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                    week6_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                    week7_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                    week8_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
                    weekid[0]=true;
                    weekid[1]=true;
                    weekid[2]=true;
                    weekid[3]=true;
                    weekid[4]=true;
                    weekid[5]=true;
                    weekid[6]=true;
                }else{
                    week1_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                    week2_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                    week3_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                    week4_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                    week5_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                    week6_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                    week7_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                    week8_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
                    weekid[0]=false;
                    weekid[1]=false;
                    weekid[2]=false;
                    weekid[3]=false;
                    weekid[4]=false;
                    weekid[5]=false;
                    weekid[6]=false;
                }
                judgeWeek();
                break;
        }
    }
    /**
     * Coordinates as decimal strings from the last successful geocode; empty until then and
     * cleared in onResume when a new address arrives.
     */
    protected String longitude="";

    protected String latitude="";

    /**
     * Starts an asynchronous Baidu geocode of province name + city name + street address and, on
     * success, stores the location into longitude and latitude. It returns at once; callers see
     * the result only on a later commit.
     */
    public void getLatitudeAndLongitude() {

        // Declared final so the callback can destroy this GeoCoder once the forward result
        // arrives.
        final GeoCoder mSearch = GeoCoder.newInstance();
        mSearch.geocode(new GeoCodeOption().city("").address(GetshopLocationActivity.province_Name+GetshopLocationActivity.city_Name+GetshopLocationActivity.address));
        LogUtil.e("ME","GEO地址》"+GetshopLocationActivity.province_Name+GetshopLocationActivity.city_Name+GetshopLocationActivity.address);
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                if (reverseGeoCodeResult == null
                        || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    showToast("地址输入不正确，请重新输入");
                    showProgressBar(false);
                }
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                // The GeoCoder is released before the result is checked, so both success and
                // failure free it.
                mSearch.destroy();
                if (geoCodeResult == null
                        || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    showToast("经纬度请求失败");
                    return;
                }
                // Stored as strings because openShop and commit treat coordinates as text; empty
                // strings mean no fix.
                longitude=""+geoCodeResult.getLocation().longitude;
                latitude=""+geoCodeResult.getLocation().latitude;
                LogUtil.e("ME","开商铺得到经纬度"+longitude+"<>"+latitude);
            }
        });
    }



    /**
     * Resets every type option to grey so that exactly one is highlighted after the caller colours
     * its pick.
     */
    public void hideAllType(){
        type1_tv.setTextColor(getResources().getColor(R.color.text_grey));
        type2_tv.setTextColor(getResources().getColor(R.color.text_grey));
        type3_tv.setTextColor(getResources().getColor(R.color.text_grey));
        type4_tv.setTextColor(getResources().getColor(R.color.text_grey));
        type5_tv.setTextColor(getResources().getColor(R.color.text_grey));
        type6_tv.setTextColor(getResources().getColor(R.color.text_grey));
        type7_tv.setTextColor(getResources().getColor(R.color.text_grey));
        type8_tv.setTextColor(getResources().getColor(R.color.text_grey));
        type9_tv.setTextColor(getResources().getColor(R.color.text_grey));
        type10_tv.setTextColor(getResources().getColor(R.color.text_grey));
        type11_tv.setTextColor(getResources().getColor(R.color.text_grey));
        type12_tv.setTextColor(getResources().getColor(R.color.text_grey));
        type13_tv.setTextColor(getResources().getColor(R.color.text_grey));
        type14_tv.setTextColor(getResources().getColor(R.color.text_grey));
    }
    /**
     * Resets the six area options to grey before one is highlighted.
     */
    public void hideAllArea(){
        area1_tv.setTextColor(getResources().getColor(R.color.text_grey));
        area2_tv.setTextColor(getResources().getColor(R.color.text_grey));
        area3_tv.setTextColor(getResources().getColor(R.color.text_grey));
        area4_tv.setTextColor(getResources().getColor(R.color.text_grey));
        area5_tv.setTextColor(getResources().getColor(R.color.text_grey));
        area6_tv.setTextColor(getResources().getColor(R.color.text_grey));
    }
    /**
     * Paints the select-all chip yellow only when all seven day flags are set; it does not change
     * weekid[7].
     */
    public void judgeWeek(){
     if(weekid[0]&&weekid[1]&&weekid[2]&&weekid[3]&&weekid[4]&&weekid[5]&&weekid[6]){
         week8_tv.setBackgroundResource(R.drawable.shape_week_yellow_tv);
     }else{
         week8_tv.setBackgroundResource(R.drawable.shape_week_grey_tv);
     }
    }


    /**
     * Shows a full-width popup at the bottom of the screen with gallery, camera and cancel
     * buttons; each button dismisses it.
     */
    private void showPicPop() {
        View view = getLayoutInflater().inflate(R.layout.pop_choose_photo, null);
        Button photostore_bt = (Button) view.findViewById(R.id.photostore_bt);
        Button takephoto_bt = (Button) view.findViewById(R.id.takephoto_bt);
        Button cancel_bt = (Button) view.findViewById(R.id.cancel_bt);
        // Width is the window width from PixelUtil and height wraps the content, so the popup
        // spans the screen.
        final PopupWindow window = new PopupWindow(view, PixelUtil.getWindowWid(this), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(view);
        // Focusable with a background drawable set, so the popup takes touches and can be
        // dismissed by the back key.
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(0xffdfdfdf));
        window.showAtLocation(layout_view, Gravity.BOTTOM, 0, 0);
        photostore_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new name from the current time is made on each pick, so each pick uses its own
                // file name.
                locallogoID = "shoplogo" + System.currentTimeMillis();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra("outputX", 256);
                intent.putExtra("outputY", 256);
                // Request code 400 marks a gallery pick in onActivityResult.
                startActivityForResult(intent, 400);
                window.dismiss();
            }
        });
        takephoto_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locallogoID = "shoplogo" + System.currentTimeMillis();
                String PHOTO_NAME = locallogoID + ".png";
                Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the photo straight to FileUtil.APP_DIR/<locallogoID>.png.
                // onActivityResult looks for the file at that same path.
                intent.putExtra(
                        android.provider.MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(FileUtil.APP_DIR + File.separator
                                + PHOTO_NAME)));
                // Request code 300 marks a camera shot in onActivityResult.
                startActivityForResult(intent, 300);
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
     * Loads the picked or shot image into logoFile and the preview; anything other than RESULT_OK
     * leaves the earlier logo as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 300) {
                // Same directory and name given to the camera as EXTRA_OUTPUT, so this points at
                // the photo just written.
                logoFile = new File(FileUtil.APP_DIR, locallogoID + ".png");
                if(logoFile!=null&&logoFile.length()>0){
                    Bitmap bitmap2=ImageUtil.subBitmap(locallogoID+".png");
                    // The rotation is read from the file and kept in degree; only the preview
                    // bitmap is rotated here, while the upload sends the angle as a separate
                    // field.
                    degree=ImageUtil.readPictureDegree(logoFile.getAbsolutePath());
                    if(degree!=0){
                        bitmap2 = ImageUtil.rotaingImageView(degree, bitmap2);
                    }
                    shop_logo_iv.setImageBitmap(bitmap2);
                    LogUtil.e("Picinfo",logoFile.getName());
                    LogUtil.e("ME","图片旋转角度"+degree);
                }
            } else if (requestCode == 400) {
                // For a gallery pick the chosen content Uri is turned by FileUtil.Uri2file into a
                // file named after locallogoID.
                Uri uri = data.getData();
                logoFile = FileUtil.Uri2file(this, uri, locallogoID + ".png");
                // Gallery images are not rotation-checked, so degree is reset and a value left
                // from an earlier camera shot is not sent.
                degree = 0;
                Bitmap bitmap2 = ImageUtil.subBitmap(locallogoID + ".png");
                shop_logo_iv.setImageBitmap(bitmap2);
                if (logoFile != null) {
                    LogUtil.e("Picinfo",logoFile.getName());
                }
            }
        }
        // Passed on to the superclass so its own handling of results still runs.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the HTTP callbacks' results on the thread that created the activity: what 101
     * carries the reply body, what 102 the failure text.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The progress bar shown by commit is hidden first, whichever message arrives.
            showProgressBar(false);
            switch (msg.what) {
                case 101:
                    try {
                        final String json_str = (String) msg.obj;
                        LogUtil.e("ME", "添加商铺后的返回数据=" + json_str);
                        JSONObject json=new JSONObject(json_str);
                        // optInt gives 0 when status is missing, which falls through to the last
                        // branch.
                        int status=json.optInt("status");
                        // When PublicUtils.shakeHandCheck accepts the status, only a toast is
                        // shown and nothing else is done.
                        if(PublicUtils.shakeHandCheck(status)){
                            showToast("请求数据中...");
                            return;
                        }
                        // Status -1 opens the re-login dialog.
                        if(status==-1){
                            HzdApplication.showReloginDialog(AddShopActivity.this,true);
                        }else if(status==1){
                            final JSONObject data=json.getJSONObject("data");
                            Users user=HzdApplication.getInstance().getUsers();
                            user.setStore_logo(data.optString("logo"));
                            user.setStore_id(data.optString("store_id"));
                            user.setStore_name(shopname);
                            // The store starts with auth -1 in the cached user until it is
                            // authenticated.
                            user.setStore_auth(-1);
                            HzdApplication.getInstance().setUsers(user);

                            showToast("开店成功");
                            // Waits 500 ms so the success toast shows before AuthChooseActivity
                            // opens with the new store id and this screen finishes.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent=new Intent(AddShopActivity.this,AuthChooseActivity.class);
                                    intent.putExtra("shop_id",data.optString("store_id"));
                                    startActivity(intent);
                                    finish();
                                }
                            },500);
                        }else{
                            // Any other status shows the server's data.text; a reply that fails to
                            // parse is dropped with no toast.
                            JSONObject data=json.getJSONObject("data");
                            String text=data.optString("text");
                            showToast(text);
                        }
                    } catch (JSONException e) {
                    }
                    break;
                // Failure text from the HTTP layer is shown as it is.
                case 102:
                    String result = (String) msg.obj;
                    showToast(result);
                    break;
            }
        };
    };
    protected static final String TAG = "ME";

    /**
     * Builds the shop fields into a JSON object, encrypts it with ClientEncryptionPolicy, and
     * posts it as form fields with the logo file attached under "logo". The reply comes back
     * through the HttpReturn callback into mHandler.
     */
    public void openShop(String category, String province,String city, String address, String summary, String area, String start_time, String end_time, String week, String longitude, String latitude, String phone,String degreestr,File file) {
        HashMap<String,String> map=new HashMap<String,String>();
        JSONObject json=new JSONObject();
        try {
            json.put("target_api","http://203.0.113.10:8084/e/v/personal/smgr/base_info_edit");//接口
            json.put("store_name", shopname);
            json.put("category", category);
            json.put("editMode", "1");
            json.put("province", province);
            // City is sent only when it differs from the province; when the two codes are equal
            // the key is left out.
            if(!province.equals(city)){
                json.put("city", city);
            }
            json.put("address",address);
            json.put("token", HzdApplication.getInstance().getUsers().getToken());
            json.put("summary",summary);
            json.put("area", area);
            json.put("start_time", start_time);
            json.put("end_time", end_time);
            json.put("week", week);
            json.put("longitude", longitude);
            json.put("latitude", latitude);
            json.put("phone", phone);
            // org.json removes a key when put is given null, so degree is absent from the request
            // when the rotation is zero.
            json.put("degree",degreestr);
            LogUtil.e(TAG, "数据全部到map中了");
            // The encrypted JSON is URL-encoded as UTF-8 and sent as "data", with the session id
            // and the cipher's IV beside it.
            String edata1= URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
            map.put("security_session_id",HzdApplication.getSession_id());
            map.put("data",edata1);
            map.put("iv", ClientEncryptionPolicy.getInstance().getIV());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The thumbnail made in commit is uploaded as the multipart part named "logo".
        HashMap<String,File> files=new HashMap<String, File>();
        files.put("logo",file);
        HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/smgr/base_info_edit", map, files, new HttpReturn() {
            @Override
            public void SuccessReturn(String result) {
                try {
                    LogUtil.e("Me", "解密后的data=" + result);
                    Message msg = mHandler.obtainMessage();
                    msg.what = 101;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    LogUtil.e(TAG, "有异常");
                }
            }
            @Override
            public void FailReturn(String result) {
                LogUtil.e(TAG, result);
                Message msg = mHandler.obtainMessage();
                msg.what = 102;
                msg.obj = result;
                mHandler.sendMessage(msg);
            };
        });
    }
}
