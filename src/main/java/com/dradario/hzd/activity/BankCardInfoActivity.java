/*
 * Shows one bound bank card, with its name, number and logo taken from the launching intent, and
 * lets the user unbind it after confirming the pay password. Tapping the image opens a bottom
 * popup, and its delete button opens the six-digit password dialog. Confirming posts an encrypted
 * verify request through checkPassword, whose reply reaches mHandler as message 105 or 106. A
 * verified password then calls deleteBankCard, whose reply arrives as 111 or 112, and a successful
 * unbind closes the screen after one second. The card_id field and dialog_password carry state
 * between these asynchronous steps.
 */
package com.dradario.hzd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.ImageUtil;
import com.dradario.hzd.utils.PixelUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.widgets.PayPswdEditText;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *      银行卡信息显示
 *
 */
public class BankCardInfoActivity extends BaseFragmentActivity {

    private ImageView show_pop_iv; //显示POP

    private ImageView bank_logo_iv; //银行logo
    private TextView bank_name_tv; //银行名称
    private TextView bank_no_tv; //银行卡号

    /**
     * Card id read from the intent as a string; kept in a field because the handler only passes it
     * to deleteBankCard after the password reply confirms the password.
     */
    private String card_id;
    /**
     * Holds the bank_code extra sent by the list screen; ImageUtil.getBankType maps it to the logo
     * drawable.
     */
    private String card_type;

    /**
     * Root view kept so the delete popup has an anchor for showAtLocation.
     */
    private View layoutView;

    /**
     * Null until pay_PswdCheckDialog first runs, which is why the handler checks it before
     * dismissing.
     */
    private Dialog dialog_password; //密码Dialog

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated by hand rather than by layout id so the root view can be stored in layoutView.
        layoutView = getLayoutInflater().inflate(R.layout.activity_bankcardinfo, null);
        setContentView(layoutView);
        initView();
        initData();
    }

    /**
     * 初始化View
     */
    private void initView(){
        Intent intent = getIntent();
        String bank_name = intent.getStringExtra("bank_name");
        String card_no = intent.getStringExtra("card_no");
        card_id = intent.getStringExtra("card_id");
        card_type = intent.getStringExtra("card_type");

        show_pop_iv = (ImageView) findViewById(R.id.show_pop_iv);

        bank_logo_iv = (ImageView) findViewById(R.id.bank_logo_iv);
        bank_name_tv = (TextView) findViewById(R.id.bank_name_tv);
        bank_no_tv = (TextView) findViewById(R.id.bank_no_tv);

        bank_name_tv.setText(bank_name);
        bank_no_tv.setText(card_no);

        /** 设置显示卡号图标*/
        bank_logo_iv.setImageResource(ImageUtil.getBankType(card_type));
    }

    /**
     * 初始化Data数据事件
     */
    private void initData(){
        show_pop_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_deletebankcard_pop();
            }
        });
    }

    /**
     * 返回
     * @param view
     */
    public void back(View view){
        finish();
    }

    /**
     * 显示删除银行卡POP
     */
    private void show_deletebankcard_pop(){
        View view=getLayoutInflater().inflate(R.layout.pop_bank_delete, null);
        //findView
        Button delte_bt = (Button) view.findViewById(R.id.delte_bt);  //删除按钮
        Button cancel_bt = (Button) view.findViewById(R.id.cancel_bt); //取消按钮
        //popupWindow
        final PopupWindow window = new PopupWindow(view, PixelUtil.getWindowWid(this), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(view);
        // A focusable popup takes key and touch focus, so its buttons respond and the back key can
        // close it.
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(0xffdfdfdf));
        window.showAtLocation(layoutView, Gravity.BOTTOM, 0, 0);
        /** 删除银行卡事件*/
        delte_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the password dialog opens, so only the dialog
                // stays on screen.
                window.dismiss();
                pay_PswdCheckDialog();
            }
        });
        /** 取消事件*/
        cancel_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }

    /**
     *访问服务器删除银行卡
     */
    public void deleteBankCard(String card_id){
        // Builds a JSON payload with target_api, card_id and the user's token. The whole object is
        // encrypted by ClientEncryptionPolicy, URL-encoded as UTF-8 and sent as data, together
        // with the session id and the cipher iv. If an exception occurs it is only printed, and
        // the request is still posted with the map as it stands.
        HashMap<String, String> map = new HashMap<>();
        JSONObject json = new JSONObject();
        try {
            json.put("target_api", "http://203.0.113.10:8084/e/v/personal/wallet/card_delete");
            json.put("card_id", card_id);
            json.put("token", HzdApplication.getInstance().getUsers().getToken());
            String edata1 = URLEncoder.encode(
                    ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("data", edata1);
            map.put("iv", ClientEncryptionPolicy.getInstance()
                    .getIV());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both callbacks forward the raw result string to mHandler, so parsing and toasts run on
        // the thread that created the handler, the main thread.
        HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/wallet/card_delete", map,
                null, new HttpReturn() {

                    @Override
                    public void SuccessReturn(String result) {
                        Message message = mHandler.obtainMessage();
                        message.what = 111;
                        message.obj = result;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void FailReturn(String result) {
                        Message message = mHandler.obtainMessage();
                        message.what = 112;
                        message.obj = result;
                        mHandler.sendMessage(message);

                    }
                });
    }

    /**
     * Single dispatcher for both requests: 105/106 answer the password check and 111/112 answer
     * the delete. Every message first hides the progress bar.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showProgressBar(false);
            switch (msg.what) {
                // A status that shakeHandCheck accepts only shows a waiting toast. Status 1 means
                // the call succeeded, -1 asks for a new login, and any other value shows the
                // server's data.text.
                case 105: //密码验证
                    try {
                        String result = (String) msg.obj;
                        JSONObject json = new JSONObject(result);
                        // getInt throws when status is absent, and the catch below then ends the
                        // case without a toast.
                        int status = json.getInt("status");
                        if (PublicUtils.shakeHandCheck(status)) {
                            showToast("请求数据中...");
                        } else if (status == 1) {
                            /**  密码验证通过后删除银行卡*/
                            if(json.getJSONObject("data").optInt("is_true",0) == 1){ /** 密码验证正确*/
                                if (dialog_password != null) {
                                    dialog_password.dismiss();
                                }
                                // The progress bar shown here stays up until the delete reply (111
                                // or 112) reaches this handler and hides it.
                                showProgressBar(true,"删除中...");
                                deleteBankCard(card_id);
                            }else{
                                showToast("输入密码不正确，请重新输入");
                            }
                        } else if (status == -1) {
                            HzdApplication.showReloginDialog(BankCardInfoActivity.this, true);///重新登陆
                        } else {
                            JSONObject data = json.getJSONObject("data");
                            showToast(data.optString("text", ""));
                        }
                    } catch (JSONException e) {

                        // A malformed reply ends handling silently; the progress bar was already
                        // hidden above.
                        break;
                    }
                    break;
                case 106:///失败
                {
                    String result = (String) msg.obj;
                    showToast(result);
                    break;
                }
                case 111: ///删除银行卡
                    try {
                        String result = (String) msg.obj;
                        JSONObject json = new JSONObject(result);
                        // Unlike the 105 branch, a missing status defaults to -1. For example, the
                        // reply {} leads to the relogin dialog rather than a parse error.
                        int status = json.optInt("status", -1);
                        if (PublicUtils.shakeHandCheck(status)) {
                            showToast("请求数据中...");
                        } else if (status == 1) {
                            showToast("银行卡解绑成功");
                            // Posting a Runnable to mHandler does not go through handleMessage. It
                            // delays finish() by 1000 ms so the success toast can appear first.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            },1000);
                        } else if(status == -1){
                            HzdApplication.showReloginDialog(BankCardInfoActivity.this, true);
                        } else {
                            // Falls back to a fixed network-error text when data has no text
                            // field; a missing data object throws and falls into the catch.
                            String text = json.getJSONObject("data").optString("text",
                                    "网络异常");
                            showToast(text);
                        }
                    }catch (JSONException e)
                    {
                        break;
                    }
                    break;
                case 112://失败
                {
                    String add_false_result = (String) msg.obj;
                    showToast(add_false_result);
                    break;
                }
            }
        }
    };

    /**
     * 支付密码确认Dialog
     */
    public void pay_PswdCheckDialog(){
        // Each call builds a new dialog and replaces the previous reference.
        dialog_password = new Dialog(this,
                R.style.DefaultDialog);///密码Dialog
        dialog_password.setCancelable(true);
        dialog_password.setCanceledOnTouchOutside(true);

        LinearLayout layout = (LinearLayout) LayoutInflater.from(
                this).inflate(R.layout.dialog_pay_password, null);

        final PayPswdEditText paypswd_pet = (PayPswdEditText) layout.findViewById(R.id.paypswd_pet);
        Button btn_confirm = (Button) layout.findViewById(R.id.btn_confirm);
        dialog_password.setContentView(layout);
        btn_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Exactly six digits are required. For example, entering 5 digits only shows a
                // toast and sends no request.
                if(paypswd_pet.getEditNumber().length()!=6){
                    showToast("请输入完整的密码!");
                }else{
                    checkPassword(paypswd_pet.getEditNumber());
                }

            }
        });
        // Width is overridden after show() with the full display width in pixels, replacing the
        // width from the dialog style.
        dialog_password.show();
        //强制设置 dialog的宽度为 全屏
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog_password.getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        dialog_password.getWindow().setAttributes(lp);
    }

    /**
     * 密码验证
     */
    public void checkPassword(String pswd_str){
        // Same encrypted envelope as deleteBankCard, but carrying pwd instead of card_id; replies
        // come back as 105 on success and 106 on transport failure.
        HashMap<String, String> map = new HashMap<>();
        JSONObject json = new JSONObject();
        try {
            json.put("target_api", "http://203.0.113.10:8084/e/v/personal/wallet/pay_pwd_verify");
            json.put("pwd", pswd_str);
            json.put("token", HzdApplication.getInstance().getUsers().getToken());
            String edata1 = URLEncoder.encode(
                    ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("data", edata1);
            map.put("iv", ClientEncryptionPolicy.getInstance()
                    .getIV());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/wallet/pay_pwd_verify", map,
                null, new HttpReturn() {

                    @Override
                    public void SuccessReturn(String result) {
                        Message message = mHandler.obtainMessage();
                        message.what = 105;
                        message.obj = result;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void FailReturn(String result) {
                        Message message = mHandler.obtainMessage();
                        message.what = 106;
                        message.obj = result;
                        mHandler.sendMessage(message);
                    }
                });
    }
}
