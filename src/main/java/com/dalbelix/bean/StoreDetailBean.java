/*
 * Holds a store's detail page: name, address, phone, count, collected flag, top and main images,
 * coordinates and activity banners. The coordinates are boxed Doubles, while MerchantMapBean keeps
 * them as Strings, so moving data between the two needs a conversion.
 */
package com.dalbelix.bean;

import java.util.List;

/**
 * 店铺详情
 */
public class StoreDetailBean {
    private String name;
    private String address;
    private String phone;
    private String count;
    /**
     * A primitive boolean that is false until set; the getter isIsCollection gives JavaBeans
     * introspection a property named isCollection.
     */
    private boolean isCollection;
    private String topUrl;
    private String imgUrl;
    /**
     * A boxed Double can be null, so assigning getLat() to a double unboxes it and throws a
     * NullPointerException when the value is absent; check for null first.
     */
    private Double lat;
    private Double lng;
    /**
     * Null until set; each ActivityBean gives one banner's id and image link.
     */
    private List<ActivityBean> activity;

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public boolean isIsCollection() {
        return isCollection;
    }

    public void setIsCollection(boolean isCollection) {
        this.isCollection = isCollection;
    }

    public String getTopUrl() {
        return topUrl;
    }

    public void setTopUrl(String topUrl) {
        this.topUrl = topUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public List<ActivityBean> getActivity() {
        return activity;
    }

    public void setActivity(List<ActivityBean> activity) {
        this.activity = activity;
    }

    public static class ActivityBean {
        private String id;
        private String imageUrl;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
