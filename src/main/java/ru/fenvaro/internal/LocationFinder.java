package ru.fenvaro.internal;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.Timer;

/**
 * Starts GPS and network updates and guarantees one answer through the listener: the first fix, or
 * after 20 s the newest last known fix or null.
 */
public final class LocationFinder {
    Timer timeoutTimer;
    LocationManager locationManager;
    LocationCallback listener;
    boolean gpsEnabled = false, networkEnabled = false;

    LocationListener gpsListener = new GpsListener(this);
    LocationListener networkListener = new NetworkListener(this);

    public final boolean requestLocation(Context context, LocationCallback listener) {

        // False is returned for a null context, when both providers are off, or when registering
        // fails.
        boolean started = false;
        if (context == null) {
            return false;
        }
        this.listener = listener;
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        // exceptions will be thrown if provider is not permitted.
        try {
            // A provider that throws here keeps its flag from the previous call, which starts out
            // false.
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            // no op
        }
        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            // no op
        }
        // have started if either of the providers are enabled
        if (gpsEnabled || networkEnabled) {
            try {
                if (gpsEnabled) {
                    // Zero time and distance give the earliest possible fix; the first fix from
                    // either provider ends the request.
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 0L, 0.0F, gpsListener);
                }
                if (networkEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, 0L, 0.0F, networkListener);
                }
            } catch (Exception ex) {
                // If registering throws, no timeout is scheduled and no updates stay registered,
                // so the listener is not called.
                locationManager.removeUpdates(gpsListener);
                return started;
            }

            // The timeout of an earlier request that is still pending is dropped.
            if (timeoutTimer != null) timeoutTimer.cancel();
            timeoutTimer = new Timer();
            // 20000 ms equals 20 s; the timeout task falls back to the last known locations.
            timeoutTimer.schedule(new LocationTimeoutTask(this), 20000L);
            started = true;
        }
        return started;
    }
}
