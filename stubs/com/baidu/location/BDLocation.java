/*
 * Stand-in for the Baidu location SDK's BDLocation: a fix made by LocationClient. Like the SDK, a failed fix has
 * latitude and longitude 4.9E-324 and no province or city.
 */
package com.baidu.location;

public class BDLocation {
    double mLatitude = Double.MIN_VALUE;
    double mLongitude = Double.MIN_VALUE;
    String mProvince;
    String mCity;

    BDLocation() {
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }
}
