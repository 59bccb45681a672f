/*
 * Holds one merchant for a map: id, name, address, image link and a latitude and longitude pair,
 * each kept as a String behind plain getters and setters. It implements Serializable, so a whole
 * instance can be written and read back with Java serialization.
 */
package com.dalbelix.bean;

import java.io.Serializable;

/**
 * 地图上的商家
 */
public class MerchantMapBean implements Serializable {
    private String id;
    private String name;
    private String address;
    private String imgUrl;
    /**
     * Coordinates are Strings, so numeric use needs parsing, and Double.parseDouble throws on null
     * or non-numeric text.
     */
    private String lat;
    private String lng;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
