/*
 * Holds one item listed in a store: id, name, image link, price and sales count, all as private
 * Strings behind getters and setters.
 */
package com.dalbelix.bean;

/**
 * 店铺商品
 */
public class StoreMerchandiseBean {
    private String mId;
    private String name;
    private String imgUrl;
    private String price;
    private String sales;

    /**
     * The accessor pair is getmId and setmId with a lowercase m, unlike getMId in
     * StoreCollectBean, so code written against one name will not compile against the other.
     */
    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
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

    public String getSales() {
        return sales;
    }

    public void setSales(String sales) {
        this.sales = sales;
    }
}
