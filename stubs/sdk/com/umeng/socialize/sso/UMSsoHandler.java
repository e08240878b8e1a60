// Stand-in for the Umeng social SDK (com.umeng.socialize, not served by any registry): a platform's sign-in handler; addToSocialSDK only accepts it, since the stand-in service answers from settings.
package com.umeng.socialize.sso;

public abstract class UMSsoHandler {
    private String targetUrl;
    private String title;

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void addToSocialSDK() {
    }
}
