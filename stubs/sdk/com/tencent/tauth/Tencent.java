// Stand-in for the Tencent QQ open SDK (com.tencent.tauth / com.tencent.connect, not served by any registry): QQ sign-in. login answers, on the main thread, with the identity that the system property hzd.qq.identity="openid,access_token,expires_in,nickname,figureurl" names (a JSONObject with ret, openid, access_token and expires_in), or cancels when it is not set.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final String appId;
    private final QQToken token = new QQToken();

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null, null);
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String[] f = identity();
                if (f == null) {
                    listener.onCancel();
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                    response.put("openid", f[0]);
                    response.put("access_token", f[1]);
                    response.put("expires_in", f[2]);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                listener.onComplete(response);
            }
        });
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    /** The five fields of hzd.qq.identity, or null when it is not set (or has too few fields). */
    public static String[] identity() {
        return fields("hzd.qq.identity", 5);
    }

    /** The comma-separated fields of a system property, or null when it is not set, has fewer than min or an empty first one. */
    public static String[] fields(String property, int min) {
        String value = System.getProperty(property);
        if (value == null) {
            return null;
        }
        String[] f = value.split(",", -1);
        for (int i = 0; i < f.length; i++) {
            f[i] = f[i].trim();
        }
        return f.length < min || f[0].length() == 0 ? null : f;
    }
}
