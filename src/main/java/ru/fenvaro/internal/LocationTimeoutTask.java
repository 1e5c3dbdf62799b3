/*
 * Fallback that runs on the Timer's thread when no live fix arrived in time. It stops updates from
 * both providers and reports the newest last-known location. If neither provider has a last-known
 * location, it reports null.
 */
package ru.fenvaro.internal;

import android.location.Location;
import android.location.LocationManager;

import java.util.TimerTask;

final class LocationTimeoutTask extends TimerTask {
    final LocationFinder finder;

    LocationTimeoutTask(LocationFinder finder) {
        this.finder = finder;
    }

    @Override
    public final void run() {
        // The timer has done its one task, so its thread ends.
        finder.timeoutTimer.cancel();
        // Both listeners are removed before the last-known fixes are read, so no live fix reaches
        // the callback after this fallback.
        finder.locationManager.removeUpdates(finder.gpsListener);
        finder.locationManager.removeUpdates(finder.networkListener);

        Location gpsLocation = null, networkLocation = null;
        // Only providers that were enabled when the request started are queried; a provider that
        // was off leaves its location null.
        if (finder.gpsEnabled) {
            gpsLocation = finder.locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (finder.networkEnabled) {
            networkLocation = finder.locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        if (gpsLocation != null && networkLocation != null) {
            // The strictly newer fix wins and ties go to network. For example, gps time 2000
            // against network 1500 picks gps, while 1000 against 1000 picks network.
            if (gpsLocation.getTime() > networkLocation.getTime()) {
                finder.listener.gotLocation(gpsLocation);
            } else {
                finder.listener.gotLocation(networkLocation);
            }
        } else if (gpsLocation != null) {
            finder.listener.gotLocation(gpsLocation);
        } else if (networkLocation != null) {
            finder.listener.gotLocation(networkLocation);
        } else {
            // The callback is still invoked when nothing is known, so callers must handle a null
            // location.
            finder.listener.gotLocation(null);
        }
    }
}
