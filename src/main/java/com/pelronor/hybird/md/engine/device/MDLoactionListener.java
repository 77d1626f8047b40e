/*
 * Receives each Location that NativeLoaction delivers from LocationManager updates.
 */
package com.pelronor.hybird.md.engine.device;

import android.location.Location;

/**
 * 定位结果回调
 */
public interface MDLoactionListener {

    void onLocationChanged(Location location);
}
