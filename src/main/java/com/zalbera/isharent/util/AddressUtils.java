/*
 * Converts between two cities' short names and their names ending in 市 through the parallel arrays
 * CITY_NAME and CITY_CODE, where index i of one pairs with index i of the other; unlisted input
 * gives null.
 */
package com.zalbera.isharent.util;

public class AddressUtils {
    private static String[] CITY_CODE = {"北京市", "上海市"};
    private static String[] CITY_NAME = {"北京", "上海"};

    public static final String getCityCode(String cityName) {
        for (int i = 0; i < CITY_NAME.length; i++) {
            if (CITY_NAME[i].equals(cityName)) {
                return CITY_CODE[i];
            }
        }
        return null;
    }

    public static final String getCityName(String cityCode) {
        for (int i = 0; i < CITY_CODE.length; i++) {
            if (CITY_CODE[i].equals(cityCode)) {
                return CITY_NAME[i];
            }
        }
        return null;
    }

    public static String getPrettyCity(String city) {
        if(city == null) {
            return null;
        }
        String result = new String(city);
        if(result.endsWith("市")) {
            // Cuts at the first 市, so "上海市" becomes "上海".
            result = result.substring(0, result.indexOf("市"));
        }
        return result;
    }
}
