// Stand-in for the Umeng social SDK (com.umeng.socialize, not served by any registry): the service's configuration: the SSO handler it is given.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
    private UMSsoHandler ssoHandler;

    public void setSsoHandler(UMSsoHandler ssoHandler) {
        this.ssoHandler = ssoHandler;
    }
}
