// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): an overlay kept by the map.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
