// Stand-in for the Umeng social SDK (com.umeng.socialize, not served by any registry): what UMSocialService.setShareMedia takes: an image or a platform's share content.
package com.umeng.socialize.media;

public interface UMediaObject {
}
