/*
 * Shows a store's services in a paged list, fetched ten at a time by POST for the store_id given
 * in the fragment's arguments. onViewCreated binds the views and requests page 1. loadMore
 * advances page, shows the loading text and requests again. The response handler replaces the list
 * on page 1 and appends rows on later pages. On any failure it steps page back, so the next
 * loadMore asks for the same page again. page and serviceAdapter are shared between loadMore and
 * the request callbacks.
 */
package com.dradario.hzd.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dradario.hzd.BaseFragment;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.AppsDetailsService;
import com.dradario.hzd.models.AppsDetailsServiceData;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.views.adapter.BaseListAdapter;
import com.dradario.hzd.views.adapter.ViewHolder;
import com.dradario.hzd.views.widgets.ListViewForScrollView;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppDetailsServiceFragment extends BaseFragment {

    private View view;
    /**
     * Captured in onCreateView and used as the adapter's context.
     */
    private Activity myactivity;
    private ListViewForScrollView app_details_service_lv;
    private ServiceAdapter serviceAdapter;
    private List<AppsDetailsService> appsDetailsServiceList;
    private TextView load_more_tv;
    private String store_id;
    /**
     * 1-based number of the page last requested. It is incremented before a request and undone if
     * that request fails.
     */
    private int page;

    public static AppDetailsServiceFragment newInstance(){
        return new AppDetailsServiceFragment();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myactivity = getActivity();
        // Kept in a field because findViews looks its children up through it.
        view = inflater.inflate(
                R.layout.fragment_app_details_service, container, false);

        return  view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run before initData, because the request callback uses load_more_tv and
        // the list view.
        findViews();
        initData();

    }

    private void findViews() {
        app_details_service_lv = (ListViewForScrollView)view.findViewById(R.id.app_details_service_lv);
        load_more_tv = (TextView)view.findViewById(R.id.load_more_tv);
    }

    private void initData() {
        // newInstance sets no arguments, so the caller must supply a bundle with store_id before
        // the view is created.
        store_id = getArguments().getString("store_id");
        page = 1;
        getAppDetailsService();
    }

    private void getAppDetailsService() {
        Map<String , Object> map = new HashMap<>();
        map.put("store_id",store_id);
        map.put("pagesize","10");
        map.put("page",page);
        HttpRequest.post(map, "http://203.0.113.10:8084/nv/shop/page_service", new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                // The load-more text is hidden on every finished response, whether or not its data
                // is usable.
                load_more_tv.setVisibility(View.GONE);

                try {
                    AppsDetailsServiceData appsDetailsServiceData =HzdApplication.getInstance().mObjectMapper.readValue(jsonData.toString(), AppsDetailsServiceData.class);
                    if(appsDetailsServiceData!=null&&appsDetailsServiceData.getStatus()==1){
                        appsDetailsServiceList = new ArrayList<AppsDetailsService>();
                        appsDetailsServiceList = appsDetailsServiceData.getData().getService_list();
                        // On page 1, or when no adapter exists yet, a new adapter replaces the
                        // rows. On later pages the rows are appended. For example, after loadMore
                        // moves to page 2, its ten services are added below page 1's ten.
                        if(serviceAdapter ==null || page==1) {
                            serviceAdapter = new ServiceAdapter(myactivity, appsDetailsServiceList);
                            app_details_service_lv.setAdapter(serviceAdapter);
                        }else{
                            serviceAdapter.addAll(appsDetailsServiceList);
                        }
                    }else{
                        // A status other than 1 counts as a server error. Here page is stepped
                        // back the way it is in onRequestFail.
                        if(page>1){
                            page  -= 1;
                        }
                        showToast(getResources().getString(R.string.server_error_please_aggin_later));
                    }
                    LogUtil.i("result", jsonData.toString() +"数据");
                } catch (IOException e) {
                    // A JSON parse failure is logged and reported, page is stepped back, and the
                    // list keeps what it showed before.
                    e.printStackTrace();
                    if(page>1){
                        page  -= 1;
                    }
                    showToast(getResources().getString(R.string.server_error_please_aggin_later));
                }
            }
            @Override
            public void onRequestFail(FailData failData) {
                super.onRequestFail(failData);
                load_more_tv.setVisibility(View.GONE);
                // For example, if page 3 fails, page returns to 2 and the next loadMore requests 3
                // again. Page 1 is never stepped below 1.
                if(page>1){
                    page  -= 1;
                }
                showToast(getResources().getString(R.string.server_error_please_aggin_later));
            }
        });
    }

    /**
     * Binds each AppsDetailsService to a row showing its name, price and logo. Rows are reused
     * through convertView.
     */
    public class ServiceAdapter extends BaseListAdapter<AppsDetailsService> {
        public ServiceAdapter(Context context, List<AppsDetailsService> list) {
            super(context, list);
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent){
            if (convertView == null) {
                // A row is inflated only when no recycled view is passed in. Otherwise the
                // recycled view is refilled with this position's data.
                convertView = mInflater.inflate(R.layout.listitem_app_details_service_list, null);
            }
            TextView  app_service_name_tv = ViewHolder.get(convertView,R.id.app_service_name_tv);
            TextView  app_service_price_tv = ViewHolder.get(convertView,R.id.app_service_price_tv);
            SimpleDraweeView app_service_head_img =ViewHolder.get(convertView,R.id.app_service_head_img);
            AppsDetailsService as = (AppsDetailsService)getList().get(position);
            app_service_name_tv.setText(as.getName());
            // The price is wrapped with a yuan sign and a "from" suffix, so a price of 99 shows as
            // "￥99起".
            app_service_price_tv.setText("￥"+as.getPrice()+"起");
            Uri uri = Uri.parse(as.getLogo());
            DraweeController draweeController =
                    Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setAutoPlayAnimations(true)
                            .build();
            app_service_head_img.setController(draweeController);
            return  convertView;
        }
    }

    public void loadMore() {
        // The page is advanced before the request. If the request fails, the callbacks step it
        // back.
        page+=1;
        load_more_tv.setVisibility(View.VISIBLE);
        getAppDetailsService();
    }
}
