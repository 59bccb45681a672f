/*
 * Holds a list entry's id, name, image URL and distance. distance is a string, so sorting or
 * comparing by it needs parsing first.
 */
package com.dalbelix.bean;

public class BsListBean {
    private String id;
    private String name;
    private String distance;
    private String imgUrl;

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

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
