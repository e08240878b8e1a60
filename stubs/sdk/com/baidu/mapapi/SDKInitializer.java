// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): nothing to set up, initialize only accepts the context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
