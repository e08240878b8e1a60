// Stand-in for the Tencent QQ open SDK (com.tencent.tauth / com.tencent.connect, not served by any registry): the session (openid and access token) that Tencent holds and UserInfo reads.
package com.tencent.connect.auth;

public class QQToken {
    private String openId;
    private String accessToken;
    private String expiresIn;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public String getOpenId() {
        return openId;
    }

    public boolean isSessionValid() {
        return openId != null && openId.length() > 0 && accessToken != null && accessToken.length() > 0;
    }
}
