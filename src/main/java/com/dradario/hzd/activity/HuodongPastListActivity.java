/*
 * Fetches the list of past activities from the server when the screen is created and shows them in
 * a list; tapping a row opens the details screen for that row's activity id. getData posts the
 * request, and both callbacks hand the result to mHandler as a Message: what 101 carries a
 * response body and 102 carries a failure text. Parsing and view updates therefore run on the
 * thread that created the handler. Parsed HuodongPast objects are appended to pasts, the same list
 * the adapter was built on, and notifyDataSetChanged then refreshes the view. onCreate creates
 * pasts before initData builds the adapter around it.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.R;
import com.dradario.hzd.models.HuodongPast;
import com.dradario.hzd.models.TuanGouPoint;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.views.adapter.HuoDongPastAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuodongPastListActivity extends BaseFragmentActivity {

    private ListView hd_pastlist_lv;
    private HuoDongPastAdapter adapter;
    /**
     * Shared backing list. The adapter and the click listener read it, and the handler only
     * appends to it, so a row position is used directly as an index here.
     */
    private ArrayList<HuodongPast> pasts;
    private LinearLayout load_no_result_ll;

    /**
     * Receives network results on the thread that created the activity. Every message hides the
     * progress bar first, whichever branch follows.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showProgressBar(false);
            switch (msg.what) {
                case 101:
                    try {
                        String json_result = (String) msg.obj;
                        JSONObject json = new JSONObject(json_result);
                        // Status 1 means success. Any other value is an error whose message is
                        // read from data.text and shown as a toast, and the list is left
                        // unchanged. A missing status makes getInt throw, which lands in the catch
                        // below.
                        int status = json.getInt("status");
                        if (status == 1) {
                            JSONObject data = json.getJSONObject("data");
                            // optJSONArray returns null when products is absent or not an array,
                            // so that case shows the empty view instead of throwing.
                            JSONArray products_array = data.optJSONArray("products");
                            if (products_array == null) {
                                load_no_result_ll.setVisibility(View.VISIBLE);
                            } else {
                                for (int i = 0; i < products_array.length(); i++) {
                                    HuodongPast past = new HuodongPast();
                                    JSONObject product_json = (JSONObject) products_array.get(i);
                                    // Missing numeric fields fall back to 0 and missing strings to
                                    // empty text, so a sparse product still becomes a row.
                                    past.setProduct_name(product_json.optString("product_name",""));
                                    past.setProduct_path(product_json.optString("product_path",""));
                                    past.setProduct_summary(product_json.optString("product_summary",""));
                                    past.setProduct_id(product_json.optInt("product_id",0));
                                    past.setActivity_id(product_json.optInt("activity_id"));
                                    past.setActivity_status(product_json.optInt("activity_status",0));
                                    past.setLeft_time(product_json.optString("left_time",""));
                                    past.setJoin_count(product_json.optInt("join_count",0));
                                    past.setMarket_price(product_json.optDouble("market_price",0));
                                    past.setLast_price(product_json.optString("last_price",""));
                                    // Unlike the other fields, "groups" is read with getJSONArray.
                                    // A product without it throws JSONException, which stops
                                    // parsing at that product; rows added so far are still shown.
                                    JSONArray groups_array = product_json.getJSONArray("groups");
                                    ArrayList<TuanGouPoint> points = new ArrayList<TuanGouPoint>();
                                    for (int j = 0; j < groups_array.length(); j++) {
                                        JSONObject group_json = (JSONObject) groups_array.get(j);
                                        TuanGouPoint point = new TuanGouPoint();
                                        point.setNum(group_json.optInt("num",0));
                                        point.setPrice(group_json.optDouble("price",0));
                                        points.add(point);
                                    }
                                    past.setGroups(points);
                                    pasts.add(past);
                                }
                            }
                            // Checked again after the loop because products may be an empty array,
                            // which leaves pasts empty without taking the null branch.
                            if (pasts.size() == 0) {
                                load_no_result_ll.setVisibility(View.VISIBLE);
                            } else {
                                load_no_result_ll.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            JSONObject data = json.getJSONObject("data");
                            String text = data.getString("text");
                            showToast(text);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Applies the same visibility rule as the success path, so a failure on
                        // the very first product leaves the empty view showing.
                        load_no_result_ll.setVisibility(pasts.size() == 0 ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // The failure text from the HTTP callback is shown as it arrived.
                case 102:
                    String result = (String) msg.obj;
                    showToast(result);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huodongpastlist);
        pasts = new ArrayList<HuodongPast>();
        initView();
        initData();
    }

    private void initView() {
        hd_pastlist_lv = (ListView) findViewById(R.id.hd_pastlist_lv);
        load_no_result_ll = (LinearLayout) findViewById(R.id.load_no_result_ll);
    }

    private void initData() {
        initTopBarForLeft("往期活动");
        // The adapter holds the same pasts list, so later appends appear after
        // notifyDataSetChanged without creating a new adapter.
        adapter = new HuoDongPastAdapter(this, pasts,1);
        hd_pastlist_lv.setAdapter(adapter);
        hd_pastlist_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HuodongPastListActivity.this, HuoDongDetailsActivity.class);
                // The tapped row's activity id is passed to the details screen under the key
                // activity_id.
                intent.putExtra("activity_id", pasts.get(position).getActivity_id());
                startActivity(intent);
            }
        });
        getData();
    }

    /**
     * Shows the progress bar and posts with no parameters; the handler hides the bar for both
     * outcomes. pasts is not cleared here, so results are appended to whatever the list already
     * holds.
     */
    public void getData() {
        showProgressBar(true,"加载中...");
        HttpUtil.PostNORequest("http://203.0.113.10:8084/nv/activity/past", null, null, new HttpReturn() {
            @Override
            public void SuccessReturn(String result) {
                LogUtil.e("ME", "往期活动=" + result);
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


}
