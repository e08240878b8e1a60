// Stand-in for the Umeng social SDK (com.umeng.socialize, not served by any registry): share and sign-in. A share is never sent (onComplete with -1, not 200). A sign-in answers, on the main thread, with the identity that a system property names: hzd.wx.identity="openid,nickname,headimgurl[,unionid[,sex]]" for WEIXIN, hzd.qq.identity="openid,access_token,expires_in,nickname,figureurl" for QQ; without it the sign-in is cancelled (and getPlatformInfo answers -1 with no info).
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
    /** The code of a share that was not sent, or of user info that is not available. */
    private static final int NOT_SENT = -1;

    private final String descriptor;
    private final SocializeConfig config = new SocializeConfig();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String shareContent;
    private UMediaObject shareMedia;

    UMSocialService(String descriptor) {
        this.descriptor = descriptor;
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareMedia(UMediaObject shareMedia) {
        this.shareMedia = shareMedia;
    }

    public void directShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(platform, NOT_SENT, null);
            }
        });
    }

    public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                String[] f = identity(platform);
                if (f == null) {
                    listener.onCancel(platform);
                    return;
                }
                Bundle value = new Bundle();
                value.putString("openid", f[0]);
                if (platform != SHARE_MEDIA.WEIXIN) {
                    value.putString("access_token", f[1]);
                    value.putString("expires_in", f[2]);
                }
                listener.onComplete(value, platform);
            }
        });
    }

    public void getPlatformInfo(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                String[] f = identity(platform);
                if (f == null) {
                    listener.onComplete(NOT_SENT, null);
                    return;
                }
                Map<String, Object> info = new HashMap<String, Object>();
                info.put("openid", f[0]);
                if (platform == SHARE_MEDIA.WEIXIN) {
                    info.put("nickname", f[1]);
                    info.put("headimgurl", f[2]);
                    if (f.length > 3) {
                        info.put("unionid", f[3]);
                    }
                    if (f.length > 4) {
                        info.put("sex", f[4]);
                    }
                } else {
                    info.put("screen_name", f[3]);
                    info.put("profile_image_url", f[4]);
                }
                listener.onComplete(200, info);
            }
        });
    }

    /** The fields of the identity set for the platform, or null when none (or too few) is set. */
    private static String[] identity(SHARE_MEDIA platform) {
        if (platform == SHARE_MEDIA.WEIXIN) {
            return Tencent.fields("hzd.wx.identity", 3);
        }
        return platform == SHARE_MEDIA.QQ ? Tencent.identity() : null;
    }
}
