/*
 * Numeric password field capped at six characters by a LengthFilter; after each edit the watcher
 * checks the length and, at exactly six, passes the text to the listener with state 1.
 */
package com.dradario.hzd.views.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 6 位数字支付密码输入框: 输入第 6 位时回调 inputComplete。
 */
public class PayPswdEditText extends EditText {

	private static final int PSWD_LENGTH = 6;

	private OnEditTextListener onEditTextListener;

	public interface OnEditTextListener {
		/**
		 * 输入满 6 位时调用, state 为 1 (输入完成), password 为输入的密码
		 */
		void inputComplete(int state, String password);
	}

	public PayPswdEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(PSWD_LENGTH) });
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires each time an edit leaves six digits, so replacing a digit of a full entry
				// reports again; with no listener set nothing happens.
				if (s.length() == PSWD_LENGTH && onEditTextListener != null) {
					onEditTextListener.inputComplete(1, s.toString());
				}
			}
		});
	}

	public void setOnEditTextListener(OnEditTextListener l) {
		this.onEditTextListener = l;
	}

	/**
	 * 已输入的数字(不足 6 位时也返回)
	 */
	public String getEditNumber() {
		return getText().toString();
	}

	public void clearEdit() {
		// The watcher then sees length 0 and does not call the listener.
		setText("");
	}
}
