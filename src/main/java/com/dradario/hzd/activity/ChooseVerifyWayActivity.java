/*
 * Verifies the signed-in user's current phone number before a new number is bound. The number
 * comes from the user object in HzdApplication; the send control requests an SMS code and, on
 * status 1, starts a 60 second TimeCount on that control. The commit button sends the typed code
 * and, on status 1, opens BindNewPhoneActivity with the returned auth_code and closes. Both
 * requests put their parameters in a JSON object encrypted by ClientEncryptionPolicy, post it with
 * the session id and IV, and decrypt the reply with the reply's own iv.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.Users;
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

public class ChooseVerifyWayActivity extends BaseFragmentActivity {
    private TextView old_bindphone_tv;
    private TextView call_phone_tv;
    private EditText verify_et;//验证码
    private TextView send_verify_tv;//获取验证码
    private Button commit_bt;//提交
    /**
     * Created in initData, started only after a code is sent with status 1, and cancelled in
     * onDestroy.
     */
    public TimeCount time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooseverifyway);
        initView();
        initData();
    }

    private void initView() {
        commit_bt = (Button)findViewById(R.id.commit_bt);
        old_bindphone_tv = (TextView)findViewById(R.id.old_bindphone_tv);
        send_verify_tv = (TextView)findViewById(R.id.send_verify_tv);
        verify_et = (EditText)findViewById(R.id.verify_et);
        call_phone_tv = (TextView)findViewById(R.id.call_phone_tv);

    }

    private void initData() {
        initTopBarForLeft("选择验证方式");
        Users users = HzdApplication.getInstance().getUsers();
        // Final so the click listeners can capture it; each handler rechecks it for null and
        // empty.
        final String phone_no = users.getPhone();
        LogUtil.e("ME","手机号="+phone_no);
        old_bindphone_tv.setText(phone_no);
        commit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a length below 11 is rejected; longer numbers pass.
                if (null != phone_no&& !phone_no.equals("")){
                    if (phone_no.length() < 11){
                        showToast("手机号码格式不正确");
                    }else {
                        String veriryno = verify_et.getText().toString().trim();
                        // trim() never returns null, so the empty check is what rejects a blank
                        // code.
                        if (null != veriryno && !veriryno.equals("")){
                            sendChangePhoneRequest(phone_no, veriryno);
                        }else {
                            showToast("短信验证码不能为空");
                        }
                    }

                }else {
                    showToast("手机号码不能为空");
                }
            }
        });
        send_verify_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != phone_no&& !phone_no.equals("")){
                    if (phone_no.length() < 11){
                        showToast("手机号码格式不正确");
                    }else {
                        sendchangePhoneverify(phone_no);
                    }

                }else {
                    showToast("手机号码不能为空");
                }
            }
        });
        call_phone_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and places no call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4000000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // 60000 ms total with 1000 ms ticks, so the label counts down once per second until
        // onFinish.
        time = new TimeCount(60000, 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancelled so ticks stop touching the views once the activity is gone.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Re-enables the send control once the countdown ends.
            send_verify_tv.setText("重新验证");
            send_verify_tv.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Each tick keeps the control unclickable, blocking another send during the countdown.
            send_verify_tv.setClickable(false);
            // Integer division of the remaining milliseconds gives whole seconds; 59500 shows as
            // 59.
            send_verify_tv.setText("  " + millisUntilFinished / 1000 + "秒  ");
        }
    }

    public void sendchangePhoneverify(String phone) {
        // The network is checked before building the request; sendChangePhoneRequest makes no such
        // check.
        if (!NetworkUtils.isNetOpen(this)) {
            showToast(getResources().getString(R.string.no_network));
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            JSONObject json = new JSONObject();

            try {
                // The target API is carried inside the encrypted payload as well as in the post
                // URL.
                json.put("target_api", "http://203.0.113.10:8084/e/v/phone/getVerifyCode");
                json.put("phone",phone);
                json.put("type", 4);
                json.put("token", HzdApplication.getInstance().getUsers().getToken());
                // The encrypted JSON is URL-encoded as UTF-8 before it goes into the map with the
                // session id and IV.
                String edata1 = URLEncoder.encode(ClientEncryptionPolicy
                        .getInstance().encrypt(json), "utf-8");
                map.put("security_session_id", HzdApplication.getSession_id());
                map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
                map.put("data", edata1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.post(map, "http://203.0.113.10:8084/e/v/phone/getVerifyCode", new RequestJsonHandler() {
                @Override
                public void onRequestFinish(JsonData jsonData) {
                    try {
                        // The reply is decrypted with its own iv. A missing "data" object reads as
                        // null, so status 1 still starts the countdown; any exception shows a toast.
                        String data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"), jsonData.optString("iv"));
                        LogUtil.e("ME", data);
                        JSONObject jSONObject = new JSONObject(data);
                        JSONObject jsonObjectData = jSONObject.optJSONObject("data");
                        // A status that passes shakeHandCheck only shows a wait message; otherwise
                        // status 1 is success and any other status shows the server's "text".
                        if (PublicUtils.shakeHandCheck(jSONObject.getInt("status"))) {
                            showToast("请求数据中...");
                        } else {
                            if (jSONObject.getInt("status") == 1) {
                                showToast("发送验证码成功,请注意查收");
                                time.start();//开始计时
                            } else {
                                showToast(jsonObjectData.getString("text"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(getResources()
                                .getString(R.string.server_error_please_aggin_later));
                    }
                }

                @Override
                public void onRequestFail(FailData failData) {
                    // A failed transport shows the same generic server error as a bad reply.
                    super.onRequestFail(failData);
                    showToast(getResources()
                            .getString(R.string.server_error_please_aggin_later));
                }
            });
        }
    }

    //验证修改手机的验证码
    public void sendChangePhoneRequest(String phone, String verify_no) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        JSONObject json = new JSONObject();
        try {
            // Sends the phone number with the code the user typed, in the same encrypted form as
            // the send request.
            json.put("target_api", "http://203.0.113.10:8084/e/v/phone/verify_phone");
            json.put("phone",phone);
            json.put("code", verify_no);
            json.put("token", HzdApplication.getInstance().getUsers().getToken());
            String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
            map.put("data", edata1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.post(map, "http://203.0.113.10:8084/e/v/phone/verify_phone", new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                try {
                    String data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"), jsonData.optString("iv"));
                    JSONObject jSONObject = new JSONObject(data);
                    // getJSONObject throws when "data" is absent, so unlike the send request, any
                    // reply without it, even status 1, ends in the error toast.
                    JSONObject jsonObjectData = jSONObject.getJSONObject("data");
                    if (PublicUtils.shakeHandCheck(jSONObject.getInt("status"))) {
                        showToast("请求数据中...");
                    } else {
                        if (jSONObject.getInt("status") == 1) {
                            // optString gives "" when auth_code is missing, and that empty value
                            // is still passed on.
                            String auth_code = jsonObjectData.optString("auth_code");
                            Intent intent = new Intent(ChooseVerifyWayActivity.this, BindNewPhoneActivity.class);
                            intent.putExtra("auth_code", auth_code);
                            startActivity(intent);
                            // Finished so going back from the new-phone screen skips this one.
                            finish();
                        } else {
                            showToast(jsonObjectData.getString("text"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getResources()
                            .getString(R.string.server_error_please_aggin_later));
                }
            }

            @Override
            public void onRequestFail(FailData failData) {
                super.onRequestFail(failData);
                showToast(getResources()
                        .getString(R.string.server_error_please_aggin_later));
            }
        });
    }
}
