/*
 * Gives the distance in metres between two longitude/latitude points on a sphere of radius
 * 6378137. It also turns a metre count into a short label, after keeping only the count's two
 * leading digits. getDistanceString chains the two steps, and main prints labels for sample
 * distances.
 */
package com.zalbera.isharent.util;

public class DistanceUtils {

    private static final double EARTH_RADIUS = 6378137;

    private static double rad(double d) {
        // Converts degrees to radians; 180 degrees gives pi.
        return d * 3.1415926535897932384D / 180.0D;
    }

    /**
     * 计算两点之间的距离,返回的是浮点型的以m为单位的值
     * @param longitude1
     * @param latitude1
     * @param longitude2
     * @param latitude2
     * @return
     */
    public static double getDistance(double longitude1, double latitude1,
                                      double longitude2, double latitude2)
    {
        double Lat1 = rad(latitude1);//纬度
        double Lat2 = rad(latitude2);
        double a = Lat1 - Lat2;//两点纬度之差
        double b = rad(longitude1) - rad(longitude2);//经度之差
        // Haversine form: s is the central angle in radians, and taking asin of a square root
        // keeps short distances accurate.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(Lat1) * Math.cos(Lat2) * Math.pow(Math.sin(b / 2), 2)));
//                计算两点距离的公式
        s = s * EARTH_RADIUS;
//                弧长乘地球半径(半径为米)
        return s;//返回的是m
    }

    public static String distanceToString(Double dis) {
        String result;
        // dis must not be null; longValue drops the fraction, so 1565.9 becomes 1565.
        long distance = dis.longValue();

        // Keeps two leading digits: 1565 becomes 1500 and prints "1.5 km", 331 becomes 330 and
        // prints "330 m", and 3300065 becomes 3300000 and prints "3300 km".
        distance = getPrecision(distance, 2);
        Double dd = (double)distance;
        if(dd < 100) {
            result = "<100 m";
        } else if(dd < 1000) {
            result = dd.longValue() + " m";
        } else if (dd < 10000) {
            result = String.format("%.1f km", dd / 1000);
        } else {
            result = String.format("%.0f km", dd / 1000);
        }
        return result;
    }

    /**
     * Rounds down by text: every digit after the first precision ones becomes 0. So 1565 with
     * precision 2 gives 1500, and a number with no more digits than precision comes back
     * unchanged.
     */
    public static long getPrecision(long dis, int precision) {
        String result = Long.toString(dis);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < result.length(); i++) {
            if(i < precision) {
                sb.append(result.charAt(i));
            } else {
                sb.append('0');
            }
        }
        return Long.parseLong(sb.toString());
    }

    public static String getDistanceString(double longitude1, double latitude1,
                                           double longitude2, double latitude2) {
        return distanceToString(getDistance(longitude1, latitude1, longitude2, latitude2));
    }

    /**
     * Prints the labels for five sample distances, ranging from "<100 m" for 94 to "3300 km".
     */
    public static void main(String[] args) {
        System.out.println(distanceToString(1565d));
        System.out.println(distanceToString(331d));
        System.out.println(distanceToString(94d));
        System.out.println(distanceToString(6330d));
        System.out.println(distanceToString(3300065d));
    }
}
