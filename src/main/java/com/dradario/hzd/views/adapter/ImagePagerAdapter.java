/*
 * Pager adapter that makes one full-size, centre-cropped ImageView per AdvertisingData and loads
 * its img URL through the shared ImageLoader with the application's display options. A null list
 * yields zero pages. Each page's view is created in instantiateItem and removed in destroyItem,
 * and the view itself serves as the page key, which isViewFromObject compares by identity.
 */
package com.dradario.hzd.views.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.models.AdvertisingData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 轮播图适配器: 每个 AdvertisingData 一页, 显示其 img 图片。
 */
public class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    private List<AdvertisingData> list;

    public ImagePagerAdapter(Context context, List<AdvertisingData> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image loads asynchronously; the ImageView is added to the container at once and
        // filled when the image arrives.
        ImageLoader.getInstance().displayImage(list.get(position).getImg(), imageView, HzdApplication.options);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
