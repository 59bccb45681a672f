/*
 * Groups cart items under one shop: the shop's sId and sName, its own ischeck flag, and a list of
 * ListBean items. Selection is kept as a string at both levels, and no code here links the shop
 * flag to the item flags. num is the only int field.
 */
package com.dalbelix.bean;

import java.util.List;

/**
 * 购物车：一个店铺及其商品
 */
public class CartBean {
    private String sId;
    private String sName;
    /**
     * Stored as a string, not a boolean; no method here interprets its value.
     */
    private String ischeck;
    private List<ListBean> list;

    public String getSId() {
        return sId;
    }

    public void setSId(String sId) {
        this.sId = sId;
    }

    public String getSName() {
        return sName;
    }

    public void setSName(String sName) {
        this.sName = sName;
    }

    public String getIscheck() {
        return ischeck;
    }

    public void setIscheck(String ischeck) {
        this.ischeck = ischeck;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One cart line. num defaults to 0 when unset, while every other field defaults to null.
     */
    public static class ListBean {
        private String cid;
        private String mid;
        private String detailId;
        private String name;
        private String spec;
        private String price;
        private int num;
        private String imgUrl;
        private String ischeck;

        public String getCid() {
            return cid;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public String getDetailId() {
            return detailId;
        }

        public void setDetailId(String detailId) {
            this.detailId = detailId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSpec() {
            return spec;
        }

        public void setSpec(String spec) {
            this.spec = spec;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getIscheck() {
            return ischeck;
        }

        public void setIscheck(String ischeck) {
            this.ischeck = ischeck;
        }
    }
}
