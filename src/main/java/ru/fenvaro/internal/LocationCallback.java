/*
 * Single-method sink for the result of a location search; the location passed may be null.
 */
package ru.fenvaro.internal;

import android.location.Location;

public abstract class LocationCallback {
    public abstract void gotLocation(Location location);
}
