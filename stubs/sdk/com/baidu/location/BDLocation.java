/* Stand-in for the Baidu Location SDK's BDLocation: one position result (coordinates, city, result type). */
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private double latitude;
    private double longitude;
    private Address addr;
    int locType;
    float radius;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAddr(Address addr) {
        this.addr = addr;
    }

    public String getCity() {
        return addr == null ? null : addr.city;
    }

    /** The stand-in knows no street address, so the address string is the city. */
    public String getAddrStr() {
        return getCity();
    }

    /** Not known to the stand-in. */
    public String getProvince() {
        return null;
    }

    /** Not known to the stand-in. */
    public String getDistrict() {
        return null;
    }

    public int getLocType() {
        return locType;
    }

    public float getRadius() {
        return radius;
    }
}
