/*
 * Converts two latitude and longitude pairs, in degrees, into a whole number of miles. The
 * constructor takes a Context but keeps nothing.
 */
package com.dranolio.muslimDating.Utils;

import android.content.Context;

public class GPS {

    /**
     * Mean Earth radius in miles; it fixes the unit of the result.
     */
    private static final double EARTH_RADIUS_MILES = 3958.8;
    public GPS(Context context) {
    }

    /**
     * Great-circle (haversine) distance between two points, in miles as R.string.mile_away says,
     * rounded to an int.
     */
    public int calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Example: points one degree of latitude apart on the same meridian give c = π/180 ≈
        // 0.01745, times 3958.8 ≈ 69.09, which rounds to 69.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return (int) Math.round(EARTH_RADIUS_MILES * c);
    }
}
