// Stand-in for the Umeng social SDK (com.umeng.socialize, not served by any registry): the platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA,
    QZONE,
    WEIXIN_CIRCLE,
    WEIXIN,
    QQ
}
