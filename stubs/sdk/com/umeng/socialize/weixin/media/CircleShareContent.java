// Stand-in for the Umeng social SDK (com.umeng.socialize, not served by any registry): the share content for WeChat moments.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
