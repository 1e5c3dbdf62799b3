/*
 * Adapter that hands every location it receives to FenvaRoImpl.updateLocation, null included.
 */
package ru.fenvaro.internal;

import android.location.Location;

final class LocationForwarder extends LocationCallback {
    final FenvaRoImpl fenvaRoImpl;

    LocationForwarder(FenvaRoImpl fenvaRoImpl) {
        this.fenvaRoImpl = fenvaRoImpl;
    }

    @Override
    public final void gotLocation(Location location) {
        fenvaRoImpl.updateLocation(location);
    }
}
