// Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry): the device; it reports, on the main thread, the place that the system property hzd.location="latitude,longitude,province,city,cityCode" names, or a failed fix (no city) when it is not set.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * start() and requestLocation() each ask for one fix; asked twice before the answer, it still
 * answers once. stop() drops an answer not yet delivered.
 */
public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
        if (started) {
            handler.removeCallbacks(report);
            handler.post(report);
        }
    }

    /** The place named by hzd.location, or a failed fix when it is missing or malformed. */
    static BDLocation locate() {
        BDLocation location = new BDLocation();
        String[] f = System.getProperty("hzd.location", "").split(",", -1);
        if (f.length >= 5) {
            try {
                location.latitude = Double.parseDouble(f[0].trim());
                location.longitude = Double.parseDouble(f[1].trim());
                location.province = f[2].trim();
                location.city = f[3].trim();
                location.cityCode = f[4].trim();
            } catch (NumberFormatException e) {
                location = new BDLocation();
            }
        }
        return location;
    }
}
