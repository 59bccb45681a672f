/*
 * Holds one store's part of order confirmation: postage, total and its goods. Each ShouqureGroup
 * entry gives the product, price, quantity, chosen spec ids and text, and point usage.
 */
package com.dalbelix.bean;

import java.util.ArrayList;

/**
 * 确认订单：一个店铺的商品
 */
public class ShopqureBean {
    public String storeId;
    public String storeName;
    public String postage;
    public String totalPrice;
    public ArrayList<ShouqureGroup> mlist;

    public static class ShouqureGroup {
        public String merId;
        public String merName;
        public String merUrl;
        public String price;
        public String num;
        public String speIds;
        public String speInfo;
        /** 可用积分 */
        public String score;
        public String isScore;
    }
}
