// Stand-in for the Tencent QQ open SDK (com.tencent.tauth / com.tencent.connect, not served by any registry): the QQ user info request; with a valid session it answers, on the main thread, with the nickname and figureurl of hzd.qq.identity (a JSONObject with ret, nickname, figureurl, figureurl_1, figureurl_2, figureurl_qq_1, figureurl_qq_2), else with an error.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String[] f = Tencent.identity();
                if (f == null || token == null || !token.isSessionValid()) {
                    listener.onError(new UiError(-1, "未登录", "未登录"));
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                    response.put("nickname", f[3]);
                    response.put("figureurl", f[4]);
                    response.put("figureurl_1", f[4]);
                    response.put("figureurl_2", f[4]);
                    response.put("figureurl_qq_1", f[4]);
                    response.put("figureurl_qq_2", f[4]);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                listener.onComplete(response);
            }
        });
    }
}
