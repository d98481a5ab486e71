/*
 * Location callback that asks LocationHelper's shared client for a location each time a change is
 * signalled.
 */
package com.up.offers;

import com.baidu.location.LocationChangedListener;

public class LocationChangeListener implements LocationChangedListener {
    @Override
    public void onLocationChanged() {
        LocationHelper.locationClient.getLocation();
    }
}
