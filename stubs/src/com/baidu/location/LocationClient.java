/*
 * Stand-in for the Baidu location SDK's client: it takes fixes from Android's LocationManager and
 * hands the latest one to the registered listeners every scan span, on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Relays Android LocationManager fixes: start listens to the GPS or network provider chosen by
 * openGps and posts tick, which hands any latest fix to each listener, then repeats every scanSpan
 * milliseconds (when 1000 or more) until stop.
 */
public class LocationClient {
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private Location latest;
    private boolean started;

    private final LocationListener fixes = location -> latest = location;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (latest != null) {
                BDLocation location = new BDLocation(latest);
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        String provider = option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        latest = manager.getLastKnownLocation(provider);
        manager.requestLocationUpdates(provider, 0, 0, fixes, Looper.getMainLooper());
        handler.post(tick);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
        manager.removeUpdates(fixes);
    }
}
