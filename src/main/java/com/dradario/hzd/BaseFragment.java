/*
 * Gives every fragment toast and progress-dialog helpers that forward to the hosting activity when
 * it is a BaseFragmentActivity. Under any other host, or once detached so that getActivity() is
 * null, instanceof is false and each call does nothing.
 */
package com.dradario.hzd;

import android.support.v4.app.Fragment;

/**
 * 所有Fragment的基类：提示和加载框交给所在的界面
 */
public class BaseFragment extends Fragment {

	public void showToast(String text) {
		if (getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).showToast(text);
		}
	}

	public void showProgressBar(boolean show) {
		if (getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).showProgressBar(show);
		}
	}

	public void showProgressBar(boolean show, String message) {
		if (getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).showProgressBar(show, message);
		}
	}
}
