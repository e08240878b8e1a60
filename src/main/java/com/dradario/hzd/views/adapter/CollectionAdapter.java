/*
 * Renders each row of a merchant list from MerchantCollection entries: name, score, distance, call
 * and review counts, category text and a circular logo. The constructor prepares one hierarchy
 * builder and one circle rounding setting, and bindView reuses both for every row, building a
 * fresh hierarchy on each bind. Tapping the call count opens a call dialog for the merchant at
 * that row.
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
import com.dradario.hzd.models.MerchantCollection;
import com.dradario.hzd.utils.ImageUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.StringUtils;
import com.dradario.hzd.views.widgets.ScoreView;

import java.util.List;

/**
 * 商家收藏列表
 */
public class CollectionAdapter extends BaseListAdapter<MerchantCollection> {
    /**
     * Shared by all rows; set in the constructor to crop each logo to a circle.
     */
    private RoundingParams roundingParams;
    /**
     * One builder for all rows. Its failure image is reset for the current row before build(), so
     * each row's hierarchy gets its own category fallback.
     */
    private GenericDraweeHierarchyBuilder builder;

    public CollectionAdapter(Context mContext, List<MerchantCollection> mList) {
        super(mContext, mList);
        builder = new GenericDraweeHierarchyBuilder(mContext.getResources());
        roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup viewGroup) {
        // A recycled row keeps its inflated children and is only refilled below; inflation happens
        // only when no row is handed in.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_shop_list, null);
        }
        final MerchantCollection mc = getList().get(position);
        SimpleDraweeView stores_logo_img = ViewHolder.get(convertView, R.id.stores_logo_img);
        TextView stores_name_tv = ViewHolder.get(convertView, R.id.stores_name_tv);
        TextView stores_distance_tv = ViewHolder.get(convertView, R.id.stores_distance_tv);
        final TextView stores_call_tv = ViewHolder.get(convertView, R.id.stores_call_tv);
        TextView stores_class_tv = ViewHolder.get(convertView, R.id.stores_class_tv);
        TextView stores_comments_tv = ViewHolder.get(convertView, R.id.stores_comments_tv);
        ScoreView stores_score_rb = ViewHolder.get(convertView, R.id.stores_score_rb);
        stores_name_tv.setText(mc.getStore_name());
        stores_score_rb.setScore(mc.getScore());
        stores_distance_tv.setText(mc.getDistance());
        // Counts are shown with a fixed suffix appended, so a call count of 12 displays as
        // "12人拨打".
        stores_call_tv.setText(mc.getCall_count() + "人拨打");
        stores_class_tv.setText(StringUtils.shopTypeNO2Word(mc.getCategory_id()));
        stores_comments_tv.setText(mc.getEvaluate_count() + "评论");
        // The listener is set again on every bind, so a recycled row dials the merchant now at
        // this position (captured through the final mc), not the one it showed before.
        stores_call_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target id is turned into a String by concatenating it with "".
                PublicUtils.showCallDialog(mContext, "" + mc.getTarget_id(), mc.getStore_phone(), stores_call_tv, mc.getCall_count());
            }
        });
        ImageUtil.display(mc.getStore_logo(), stores_logo_img, mc.getCategory_id());
        Uri uri = Uri.parse(mc.getStore_logo());
        // The controller autoplays animations, so an animated logo plays once loaded.
        DraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        stores_logo_img.setController(draweeController);
        // The failure image depends on the category, so a logo that fails to load shows that
        // category's default picture.
        builder.setFailureImage(PublicUtils.classifyDefault(mc.getCategory_id(), mContext));
        builder.setRoundingParams(roundingParams);
        stores_logo_img.setHierarchy(builder.build());
        return convertView;
    }
}
