/*
 * Base screen that supplies the shared top bar, short toasts and one reusable progress dialog.
 * initTopBarForLeft finds the bar's views by id, so it must run after setContentView. A layout
 * without those views skips the missing parts instead of failing. Fragments reach the toast and
 * dialog through BaseFragment.
 */
package com.dradario.hzd;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 所有界面的基类：公共标题栏、提示和加载框
 */
public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * Created on the first show and kept, so later calls update and re-show this one dialog
	 * instead of stacking new ones.
	 */
	private ProgressDialog progressDialog;

	/** 设置公共标题栏（common_top_bar）的标题，左边按钮返回 */
	public void initTopBarForLeft(String title) {
		TextView titleView = (TextView) findViewById(R.id.top_bar_title);
		if (titleView != null) {
			titleView.setText(title);
		}
		View back = findViewById(R.id.top_bar_back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showProgressBar(boolean show) {
		showProgressBar(show, "加载中...");
	}

	/** 可在任意线程调用：加载框总在UI线程上显示或关闭 */
	public void showProgressBar(final boolean show, final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (show) {
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(BaseFragmentActivity.this);
						progressDialog.setCancelable(true);
					}
					progressDialog.setMessage(message);
					// The message is still set, but a finishing activity's window may already be
					// gone, so the dialog is not shown.
					if (!isFinishing()) {
						progressDialog.show();
					}
				} else if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}
}
