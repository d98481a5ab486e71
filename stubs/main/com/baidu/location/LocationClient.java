// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), which no registry
// serves: only the members the app calls. It answers from Android's own LocationManager (last
// known place) and Geocoder (one for the process, so the host can set what it answers); the
// coordinate and address types are taken but not applied.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    public static Geocoder geocoder;
    private final Context context;
    private final List<LocationChangedListener> changedListeners = new ArrayList<LocationChangedListener>();
    private final List<ReceiveListener> receiveListeners = new ArrayList<ReceiveListener>();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setCoorType(String coorType) {
    }

    public void setAddrType(String addrType) {
    }

    public void addLocationChangedlistener(LocationChangedListener listener) {
        changedListeners.add(listener);
    }

    public void addRecerveListener(ReceiveListener listener) {
        receiveListeners.add(listener);
    }

    // Like the SDK, the place is reported later, on the main thread.
    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (LocationChangedListener l : new ArrayList<LocationChangedListener>(changedListeners)) {
                    if (started) l.onLocationChanged();
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    // Sends the last known place (null when there is none) to the receive listeners.
    public void getLocation() {
        String json = null;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location loc = null;
            for (String provider : lm.getAllProviders()) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (loc == null || l.getTime() > loc.getTime())) loc = l;
            }
            if (loc != null) {
                JSONObject point = new JSONObject().put("x", String.valueOf(loc.getLongitude()))
                        .put("y", String.valueOf(loc.getLatitude()));
                JSONObject addr = new JSONObject();
                if (geocoder == null) geocoder = new Geocoder(context.getApplicationContext());
                List<Address> found = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                Address a = found == null || found.isEmpty() ? new Address(null) : found.get(0);
                addr.put("province", text(a.getAdminArea())).put("city", text(a.getLocality()))
                        .put("district", text(a.getSubLocality())).put("street", text(a.getThoroughfare()));
                json = new JSONObject().put("content", new JSONObject().put("point", point).put("addr", addr)).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (ReceiveListener l : new ArrayList<ReceiveListener>(receiveListeners)) {
            l.onReceive(json);
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
