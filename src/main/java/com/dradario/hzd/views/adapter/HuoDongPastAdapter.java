/*
 * Shows a list of group-buy events, each row holding product details, a tier strip built by
 * TuanGouLineLayout and a price label chosen by the screen mode given to the constructor. Each row
 * also shows either a live countdown or a fixed time text. Every getView call inflates a fresh
 * row, and for running events it starts a CountDownTimer that writes into that row's time field
 * each second. Timers are kept in a SparseArray keyed by position, so redrawing a position first
 * cancels the timer it started before.
 */
package com.dradario.hzd.views.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.HuodongPast;
import com.dradario.hzd.views.widgets.TuanGouLineLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HuoDongPastAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HuodongPast> pasts;
    private LayoutInflater inflater;
    /**
     * Fixed for the adapter's lifetime and only picks the wording before the price; any value
     * outside 1 to 3 falls back to the same wording as 2.
     */
    private int positionStatue=0;//0未设定状态 1结束 2正在参加 3未开始参加
    /**
     * Holds at most one running timer per position; entries are added only for events in progress
     * and are replaced when that position is drawn again.
     */
    private SparseArray<TimeCount> timeCounts=new SparseArray<TimeCount>();

    public HuoDongPastAdapter(Context cont, ArrayList<HuodongPast> pasts,int positionStatue) {
        context=cont;
        this.pasts=pasts;
        this.positionStatue=positionStatue;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return pasts.size();
    }

    @Override
    public Object getItem(int position) {
        return pasts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HuodongPast huodongPast=pasts.get(position);

        // convertView is not reused, so the views below always start from the layout's defaults,
        // which is why hiding add_tuangou_ll never has to be undone here.
        View view=inflater.inflate(R.layout.item_huodongpast,null);

        ImageView hd_head_img_iv=(ImageView) view.findViewById(R.id.hd_head_img_iv);
        TextView hd_name_tv=(TextView) view.findViewById(R.id.hd_name_tv);
        TextView hd_small_summary_tv=(TextView) view.findViewById(R.id.hd_small_summary_tv);
        TextView hd_joincount_tv=(TextView) view.findViewById(R.id.hd_joincount_tv);
        TextView hd_status_tv=(TextView) view.findViewById(R.id.hd_status_tv);
        TextView hd_lefttime_tv=(TextView) view.findViewById(R.id.hd_lefttime_tv);
        TextView hd_notify_left_tv=(TextView) view.findViewById(R.id.hd_notify_left_tv);
        TextView hd_tuan_price_tv=(TextView) view.findViewById(R.id.hd_tuan_price_tv);
        TextView price_desc_tv=(TextView)view.findViewById(R.id.price_desc_tv);
        LinearLayout add_tuangou_ll=(LinearLayout)view.findViewById(R.id.add_tuangou_ll);

        String url=huodongPast.getProduct_path();
        ImageLoader.getInstance().displayImage(url,hd_head_img_iv, HzdApplication.options);

        // An exact 0.0 market price is treated as absent, and the bracketed market price is left
        // off the name.
        if(huodongPast.getMarket_price()==0.0){
            hd_name_tv.setText("名称:"+huodongPast.getProduct_name());
        }else {
            hd_name_tv.setText("名称:"+huodongPast.getProduct_name()+"(市场价:￥"+huodongPast.getMarket_price()+")");
        }
        hd_small_summary_tv.setText("简介 :"+huodongPast.getProduct_summary());
        hd_joincount_tv.setText("已售出数量"+huodongPast.getJoin_count());
        hd_status_tv.setText(getHuoDongStatus(huodongPast.getActivity_status()));
        hd_tuan_price_tv.setText(huodongPast.getLast_price());

        add_tuangou_ll.removeAllViews();
        // getGroups() must not be null, though it may be empty.
        if (huodongPast.getGroups().size()!=0){
            TuanGouLineLayout tuanGouLineLayout=new TuanGouLineLayout(context,huodongPast.getGroups(),huodongPast.getJoin_count());
            add_tuangou_ll.addView(tuanGouLineLayout);
        }else {
            add_tuangou_ll.setVisibility(View.GONE);
        }

        if (positionStatue==1){
            price_desc_tv.setText("最后参团价:¥");
        }else if (positionStatue==2){
            price_desc_tv.setText("我的参团价:¥");
        }else if (positionStatue==3){
            price_desc_tv.setText("目前参团价:¥");
        }else {
            price_desc_tv.setText("我的参团价:¥");
        }

        // Without this cancel, a timer from an earlier draw of the same position would keep
        // ticking into a row view the list has discarded.
        TimeCount oldTimeCount=timeCounts.get(position);
        if (oldTimeCount!=null){
            oldTimeCount.cancel();
            timeCounts.remove(position);
        }
        //活动状态 1进行中 2已结束 3下期预告
        if (huodongPast.getActivity_status()==1){
            hd_notify_left_tv.setText("剩余时间");
            // getLeft_time() is a string of whole seconds parsed as a long; for example "3725"
            // becomes a 3,725,000 ms countdown ticking every 1000 ms. A non-numeric string throws
            // NumberFormatException out of getView.
            TimeCount timeCount=new TimeCount(Long.valueOf(huodongPast.getLeft_time())*1000,1000,hd_lefttime_tv);
            timeCounts.put(position,timeCount);
            timeCount.start();
        }else if (huodongPast.getActivity_status()==2) {
            hd_notify_left_tv.setText("结束时间");
            hd_lefttime_tv.setText(huodongPast.getLeft_time());
        }else {
                // Upcoming events, and any other status, show the raw time text while the label
                // keeps its layout default.
                hd_lefttime_tv.setText(huodongPast.getLeft_time());
        }
        return view;
    }

    /**
     * Maps activity status codes 1, 2 and 3 to their labels; any other code gives an empty string,
     * leaving the status field blank.
     */
    public String getHuoDongStatus(int no){

        return no==1?"进行中":
                no==2?"已结束":
                        no==3?"下期预告":"";

    }

    /**
     * Holds only the TextView it writes to; onFinish does nothing, so the text from the last tick
     * stays on screen when the countdown ends.
     */
    class TimeCount extends CountDownTimer {
        TextView hd_lefttime_tv;
        public TimeCount(long millisInFuture, long countDownInterval,TextView hd_lefttime_tv) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
            this.hd_lefttime_tv=hd_lefttime_tv;
        }

        @Override
        public void onFinish() {
            //计时完毕时触发
        }
        @Override
        public void onTick(long millisUntilFinished){
            //计时过程显示
            long  day = millisUntilFinished / 1000 /60 /60 /24;
            // Fields are not zero-padded: 90,061,000 ms gives day 1, hour 1, min 1, sec 1, shown as
            // "1天1:1:1"; 3,725,000 ms shows "1:2:5".
            long  hour =  (millisUntilFinished / 1000 / 60 / 60)%24;
            long  min = (millisUntilFinished / 1000 / 60 )%60;
            long  sec =  millisUntilFinished / 1000 %60;
            if (day==0){
                hd_lefttime_tv.setText(hour+":"+min+":"+sec);
            }else {
                hd_lefttime_tv.setText(day + "天" + hour +":" + min + ":" + sec);
            }
        }
    }
}
