/*
 * Shows one full-size image for a pager page, scaled to fit the screen. The address comes from the
 * uri argument or from setData. showImage loads it only when both the view and the address exist,
 * so setData may be called before or after the view is created.
 */
package com.dradario.hzd.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradario.hzd.HzdApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 大图浏览的一页: 显示参数 "uri" (或 setData 传入) 的图片。
 */
public class ImagePagerFragment extends Fragment {

	private String uri;
	private ImageView imageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A uri already set through setData takes precedence over the argument.
		if (uri == null && getArguments() != null) {
			uri = getArguments().getString("uri");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		imageView = new ImageView(getActivity());
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		showImage();
		return imageView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so that a later setData while the view is gone only stores the address, and the
		// next onCreateView loads it.
		imageView = null;
	}

	/**
	 * 设置(或更换)要显示的图片地址; 视图已建好时立即重新加载
	 */
	public void setData(String uri) {
		this.uri = uri;
		showImage();
	}

	private void showImage() {
		if (imageView != null && uri != null) {
			ImageLoader.getInstance().displayImage(uri, imageView, HzdApplication.options);
		}
	}
}
