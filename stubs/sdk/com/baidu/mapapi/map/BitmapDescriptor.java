// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): an icon, named by its resource id and decoded when drawn.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
