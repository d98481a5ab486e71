package com.up.offers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.baidu.location.LocationClient;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /**
     * JUnit builds a new instance for each test, so each one gets this test's application and
     * location service.
     */
    Context ctx = RuntimeEnvironment.getApplication();
    LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Expected answer from setUp's fix (22.5, 114.0) and its address:
     * "lat,lon#province,city,street". No sub-locality is set, and none appears.
     */
    static final String PLACE = "22.5,114.0#Guangdong,Shenzhen,Shennan Road";

    void network(int type) {
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Before
    public void setUp() {
        // These statics outlive a test; left set, an earlier client or busy flag would stop this
        // test from locating.
        LocationHelper.locating = false;
        LocationHelper.locationClient = null;
        // Wifi by default; the last test shows that mobile data gives no place.
        network(ConnectivityManager.TYPE_WIFI);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(22.5);
        loc.setLongitude(114.0);
        loc.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
        Address a = new Address(Locale.CHINA);
        a.setAdminArea("Guangdong");
        a.setLocality("Shenzhen");
        a.setThoroughfare("Shennan Road");
        // The client reads this shared static, so the shadowed geocoder here is the one that
        // answers.
        LocationClient.geocoder = new Geocoder(ctx);
        shadowOf(LocationClient.geocoder).setFromLocation(Arrays.asList(a));
    }

    void locate() {
        LocationHelper.startLocating(ctx);
        // The client reports on the main thread, so the looper must run before the place exists.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locatesOnceADay() {
        locate();
        // A second call on the same day must not create a client.
        LocationHelper.startLocating(ctx);
        assertNull(LocationHelper.locationClient);
        // A past date under this key makes the next call locate again.
        CommonUtil.savePreference(ctx, "location", "locationdateNew", "2000-01-01");
        LocationHelper.startLocating(ctx);
        assertNotNull(LocationHelper.locationClient);
        shadowOf(Looper.getMainLooper()).idle();
        // A finished locating stores today's date.
        assertEquals(CommonUtil.getCurrentDate(),
                CommonUtil.getPreference(ctx, "location", "locationdateNew"));
    }

    @Test
    public void noPlaceWhenLocationIsOffOrOnMobileData() {
        shadowOf(lm).setLocationEnabled(false);
        locate();
        assertEquals("", LocationHelper.resolveLocation(ctx));
        shadowOf(lm).setLocationEnabled(true);
        locate();
        assertEquals(PLACE, LocationHelper.resolveLocation(ctx));
        // Nothing is located again here: the place is refused while on mobile data.
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals("", LocationHelper.resolveLocation(ctx));
    }
}
