/*
 * Collects a person's identity verification for a shop: name, ID number, province and city,
 * address, phone and four photos, then uploads them in one multipart request. onCreate stops early
 * without a shop_id. Otherwise a worker thread parses the bundled area.json into provinces and a
 * code-to-cities map, then posts message 103, whose handler attaches every click listener through
 * initData, so no control responds until parsing ends. Photo taps open a popup that starts the
 * camera (request code 300+n) or the gallery (400+n), and onActivityResult stores a thumbnail and
 * a rotation per slot. Submit checks the fields, encrypts a JSON of them and posts it with the
 * files, and the reply comes back through mHandler as message 101 or 102.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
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
import com.dradario.hzd.views.widgets.PhotoDemoDialog;
import com.umeng.socialize.utils.LoadingDialog;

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

/*
 * 个人认证界面
 * */
public class PersonAuthActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    /**
     * Provinces in the order they appear in area.json; the province picker's row positions index
     * straight into this list.
     */
    private ArrayList<Area> provinces;
    /**
     * Cities of the currently chosen province. It is replaced by a list from citys on each
     * province pick, and seeded with the entry keyed "7" once parsing ends.
     */
    private ArrayList<Area> province_citys;
    /**
     * Maps each province code to its own list of cities, built by getCitysInfoFromJson.
     */
    private HashMap<String, ArrayList<Area>> citys;
    /**
     * Stays empty until the province picker sets it; submit and the city tap both test for the
     * empty value.
     */
    private String province_code = "";
    private String province_name = "";
    /**
     * Set to the first city of a province when that province is picked, or emptied when the
     * province has none; an empty value makes submit leave the "city" key out.
     */
    private String city_code = "";
    private String city_name = "";
    /**
     * Base file name shared by the photo popup and onActivityResult: the camera target and the
     * gallery copy are both named from it plus ".png". Being static, it is kept across activity
     * instances while the process lives.
     */
    private static String localImageID;
    /**
     * Inflated root kept so the photo popup can be anchored to it with showAtLocation.
     */
    private View layoutView;
    private LoadingDialog dialog;
    // 身份证正面的照片
    private ImageView person_photo1_iv;
    // 身份证反面的照片
    private ImageView person_photo2_iv;
    // 手持身份证的照片
    private ImageView person_photo3_iv;
    // 人脸的相片
    private ImageView person_photo4_iv;
    /**
     * Tapping it opens the sample-photo dialog.
     */
    private TextView seedemo_tv;
    // 省份
    private TextView person_province_tv;
    // 地区
    private TextView person_city_tv;
    // 详细地址
    private EditText person_address_et;
    // 个人手机号码
    private EditText person_phono_et;
    /**
     * 姓名
     */
    private EditText person_name_et;
    /**
     * 身份证号码
     */
    private EditText person_no_et;
    private Button commit_bt;
    /**
     * Store id read from the launching Intent and sent as target_store_id; without it onCreate
     * binds no views and loads nothing.
     */
    private String shop_id;
    /**
     * Set only in onActivityResult, to the thumbnail made by FileUtil.toThumbnail; submit requires
     * all four photo files to exist and be non-empty.
     */
    private File file1;// 正面照
    private File file2;// 反面照
    private File file3;// 手持照
    private File file4;// 头像照

    /**
     * Set to true just before FinishInfoActivity is opened after a successful upload.
     */
    public static boolean isFinishChoose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater();
        layoutView = LayoutInflater.from(this).inflate(R.layout.activity_personauth,null);
        setContentView(layoutView);
        shop_id = getIntent().getStringExtra("shop_id");
        // Returning here leaves the inflated layout on screen with no views bound, no area data
        // and no listeners.
        if(shop_id == null || shop_id.equals("")) return;
        provinces = new ArrayList<Area>();
        province_citys = new ArrayList<Area>();
        citys = new HashMap<String, ArrayList<Area>>();
        initView();
        // mHandler hides this on any message it handles, here message 103 after parsing.
        showProgressBar(true, "加载中...");
        // Reading and parsing the asset runs off the main thread; its results reach the UI only
        // through mHandler.
        new Thread() {
            public void run() {
                getCitysInfoFromJson();
            }
        }.start();
    }

    /**
     * Binds the view fields only; listeners are attached later in initData, after the area data is
     * ready.
     */
    private void initView(){
        seedemo_tv=(TextView)findViewById(R.id.seedemo_tv);
        commit_bt=(Button)findViewById(R.id.commit_bt);
        person_name_et=(EditText)findViewById(R.id.person_name_et);
        person_no_et=(EditText)findViewById(R.id.person_no_et);
        person_photo1_iv=(ImageView)findViewById(R.id.person_photo1_iv);
        person_photo2_iv=(ImageView)findViewById(R.id.person_photo2_iv);
        person_photo3_iv=(ImageView)findViewById(R.id.person_photo3_iv);
        person_photo4_iv=(ImageView)findViewById(R.id.person_photo4_iv);
        person_address_et=(EditText)findViewById(R.id.person_address_et);
        person_phono_et=(EditText)findViewById(R.id.person_phono_et);
        person_province_tv=(TextView)findViewById(R.id.person_province_tv);
        person_city_tv=(TextView)findViewById(R.id.person_city_tv);
    }

    /**
     * Called from the 103 handler, so the province and city pickers can only open once provinces
     * and citys are filled.
     */
    private void initData(){
        initTopBarForLeft("个人认证");
        commit_bt.setOnClickListener(this);
        seedemo_tv.setOnClickListener(this);
        person_photo1_iv.setOnClickListener(this);
        person_photo2_iv.setOnClickListener(this);
        person_photo3_iv.setOnClickListener(this);
        person_photo4_iv.setOnClickListener(this);
        person_province_tv.setOnClickListener(this);
        person_city_tv.setOnClickListener(this);
    }

    /**
     * Reads area.json from assets as UTF-8. It expects an array of objects, each holding a
     * "province" object with name and code and a "citys" array of code/name objects. Provinces are
     * added in file order and each code is mapped to its own new city list, then 103 is sent. It
     * runs on a worker thread; the UI reads these fields only after that message.
     */
    public void getCitysInfoFromJson() {
        // Clearing first makes a repeat call rebuild the data rather than append to it.
        provinces.clear();
        citys.clear();
        try {
            InputStream is=getAssets().open("area.json");
            StringBuffer sb = new StringBuffer();
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(
                    is, "utf-8"));
            String readLine = null;
            while ((readLine = responseReader.readLine()) != null) {
                sb.append(readLine).append("\n");
            }
            responseReader.close();

            JSONArray allcitys = new JSONArray(sb.toString());
            for (int i = 0; i < allcitys.length(); i++) {
                JSONObject provinceinfo_json = (JSONObject) allcitys.get(i);
                JSONObject provinceinfo = provinceinfo_json
                        .getJSONObject("province");
                String provincename = provinceinfo.getString("name");
                String provincecode = provinceinfo.getString("code");
                provinces.add(new Area(provincename, provincecode));
                JSONArray citysinfo_json = provinceinfo_json
                        .getJSONArray("citys");

                // A fresh list per province, so each map entry owns its list; this local hides the
                // field of the same name.
                ArrayList<Area> province_citys = new ArrayList<Area>();

                for (int j = 0; j < citysinfo_json.length(); j++) {
                    JSONObject city_data = (JSONObject) citysinfo_json.get(j);
                    String citycode = city_data.getString("code");
                    String cityname = city_data.getString("name");
                    Area cityArea = new Area(cityname,citycode);
                    province_citys.add(cityArea);
                }
                // If two provinces share a code, the later one's cities replace the earlier entry
                // in the map, while both provinces stay in the list.
                citys.put(provincecode, province_citys);
            }
            // Reached only when every entry has parsed; an exception above skips the message.
            mHandler.sendEmptyMessage(103);
        } catch (IOException | JSONException e) {
        }
    }
    /**
     * Shows a plain Dialog with a ListView: type 1 lists provinces, type 2 lists the current
     * province's cities, and any other type leaves the list without an adapter. A tap writes the
     * choice into the code and name fields and the text view, then dismisses. Picking a province
     * also resets the city to that province's first city; for example, a province whose cities are
     * [A, B] sets city_name to A without the city dialog being opened.
     */
    public void showChooseDialog(final int type) {


        ListView lv = new ListView(this);
        MapAdapter pAdapter = null;
        MapAdapter cAdapter = null;
        final Dialog dialog=new Dialog(this);
        dialog.setTitle("列表选择框");
        if (type == 1) {
            pAdapter = new MapAdapter(this, provinces);
            lv.setAdapter(pAdapter);
        } else if (type == 2) {
            cAdapter = new MapAdapter(this, province_citys);
            lv.setAdapter(cAdapter);
        }
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                if (type == 1) {
                    province_name = provinces.get(position).getName();
                    province_code = provinces.get(position).getCode();
                    person_province_tv.setText(province_name);
                    // The chosen province's list becomes the source for later type 2 dialogs.
                    province_citys = citys.get(province_code);
                    person_city_tv.setClickable(true);
                    // A province with no cities clears the city, so submit sends no city key.
                    if(province_citys.size()!=0){
                        city_name = province_citys.get(0).getName();
                        city_code = province_citys.get(0).getCode();
                        person_city_tv.setText(city_name);
                    }else{
                        city_name = "";
                        city_code = "";
                        person_city_tv.setText("");
                    }
                } else if (type == 2) {
                    // Position indexes the list this dialog was built from; province_citys changes
                    // only on a province pick, which happens in a separate dialog.
                    city_name = province_citys.get(position).getName();
                    city_code = province_citys.get(position).getCode();
                    person_city_tv.setText(city_name);
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(lv);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view: submit, the sample dialog, the four photo slots
        // and the two area pickers.
        switch (v.getId()) {
            case R.id.commit_bt://提交
                // Trimming means input made only of spaces counts as empty.
                final String person_name=person_name_et.getText().toString().trim();
                String person_no=person_no_et.getText().toString().trim();
                String person_address=person_address_et.getText().toString().trim();
                String person_phono=person_phono_et.getText().toString().trim();
                if(person_name == null || person_name.equals("")){
                    showToast("未填写名字");
                    return;
                }
                if(person_name.length()<1){
                    showToast("名字不符合规范");
                    return;
                }
                if(person_no == null || person_no.equals("")){
                    showToast("未填写身份证号码");
                    return;
                }

                // Only the province picker sets this, so an untouched picker stops submit here.
                if(province_code.equals("")){
                    showToast("未选择省份");
                    return;
                }

                if(city_code == null){
                    showToast("未选择城市");
                    return;
                }

                if(person_address == null || person_address.equals("")){
                    showToast("未填写详细地址");
                    return;
                }

                // For example "ab" (2 characters) is rejected and "abc" passes.
                if(person_address.length()<3){
                    showToast("详细地址太短");
                    return;
                }
                if(person_phono == null || person_phono.equals("")){
                    showToast("未填写个人手机号码");
                    return;
                }

                // File.length() is 0 for a file that no longer exists as well as an empty one, so
                // either case stops submit.
                if(file1 == null
                        || file1.length()==0){
                    showToast("缺少身份证正面照");
                    return;
                }

                if(file2 == null
                        || file2.length()==0){
                    showToast("缺少身份证反面照");
                    return;
                }
                if(file3 == null
                        || file3.length()==0){
                    showToast("缺少手持身份证照");
                    return;
                }
                if(file4 == null
                        || file4.length()==0){
                    showToast("缺少个人头像照");
                    return;
                }



                // Stays visible until mHandler receives 101 or 102.
                showProgressBar(true, "数据上传中...");
                StringBuffer degree = new StringBuffer();//图片旋转角度
                // Rotations joined in slot order, e.g. "90,0,0,270" for a rotated front photo and
                // face photo; gallery picks always add 0.
                degree.append(degree1+",").append(degree2+",").append(degree3+",").append(degree4);
                String URL = "http://203.0.113.10:8084/e/v/personal/smgr/p_verify";
                HashMap<String ,String > map= new HashMap<>();
                JSONObject json = new JSONObject();
                try {
                    // The endpoint is also named inside the payload as target_api, next to the URL
                    // the request is posted to.
                    json.put("target_api", URL);
                    json.put("target_store_id",shop_id);
                    json.put("name",person_name);
                    json.put("id_num",person_no);
                    json.put("province",province_code);
                    // An empty city, set when a province has no cities, leaves the key out.
                    if(!city_code.equals("")){
                        json.put("city",city_code);
                    }
                    json.put("address",person_address);
                    json.put("phone",person_phono);
                    json.put("degree",degree.toString());
                    // Calling getToken here requires a logged-in Users object in HzdApplication.
                    json.put("token",HzdApplication.getInstance().getUsers().getToken());
                    // The whole JSON is encrypted into one string, URL-encoded and sent as "data",
                    // with the session id and the IV as separate form fields.
                    String edata1 = ClientEncryptionPolicy.getInstance().encrypt(
                            json);
                    //URL转义
                    String bodyData = URLEncoder.encode(edata1, "utf-8");
                    map.put("security_session_id", HzdApplication.getSession_id());
                    map.put("data", bodyData);
                    map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Form field names under which the four photos are uploaded.
                HashMap<String,File> files = new HashMap<>();
                files.put("front_id_img",file1);
                files.put("back_id_img",file2);
                files.put("inhand_id_img",file3);
                files.put("head_img",file4);
                // Both callbacks only pass the raw response text to mHandler, so all view work
                // runs on the handler's thread.
                HttpUtil.PostRequest(URL, map, files, new HttpReturn() {
                    @Override
                    public void SuccessReturn(String result) {
                        LogUtil.e("ME",result);
                        Message message = mHandler.obtainMessage();
                        message.obj = result;
                        message.what = 101;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void FailReturn(String result) {
                        LogUtil.e("ME",result);
                        Message message = mHandler.obtainMessage();
                        message.obj = result;
                        message.what = 102;
                        mHandler.sendMessage(message);
                    }
                });
                break;
            // 点击查看个人认证样例
            case R.id.seedemo_tv://个人认证样例
                new PhotoDemoDialog(this).show();
                break;
            case R.id.person_photo1_iv://身份证正面照
                showPicPop(1);
                break;
            case R.id.person_photo2_iv://身份证反面照
                showPicPop(2);
                break;
            case R.id.person_photo3_iv://手持身份证照
                showPicPop(3);
                break;
            case R.id.person_photo4_iv://人脸照
                showPicPop(4);
                break;
            case R.id.person_province_tv://选择省份
                showChooseDialog(1);
                break;
            case R.id.person_city_tv://选择城市
                // For an empty code or any of the seven codes listed, tapping the city does
                // nothing and the city stays as the province pick set it: its first city or empty.
                if(province_code.equals("")||province_code.equals("131")||province_code.equals("2912")||province_code.equals("332")||province_code.equals("289")||province_code.equals("132")||province_code.equals("9000")||province_code.equals("2911")){

                }else{
                    showChooseDialog(2);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Hides the keyboard and shows a screen-wide popup at the bottom with gallery, camera and
     * cancel buttons. The slot number no (1 to 4) is folded into the request code: gallery uses
     * 400+no and camera 300+no. For example, the back-of-card slot 2 through the camera gives 302,
     * which onActivityResult maps back to file2 and degree2.
     */
    private void showPicPop(final int no) {
        PublicUtils.hideSoftInput(PersonAuthActivity.this);
        View view = getLayoutInflater().inflate(R.layout.pop_choose_photo, null);
        Button photostore_bt = (Button) view
                .findViewById(R.id.photostore_bt);
        Button takephoto_bt = (Button) view
                .findViewById(R.id.takephoto_bt);
        Button cancel_bt = (Button) view
                .findViewById(R.id.cancel_bt);
        final PopupWindow window = new PopupWindow(view, PixelUtil.getWindowWid(PersonAuthActivity.this), LayoutParams.WRAP_CONTENT);
        window.setContentView(view);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(0xffdfdfdf));
        window.showAtLocation(layoutView, Gravity.BOTTOM, 0, 0);
        photostore_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new timestamped id per pick, so each photo gets its own file name.
                localImageID = "personauth" + System.currentTimeMillis();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra("outputX", 256);
                intent.putExtra("outputY", 256);
                startActivityForResult(intent, no + 400);
                window.dismiss();
            }
        });
        takephoto_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localImageID = "personauth" + System.currentTimeMillis();
                // The camera is told to write the full image to APP_DIR/<id>.png; onActivityResult
                // rebuilds that same path from localImageID instead of reading the returned
                // Intent.
                String PHOTO_NAME = localImageID + ".png";
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(FileUtil.APP_DIR + File.separator + PHOTO_NAME)));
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
     * Only RESULT_OK is handled, so a cancelled pick leaves that slot's previous photo and
     * rotation unchanged. Camera results (301 to 304) read the rotation of the saved file with
     * ImageUtil.readPictureDegree; gallery results (401 to 404) copy the picked content with
     * FileUtil.Uri2file and set the rotation to 0. Either way the slot's file becomes the
     * thumbnail and is shown in its ImageView.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 301) {//第一张,身份证正面
                // The same path the camera was given; a length above 0 shows the camera wrote an
                // image there.
                File file = new File(FileUtil.APP_DIR, localImageID + ".png");
                if (file != null && file.length() > 0) {
                    degree1 = ImageUtil.readPictureDegree(file.getAbsolutePath());
                    file1 = FileUtil.toThumbnail(file);
                    LogUtil.e("ME", "图片选择角度" + degree1);
                    FileUtil.File2ImageView(file1, person_photo1_iv);
                }
            }else if(requestCode == 401){//第一张,身份证正面
                // A gallery pick returns the chosen content's Uri in the result Intent.
                Uri uri = data.getData();
                File file = FileUtil.Uri2file(PersonAuthActivity.this,uri,localImageID + ".png");
                if(file!=null){
                    LogUtil.e("Picinfo",file.getName());
                    // Rotation is not read for gallery images, so 0 is sent for this slot.
                    degree1 = 0;
                    file1 = FileUtil.toThumbnail(file);
                    FileUtil.File2ImageView(file1,person_photo1_iv);
                }
            } else if (requestCode == 302) {//第二张
                File file = new File(FileUtil.APP_DIR, localImageID + ".png");
                if (file != null && file.length() > 0) {
                    degree2 = ImageUtil.readPictureDegree(file.getAbsolutePath());
                    file2 = FileUtil.toThumbnail(file);
                    FileUtil.File2ImageView(file2, person_photo2_iv);
                    LogUtil.e("ME", "图片选择角度" + degree2);
                }
            }else if(requestCode == 402){//第二张
                Uri uri = data.getData();
                File file = FileUtil.Uri2file(PersonAuthActivity.this,uri,localImageID + ".png");
                if(file!=null){
                    LogUtil.e("Picinfo",file.getName());
                    degree2 = 0;
                    file2 = FileUtil.toThumbnail(file);
                    FileUtil.File2ImageView(file2,person_photo2_iv);
                }
            }  else if (requestCode == 303) {//第三张
                File file = new File(FileUtil.APP_DIR, localImageID + ".png");
                if (file != null && file.length() > 0) {
                    degree3 = ImageUtil.readPictureDegree(file.getAbsolutePath());
                    file3 = FileUtil.toThumbnail(file);
                    FileUtil.File2ImageView(file3, person_photo3_iv);
                    LogUtil.e("ME", "图片选择角度" + degree3);
                }
            }else if(requestCode == 403){//第三张
                Uri uri = data.getData();
                File file = FileUtil.Uri2file(PersonAuthActivity.this,uri,localImageID + ".png");
                if(file!=null){
                    LogUtil.e("Picinfo",file.getName());
                    degree3 = 0;
                    file3 = FileUtil.toThumbnail(file);
                    FileUtil.File2ImageView(file3,person_photo3_iv);
                }
            }else if (requestCode == 304) {//第四张
                File file = new File(FileUtil.APP_DIR, localImageID + ".png");
                if (file != null && file.length() > 0) {
                    degree4 = ImageUtil.readPictureDegree(file.getAbsolutePath());
                    file4 = FileUtil.toThumbnail(file);
                    FileUtil.File2ImageView(file4, person_photo4_iv);
                    LogUtil.e("ME", "图片选择角度" + degree4);
                }
            }else if(requestCode == 404){//第四张
                Uri uri = data.getData();
                File file = FileUtil.Uri2file(PersonAuthActivity.this,uri,localImageID + ".png");
                if(file!=null){
                    LogUtil.e("Picinfo",file.getName());
                    degree4 = 0;
                    file4 = FileUtil.toThumbnail(file);
                    FileUtil.File2ImageView(file4,person_photo4_iv);
                }
            }
        }
        // The superclass sees every result, handled or not, after the slot handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 图片旋转角度
    private int degree1;
    private int degree2;
    private int degree3;
    private int degree4;

    /**
     * Created with the activity, so it runs on the main thread. Every message first hides the
     * progress bar: 101 parses the upload reply, 102 shows the failure text and 103 finishes setup
     * after the area data loads.
     */
    private Handler mHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            showProgressBar(false);
            switch (msg.what){
                case 101://上传返回
                    try {
                        String loading_result=(String) (msg.obj);
                        JSONObject json = new JSONObject(loading_result);
                        int status = json.optInt("status");
                        // A status accepted by PublicUtils.shakeHandCheck shows a toast and
                        // returns without further handling.
                        if(PublicUtils.shakeHandCheck(status)){
                            showToast("请求数据中...");
                            return;
                        } else if(status == -1){
                            // Status -1 opens the relogin dialog.
                            HzdApplication.showReloginDialog(PersonAuthActivity.this,true);
                        }else if (status == 1) {//返回成功
                            showToast("成功");
                            Users users = HzdApplication.getInstance().getUsers();
                            // On success store_auth is set to 0 on the cached Users, which is
                            // stored back before leaving.
                            users.setStore_auth(0);
                            HzdApplication.getInstance().setUsers(users);
                            // After 500 ms the flag is set, FinishInfoActivity opens and this
                            // activity finishes.
                            mHandler.postDelayed(new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         isFinishChoose = true;
                                                         Intent intent = new Intent(PersonAuthActivity.this,FinishInfoActivity.class);
                                                         startActivity(intent);
                                                         finish();
                                                     }
                                                 }, 500
                            );
                        } else {//返回失败
                            // Any other status must carry a "data" object; without it a
                            // JSONException is thrown and 网络异常 is shown instead.
                            JSONObject datajson = json.getJSONObject("data");
                            String text = datajson.optString("text");
                            showToast(text);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("网络异常");
                    }
                    break;
                case 102:
                    // The text that HttpUtil passed to FailReturn is shown as-is.
                    String result = (String)msg.obj;
                    showToast(result);
                    break;
                case 103:
                    // Seeds the city list with the entry keyed "7"; the first province pick
                    // replaces it, and the city tap is ignored until a province code is set.
                    province_citys = citys.get("7");
                    // Listeners are attached only now, once parsing has filled provinces and
                    // citys.
                    initData();
                    LogUtil.e("ME","执行到这里了");
                    break;
            }
        }
    };
}
