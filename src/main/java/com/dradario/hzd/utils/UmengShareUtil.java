/*
 * Shows a four-icon share dialog and, when an icon is tapped, fills a shared UMSocialService with
 * share content for each platform and shares straight to the chosen one. showSharePop first calls
 * initConfig, which creates the service under DESCRIPTOR and registers the Sina, QQ, QZone and
 * WeChat handlers. Each icon's listener then passes a tag string to openShareBoard. State lives in
 * the static fields mController, mPlatform and mUMImgBitmap, so openShareBoard relies on
 * initConfig having run first. Every method casts its Context to Activity, so callers must pass an
 * Activity.
 */
package com.dradario.hzd.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.Users;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class UmengShareUtil {
	 
	/**
	 * initConfig creates this on every showSharePop call and openShareBoard reads it, so it stays
	 * null until showSharePop has run at least once.
	 */
	public static UMSocialService mController = null;
	/**
	 * The target platform for directShare. It starts as SINA and keeps the last platform chosen,
	 * because openShareBoard only reassigns it for the tags "0" to "3".
	 */
	private static SHARE_MEDIA mPlatform = SHARE_MEDIA.SINA;
	/**
	 * openShareBoard rebuilds this on every call and attaches it to the content for every
	 * platform.
	 */
	private static UMImage mUMImgBitmap=null;
	
	/**
	 * Builds the dialog from R.layout.pop_share and maps each icon to a tag for openShareBoard:
	 * weixin gives "3", pengyouquan "2", xinlan "1" and zone "0". name is passed on unchanged, and
	 * a null or empty name makes openShareBoard fall back to the local or store text. initConfig
	 * runs before the dialog appears, so mController is set before any click.
	 */
	public static void showSharePop(final Context context,final String name){
		// name：店铺名称，可传null
		initConfig(context);
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View view = inflater.inflate(R.layout.pop_share, null);
		ImageView share_weixin_iv=(ImageView) view.findViewById(R.id.share_weixin_iv);
		ImageView share_pengyouquan_iv=(ImageView) view.findViewById(R.id.share_pengyouquan_iv);
		ImageView share_xinlan_iv=(ImageView) view.findViewById(R.id.share_xinlan_iv);
		ImageView share_zone_iv=(ImageView) view.findViewById(R.id.share_zone_iv);
		AlertDialog.Builder build=new AlertDialog.Builder(context);
		build.setView(view);
		// show() builds and displays the dialog in one call. The returned instance is kept so each
		// listener can dismiss it after starting a share.
		final AlertDialog show = build.show();
		show.setCancelable(true);
		show.setCanceledOnTouchOutside(true);
		share_weixin_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openShareBoard("3", name, context);
				show.dismiss();
			}
		});
		share_pengyouquan_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openShareBoard("2", name, context);
				show.dismiss();
			}
		});
		share_xinlan_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openShareBoard("1", name, context);
				show.dismiss();
			}
		});
		share_zone_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				show.dismiss();
				openShareBoard("0", name, context);				
			}
		});
		
		
	}

	/*
	 * 初始化配置
	 */
	private static void initConfig(Context context) {
    	// 设置新浪SSO handler
		mController=UMServiceFactory.getUMSocialService(DESCRIPTOR);
		// Sina SSO is set through the service config, while the QQ, QZone and WeChat handlers in
		// the helpers below register themselves through addToSocialSDK.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		addQQQZonePlatform(context);
		addWXPlatform(context);
	}
/**
	    * 添加QQ及QZone平台支持
	    */
	public static void addQQQZonePlatform(Context context) {
		// The QQ and QZone handlers share this ID and key, both read from string resources.
		String appId = ((Activity) context).getResources().getString(
				R.string.qq_app_ID);
		String appKey = ((Activity) context).getResources().getString(
				R.string.qq_app_key);
		// 添加QQ支持, 并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(
				(Activity) context, appId, appKey);
		qqSsoHandler.setTargetUrl(((Activity) context).getResources()
				.getString(R.string.share_app_target_url));
		qqSsoHandler.setTitle("好站点  手机开店，如此方便 !");
		qqSsoHandler.addToSocialSDK();

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
				(Activity) context, appId, appKey);
		qZoneSsoHandler.setTargetUrl(((Activity) context).getResources()
				.getString(R.string.share_app_target_url));
		qZoneSsoHandler.addToSocialSDK();
	}
/**
	    * 添加微信平台分享
	    */
	public static void addWXPlatform(Context context) {
		// The chat handler and the circle handler both use this same ID and secret.
		String appId = ((Activity) context).getString(R.string.weixin_app_id);
		String appSecret = ((Activity) context)
				.getString(R.string.weixin_app_secrt);
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(context, appId, appSecret);
		wxHandler.setTargetUrl(((Activity) context).getResources().getString(
				R.string.share_app_target_url));
		wxHandler.setTitle("好站点  手机开店，如此方便 !");
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(context, appId,
				appSecret);
		wxCircleHandler.setTargetUrl(((Activity) context).getResources()
				.getString(R.string.share_app_target_url));
		wxCircleHandler.setTitle("好站点  手机开店，如此方便 !");
		// This flag is the only thing that sets this handler apart from wxHandler above. It
		// matches the WEIXIN_CIRCLE platform that openShareBoard picks for tag "2".
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	/**
	 * Builds one share text, sets it on the content for every platform, then shares directly to
	 * the platform picked by tag. If name is non-empty, the text is shareothershop_content + name
	 * + a fixed suffix. Otherwise it is sharemygoods_content + the fixed suffix when there is no
	 * Users object, or sharemygoods_content + the store name + a shorter suffix when there is one.
	 * For example, name "A" gives shareothershop_content + "A" + suffix, and userInfo is ignored.
	 */
	private static void openShareBoard(String tag,String name,Context context) {
		String targetUrl = ((Activity) context).getResources().getString(
				R.string.share_app_target_url);
		
		// This may be null. It is only read when name is null or empty.
		Users userInfo = HzdApplication.getInstance().getUsers();
		String shareTitle=((Activity) context).getResources().getString(
				R.string.share_title);
		String share_Content;
		String local_content=((Activity) context).getResources()
				.getString(R.string.sharemygoods_content);
		if(name!=null && !name.equals("")){
			share_Content=((Activity) context).getResources()
			.getString(R.string.shareothershop_content)+name+"好站点，你也来试试";
		}else{
			if(userInfo==null){
				share_Content=local_content+"好站点，你也来试试";
			}else{
				// getStore_name() is joined as it is, so a null store name shows up as the text
				// "null".
				share_Content=local_content+userInfo.getStore_name()+"，你也来试试";
			}
		}
		
		
		// 设置分享内容
		mController.setShareContent(share_Content);
		// One new image per call, shared by all five content objects and the default media set
		// below.
		mUMImgBitmap=new UMImage(context, R.mipmap.circle_share);
		// 根据不同的平台设置不同的分享内容
		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(share_Content);
		// 设置title
		weixinContent.setTitle(shareTitle);
		// 设置分享内容跳转URL
		weixinContent.setTargetUrl(targetUrl);
		// 设置分享图片
		weixinContent.setShareMedia(mUMImgBitmap);
		mController.setShareMedia(weixinContent);

		// 设置微信朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(share_Content);
		// 设置朋友圈title
		circleMedia.setTitle(share_Content);
		circleMedia.setTargetUrl(targetUrl);
		circleMedia.setShareMedia(mUMImgBitmap);
		mController.setShareMedia(circleMedia);

		// 设置QQ分享内容
		QQShareContent QQContent = new QQShareContent();
		QQContent.setShareContent(share_Content);
		QQContent.setTitle(shareTitle);
		QQContent.setTargetUrl(targetUrl);
		QQContent.setShareMedia(mUMImgBitmap);
		mController.setShareMedia(QQContent);

		// 设置QQ空间分享内容
		QZoneShareContent qzoneContent = new QZoneShareContent();
		qzoneContent.setShareContent(share_Content);
		qzoneContent.setTitle(shareTitle);
		qzoneContent.setTargetUrl(targetUrl);
		qzoneContent.setShareMedia(mUMImgBitmap);

		mController.setShareMedia(qzoneContent);

		// 新浪微博分享
		SinaShareContent sinaShareContent=new SinaShareContent();
		sinaShareContent.setShareContent(share_Content);
		sinaShareContent.setTitle(shareTitle);
		sinaShareContent.setTargetUrl(targetUrl);
		sinaShareContent.setShareMedia(mUMImgBitmap);

		mController.setShareMedia(sinaShareContent);

		// 设置默认分享图片
		mController.setShareMedia(mUMImgBitmap);
		
		// Uses String.equals, so tag must not be null. The four branches match the four icons in
		// showSharePop.
		if(tag.equals("0")){
			//qq空间平台
			mPlatform = SHARE_MEDIA.QZONE;
		}else if(tag.equals("1")){
			//新浪微博
			
			mPlatform = SHARE_MEDIA.SINA;
		}else if(tag.equals("2")){
			//朋友圈
			
			mPlatform = SHARE_MEDIA.WEIXIN_CIRCLE;
		}else if(tag.equals("3")){
			//微信
			
			mPlatform = SHARE_MEDIA.WEIXIN;
		}
		
		// Shares to mPlatform using the content set above for that platform. The listener's
		// callbacks take no action.
		mController.directShare(context, mPlatform, new SocializeListeners.SnsPostListener() {


				@Override
				public void onStart() {
					}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode,
						SocializeEntity entity) {
				}
			});
		
	}
	
	/**
	 * description ：友盟社会化服务描述符
	 */
    public static final String DESCRIPTOR = "com.umeng.share";
    

}
