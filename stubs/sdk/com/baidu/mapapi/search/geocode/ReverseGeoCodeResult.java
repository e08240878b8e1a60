// Stand-in for the Baidu search SDK (com.baidu.mapapi.search, not served by any registry): the address found for a location (the stand-in geocoder never does reverse lookups).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
