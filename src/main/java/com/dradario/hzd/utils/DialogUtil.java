/*
 * Builds the app's modal dialogs and reports the user's choice only through DialogBack or
 * DialogStringBack callbacks, fired from click listeners on the UI thread. Refund-reason selection
 * chains two dialogs. The checkbox list closes itself before opening a free-text dialog. A picked
 * preset reaches the caller through clickOK, and typed text through clickNO. showEditDialog is the
 * shared single-input dialog behind both text-entry paths.
 */
package com.dradario.hzd.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradario.hzd.R;

/**
 * 公共对话框
 */
public class DialogUtil {

	/**
	 * Result of a two-button dialog; dismissing by back key or outside touch calls neither method.
	 */
	public interface DialogBack {
		void clickOK();

		void clickNO();
	}

	/**
	 * Like DialogBack, but each branch carries text; what the string holds depends on the method
	 * that fires it.
	 */
	public interface DialogStringBack {
		void clickOK(String reason);

		void clickNO(String reason);
	}

	/**
	 * 确定/取消 对话框
	 */
	public static void showPublicDialog(Context context, String message, boolean cancelable, final DialogBack back) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						back.clickOK();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						back.clickNO();
					}
				}).create();
		// back is dereferenced only inside the button listeners, so a null callback fails only
		// when a button is pressed.
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	/**
	 * 只显示内容的提示框
	 */
	public static void showPublicNoButtonDialog(Context context, String message, boolean cancelable) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示").setMessage(message).create();
		dialog.setCancelable(cancelable);
		// No buttons are added, so cancelable decides whether the user can close it at all; false
		// leaves it on screen.
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.show();
	}

	/**
	 * 引导页：每个key只显示一次，点击图片翻到下一张，最后一张点击后关闭
	 */
	public static void showGuideDialog(Context context, String key, final int[] images) {
		// Returns early when there are no images or the key is already flagged, so each key shows
		// at most once while the default preferences keep the flag.
		if (images == null || images.length == 0
				|| PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false)) {
			return;
		}
		// The flag is written before the dialog shows, so closing it early with back still counts
		// as shown; commit writes synchronously.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, true).commit();
		final Dialog dialog = new Dialog(context, R.style.DefaultDialog);
		final ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageResource(images[0]);
		// The tag holds the index of the image on screen. With three images, taps move 0 to 1 to
		// 2, and the next tap computes 3 and dismisses.
		imageView.setTag(0);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int next = (Integer) imageView.getTag() + 1;
				if (next < images.length) {
					imageView.setTag(next);
					imageView.setImageResource(images[next]);
				} else {
					dialog.dismiss();
				}
			}
		});
		dialog.setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.show();
	}

	/**
	 * 认领店铺：确定=电话认领，取消=上传资料认证
	 */
	public static void getShopDialog(Context context, final DialogBack back) {
		// A back-key cancel calls neither callback, since no cancel listener is set.
		new AlertDialog.Builder(context).setTitle("认领店铺").setMessage("请选择认领方式")
				.setPositiveButton("电话认领", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						back.clickOK();
					}
				}).setNegativeButton("资料认证", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						back.clickNO();
					}
				}).show();
	}

	/**
	 * 选择退款原因：提交选中的原因 -> clickOK(原因)；其他原因 -> 输入框，提交 -> clickNO(输入内容)
	 */
	public static void chooseMoneyBackReasonDialog(final Context context, final DialogStringBack back) {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_backmoney_choose_reason, null);
		final AlertDialog show = new AlertDialog.Builder(context).setView(dialogView).show();
		// cbs and lls are index-aligned: row i wraps checkbox i, and submit reads the reason text
		// from lls[i].
		final CheckBox[] cbs = { (CheckBox) dialogView.findViewById(R.id.moneyback1_cb),
				(CheckBox) dialogView.findViewById(R.id.moneyback2_cb), (CheckBox) dialogView.findViewById(R.id.moneyback3_cb),
				(CheckBox) dialogView.findViewById(R.id.moneyback4_cb) };
		final LinearLayout[] lls = { (LinearLayout) dialogView.findViewById(R.id.moneyback1_ll),
				(LinearLayout) dialogView.findViewById(R.id.moneyback2_ll), (LinearLayout) dialogView.findViewById(R.id.moneyback3_ll),
				(LinearLayout) dialogView.findViewById(R.id.moneyback4_ll) };
		TextView other_reason_tv = (TextView) dialogView.findViewById(R.id.other_reason_tv);
		Button commitl_bt = (Button) dialogView.findViewById(R.id.commitl_bt);
		Button cancel_bt = (Button) dialogView.findViewById(R.id.cancel_bt);

		for (int i = 0; i < cbs.length; i++) {
			final CheckBox cb = cbs[i];
			// 四个原因互斥
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Unchecking the others fires their listeners with isChecked false, which does
					// nothing, so the updates do not recurse.
					if (isChecked) {
						for (CheckBox other : cbs) {
							if (other != cb) {
								other.setChecked(false);
							}
						}
					}
				}
			});
			// Tapping anywhere on the row toggles its checkbox, which also runs the exclusivity
			// listener.
			lls[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cb.performClick();// 激活点击事件
				}
			});
		}

		other_reason_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list closes before the free-text dialog opens, so backing out of the second
				// does not return to the list.
				show.dismiss();
				showOtherReasonDialog(context, back);
			}
		});

		commitl_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At most one box can be checked, so the first checked index is the selection;
				// with none checked, a toast asks for a reason and the dialog stays open.
				for (int i = 0; i < cbs.length; i++) {
					if (cbs[i].isChecked()) {
						show.dismiss();
						back.clickOK(rowText(lls[i]));
						return;
					}
				}
				Toast.makeText(context, "请选择退款原因", Toast.LENGTH_SHORT).show();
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
	 * 原因行里第一个有文字的TextView(含CheckBox)的文字
	 */
	private static String rowText(LinearLayout row) {
		// CheckBox extends TextView, so a labelled checkbox can supply the text itself. The first
		// child with non-empty trimmed text wins; a row without any gives an empty string.
		for (int i = 0; i < row.getChildCount(); i++) {
			View child = row.getChildAt(i);
			if (child instanceof TextView) {
				String text = ((TextView) child).getText().toString().trim();
				if (text.length() > 0) {
					return text;
				}
			}
		}
		return "";
	}

	/**
	 * 其他退款原因输入框，提交 -> clickNO(输入内容)
	 */
	private static void showOtherReasonDialog(final Context context, final DialogStringBack back) {
		// Wraps back so submitted text arrives as clickNO; cancelling this dialog reports nothing
		// to the original caller.
		showEditDialog(context, R.layout.dialog_apply_moneyback_eidt, "请输入退款原因", new DialogStringBack() {
			@Override
			public void clickOK(String reason) {
				back.clickNO(reason);
			}

			@Override
			public void clickNO(String reason) {
			}
		});
	}

	/**
	 * 卖家填写拒绝退款理由：提交 -> clickOK(理由)，取消 -> clickNO(已输入内容)
	 */
	public static void showUnMoneyBackEditDialog(final Context context, final DialogStringBack back) {
		showEditDialog(context, R.layout.dialog_unmoneyback_edit, "请输入拒绝理由", back);
	}

	/**
	 * 一个输入框的对话框：提交 -> clickOK(输入内容)，内容为空时提示 empty；取消 -> clickNO(已输入内容)
	 */
	private static void showEditDialog(final Context context, int layout, final String empty, final DialogStringBack back) {
		// layout must contain views with ids commitl_bt, cancel_bt and content_et, because each
		// lookup result is used without a null check.
		View dialogView = LayoutInflater.from(context).inflate(layout, null);
		final AlertDialog show = new AlertDialog.Builder(context).setView(dialogView).show();
		Button commitl_bt = (Button) dialogView.findViewById(R.id.commitl_bt);
		Button cancel_bt = (Button) dialogView.findViewById(R.id.cancel_bt);
		final EditText content_et = (EditText) dialogView.findViewById(R.id.content_et);

		commitl_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = content_et.getText().toString().trim();
				// Text is trimmed first, so whitespace-only input counts as empty and keeps the
				// dialog open.
				if (content.equals("")) {
					Toast.makeText(context, empty, Toast.LENGTH_SHORT).show();
					return;
				}
				show.dismiss();
				back.clickOK(content);
			}
		});

		cancel_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show.dismiss();
				back.clickNO(content_et.getText().toString().trim());
			}
		});

		show.setCanceledOnTouchOutside(true);
		show.setCancelable(true);
	}
}
