/*
 * A centered dialog that pages through four sample photos, each with a caption. The left and right
 * arrows move through the photos, and a close icon dismisses the dialog. The current index is kept
 * in currentpage and shared by both arrow listeners. Each step swaps the middle image and the
 * caption together so they stay paired.
 */
package com.dradario.hzd.views.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradario.hzd.R;
import com.dradario.hzd.utils.PixelUtil;

public class PhotoDemoDialog extends Dialog {

	Context context;
	/**
	 * photos and descs are parallel arrays: the image and caption at the same index are shown
	 * together, so both arrays must keep the same length and order.
	 */
	private int[] photos = { R.mipmap.photo1, R.mipmap.photo2, R.mipmap.photo3,
			R.mipmap.photo4 };

	private String[] descs = { "身份证正面照", "身份证反面照", "手持身份证照", "头像" };
	/**
	 * Shared by both arrow listeners; their bounds checks keep it between 0 and 3.
	 */
	private int currentpage = 0;

	public PhotoDemoDialog(Context context) {
		super(context, R.style.loadingDialogStyle);
		this.context = context;
	}

	private PhotoDemoDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View layout = LayoutInflater.from(context).inflate(
				R.layout.dialog_photodemo_layout, null);
		setContentView(layout);

		final TextView desc_tv = (TextView) layout.findViewById(R.id.desc_tv);
		ImageView close_iv = (ImageView) layout.findViewById(R.id.close_iv);
		final ImageView left_iv = (ImageView) layout
				.findViewById(R.id.left_iv);
		final ImageView right_iv = (ImageView) layout
				.findViewById(R.id.right_iv);
		final ImageView midile_iv = (ImageView) layout
				.findViewById(R.id.midile_iv);

		midile_iv.setImageResource(photos[currentpage]);
		desc_tv.setText(descs[currentpage]);

		left_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentpage != 0) {
					currentpage--;
					midile_iv.setImageResource(photos[currentpage]);
					desc_tv.setText(descs[currentpage]);
				}
			}
		});

		right_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The upper bound 3 is written out rather than taken from photos.length, so adding
				// a photo also means changing this check.
				if (currentpage != 3) {
					currentpage++;
					midile_iv.setImageResource(photos[currentpage]);
					desc_tv.setText(descs[currentpage]);
				}
			}
		});

		close_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		Window dialogWindow = getWindow();
		dialogWindow.getWindowManager();
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值

		dialogWindow.setGravity(Gravity.CENTER);
		// The window has a fixed size of 270 dp by 340 dp whatever the content measures; dp2px
		// converts these to pixels for the device.
		p.height = PixelUtil.dp2px(270);
		p.width = PixelUtil.dp2px(340);
		dialogWindow.setAttributes(p);
		// Touches outside the dialog do not dismiss it; the close icon calls dismiss().
		setCanceledOnTouchOutside(false);

	}
}
