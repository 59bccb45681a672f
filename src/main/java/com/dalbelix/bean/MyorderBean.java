/*
 * Describes one order in the user's order list: store, status, totals, shipping tracking and its
 * line items. The order and its OrderItems both implement Serializable, and ArrayList is
 * serializable too, so a MyorderBean can be serialized together with its item list. MyorderGroup
 * wraps one page of orders and does not implement Serializable.
 */
package com.dalbelix.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的订单
 */
public class MyorderBean implements Serializable {
    public String orderId;
    public String storeId;
    public String storeName;
    /** paying, delivery, takeDelivery, sevaluate, completed, afterSale, cancel */
    public String orderStatus;
    public String num;
    public String total;
    public String postage;
    /** 快递公司 */
    public String com;
    public String expressNum;
    public ArrayList<OrderItems> orderItems;

    /** 订单里的商品 */
    public static class OrderItems implements Serializable {
        public String orderItemId;
        public String mId;
        public String name;
        public String imgUrl;
        public String price;
        public String num;
        public String specification;
        /** 以下为评价页面填写的内容 */
        public String commentcontent;
        public String ratingnumber;
        public ArrayList<String> piclist;
    }

    /** 分页加载的订单 */
    public static class MyorderGroup {
        public ArrayList<MyorderBean> data;
    }
}
