/*
 * Reads the last fix once, at construction, and never refreshes it; callers check canGetLocation
 * before trusting the coordinates.
 */
package com.solrinix.genesis_core.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** Last known position from Android's LocationManager (GPS, else network). */
public class GPSTracker {
    private Location location;

    @SuppressLint("MissingPermission")
    public GPSTracker(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            if (lm != null) {
                location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // A refused location permission leaves the tracker empty instead of failing the
            // caller.
            location = null;
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // With no fix both getters answer 0, so only canGetLocation tells a real 0,0 from none.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }
}
