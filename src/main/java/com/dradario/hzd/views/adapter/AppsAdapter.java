/*
 * Binds app records into list rows and wires up each row's three actions. Tapping the row opens a
 * detail screen with the app name and shop id as extras. The call button opens a call dialog for
 * the shop's phone. The download button checks connectivity, then starts a download service,
 * asking for confirmation first when the device is not on Wi-Fi. The logo is loaded from its URL
 * into a circular image, with a category-based image shown when loading fails.
 */
package com.dradario.hzd.views.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dradario.hzd.R;
import com.dradario.hzd.activity.AppDetailsActivity;
import com.dradario.hzd.models.AppsData;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.NetworkUtils;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.StringUtils;
import com.dradario.hzd.views.widgets.ScoreView;

import java.util.List;

public class AppsAdapter extends BaseListAdapter<AppsData> {
    /**
     * One builder is shared by every row and refilled on each bind, so per-row settings such as
     * the failure image must be set before each build().
     */
    private GenericDraweeHierarchyBuilder builder;
    private RoundingParams roundingParams;

    public AppsAdapter(Context context, List<AppsData> list) {
        super(context, list);
        builder = new GenericDraweeHierarchyBuilder(context.getResources());
        // A single circle-rounding setting, created once and applied to every logo.
        roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_apps_list, null);
        }
        final AppsData appsData = (AppsData) getList().get(position);
        SimpleDraweeView apps_logo_img = (SimpleDraweeView) ViewHolder.get(convertView, R.id.apps_logo_img);
        TextView apps_name_tv = (TextView) ViewHolder.get(convertView, R.id.apps_name_tv);
        TextView apps_size_tv = (TextView) ViewHolder.get(convertView, R.id.apps_size_tv);
        TextView apps_class_tv = (TextView) ViewHolder.get(convertView, R.id.apps_class_tv);
        LinearLayout apps_item_ll = (LinearLayout) ViewHolder.get(convertView, R.id.apps_item_ll);
        Button apps_call_btn = (Button) ViewHolder.get(convertView, R.id.apps_call_btn);
        Button apps_download_btn = (Button) ViewHolder.get(convertView, R.id.apps_download_btn);
        ScoreView apps_score_rb = (ScoreView) ViewHolder.get(convertView, R.id.apps_score_rb);
        //设置应用的评分
        apps_score_rb.setScore(appsData.getScore());

        // Listeners are reattached on every bind so that a recycled row acts on its current item;
        // the final local lets the anonymous classes capture that item.
        apps_item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到详情activity
                Intent intent = new Intent(mContext, AppDetailsActivity.class);
                intent.putExtra("appName", appsData.getName());
                intent.putExtra("store_id", appsData.getShop_id());
                mContext.startActivity(intent);
            }
        });

        // There are three outcomes: on Wi-Fi the download starts at once, on any other connection
        // the user is asked first, and with no connection only a long toast is shown.
        apps_download_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检测网络连接状态
                if (NetworkUtils.isNetworkConnected(mContext)) {
                    //如果wifi处于链接状态
                    if (NetworkUtils.isWifiConnected(mContext)) {
                        //启动服务下载
                        PublicUtils.openDownLoadService(mContext, appsData.getDown_link(), appsData.getName());
                    } else {
                        // The negative button has no listener, so choosing it just closes the
                        // dialog and nothing is downloaded.
                        AlertDialog show = new AlertDialog.Builder(mContext)
                                .setTitle(R.string.tip)
                                .setMessage(R.string.no_wifi_force_play)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        LogUtil.e("ME", "adapter中的下载链接=" + appsData.getDown_link());
                                        PublicUtils.openDownLoadService(mContext, appsData.getDown_link(), appsData.getName());
                                    }
                                }).setNegativeButton(R.string.no, null).create();
                        //非wifi下确认是否下载
                        show.show();

                    }
                } else
                    Toast.makeText(mContext, R.string.no_network, Toast.LENGTH_LONG).show();
            }
        });

        apps_call_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicUtils.showCallDialog(mContext,appsData.getShop_id(), appsData.getPhone());
            }
        });
        // The category id is turned into display text, and the same id also picks the fallback
        // logo below.
        apps_class_tv.setText(StringUtils.shopTypeNO2Word(appsData.getCategory_id()));
        apps_name_tv.setText(appsData.getName());
        apps_size_tv.setText(appsData.getSize());
        // The logo string is parsed as-is into a URI, and animated images start playing once
        // loaded.
        Uri uri = Uri.parse(appsData.getLogo());
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        apps_logo_img.setController(draweeController);
        // This must come before build(), because the shared builder otherwise still holds the
        // previous row's failure image.
        builder.setFailureImage(PublicUtils.classifyDefault(appsData.getCategory_id(), mContext));
        builder.setRoundingParams(roundingParams);
        apps_logo_img.setHierarchy(builder.build());
        return convertView;
    }
}
