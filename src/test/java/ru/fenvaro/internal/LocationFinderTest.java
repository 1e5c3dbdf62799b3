/*
 * Tests LocationFinder with Robolectric's location shadows; every fix the finder passes on is
 * collected in answers. The first test swaps in a manager whose network registration throws. The
 * second makes two requests on one finder and checks that the first request's timeout timer has
 * been cancelled.
 */
package ru.fenvaro.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.ILocationManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationFinderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Location> answers = new ArrayList<>();
    private final LocationCallback callback = new LocationCallback() {
        @Override
        public void gotLocation(Location location) {
            answers.add(location);
        }
    };

    /**
     * Idling the main looper lets listener callbacks run before the caller asserts.
     */
    private void deliverGpsFix(LocationManager manager) {
        shadowOf(manager).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRequestThatCannotRegisterTheNetworkProviderLeavesNoGpsUpdates() {
        LocationFinder finder = new LocationFinder();
        // Network registration throws SecurityException, while GPS registration goes to the real
        // method so the shadow records the listener.
        finder.locationManager = new LocationManager(app, ILocationManager.Stub.asInterface(new Binder())) {
            @Override
            public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
                if (provider.equals(NETWORK_PROVIDER)) throw new SecurityException("network location refused");
                super.requestLocationUpdates(provider, minTime, minDistance, listener);
            }
        };
        // Both providers are enabled so the finder tries to register for each.
        shadowOf(finder.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(finder.locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // The request must report failure, and a later GPS fix must reach no callback.
        assertFalse(finder.requestLocation(app, callback));
        deliverGpsFix(finder.locationManager);
        assertTrue(answers.isEmpty());
    }

    @Test
    public void aSecondRequestCancelsTheFirstOnesTimeout() {
        LocationFinder finder = new LocationFinder();
        assertTrue(finder.requestLocation(app, callback));
        // Kept so the test can check, after the second request, that this timer was cancelled.
        Timer first = finder.timeoutTimer;
        assertTrue(finder.requestLocation(app, callback));

        // A cancelled timer takes no more tasks.
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            @Override
            public void run() {}
        }, 60000));
        // A single fix gives exactly one answer, so only one request is still listening.
        deliverGpsFix((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        assertEquals(1, answers.size());
    }
}
