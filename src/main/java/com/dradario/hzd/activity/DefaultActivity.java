/*
 * A single button opens a refund-reason dialog. In that dialog the four checkboxes act as one
 * choice, each row forwards taps to its checkbox, and "other reason" swaps the dialog for a
 * text-entry one. The commit buttons in the dialogs never send anything: one shows a toast and the
 * others only read the text. Every dialog can be closed with its cancel button, by tapping outside
 * it, or with Back.
 */
package com.dradario.hzd.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.R;

public class DefaultActivity extends BaseFragmentActivity {

	private Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default);
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRefundReasonDialog();

			}
		});

	}

	/**
	 * Inflates the reason layout and shows it at once; every view below is looked up in that
	 * inflated view, not in the activity.
	 */
	public void showRefundReasonDialog() {
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_backmoney_choose_reason, null);
		final AlertDialog show = new AlertDialog.Builder(this).setView(dialogView).show();
		final CheckBox moneyback1_cb = (CheckBox) dialogView.findViewById(R.id.moneyback1_cb);
		final CheckBox moneyback2_cb = (CheckBox) dialogView.findViewById(R.id.moneyback2_cb);
		final CheckBox moneyback3_cb = (CheckBox) dialogView.findViewById(R.id.moneyback3_cb);
		final CheckBox moneyback4_cb = (CheckBox) dialogView.findViewById(R.id.moneyback4_cb);

		LinearLayout moneyback1_ll = (LinearLayout) dialogView.findViewById(R.id.moneyback1_ll);
		LinearLayout moneyback2_ll = (LinearLayout) dialogView.findViewById(R.id.moneyback2_ll);
		LinearLayout moneyback3_ll = (LinearLayout) dialogView.findViewById(R.id.moneyback3_ll);
		LinearLayout moneyback4_ll = (LinearLayout) dialogView.findViewById(R.id.moneyback4_ll);

		TextView other_reason_tv = (TextView) dialogView.findViewById(R.id.other_reason_tv);

		Button commitl_bt = (Button) dialogView.findViewById(R.id.commitl_bt);
		Button cancel_bt = (Button) dialogView.findViewById(R.id.cancel_bt);
		// Checking any box clears the other three. Unchecking does nothing, so zero or one box
		// stays checked: with box 2 checked, tapping box 4 leaves only 4 checked. The cleared
		// boxes call their listeners with false, which returns at once, so there is no loop.
		moneyback1_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					moneyback2_cb.setChecked(false);
					moneyback3_cb.setChecked(false);
					moneyback4_cb.setChecked(false);
				}
			}
		});

		moneyback2_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					moneyback1_cb.setChecked(false);
					moneyback3_cb.setChecked(false);
					moneyback4_cb.setChecked(false);
				}
			}
		});

		moneyback3_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					moneyback1_cb.setChecked(false);
					moneyback2_cb.setChecked(false);
					moneyback4_cb.setChecked(false);
				}
			}
		});

		moneyback4_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					moneyback1_cb.setChecked(false);
					moneyback2_cb.setChecked(false);
					moneyback3_cb.setChecked(false);
				}
			}
		});

		// The reason dialog is dismissed before the text dialog opens, so the two are never on
		// screen together.
		other_reason_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				show.dismiss();
				showEditText();// 窗口
			}

		});
		// performClick toggles the checkbox and fires its listener, so a tap on the row follows
		// the same single-choice rule as a tap on the box.
		moneyback1_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moneyback1_cb.performClick();// 激活点击事件
			}
		});

		moneyback2_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moneyback2_cb.performClick();
			}
		});
		moneyback3_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moneyback3_cb.performClick();
			}
		});
		moneyback4_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moneyback4_cb.performClick();
			}
		});


		// Only shows a toast; the dialog stays open and the chosen reason is not read.
		commitl_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Toast.makeText(DefaultActivity.this, "联网操作处理", Toast.LENGTH_SHORT).show();

			}

		});

		cancel_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				show.dismiss();
			}

		});

		// Tapping outside the dialog or pressing Back closes it, like the cancel button does.
		show.setCanceledOnTouchOutside(true);
		show.setCancelable(true);
	}

	/**
	 * Text-entry dialog reached from "other reason"; the trimmed input is read on commit, and only
	 * cancel, an outside tap or Back close it.
	 */
	public void showEditText() {
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_apply_moneyback_eidt, null);
		final AlertDialog show = new AlertDialog.Builder(this).setView(dialogView).show();
		Button commitl_bt = (Button) dialogView.findViewById(R.id.commitl_bt);
		Button cancel_bt = (Button) dialogView.findViewById(R.id.cancel_bt);
		final EditText content_et = (EditText) dialogView.findViewById(R.id.content_et);

		commitl_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = content_et.getText().toString().trim();
				if (content != null && content.equals("")) {
				}

			}

		});

		cancel_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				show.dismiss();

			}

		});

		show.setCanceledOnTouchOutside(true);
		show.setCancelable(true);
	}

	/**
	 * Same structure as showEditText, built on a different layout.
	 */
	public void showRefusalEditText() {
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_unmoneyback_edit, null);
		final AlertDialog show = new AlertDialog.Builder(this).setView(dialogView).show();
		Button commitl_bt = (Button) dialogView.findViewById(R.id.commitl_bt);
		Button cancel_bt = (Button) dialogView.findViewById(R.id.cancel_bt);
		final EditText content_et = (EditText) dialogView.findViewById(R.id.content_et);
		commitl_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = content_et.getText().toString().trim();
				if (content != null && content.equals("")) {

				}

			}

		});

		cancel_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				show.dismiss();

			}

		});

		show.setCanceledOnTouchOutside(true);
		show.setCancelable(true);
	}

}
