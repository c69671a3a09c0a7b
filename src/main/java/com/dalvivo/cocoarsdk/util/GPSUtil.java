/*
 * Computes the haversine great-circle distance on a sphere with the equatorial radius.
 */
package com.dalvivo.cocoarsdk.util;

public class GPSUtil {
    private static final double EARTH_RADIUS = 6378137.0; // metres

    /**
     * Great-circle distance in metres between two points, each given longitude first.
     */
    public static double LantitudeLongitudeDist(double lon1, double lat1, double lon2, double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = Math.sin((radLat1 - radLat2) / 2);
        double b = Math.sin(Math.toRadians(lon1 - lon2) / 2);
        // h is the haversine of the central angle. For example, two points one degree of latitude
        // apart on the same meridian are about 111,319 m apart.
        double h = a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b;
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }
}
