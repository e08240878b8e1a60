/*
 * Application subclass that sets up process-wide state when the app starts and holds the signed-in
 * user. onCreate stores the singleton and builds the shared storage and database helpers. It then
 * starts the map SDK, Fresco, Cube and the image loader, prepares two display-option sets, records
 * screen metrics, and sets the login flag from whether a stored user can be restored. The user is
 * cached in a field and persisted as a serialized string under the "users" key through
 * SharedUtils, so getUsers, setUsers, logout and showReloginDialog all act on that one field and
 * key. The static members are null, false or zero until onCreate has run.
 */
package com.dradario.hzd;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.dradario.hzd.activity.EnterPswd1Activity;
import com.dradario.hzd.activity.LoginActivity;
import com.dradario.hzd.activity.SetPayPswdActivity;
import com.dradario.hzd.db.DBManager;
import com.dradario.hzd.models.Users;
import com.dradario.hzd.utils.CustomCrashHandler;
import com.dradario.hzd.utils.FileUtil;
import com.dradario.hzd.utils.SharedUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import in.srain.cube.Cube;

import java.io.File;
import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;

public class HzdApplication extends Application {
	public ObjectMapper mObjectMapper = new ObjectMapper();
	/**
	 * Set as the first step of onCreate; getInstance returns null before that.
	 */
	private static HzdApplication instance;
	/**
	 * Kept in step with the stored user: onCreate sets it true only when getUsers restores one,
	 * and logout and showReloginDialog set it false.
	 */
	public static boolean isLogin = false;
	public static DBManager dbManager;
	public static Context applicationContext;
	public static SharedUtils sharedUtils;
	private static final String PREF_TOKEN = "token";
	
	/**
	 * Screen size in pixels and display density, filled in onCreate from the application's display
	 * metrics.
	 */
	public static int sWidthPix;
	public static int sHeightPix;
	public static float sScale;

	private static final String PREF_PWD = "pwd";
	public final String PREF_USERNAME = "username";
	/**
	 * Lazily loaded copies of the default-preference values under PREF_USERNAME and PREF_PWD; null
	 * means not yet read or not stored.
	 */
	private String userName = null;
	private String passWord = null;
	/**
	 * Held only in memory through the static setter; addBankCard sends it as security_session_id.
	 */
	public static String session_id;
	/**
	 * Built in onCreate; both sets cache on disk, decode as RGB_565, skip the memory cache and
	 * differ only in their placeholder images.
	 */
	public static DisplayImageOptions options;
	public static DisplayImageOptions headoptions;

	/**
	 * Read through getUsers so that a null field is refilled from storage.
	 */
	public Users users;

	public static HzdApplication getInstance() {
		return instance;
	}

	public static boolean isLogin() {
		return isLogin;
	}

	public static void setIsLogin(boolean isLogin) {
		HzdApplication.isLogin = isLogin;
	}

	/**
	 * Created empty in onCreate, so it is null before then.
	 */
	public static ArrayList<Activity> activities;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so getInstance is non-null for everything that runs after this point.
		instance = this;
		sharedUtils = new SharedUtils(this);
		dbManager = new DBManager(this);
		SDKInitializer.initialize(this);
		Fresco.initialize(this);
		Cube.onCreate(this);
		initImageLoader(getApplicationContext());
		activities = new ArrayList<Activity>();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.goods_picture)
				.showImageForEmptyUri(R.mipmap.myempty)
				.showImageOnFail(R.mipmap.myempty)
				// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true).resetViewBeforeLoading(true)
				// 设置是否缓存在内存中
				.cacheInMemory(false)
				// 设置是否考虑JPEG图像EXIF参数（旋转，翻转）
				.considerExifParams(true)
				// 设置图片是否可以在Adapter或GridView显示之前设定Scale方式
				.imageScaleType(ImageScaleType.EXACTLY).build();

		headoptions = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.defaul_headurl)
				.showImageForEmptyUri(R.mipmap.defaul_headurl)
				.showImageOnFail(R.mipmap.defaul_headurl)
				// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true).resetViewBeforeLoading(true)
				// 设置是否缓存在内存中
				.cacheInMemory(false)
				// 设置是否考虑JPEG图像EXIF参数（旋转，翻转）
				.considerExifParams(true)
				// 设置图片是否可以在Adapter或GridView显示之前设定Scale方式
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();


		CustomCrashHandler crashHandler = CustomCrashHandler.getInstance();
		crashHandler.setCustomCrashHanler(getApplicationContext());
		// Set only here; getUserName, getPassword and their setters read preferences through this
		// context, so they need onCreate to have passed this line.
		applicationContext = this;
		sScale = applicationContext.getResources().getDisplayMetrics().density;
		sWidthPix = applicationContext.getResources().getDisplayMetrics().widthPixels;
		sHeightPix = applicationContext.getResources().getDisplayMetrics().heightPixels;
		// getUsers tries to deserialize the saved "users" string; a missing or unreadable entry
		// yields null and the app starts logged out.
		if (getUsers() == null) {
			setIsLogin(false);
		} else {
			setIsLogin(true);
		}
	}

	/**
	 * Creates FileUtil.APP_DIR if absent, then initialises the ImageLoader singleton with thread
	 * priority 4, a newest-first (LIFO) queue, MD5-named disk files, a 4 * 1024 * 1024 =
	 * 4,194,304-byte LRU memory cache, a 50 MB disk cap of 300 files, and disk images limited to a
	 * third of the screen width in both dimensions, e.g. 360 x 360 on a 1080-pixel-wide screen.
	 */
	public static void initImageLoader(Context context) {

		File cacheDir = new File(FileUtil.APP_DIR);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs(); // 创建缓存目录
		}
		// ImageLoader配置信息
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(4)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCache(new LruMemoryCache(4 * 1024 * 1024))
				// 设置内存缓存大小,以byte为单位
				.memoryCacheSize(4 * 1024 * 1024)
				// 设置内存缓存百分比
				.memoryCacheSizePercentage(13)
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileCount(300)
				.diskCacheExtraOptions(context.getResources().getDisplayMetrics().widthPixels / 3,
						context.getResources().getDisplayMetrics().widthPixels / 3, null)
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static String getSession_id() {
		return session_id;
	}

	public static void setSession_id(String session_id) {
		HzdApplication.session_id = session_id;
	}

	/**
	 * Reads preferences only while the field is null; if nothing is stored the lookup repeats on
	 * every call.
	 */
	public String getUserName() {
		if (userName == null) {
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(applicationContext);
			userName = sharedPreferences.getString(PREF_USERNAME, null);
		}
		return userName;
	}

	public String getPassword() {
		if (passWord == null) {
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(applicationContext);
			passWord = sharedPreferences.getString(PREF_PWD, null);
		}
		return passWord;
	}

	/**
	 * A null name is ignored; the field changes only when the synchronous commit reports success,
	 * so field and preferences stay equal.
	 */
	public void setUserName(String username) {
		if (username != null) {
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(applicationContext);
			if (sharedPreferences.edit().putString(PREF_USERNAME, username)
					.commit()) {
				this.userName = username;
			}
		}
	}

	/**
	 * Unlike setUserName this writes null too; the field changes only if the commit succeeds.
	 */
	public void setPassword(String pwd) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		if (sharedPreferences.edit().putString(PREF_PWD, pwd).commit()) {
			this.passWord = pwd;
		}
	}

	/**
	 * setUsers(null) only clears the field, so the stored "users" entry is deleted as well;
	 * otherwise the next getUsers would restore the old user.
	 */
	public void logout() {
		setIsLogin(false);
		users = null;
		setUsers(users);
		sharedUtils.delete("users");
	}

	/**
	 * A non-null user is serialized and written before it is cached; a failure is only printed,
	 * leaving the field set but storage unchanged. Null never touches storage.
	 */
	public void setUsers(Users users) {
		if (users != null) {
			try {
				sharedUtils.writeString("users",
						sharedUtils.serialize(users));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.users = users;
	}

	/**
	 * Refills an empty cache from storage on demand; any read or deserialization error is printed
	 * and null comes back, which callers treat as signed out.
	 */
	public Users getUsers() {
		if (users == null) {

			try {
				users = (Users) sharedUtils
						.deSerialization(sharedUtils
								.readString("users"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return users;
	}
	
	/**
	 * When IS_FINISH is true the caller is finished first, which requires context to be an
	 * Activity. It then clears the user the same way logout does and starts LoginActivity from
	 * that context.
	 */
	public static void showReloginDialog(Context context, boolean IS_FINISH) {
		if (IS_FINISH) {
			((Activity) context).finish();
		}
		//删除users数据
		HzdApplication.getInstance().users = null;
		HzdApplication.setIsLogin(false);
		HzdApplication.sharedUtils.delete("users");
		HzdApplication.getInstance().setUsers(HzdApplication.getInstance().users);
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}
	/**
	 * 钱包是否设置支付密码
	 */
	public static void openPayPasswordScreen(Context context) {
		// Restores the user from storage if needed. With no user, the caller is finished and sent
		// to login; otherwise had_pay_pwd chooses between entering the existing pay password and
		// setting a new one.
		Users wallet_users = HzdApplication.getInstance().getUsers();
		if (wallet_users == null) {
			showReloginDialog(context, true);
		} else {
			if (wallet_users.isHad_pay_pwd()) {
				Intent intent = new Intent(context,
						EnterPswd1Activity.class);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context,
						SetPayPswdActivity.class);
				context.startActivity(intent);
			}
		}
	}
}
