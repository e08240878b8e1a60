/*
 * Binds store records into list rows showing the logo, name, score, distance, category, call and
 * comment counts. Stores whose auth value is 2 get an authentication icon after the name. Tapping
 * the call count opens a call dialog for that store, passing along the count view and the current
 * count. Logos load from their URL into circles through one shared hierarchy builder, with a
 * category-based image shown when loading fails.
 */
package com.dradario.hzd.views.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.dradario.hzd.models.StoresData;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.StringUtils;
import com.dradario.hzd.views.widgets.ScoreView;

import java.util.List;

public class ClassifyShopAdapter extends BaseListAdapter<StoresData> {
    /**
     * Reused for every row. Its failure image is replaced on each bind before build(), or a row
     * would inherit the previous store's fallback.
     */
    private GenericDraweeHierarchyBuilder builder;
    private RoundingParams roundingParams;

    public ClassifyShopAdapter(Context context, List<StoresData> list) {
        super(context, list);
        builder = new GenericDraweeHierarchyBuilder(context.getResources());
        roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_shop_list, null);
        }
        final StoresData storesData = (StoresData) getList().get(position);
        SimpleDraweeView stores_logo_img = (SimpleDraweeView) ViewHolder.get(convertView, R.id.stores_logo_img);
        TextView stores_name_tv = (TextView) ViewHolder.get(convertView, R.id.stores_name_tv);
        TextView stores_distance_tv = (TextView) ViewHolder.get(convertView, R.id.stores_distance_tv);
        final TextView stores_call_tv = (TextView) ViewHolder.get(convertView, R.id.stores_call_tv);
        TextView stores_class_tv = (TextView) ViewHolder.get(convertView, R.id.stores_class_tv);
        TextView stores_comments_tv = (TextView) ViewHolder.get(convertView, R.id.stores_comments_tv);
        ScoreView stores_score_rb = (ScoreView) ViewHolder.get(convertView, R.id.stores_score_rb);
        //如果认证了
        if (storesData.getAuth() == 2) {
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.authentication_icon);
            // setCompoundDrawables needs explicit bounds, here the drawable's minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            stores_name_tv.setCompoundDrawables(null, null, drawable, null);
            stores_name_tv.setCompoundDrawablePadding(10);
        } else {
            stores_name_tv.setCompoundDrawables(null, null, null, null);
        }
        // If the score is fractional, the cast truncates it toward zero, so 4.7 shows as 4.
        stores_score_rb.setScore((int)storesData.getScore());
        stores_name_tv.setText(storesData.getStore_name());
        stores_distance_tv.setText(storesData.getDistance());
        // Counts are placed before fixed suffixes; for example, 8 calls shows as "8人拨打".
        stores_call_tv.setText(storesData.getCall_count() + "人拨打");
        stores_class_tv.setText(StringUtils.shopTypeNO2Word(storesData.getCategory_id()));
        stores_comments_tv.setText(storesData.getEvaluate_count() + "评论");

        // Set anew on each bind, capturing this row's record and count view so that a recycled row
        // calls the right store.
        stores_call_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicUtils.showCallDialog(mContext, storesData.getStore_id(), storesData.getStore_phone(), stores_call_tv,
                        storesData.getCall_count());
            }
        });

        Uri uri = Uri.parse(storesData.getStore_logo());
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        stores_logo_img.setController(draweeController);
        // Must come before build(), since the builder is shared across rows.
        builder.setFailureImage(PublicUtils.classifyDefault(storesData.getCategory_id(), mContext));
        builder.setRoundingParams(roundingParams);
        stores_logo_img.setHierarchy(builder.build());

        return convertView;
    }

}
