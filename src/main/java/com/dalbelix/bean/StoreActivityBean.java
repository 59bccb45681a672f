/*
 * Pairs a store activity's id with its image link through plain getters and setters; both start as
 * null.
 */
package com.dalbelix.bean;

/**
 * 店铺活动
 */
public class StoreActivityBean {
    private String id;
    private String imageurl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }
}
