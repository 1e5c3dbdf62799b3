/*
 * Receives network-provider fixes for a LocationFinder and ends the search on the first one. It
 * mirrors GpsListener and shares the same finder state.
 */
package ru.fenvaro.internal;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class NetworkListener implements LocationListener {
    final LocationFinder finder;

    NetworkListener(LocationFinder finder) {
        this.finder = finder;
    }

    @Override
    public final void onLocationChanged(Location location) {
        // Cancelling the timeout first stops LocationTimeoutTask from also reporting. Removing
        // both listeners afterwards means the callback sees only this fix.
        finder.timeoutTimer.cancel();
        finder.listener.gotLocation(location);
        finder.locationManager.removeUpdates(this);
        finder.locationManager.removeUpdates(finder.gpsListener);
    }

    @Override
    public final void onProviderDisabled(String provider) {

    }

    @Override
    public final void onProviderEnabled(String provider) {

    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
