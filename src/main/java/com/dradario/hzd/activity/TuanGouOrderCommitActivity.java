/*
 * Confirms a group-buy order. The quantity, unit price and order, activity and product ids come
 * from the launching Intent, and the shipping address is the user's default address held by
 * HzdApplication. A running total is kept in price_tv as the quantity is typed or stepped with the
 * minus and plus buttons. After network, address and quantity checks and a confirm dialog, an
 * encrypted order request is posted, and a status 1 reply opens SelectPaymentActivity. The address
 * views are refreshed when an AddressEvent arrives through EventBus, which this screen registers
 * for in onCreate and leaves in onDestroy.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.utils.DialogUtil;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.NetworkUtils;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.event.AddressEvent;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;

import de.greenrobot.event.EventBus;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TuanGouOrderCommitActivity extends BaseFragmentActivity implements View.OnClickListener {
    private LinearLayout address_ll;
    private TextView address_name_tv;
    private TextView address_phone_tv;
    private TextView address_tv;
    private TextView no_address_tv;
    private Button addorder_commit_bt;
    private EditText count_et;
    private TextView count_reduce_tv;
    private TextView count_add_tv;
    private TextView price_tv;
    /**
     * Unit price from the Intent, 0 if absent; every total shown is quantity times this value,
     * e.g. 3 × 12.5 shows "37.5".
     */
    private double price;
    /**
     * 0 doubles as "no order id": submitOrders sends order_id only when it is non-zero.
     */
    private int order_id;
    private int activity_id;
    private int product_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuangouordercommit);
        // Pairs with the unregister in onDestroy; onEventMainThread receives AddressEvent only
        // while this registration is active.
        EventBus.getDefault().register(this);
        // initView must run before initData, because initAddress and the listener setup use the
        // views it looks up.
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        address_ll = (LinearLayout) findViewById(R.id.address_ll);
        address_name_tv = (TextView) findViewById(R.id.address_name_tv);
        address_phone_tv = (TextView) findViewById(R.id.address_phone_tv);
        address_tv = (TextView) findViewById(R.id.address_tv);
        no_address_tv = (TextView) findViewById(R.id.no_address_tv);
        count_reduce_tv = (TextView) findViewById(R.id.count_reduce_tv);
        count_add_tv = (TextView) findViewById(R.id.count_add_tv);
        price_tv = (TextView) findViewById(R.id.price_tv);
        count_et = (EditText) findViewById(R.id.count_et);
        addorder_commit_bt = (Button) findViewById(R.id.addorder_commit_bt);
    }

    private void initData() {
        initTopBarForLeft("确认订单");
        initAddress();
        no_address_tv.setOnClickListener(this);
        address_ll.setOnClickListener(this);
        addorder_commit_bt.setOnClickListener(this);
        count_reduce_tv.setOnClickListener(this);
        count_add_tv.setOnClickListener(this);
        Intent intent = getIntent();
        int purchase_num = intent.getIntExtra("purchase_num", 0);
        price = intent.getDoubleExtra("price", 0);
        order_id = intent.getIntExtra("order_id", 0);
        activity_id = intent.getIntExtra("activity_id", 0);
        product_id = intent.getIntExtra("product_id", 0);
        // The TextWatcher is added only after this setText, so the starting total is computed
        // directly on the next line.
        count_et.setText(String.valueOf(purchase_num));
        price_tv.setText(String.valueOf(purchase_num * price));
        count_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.toString().startsWith("0")) {

                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (str == null || str.length() == 0) {
                    price_tv.setText("0");
                } else {
                    price_tv.setText(String.valueOf(Integer.valueOf(str) * price));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_ll:
            // Both the address row and the "no address" placeholder open AddressActivity; the
            // fields here change only through initAddress.
            case R.id.no_address_tv://没有地址 或者跳转到地址列表
                startActivity(new Intent(this, AddressActivity.class));
                break;
            case R.id.count_reduce_tv://商品数量选择
                String count2 = count_et.getText().toString().trim();
                // Decrement stops at zero: "0" only raises a toast, while "5" becomes "4" and the
                // total is recomputed for 4.
                if (Integer.valueOf(count2) == 0) {
                    showToast("数量不能小于0");
                } else {
                    count_et.setText(String.valueOf(Integer.valueOf(count2) - 1));
                    price_tv.setText(String.valueOf((Integer.valueOf(count2) - 1) * price));
                }
                break;
            case R.id.count_add_tv://商品数量选择
                String count1 = count_et.getText().toString().trim();
                // Increment is capped by an exact comparison with 99999: 99998 may still step to
                // 99999, but 99999 is refused.
                if (Integer.valueOf(count1) == 99999) {
                    showToast("数量已最大");
                } else {
                    count_et.setText(String.valueOf(Integer.valueOf(count1) + 1));
                    price_tv.setText(String.valueOf((Integer.valueOf(count1) + 1) * price));
                }
                break;
            case R.id.addorder_commit_bt:
                // Checks run in order (network, default address, quantity), and the first failure
                // shows a toast and returns before any dialog.
                if(!NetworkUtils.isNetOpen(this)){
                    showToast(this.getResources().getString(R.string.no_network));
                    return;
                }
                if (HzdApplication.getInstance().getUsers().getDefault_address() == null) {
                    showToast("还没选择默认地址呢！");
                    return;
                }
                final String num = count_et.getText().toString().trim();
                // Rejects an empty quantity and a quantity made of one to five zeros; the trimmed
                // text is what gets sent as purchase_num.
                if (num == null || num.equals("") || num.equals("0") || num.equals("00") || num.equals("000") || num.equals("0000") || num.equals("00000")) {
                    showToast("数量不能为0");
                    return;
                }
                // The order is sent only from clickOK; choosing no leaves the screen unchanged.
                DialogUtil.showPublicDialog(this, "是否提交订单？", true, new DialogUtil.DialogBack() {
                    @Override
                    public void clickOK() {
                        submitOrders(num);
                    }
                    @Override
                    public void clickNO() {
                    }
                });
                break;
        }
    }

    /**
     * Builds a JSON payload from the user token, default address id, activity, product, quantity,
     * optional order id and user id. It encrypts the payload with ClientEncryptionPolicy,
     * URL-encodes the result as UTF-8, and posts it as "data" together with the session id and IV.
     */
    private void submitOrders(final String num) {
        Map<String, Object> map = new HashMap<>();
        JSONObject json = new JSONObject();
        try {
            json.put("target_api", "http://203.0.113.10:8084/e/v/activity/order_submit");
            json.put("token", HzdApplication.getInstance().getUsers().getToken());//用户标识
            json.put("address_id", HzdApplication.getInstance().getUsers().getDefault_address().getAddress_id());//收货地址编号
            json.put("activity_id", activity_id);//活动编号
            json.put("product_id", product_id);//商品编号
            json.put("purchase_num", num);//数量
            if (order_id != 0) {
                json.put("order_id", order_id);//订单id
            }
            json.put("target_user_id", HzdApplication.getInstance().getUsers().getUser_id());
            // The encrypted text is URL-encoded before it goes into the form map.
            String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
            map.put("data", edata1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.e("ME", "提交订单");
        PublicUtils.hideSoftInput(this);
        // The progress bar shown here is hidden in both onRequestFinish and onRequestFail.
        showProgressBar(true, "正在提交订单中...");
        HttpRequest.post(map, "http://203.0.113.10:8084/e/v/activity/order_submit", new RequestJsonHandler() {
            @Override
            public void onRequestFinish(final JsonData jsonData) {
                showProgressBar(false);

                try {
                    // The reply is encrypted too: its outer "data" and "iv" are decrypted into
                    // JSON, whose inner "data" object holds either the order fields or an error
                    // "text".
                    String result = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"), jsonData.optString("iv"));
                    JSONObject response = new JSONObject(result);
                    JSONObject date = response.getJSONObject("data");
                    LogUtil.e("ME", response.toString() + "提交订单");
                    // shakeHandCheck is consulted before the status value itself; when it returns
                    // true, only a toast is shown and the reply is not processed further.
                    if (PublicUtils.shakeHandCheck(response.getInt("status"))) {
                        showToast("请求数据中...");
                        return;
                    }
                    if (response.getInt("status") == 1) {
                        showToast("提交订单成功!");
                        // total_money is passed to SelectPaymentActivity as a string; finish()
                        // removes this screen so Back from payment does not return to it.
                        startActivity(new Intent(TuanGouOrderCommitActivity.this, SelectPaymentActivity.class).putExtra("order_id", date.getInt("order_id")).putExtra("order_no",date.getString("order_no")).putExtra("moneyTotal",""+date.getDouble("total_money")));
                        finish();
                        return;
                    }
                    // Any status other than 1 shows the server-supplied message from the inner
                    // data object.
                    if (response.getInt("status") != 1) {
                        showToast(date.getString("text"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(final FailData failData) {
                super.onRequestFail(failData);
                showProgressBar(false);
                showToast(TuanGouOrderCommitActivity.this.getResources().getString(R.string.server_error_please_aggin_later));
                Log.i("result", failData.getErrorType() + "失败");

            }
        });
    }

    /**
     * EventBus delivers this on the main thread, so updating views here is allowed.
     */
    public void onEventMainThread(AddressEvent event) {
        initAddress();
    }

    /**
     * Exactly one of address_ll and no_address_tv is visible, chosen by whether a default address
     * exists.
     */
    private void initAddress() {
        if (HzdApplication.getInstance().getUsers().getDefault_address() != null) {
            address_name_tv.setText(HzdApplication.getInstance().getUsers().getDefault_address().getContact_man());
            address_tv.setText(HzdApplication.getInstance().getUsers().getDefault_address().getAddress());
            address_phone_tv.setText(HzdApplication.getInstance().getUsers().getDefault_address().getContact_phone());
            address_ll.setVisibility(View.VISIBLE);
            no_address_tv.setVisibility(View.GONE);
        } else {
            no_address_tv.setVisibility(View.VISIBLE);
            address_ll.setVisibility(View.GONE);
        }
    }
}
