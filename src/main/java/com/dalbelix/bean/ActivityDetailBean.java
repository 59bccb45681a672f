/*
 * Carries one item's mid, name, price and image URL as strings. price is text, so any arithmetic
 * on it must parse it first.
 */
package com.dalbelix.bean;

public class ActivityDetailBean {
    private String mid;
    private String name;
    private String price;
    private String imgUrl;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
