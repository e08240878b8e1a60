// Stand-in for the Umeng social SDK (com.umeng.socialize, not served by any registry): the share content for Sina.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
