/*
 * Binds call-history entries into store rows showing the logo, name, score, distance, category,
 * call and comment counts, and the last call time. Tapping the call count opens a call dialog for
 * that store, passing along the count view and the current count. Logos load from their URL into
 * circles, with a category-based image shown when loading fails.
 */
package com.dradario.hzd.views.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dradario.hzd.R;
import com.dradario.hzd.models.CallHistory;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.StringUtils;
import com.dradario.hzd.views.widgets.ScoreView;

import java.util.List;

public class CallHistoryAdapter extends BaseListAdapter<CallHistory> {

    /**
     * Shared across rows and reconfigured on each bind, so the failure image has to be set before
     * build() for every row.
     */
    private GenericDraweeHierarchyBuilder builder;
    private RoundingParams roundingParams;

    public CallHistoryAdapter(Context context, List<CallHistory> list) {
        super(context, list);
        builder = new GenericDraweeHierarchyBuilder(context.getResources());
        roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_callhistory_list, null);
        }
        final CallHistory ch = (CallHistory) getList().get(position);
        SimpleDraweeView stores_logo_img = (SimpleDraweeView) ViewHolder.get(convertView, R.id.stores_logo_img);
        TextView stores_name_tv = (TextView) ViewHolder.get(convertView, R.id.stores_name_tv);
        TextView stores_distance_tv = (TextView) ViewHolder.get(convertView, R.id.stores_distance_tv);
        // Final so that the click listener can reach this row's count view.
        final TextView stores_call_tv = (TextView) ViewHolder.get(convertView, R.id.stores_call_tv);
        TextView stores_class_tv = (TextView) ViewHolder.get(convertView, R.id.stores_class_tv);
        TextView stores_comments_tv = (TextView) ViewHolder.get(convertView, R.id.stores_comments_tv);
        TextView call_time_tv = (TextView) ViewHolder.get(convertView, R.id.call_time_tv);
        ScoreView stores_score_rb = (ScoreView) ViewHolder.get(convertView, R.id.stores_score_rb);
        stores_name_tv.setText(ch.getStore_name());
        stores_score_rb.setScore(ch.getScore());
        call_time_tv.setText("最后拨打时间:" + ch.getCall_time());
        stores_distance_tv.setText(ch.getDistance());
        // Labels are built by string concatenation; for example, a call count of 12 shows as
        // "12人拨打" and 5 evaluations as "5评论".
        stores_call_tv.setText(ch.getCall_count() + "人拨打");
        stores_class_tv.setText(StringUtils.shopTypeNO2Word(ch.getCategory_id()));
        stores_comments_tv.setText(ch.getEvaluate_count() + "评论");

        // Reattached on each bind so that a recycled row dials the store it now shows, not an
        // earlier one.
        stores_call_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicUtils.showCallDialog(mContext, ch.getStore_id(), ch.getStore_phone(), stores_call_tv,
                        ch.getCall_count());
            }
        });

        // The logo string is parsed unchanged, and animated logos play automatically once loaded.
        Uri uri = Uri.parse(ch.getStore_logo());
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        stores_logo_img.setController(draweeController);
        // Set right before build(), because the builder still holds the previous row's failure
        // image.
        builder.setFailureImage(PublicUtils.classifyDefault(ch.getCategory_id(), mContext));
        builder.setRoundingParams(roundingParams);
        stores_logo_img.setHierarchy(builder.build());

        return convertView;
    }

}
