/* Stand-in for the Baidu Map SDK's BitmapDescriptor: an image for the map, here the drawable resource id. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
