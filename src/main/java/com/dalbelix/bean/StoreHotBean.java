/*
 * Holds one hot-selling item of a store: id, name, image link and price, all private Strings with
 * getters and setters.
 */
package com.dalbelix.bean;

/**
 * 店铺热卖商品
 */
public class StoreHotBean {
    private String mid;
    private String name;
    private String imgUrl;
    /**
     * The price is text, so parse it, for example with new BigDecimal("9.90"), before any
     * arithmetic.
     */
    private String price;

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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
