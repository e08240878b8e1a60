// Stand-in for the Umeng social SDK (com.umeng.socialize, not served by any registry): an image to share, named by its resource id.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {
    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
