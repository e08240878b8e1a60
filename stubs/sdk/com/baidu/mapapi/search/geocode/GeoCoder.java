// Stand-in for the Baidu search SDK (com.baidu.mapapi.search, not served by any registry): a geocoder that answers, on the main thread, with a location derived from the text of the city and address (the same text always gives the same place, in China's latitude/longitude range); an empty address is not found.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Releases the listener; an answer not yet delivered is dropped. */
    public void destroy() {
        listener = null;
    }

    /** Answers later on the main thread, to the listener set by then. */
    public boolean geocode(GeoCodeOption option) {
        final String text = (option.city == null ? "" : option.city) + (option.address == null ? "" : option.address);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(new GeoCodeResult(locate(text.trim())));
                }
            }
        });
        return true;
    }

    /** Latitude 20..40 and longitude 100..120, from two hashes of the text. */
    static LatLng locate(String text) {
        if (text.length() == 0) {
            return null;
        }
        int h1 = text.hashCode() & 0x7fffffff;
        int h2 = new StringBuilder(text).reverse().toString().hashCode() & 0x7fffffff;
        return new LatLng(20 + (h1 % 2000000) / 100000.0 + 0.000001, 100 + (h2 % 2000000) / 100000.0 + 0.000001);
    }
}
