/*
 * Shows the user's wallet record list with pull-to-refresh, load-more paging and an
 * all/income/expense filter. Every fetch goes through getAllMoneyDetail, which builds an encrypted
 * request and posts the server reply or failure text to mHandler as message 101 or 102. mHandler
 * parses the reply, fills the shared entities list behind the adapter, and advances the shared
 * page counter that the next load-more reads. Refresh and filter changes set page back to 1 before
 * fetching, so a reply with current_page 1 clears the list before appending.
 */
package com.dradario.hzd.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.MoneyDetailEntity;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.PixelUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.adapter.MoneyDetailAdapter;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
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

/**
 * 所有钱款明细
 */

public class MoneyDetailActivity extends BaseFragmentActivity{
    private ListView all_money_detail_lv;
    private TextView choose_type_tv;
//    1 收入 , 0 支出
    private String out_in_type = "";
    private LoadMoreListViewContainer load_more_list_view_container;
    private PtrClassicFrameLayout load_more_list_view_ptr_frame;
    private MoneyDetailAdapter adapter;
    private LinearLayout load_no_result_ll;
    /**
     * Backing list handed to the adapter, so it is cleared and appended in place and never
     * replaced.
     */
    private ArrayList<MoneyDetailEntity> entities;
    /**
     * Next page to request; a successful reply sets it from current_page, and refresh or a filter
     * change resets it to 1.
     */
    private int page = 1;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_moneydetail );
        // The list must exist before the adapter is built, because the adapter is given this same
        // instance.
        entities = new ArrayList<>();
        adapter = new MoneyDetailAdapter(this,entities);
        initView();
        initData();
        showProgressBar( true , "加载中..." );
        // First load uses page 1 with no type filter; the progress bar shown here is hidden by
        // mHandler on whatever reply arrives.
        getAllMoneyDetail( page , out_in_type );
    }

    private void initView() {

        all_money_detail_lv = (ListView) findViewById(R.id.all_money_detail_lv);
        choose_type_tv = (TextView) findViewById( R.id.choose_type_tv );
        load_no_result_ll = (LinearLayout) findViewById( R.id.load_no_result_ll );

        load_more_list_view_ptr_frame = (PtrClassicFrameLayout) findViewById( R.id.load_more_list_view_ptr_frame );
        load_more_list_view_container = (LoadMoreListViewContainer) findViewById( R.id.load_more_list_view_container );

        // A zero-height header row, added before the adapter is set in initData.
        View headerMarginView = new View( this );
        headerMarginView.setLayoutParams( new ListView.LayoutParams( ListView.LayoutParams.MATCH_PARENT , PixelUtil.dp2px( 0F ) ) );
        all_money_detail_lv.addHeaderView( headerMarginView );

        load_more_list_view_container.useDefaultHeader();
        load_more_list_view_container.setLoadMoreHandler( new LoadMoreHandler() {
            @Override
            public void onLoadMore( LoadMoreContainer loadMoreContainer ) {
                // Requests whatever page the last successful reply left in the field, so a failed
                // load-more retries the same page.
                getAllMoneyDetail( page , out_in_type );
            }
        } );

        load_more_list_view_ptr_frame.setLoadingMinTime( 1000 );
        load_more_list_view_ptr_frame.setPtrHandler( new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh( PtrFrameLayout ptrFrameLayout , View content , View header ) {
                // Checks the list itself rather than the content view, so pulling only starts when
                // the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown( ptrFrameLayout , all_money_detail_lv , header );
            }

            @Override
            public void onRefreshBegin( PtrFrameLayout ptrFrameLayout ) {
                // Resetting to 1 makes the handler clear the old rows when the reply comes back.
                page = 1;
                getAllMoneyDetail( page , out_in_type );
            }
        } );
    }

    private void initData() {
        all_money_detail_lv.setAdapter( adapter );
        choose_type_tv.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                showChoosePop( choose_type_tv );
            }
        } );
    }

    public void back( View view ) {
        finish();
    }

    /**
     * Builds a JSON body with page, a fixed page size of 10, the user's token and an optional
     * type, encrypts it, and posts it with the session id and IV; the result is handled later on
     * mHandler, not returned.
     */
    public void getAllMoneyDetail( int page , String type ) {
        HashMap<String,String> map = new HashMap<>();

        JSONObject json = new JSONObject();
        try {
            json.put( "target_api" , "http://203.0.113.10:8084/e/v/personal/wallet/record" );
            // An empty type means no filter, so the key is left out of the request entirely.
            if ( !type.equals("") ){
                json.put( "type" , type );
            }
            json.put( "page" , page );
            json.put( "pagesize" , "10" );

            json.put( "token" , HzdApplication.getInstance().getUsers().getToken() );
            // The encrypted text is URL-encoded, and the IV sent alongside comes from the same
            // policy instance that did the encryption.
            String edata = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json) , "utf-8");
            map.put( "security_session_id" , HzdApplication.getSession_id() );
            map.put( "data" , edata );
            map.put( "iv" , ClientEncryptionPolicy.getInstance().getIV() );
        } catch (Exception e){
            e.printStackTrace();
        }

        // Callbacks only post messages, so all view and list changes happen in mHandler's
        // handleMessage.
        HttpUtil.PostRequest( "http://203.0.113.10:8084/e/v/personal/wallet/record" ,  map , null , new HttpReturn() {
            @Override
            public void SuccessReturn( String result ) {
                Message message = mHandler.obtainMessage();
                message.what = 101;
                message.obj = result;
                mHandler.sendMessage( message );
            }

            @Override
            public void FailReturn( String result ) {
                Message message = mHandler.obtainMessage();
                message.what = 102;
                message.obj = result;
                mHandler.sendMessage( message );
            }
        } );
    }

    /**
     * Opens a dropdown under the anchor with three filter options; each option sets the label,
     * type and page together before refetching.
     */
    public void showChoosePop( View parentView ) {
        View pop_view = LayoutInflater.from( this ).inflate( R.layout.pop_moneychoosetype , null );
        final PopupWindow choose_pop = new PopupWindow( pop_view );
        // Uses the anchor's measured width so the popup lines up with it; this is only non-zero
        // once the anchor has been laid out.
        choose_pop.setWidth( parentView.getMeasuredWidth() );
        LogUtil.e( "ME" , "宽度" + parentView.getMeasuredWidth() );
        choose_pop.setHeight( ViewGroup.LayoutParams.WRAP_CONTENT );

        TextView all_moneydetail_tv = (TextView) pop_view.findViewById( R.id.all_moneydetail_tv );
        TextView in_moneydetail_tv = (TextView) pop_view.findViewById( R.id.in_moneydetail_tv );
        TextView out_moneydetail_tv = (TextView) pop_view.findViewById( R.id.out_moneydetail_tv );

        all_moneydetail_tv.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                choose_pop.dismiss();
                if ( !out_in_type.equals( "全部" ) ){
                    choose_type_tv.setText( "全部" );
                    showProgressBar( true , "加载中..." );
                    out_in_type = "";
                    page = 1;
                    getAllMoneyDetail( page , out_in_type );
                }
            }
        } );
        in_moneydetail_tv.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                choose_pop.dismiss();
                // Picking the filter that is already active only closes the popup; otherwise the
                // list restarts from page 1 with the new type.
                if ( !out_in_type.equals( "1" ) ){
                    choose_type_tv.setText( "收入" );
                    showProgressBar( true , "加载中..." );
                    out_in_type = "1";
                    page = 1;
                    getAllMoneyDetail( page , out_in_type );
                }
            }
        } );
        out_moneydetail_tv.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                choose_pop.dismiss();
                if ( !out_in_type.equals( "0" ) ){
                    choose_type_tv.setText( "支出" );
                    showProgressBar( true , "加载中..." );
                    out_in_type = "0";
                    page = 1;
                    getAllMoneyDetail( page , out_in_type );
                }
            }
        } );

        // With a background set and outside touches enabled, tapping outside the popup dismisses
        // it; focusable lets the back key close it too.
        Drawable drawable = getResources().getDrawable( android.R.color.transparent );
        choose_pop.setBackgroundDrawable( drawable );
        choose_pop.setOutsideTouchable( true );
        choose_pop.setFocusable( true );
        choose_pop.showAsDropDown( parentView, 0, 0 );
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage( Message msg ) {
            // Hidden first for every reply, success or failure, so the initial and filter-change
            // progress bars never stay up.
            showProgressBar( false );
            switch (msg.what){
                case 101:
                    try {
                        String result = (String) msg.obj;
                        JSONObject json = new JSONObject( result );
                        int status = json.getInt( "status" );

                        // Statuses accepted by shakeHandCheck only show a toast. The list is left
                        // as it is, and the refresh header and load-more footer are stopped.
                        if (PublicUtils.shakeHandCheck(status)){
                            showToast("请求数据中...");
                            finishLoading();
                        } else if ( status == 1 ) {
                            JSONObject data = json.getJSONObject( "data" );
                            int page_count = data.getInt( "page_count" );
                            // Example: page_count 3 and current_page 1 give hasMore true and page
                            // 2 for the next load; current_page 3 gives hasMore false and page 4.
                            page = data.getInt( "current_page" );
                            if ( page == 1 ) {
                                entities.clear();
                            }
                            boolean hasMore = page < page_count;
                            if ( page <= page_count ) {
                                page++;
                            }
                            JSONArray record_list = data.getJSONArray( "record_list" );
                            for (int i=0; i<record_list.length(); i++) {
                                JSONObject record = (JSONObject) record_list.get( i );
                                MoneyDetailEntity entity = new MoneyDetailEntity();
                                entity.setTime( record.optString( "time" , "" ) );
                                entity.setBalance( record.optString( "balance" , "" ) );
                                entity.setChanged_money( record.optString( "changed_money" , "" ) );
                                // A record without a type field gets 4 as its type.
                                entity.setType( record.optInt( "type" , 4 ) );
                                entities.add( entity );
                            }
                            adapter.notifyDataSetChanged();

                            load_more_list_view_ptr_frame.refreshComplete();
                            // Reports whether the list is empty and whether more pages exist, so
                            // the footer stops offering load-more after the last page.
                            load_more_list_view_container.loadMoreFinish( entities.isEmpty() , hasMore );

                            // The no-result view shows only when the whole list is empty, not when
                            // one page adds nothing.
                            if ( entities.size() == 0 ){
                                load_no_result_ll.setVisibility( View.VISIBLE );
                            } else {
                                load_no_result_ll.setVisibility( View.GONE );
                            }
                        } else if ( status == -1 ) {
                            finishLoading();
                            // Status -1 stops the loading indicators and then opens the relogin
                            // dialog for this activity.
                            HzdApplication.showReloginDialog(MoneyDetailActivity.this,true);
                        } else {
                            // Any other status is expected to carry a message in data.text; if
                            // that field is missing the JSONException path below shows the network
                            // error toast instead.
                            JSONObject data = json.getJSONObject( "data" );
                            String text = data.getString( "text" );
                            showToast( text );
                            finishLoading();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        finishLoading();
                        showToast( "网络异常" );
                    }
                    break;

                case 102:
                    // Message 102 comes from FailReturn; the list and page are left unchanged so
                    // the same page is requested again.
                    showToast( "网络异常" );
                    finishLoading();
                    break;
            }
        }
    };

    /**
     * Stops both indicators without touching the list and reports more pages as still available,
     * so load-more stays enabled after an error.
     */
    private void finishLoading() {
        load_more_list_view_ptr_frame.refreshComplete();
        load_more_list_view_container.loadMoreFinish( entities.isEmpty() , true );
    }
}
