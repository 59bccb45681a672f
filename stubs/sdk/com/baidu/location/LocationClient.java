/*
 * Stand-in for the Baidu Location SDK's LocationClient: after start() it delivers one BDLocation to the
 * registered listeners on the main thread. The position comes from the system properties location.lat,
 * location.lng and location.city (default: Beijing).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            BDLocation location = new BDLocation();
            location.setLatitude(Double.parseDouble(System.getProperty("location.lat", "39.915")));
            location.setLongitude(Double.parseDouble(System.getProperty("location.lng", "116.404")));
            location.setAddr(new Address.Builder().city(System.getProperty("location.city", "北京市")).build());
            location.locType = BDLocation.TypeNetWorkLocation;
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

    /**
     * Only stored: start() delivers once whatever the scan span, unlike the Baidu SDK, which
     * repeats.
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    public void stop() {
        handler.removeCallbacks(deliver);
    }
}
