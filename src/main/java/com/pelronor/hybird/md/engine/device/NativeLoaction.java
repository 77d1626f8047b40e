/*
 * Requests location updates from the system LocationManager and passes each result to an
 * MDLoactionListener. accuracy picks the provider, filter sets the minimum distance, and autoStop
 * ends updates after the first location. Errors go back to the page through the given module and
 * callback id.
 */
package com.pelronor.hybird.md.engine.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.pelronor.hybird.md.engine.bridge.MDModule;

/**
 * 系统定位，通过LocationManager获取位置
 */
public class NativeLoaction {
    //精度：1 高精度(GPS)，2 低精度(网络)
    private int accuracy = 1;
    //两次定位之间的最小距离(米)
    private float filter = 0;
    //获取到第一次位置后自动停止
    private boolean autoStop = true;
    private MDLoactionListener mdListener;
    private LocationManager locationManager;

    /**
     * The same listener instance is used for both the request and the removal, which is what lets
     * removeUpdates find it.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Updates are removed before the location is delivered, so a listener that restarts
            // location is not cancelled afterward.
            if (autoStop) {
                stopLocation();
            }
            mdListener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public NativeLoaction(MDLoactionListener listener) {
        this.mdListener = listener;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public void setFilter(float filter) {
        this.filter = filter;
    }

    public void setAudoStop(boolean autoStop) {
        this.autoStop = autoStop;
    }

    /**
     * 开始定位，失败时通过module回调错误给页面
     */
    @SuppressLint("MissingPermission")
    public void startLocation(Context context, MDModule module, String callbackId) {
        // Any earlier request is removed first, so repeated starts keep a single registration.
        stopLocation();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only 2 selects the network provider. Any other value, including the default 1, uses GPS.
        String provider = accuracy == 2 ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        if (!locationManager.isProviderEnabled(provider)) {
            // A disabled provider is reported with a null result and an error message, and no
            // updates are requested.
            module.excuteCallback(callbackId, null, "定位服务未开启");
            return;
        }
        try {
            // Updates use a minimum interval of 1000 ms and a minimum distance of filter metres,
            // and callbacks run on the main looper.
            locationManager.requestLocationUpdates(provider, 1000, filter, locationListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            module.excuteCallback(callbackId, null, "没有定位权限");
        }
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        // Before the first start there is no manager, so this call does nothing.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }
}
