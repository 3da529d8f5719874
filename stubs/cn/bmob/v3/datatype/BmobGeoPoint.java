// Stand-in for the Bmob data SDK's BmobGeoPoint: a longitude/latitude column.
package cn.bmob.v3.datatype;

import java.io.Serializable;

public class BmobGeoPoint implements Serializable {
    private double latitude;
    private double longitude;

    private BmobGeoPoint() {
    }

    public BmobGeoPoint(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
