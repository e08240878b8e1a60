/*
 * Lets the user write a shop review of up to 70 characters with four star ratings, and posts it
 * for the store id passed in by the launching Intent. initView binds the views, and initData
 * attaches a watcher that keeps the remaining-character counter current and trims overflow. commit
 * validates the text, puts every review field into a JSON object, encrypts and URL-encodes it, and
 * posts it with the session id and IV. The response is decrypted with its own IV, a success status
 * closes the screen after a short delay, and other statuses or errors show a toast.
 */
package com.dradario.hzd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.NetworkUtils;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddShopCommentActivity extends BaseFragmentActivity {
     private EditText et_content;
    /**
     * Maximum comment length in characters; the counter shows num minus the current length, so 65
     * typed characters display 5.
     */
    int num = 70;
    private TextView hasnum;
    /**
     * Filled from the launching Intent's "store_id" extra in initData and sent as target_store_id;
     * it is null if the extra is absent.
     */
    private String store_id ;

    private  RatingBar bar1;
    private RatingBar bar2;
    private RatingBar bar3;
    private RatingBar bar4;

    /**
     * Created with the activity on the main thread, so the delayed finish posted after a
     * successful submit runs on the UI thread.
     */
    private Handler mHandler=new Handler();

  @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_addshopcomment);
      initView();
      initData();
  }

    private void initView(){
        et_content= (EditText) findViewById(R.id.et_content);
        hasnum= (TextView) findViewById(R.id.hasnum_tv);
        bar1= (RatingBar) findViewById(R.id.bar1);
        bar2= (RatingBar) findViewById(R.id.bar2);
        bar3= (RatingBar) findViewById(R.id.bar3);
        bar4= (RatingBar) findViewById(R.id.bar4);


    }

    private void initData(){
      initTopBarForLeft("商家评论");

        store_id=getIntent().getStringExtra("store_id");



        /**
         * 输入框监听
         */
        //绑定Listener
        et_content.addTextChangedListener(new TextWatcher() {
            // Holds the full text from the latest onTextChanged call; afterTextChanged uses its
            // length to detect overflow.
            private CharSequence temp;//变化后的文本
            private int selectionStart;
            private int selectionEnd;
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                temp = s;
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Computed before any trimming, so a 71st character briefly gives -1; the setText
                // below runs this watcher again and the counter is recomputed for the trimmed
                // text.
                int number =num - s.length();//还可以输入多少字符
                hasnum.setText(number + "");
                selectionStart = et_content.getSelectionStart();
                selectionEnd = et_content.getSelectionEnd();
                if (temp.length() > num) {
                    // Deletes from one position before the selection start up to the selection
                    // end, which removes the character just before the cursor when nothing is
                    // selected.
                    s.delete(selectionStart -1, selectionEnd);
                    int tempSelection = selectionEnd;
                    et_content.setText(s);
                    et_content.setSelection(tempSelection);//恢复光标位置
                }
            }
        });
    }
   /**
    * Its View parameter gives it the shape of a click handler. Checks run in order: network, then
    * raw text empty (toast), then trimmed text empty (returns with no toast, so a whitespace-only
    * comment does nothing).
    */
   public  void commit(View view){
        if(!NetworkUtils.isNetOpen(this)){
            showToast(getResources().getString(R.string.no_network));


            return;
        }

    if (TextUtils.isEmpty(et_content.getText())) {

            showToast("评论内容不能为空");



        } else {
            String comment = et_content.getText().toString().trim();
       if(TextUtils.isEmpty(comment))
       {
           return;
       }



            String data1 = "";

            // The review fields and the token travel only inside the encrypted, URL-encoded data
            // field; the form adds the session id and the IV from the same encryption policy
            // instance.
            Map<String, Object> map = new HashMap<String, Object>();
            JSONObject json = new JSONObject();
            try {
                json.put("target_api", "http://203.0.113.10:8084/e/v/order/evaluate");
                json.put("token", HzdApplication.getInstance().getUsers().getToken());

                json.put("target_store_id", store_id);
                json.put("content", comment);
                json.put("order_id", "-1");
                // Each RatingBar's float rating goes under its own key: bar1 quality, bar2 speed,
                // bar3 service, bar4 attitude.
                json.put("quality", bar1.getRating());
                json.put("speed", bar2.getRating());
                json.put("service", bar3.getRating());
                json.put("attitude", bar4.getRating());;
                json.put("attitude",bar4.getRating() );
                json.put("type", "-1");
                data1 = ClientEncryptionPolicy.getInstance().encrypt(json);
                data1 = URLEncoder.encode(data1, "utf-8");
                map.put("security_session_id", HzdApplication.getSession_id());
                map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
                map.put("data", data1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The progress bar is shown and the keyboard hidden before the asynchronous post; both
            // callbacks below hide the progress bar again.
            showProgressBar(true,"正在评论中...");
            PublicUtils.hideSoftInput(this);
            HttpRequest.post(map, "http://203.0.113.10:8084/e/v/order/evaluate", new RequestJsonHandler() {
                @Override
                public void onRequestFinish(JsonData jsonData) {
                    showProgressBar(false);
                    try {
                        // The response is itself encrypted: its data field is decrypted with the
                        // IV returned beside it, then parsed as the JSON holding status and data.
                        String result = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"), jsonData.optString("iv"));
                        JSONObject json = new JSONObject(result);
                        JSONObject jsonObjectData = json.optJSONObject("data");
                        LogUtil.e("ME",json.toString()+"登陆");
                        // Status is tested in order: a handshake status from shakeHandCheck only
                        // shows a toast, 1 means success, and anything else shows data.text; a
                        // decrypt or parse error falls through to the generic server-error toast.
                        if (PublicUtils.shakeHandCheck(json.getInt("status"))) {
                            showToast("请求数据中...");
                        } else if(json.getInt("status")==1){


                            showToast("评论成功!");
                            // The screen closes 1000 ms after the success toast, through the
                            // main-thread handler.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            },1000);
                        } else {
                            showToast(jsonObjectData.getString("text"));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        showToast(getResources().getString(R.string.server_error_please_aggin_later));
                    }

                }

                @Override
                public void onRequestFail(FailData failData) {
                    super.onRequestFail(failData);
                    showProgressBar(false);
                    showToast(getResources().getString(R.string.server_error_please_aggin_later));
                    Log.e("ME", failData.getErrorType() + "失败");
                }
            });
        }

    }


}
