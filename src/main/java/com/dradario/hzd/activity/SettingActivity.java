/*
 * Settings screen that opens the about and feedback screens, runs a manual update check through
 * the Umeng update agent, shows and clears the app's cache, and turns several guide screens on or
 * off. The cache size text comes from StringUtils.getUseingCache and is refreshed on resume and
 * after clearing. Clearing deletes files off the main thread and reports back through handler,
 * which hides the progress bar and refreshes the size. The guide toggle reflects five boolean keys
 * in the default SharedPreferences; initData reads them and the toggle's change listener writes
 * them.
 */
package com.dradario.hzd.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.R;
import com.dradario.hzd.utils.DialogUtil;
import com.dradario.hzd.utils.FileUtil;
import com.dradario.hzd.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class SettingActivity extends BaseFragmentActivity {
	private LinearLayout aboutus_ll;// 关于我们
	private LinearLayout sayadvise_ll;// 意见反馈
	private LinearLayout check_update_ll;// 检查更新

	private LinearLayout cleancache_ll;// 清除缓存
	private TextView usecache_tv;// 使用缓存

	private ToggleButton open_guide_tbt;// 是否开启引导界面
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		initView();
		initData();
	}

	@Override
	public void onResume() {
		// The size is recomputed on each resume, so it reflects cache changes made while other
		// screens were open.
		super.onResume();
		// 刷新使用总缓存
		usecache_tv.setText(StringUtils.getUseingCache());
	}

	public void initView() {
		aboutus_ll = (LinearLayout) findViewById(R.id.aboutus_ll);
		sayadvise_ll = (LinearLayout) findViewById(R.id.sayadvise_ll);
		check_update_ll = (LinearLayout) findViewById(R.id.check_update_ll);
		cleancache_ll = (LinearLayout) findViewById(R.id.cleancache_ll);
		usecache_tv = (TextView) findViewById(R.id.usecache_tv);
		open_guide_tbt = (ToggleButton) findViewById(R.id.open_guide_tbt);
	}

	public void initData() {
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The toggle starts checked only when all five keys are false or absent; a single true key
		// leaves it unchecked. setChecked runs here before the listener is attached, so nothing is
		// written back.
		if (!sp.getBoolean("isWorkerShowGuide", false)
				&& !sp.getBoolean("isShopManagerGuide", false)
				&& !sp.getBoolean("isGoodsManagerGuide", false)
				&& !sp.getBoolean("isMyWalletGuide", false)
				&& !sp.getBoolean("isMyOrderGuide", false)) {
			open_guide_tbt.setChecked(true);
		} else {
			open_guide_tbt.setChecked(false);
		}

		initTopBarForLeft("设置");

		// 关于我们
		aboutus_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingActivity.this,
						AboutUsActivity.class);
				startActivity(intent);
			}
		});
		// 意见反馈
		sayadvise_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingActivity.this,
						SayAdviseActivity.class);
				startActivity(intent);
			}
		});
		// 检查更新
		check_update_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				checkUpdate();
			}
		});

		// 清除缓存
		cleancache_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCleanCacheDialog();
			}
		});

		// 开启引导界面
		open_guide_tbt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Checking writes false to all five keys with a synchronous commit. Calling
					// setChecked(true) on a button that is already checked does not fire the
					// listener again.
					sp.edit()
							.putBoolean("isWorkerShowGuide", false)
							.putBoolean("isShopManagerGuide", false)
							.putBoolean("isGoodsManagerGuide", false)
							.putBoolean("isMyWalletGuide", false)
							.putBoolean("isMyOrderGuide", false)
							.commit();
					open_guide_tbt.setChecked(true);
				} else {
					// Unchecking writes true to all five keys, so initData will also show the
					// toggle unchecked on the next visit.
					sp.edit()
							.putBoolean("isWorkerShowGuide", true)
							.putBoolean("isShopManagerGuide", true)
							.putBoolean("isGoodsManagerGuide", true)
							.putBoolean("isMyWalletGuide", true)
							.putBoolean("isMyOrderGuide", true)
							.commit();
				}
			}
		});
	}

	/**
	 * 检查更新
	 */
	private void checkUpdate() {
		// Automatic popup is turned off so that updateListener decides what to show for each
		// result.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(updateListener);
		UmengUpdateAgent.forceUpdate(this);
	}

	/**
	 * 检测版本更新消息不会自动弹出，开发者调用此方法来获取更新信息并显示。
	 */
	UmengUpdateListener updateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
			// Status values other than 0 to 3 match no case and show nothing.
			switch (updateStatus) {
			case 0: // has update
				UmengUpdateAgent.showUpdateDialog(SettingActivity.this,
						updateInfo);
				break;
			case 1: // has no update
				showToast(getResources().getString(
						R.string.noupdate));
				break;
			case 2: // none wifi
				showToast(getResources().getString(R.string.nowifi));
				break;
			case 3: // time out
				showToast(getResources()
						.getString(R.string.timeout));
				break;
			}
		}
	};

	public void showCleanCacheDialog() {
		// Relies on getUseingCache producing the exact text 0.0M when nothing is cached; any other
		// text opens the confirmation dialog.
		if (StringUtils.getUseingCache().equals("0.0M")) {
			showToast("当前没有缓存");
		} else {
			DialogUtil.showPublicDialog(this, "是否清理缓存？", true,
					new DialogUtil.DialogBack() {
						@Override
						public void clickOK() {
							// clickNO does nothing, so cancelling leaves the cache untouched.
							cleanCache();
						}

						@Override
						public void clickNO() {

						}
					});
		}
	}

	public void cleanCache() {
		// If APP_DIR does not exist, it is created and the size text is refreshed at once, with no
		// thread, progress bar or toast.
		final File file = new File(FileUtil.APP_DIR);
		if (!file.exists()) {
			file.mkdirs();
			usecache_tv.setText(StringUtils.getUseingCache());
		} else {
			showProgressBar(true, "清除中，请稍等...");
			// Deletion and clearing of the image loader caches run on a worker thread, and the
			// result returns through handler message 111 so the UI is updated on the main thread.
			// Only direct children of APP_DIR are deleted; File.delete does not remove a
			// subdirectory that still has contents.
			new Thread() {
				public void run() {
					File[] listFiles = file.listFiles();
					for (int i = 0; i < listFiles.length; i++) {
						listFiles[i].delete();
					}
					ImageLoader.getInstance().clearMemoryCache();
					ImageLoader.getInstance().clearDiscCache();
					handler.sendEmptyMessage(111);
				};
			}.start();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress bar is hidden for every message, before the switch looks at what.
			showProgressBar(false);
			switch (msg.what) {
			case 111:
				usecache_tv.setText(StringUtils.getUseingCache()); // 刷新使用总缓存
				showToast("清除成功");
				break;

			default:
				break;
			}
		};
	};

}
