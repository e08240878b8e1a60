/*
 * Shows service workers in a paged grid with pull-to-refresh and load-more, and lets the user add,
 * edit or delete them. getWorkerInfos and delete_worker build an encrypted JSON request and post
 * it; their callbacks pass the raw reply to mHandler as a Message whose what code (101/102 or
 * 111/112) picks the branch that parses it. That branch updates the workers list, the grid adapter
 * and the refresh and load-more widgets. The page field is shared by onCreate, onResume, the
 * refresh and load-more callbacks and the failure branch, so a page-1 reply replaces the list and
 * later pages append to it. Tapping a grid item opens WorkerDialog, which either starts
 * AlertWorkerActivity or calls delete_worker.
 */
package com.dradario.hzd.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.Worker;
import com.dradario.hzd.utils.DialogUtil;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.adapter.WorkerAdapter;
import com.dradario.hzd.views.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreGridViewContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkerShowActivity extends BaseFragmentActivity {

    private GridViewWithHeaderAndFooter workers_gv;
    private Button addworker_bt;
    private WorkerAdapter adapter;
    /**
     * Backing list for the grid. A page-1 reply clears it, later pages append, and a successful
     * delete removes one entry; each change is followed by adapter.notifyDataSetChanged.
     */
    private ArrayList<Worker> workers;
    /**
     * Page most recently requested, starting at 1. Load-more increments it before fetching,
     * refresh and onResume reset it to 1, and a failed load-more steps it back.
     */
    private int page = 1;
    /**
     * current_page and page_count come from each successful list reply. While current_page is
     * below page_count, the load-more container is told more data exists: 2 of 3 allows another
     * load, 3 of 3 does not.
     */
    private int current_page;
    private int page_count;

    /**
     * Shown in place of the pull-to-refresh frame when a successful list reply leaves workers
     * empty.
     */
    private LinearLayout load_no_result_ll;
    private LoadMoreGridViewContainer collection_loop_load_more_container;
    private PtrClassicFrameLayout collection_loop_grid_view_frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workershow);
        initTopBarForLeft("服务人员管理");
        workers = new ArrayList<Worker>();
        initView();
        initData();
        showProgressBar(true, "加载中...");
        // The first request goes out before the guide check; its reply arrives later through
        // mHandler, which hides this progress bar again.
        getWorkerInfos(page);

        // The guide dialog appears while the isWorkerShowGuide preference is false or absent; the
        // same key is passed to DialogUtil along with the image array.
        boolean isShowGuideOfWorkerShow = PreferenceManager.getDefaultSharedPreferences(WorkerShowActivity.this).getBoolean("isWorkerShowGuide",false);
        if (!isShowGuideOfWorkerShow) {
            int[] pics = { R.mipmap.gpic41 };
            DialogUtil.showGuideDialog(this, "isWorkerShowGuide", pics);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both flags are static fields of the add and edit screens. Both are cleared before
        // reloading, so a later resume fetches again only if one of them is set anew.
        if (AddWorkerActivity.isNeedUpdata || AlertWorkerActivity.isNeedUpdata) {
            AddWorkerActivity.isNeedUpdata = false;
            AlertWorkerActivity.isNeedUpdata = false;
            // Resetting to page 1 makes the reply clear the list and replace it with the first
            // page, so added or edited workers show up.
            page = 1;
            showProgressBar(true, "加载中...");
            getWorkerInfos(page);
        }
    }

    private void initView() {
        workers_gv = (GridViewWithHeaderAndFooter) findViewById(R.id.workers_gv);
        addworker_bt = (Button) findViewById(R.id.addworker_bt);
        load_no_result_ll = (LinearLayout) findViewById(R.id.load_no_result_ll);
        collection_loop_grid_view_frame = (PtrClassicFrameLayout) findViewById(R.id.collection_loop_grid_view_frame);
        collection_loop_load_more_container = (LoadMoreGridViewContainer) findViewById(R.id.collection_loop_load_more_container);

        collection_loop_load_more_container.useDefaultHeader();
        collection_loop_load_more_container.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Advances the shared page before requesting, so the reply handler sees a page
                // above 1 and appends instead of clearing; if this request fails, the 102 branch
                // moves the page back.
                page = page + 1;
                getWorkerInfos(page);
            }
        });
        // Keeps the refresh header visible for at least 1000 ms even when the reply comes sooner.
        collection_loop_grid_view_frame.setLoadingMinTime(1000);
        collection_loop_grid_view_frame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Tests the grid itself rather than the content view passed in, so pulling down
                // starts a refresh only when the grid is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, workers_gv, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always restarts from page 1, whose reply clears the list before
                // adding, so entries from later pages are dropped until loaded again.
                page = 1;
                getWorkerInfos(page);
            }
        });
    }

    private void initData() {
        // The adapter is built over the workers list that the handler later edits in place.
        adapter = new WorkerAdapter(this, workers);
        workers_gv.setAdapter(adapter);
        addworker_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WorkerShowActivity.this, AddWorkerActivity.class);
                startActivity(intent);
            }
        });

        workers_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                LogUtil.e("ME","item"+i);
                // Positions outside the list, such as a header or footer cell, are ignored, so
                // workers.get never goes out of range.
                if (i < workers.size()) {
                    // The position travels with the dialog so it can be passed on to
                    // delete_worker.
                    WorkerDialog dialog = new WorkerDialog(WorkerShowActivity.this,workers.get(i),i);
                    dialog.show();
                }
            }
        });
    }

    // ---------------  getWorkerInfos ----------------//
    public void getWorkerInfos(final int page) {
        // Fetches one page of ten workers. The parameter page shadows the field, and the callbacks
        // capture the parameter, so each reply is tagged with the page it asked for even if the
        // field changes meanwhile.
        HashMap<String, String> map = new HashMap<String, String>();
        JSONObject json = new JSONObject();
        try {
            json.put("target_api", "http://203.0.113.10:8084/e/v/personal/smgr/waiter");
            json.put("page", String.valueOf(page));
            json.put("pagesize", String.valueOf(10));
            json.put("token", HzdApplication.getInstance().getUsers().getToken());
            // The request fields are encrypted into one string and URL-encoded. That string is
            // sent as data together with the session id and the IV from the same
            // ClientEncryptionPolicy instance.
            String edata1 = ClientEncryptionPolicy.getInstance().encrypt(json);
            edata1 = URLEncoder.encode(edata1, "utf-8");
            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("data", edata1);
            map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/smgr/waiter", map, null, new HttpReturn() {
            @Override
            public void SuccessReturn(String result) {
                LogUtil.e("ME","获得服务人员接口="+result);
                // Replies are posted to mHandler instead of being handled here, so parsing and all
                // view updates run in handleMessage.
                Message message = mHandler.obtainMessage();
                message.what = 101;
                // arg1 carries the requested page so the handler can tell a first page from an
                // appended one. The failure message carries it too.
                message.arg1 = page;
                message.obj = result;
                mHandler.sendMessage(message);
            }

            @Override
            public void FailReturn(String result) {
                LogUtil.e("ME","获得服务人员接口="+result);
                Message message = mHandler.obtainMessage();
                message.what = 102;
                message.arg1 = page;
                message.obj = result;
                mHandler.sendMessage(message);
            }
        });
    }

    //---------------  delete_worker ------------------------------------------//
    public void delete_worker(final String waiter_id,final int item) {
        // Requests deletion of one worker. The id travels in the message data, so a successful
        // reply can remove the entry with that id.
        HashMap<String, String> map = new HashMap<String, String>();
        JSONObject json = new JSONObject();
        try {
            // Built the same way as the list request, with waiter_id in place of the paging
            // fields.
            json.put("target_api", "http://203.0.113.10:8084/e/v/personal/smgr/waiter_delete");
            json.put("waiter_id", waiter_id);
            json.put("token", HzdApplication.getInstance().getUsers().getToken());
            String edata1 = ClientEncryptionPolicy.getInstance().encrypt(json);
            edata1 = URLEncoder.encode(edata1, "utf-8");
            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("data", edata1);
            map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/smgr/waiter_delete", map, null, new HttpReturn() {
            @Override
            public void SuccessReturn(String result) {
                LogUtil.e("ME","删除服务人员="+result);
                Message message = mHandler.obtainMessage();
                message.what = 111;
                message.arg1 = item;
                Bundle data = new Bundle();
                data.putString("waiter_id", waiter_id);
                message.setData(data);
                message.obj = result;
                mHandler.sendMessage(message);
            }

            @Override
            public void FailReturn(String result) {
                LogUtil.e("ME","删除服务人员="+result);
                Message message = mHandler.obtainMessage();
                // The failure message carries neither the position nor the id. Code 112 reaches
                // the default branch of handleMessage, where only the shared progress-bar hiding
                // takes effect.
                message.what = 112;
                message.obj = result;
                mHandler.sendMessage(message);
            }
        });
    }
    /**
     * Detail popup for one worker, created from a grid tap with the worker and its list position.
     * Each of its buttons closes it first; two of them then start editing or deletion.
     */
    class WorkerDialog extends Dialog {
        Context context;
        Worker worker;
        int position;

        public WorkerDialog(Context context,Worker worker,int position) {
            // Uses the loadingDialogStyle theme instead of the default dialog theme.
            super(context, R.style.loadingDialogStyle);
            this.context = context;
            this.worker = worker;
            this.position = position;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            View dialog_view=getLayoutInflater().inflate(R.layout.dialog_worker_layout,null);
            setContentView(dialog_view);
            CircleImageView worker_civ = (CircleImageView) dialog_view.findViewById(R.id.worker_civ);//头像
            ImageView close_iv = (ImageView)dialog_view.findViewById(R.id.close_iv);//关闭
            TextView worker_name_tv = (TextView)dialog_view.findViewById(R.id.worker_name_tv);//名字
            TextView worker_no_tv = (TextView)dialog_view.findViewById(R.id.worker_no_tv);//身份证
            ImageView back_id_iv = (ImageView)dialog_view.findViewById(R.id.back_id_iv);
            ImageView front_id_iv = (ImageView)dialog_view.findViewById(R.id.front_id_iv);
            ImageView inhand_id_iv = (ImageView)dialog_view.findViewById(R.id.inhand_id_iv);
            Button delete_worker_bt = (Button)dialog_view.findViewById(R.id.delete_worker_bt);
            Button alert_worker_bt = (Button)dialog_view.findViewById(R.id.alert_worker_bt);
            // Text and all four images come straight from the Worker; ImageLoader loads each image
            // URL asynchronously with the app-wide display options.
            worker_name_tv.setText(worker.getWaiter_name());
            worker_no_tv.setText(worker.getId_num());
            ImageLoader.getInstance().displayImage(worker.getHead_img(), worker_civ, HzdApplication.options);
            ImageLoader.getInstance().displayImage(worker.getBack_id_img(), back_id_iv, HzdApplication.options);
            ImageLoader.getInstance().displayImage(worker.getFront_id_img(), front_id_iv, HzdApplication.options);
            ImageLoader.getInstance().displayImage(worker.getInhand_id_img(), inhand_id_iv, HzdApplication.options);
            close_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WorkerDialog.this.dismiss();

                }
            });

            delete_worker_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before the request, so the next visible result is
                    // whatever toast the 111 branch of mHandler shows.
                    WorkerDialog.this.dismiss();
                    delete_worker(String.valueOf(worker.getWaiter_id()),position);
                }
            });

            alert_worker_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WorkerDialog.this.dismiss();
                    Intent alter_intent = new Intent(WorkerShowActivity.this,AlertWorkerActivity.class);
                    // The numeric id is turned into a string by concatenation, so every extra
                    // passed to the edit screen is a String.
                    alter_intent.putExtra("waiter_id",""+worker.getWaiter_id());
                    alter_intent.putExtra("waiter_name",worker.getWaiter_name());
                    alter_intent.putExtra("head_img",worker.getHead_img());
                    alter_intent.putExtra("id_num",worker.getId_num());
                    alter_intent.putExtra("front_id_img",worker.getFront_id_img());
                    alter_intent.putExtra("back_id_img",worker.getBack_id_img());
                    alter_intent.putExtra("inhand_id_img",worker.getInhand_id_img());
                    startActivity(alter_intent);
                }
            });

            Window dialogWindow = getWindow();
            Display d = dialogWindow.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
            WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值

            dialogWindow.setGravity(Gravity.CENTER);

            // Divides before multiplying, so results are truncated. For a 1080 by 1920 display,
            // the height is 1920/7 = 274, times 5 = 1370, and the width is 1080/6 = 180, times 5 =
            // 900.
            p.height = d.getHeight()/7*5; // 高度设置为屏幕的5/7
            p.width = d.getWidth()/6*5; // 宽度设置为屏幕的5/6

            dialogWindow.setAttributes(p);

            // A tap outside the popup closes it the same way as the close icon.
            setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Network callbacks post here so list and view changes happen on the thread that created the
     * handler. 101/111 carry list and delete responses; 102/112 carry failures and hide the
     * progress bar; 102 also ends the refresh and load-more.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message hides the progress bar first, including codes that match no case.
            showProgressBar(false);
            switch (msg.what) {
                case 101:
                    String load_success = (String) msg.obj;
                    // This local page shadows the field and holds the page that the request asked
                    // for, taken from arg1.
                    int page = msg.arg1;
                    JSONObject json;
                    try {
                        json = new JSONObject(load_success);
                        int status = json.optInt("status");
                        // A handshake status only shows a toast and ends the refresh; the list and
                        // the load-more state stay unchanged.
                        if (PublicUtils.shakeHandCheck(status)) {
                            showToast("请求数据中...");
                            collection_loop_grid_view_frame.refreshComplete();
                        } else if (status == 1) {
                            JSONObject data = json.getJSONObject("data");
                            page_count = data.optInt("page_count");
                            current_page = data.optInt("current_page");
                            JSONArray waiter_list = data.getJSONArray("waiter_list");
                            // Only a page-1 reply clears the list, so a refresh replaces it and
                            // other pages append. For example, three loaded pages of 10 become the
                            // up to 10 entries of the new first page.
                            if (page == 1) {
                                workers.clear();
                            }
                            for(int i = 0; i < waiter_list.length(); i++){
                                JSONObject waiter_json = (JSONObject) waiter_list.get(i);
                                String waiter_name = waiter_json.optString("waiter_name");
                                String head_img = waiter_json.optString("head_img");
                                String front_id_img = waiter_json.optString("front_id_img");
                                String id_num = waiter_json.optString("id_num");
                                String back_id_img = waiter_json.optString("back_id_img");
                                String inhand_id_img = waiter_json.optString("inhand_id_img");
                                // Missing fields become empty strings or 0 through optString and
                                // optInt instead of throwing.
                                int waiter_id = waiter_json.optInt("waiter_id");
                                int auth = waiter_json.optInt("auth");

                                Worker worker = new Worker(waiter_id, waiter_name, head_img, id_num, front_id_img, back_id_img, inhand_id_img, auth);
                                workers.add(worker);
                            }
                            adapter.notifyDataSetChanged();
                            collection_loop_grid_view_frame.refreshComplete();
                            // The first argument says whether the list is empty, the second
                            // whether more pages remain according to the server's counters.
                            collection_loop_load_more_container.loadMoreFinish(workers.isEmpty(), current_page < page_count);
                            // The empty view and the grid frame are toggled so that exactly one of
                            // them is visible after each successful load.
                            if (workers.size() == 0) {
                                load_no_result_ll.setVisibility(View.VISIBLE);
                                collection_loop_grid_view_frame.setVisibility(View.GONE);
                            } else {
                                load_no_result_ll.setVisibility(View.GONE);
                                collection_loop_grid_view_frame.setVisibility(View.VISIBLE);
                            }
                        } else if(status ==-1){
                            HzdApplication.showReloginDialog(WorkerShowActivity.this,true);
                            collection_loop_grid_view_frame.refreshComplete();
                        }else {
                            // Any other status is read as an error with a data.text message; if
                            // data is missing, getJSONObject throws and the catch block below
                            // shows the network toast instead.
                            JSONObject data = json.getJSONObject("data");
                            String text = data.optString("text");
                            showToast(text);
                            collection_loop_grid_view_frame.refreshComplete();
                        }
                    } catch (JSONException e) {
                        // Unparseable or mismatched JSON leaves the list as it was; the refresh and
                        // load-more are ended and a toast is shown.
                        collection_loop_grid_view_frame.refreshComplete();
                        collection_loop_load_more_container.loadMoreFinish(workers.isEmpty(), true);
                        showToast("网络异常");
                        break;
                    }

                    break;
                case 102:
                    collection_loop_grid_view_frame.refreshComplete();
                    // hasMore is passed as true so the user can trigger load-more again after a
                    // failure.
                    collection_loop_load_more_container.loadMoreFinish(workers.isEmpty(), true);
                    // A failed load-more steps the page field back so the same page is asked again.
                    if (msg.arg1 > 1 && WorkerShowActivity.this.page == msg.arg1) {
                        WorkerShowActivity.this.page = msg.arg1 - 1;
                    }
                    break;
                case 111:
                    try {
                    String json_delete = (String)msg.obj;
                        JSONObject json_detel;
                        json_detel = new JSONObject(json_delete);
                        int status = json_detel.optInt("status");
                        if (PublicUtils.shakeHandCheck(status)) {
                            showToast("请求数据中...");
                        } else if (status == 1) {
                            showToast("删除成功");
                            // Removes the entry with the deleted id locally. The list is not
                            // fetched again.
                            String waiter_id = msg.getData().getString("waiter_id");
                            // Compares as strings because the id arrived as a String. The loop
                            // stops at the first match, so at most one entry is removed and
                            // nothing changes if no id matches.
                            for (int i = 0; i < workers.size(); i++) {
                                if (String.valueOf(workers.get(i).getWaiter_id()).equals(waiter_id)) {
                                    workers.remove(i);
                                    break;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else if (status == -1) {
                            HzdApplication.showReloginDialog(WorkerShowActivity.this, true);
                        } else {
                            JSONObject data = json_detel.getJSONObject("data");
                            String text = data.optString("text");
                            showToast(text);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                // Case 111 has no break of its own and continues here, where nothing more is done;
                // code 112 also lands here.
                default:
                    break;
            }
        }
    };
}
