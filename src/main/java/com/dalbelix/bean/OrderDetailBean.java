/*
 * Holds the full detail of one order: store and seller, buyer contact, address, message, tracking
 * number, timestamps, totals and line items. Line items reuse MyorderBean.OrderItems. LogisticsVo
 * wraps a list of LogisticsVoList entries, each a remark with its datetime.
 */
package com.dalbelix.bean;

import java.util.ArrayList;

/**
 * 订单详情
 */
public class OrderDetailBean {
    public String orderId;
    public String orderStatus;
    public String storeName;
    public String sellerId;
    public String sellerphone;
    /** 收货人 */
    public String deliver;
    public String buyerphone;
    public String address;
    public String message;
    public String expressNum;
    /** 快递公司 */
    public String com;
    public String createTime;
    public String payTime;
    public String deliveryTime;
    public String num;
    public String total;
    public String postage;
    public LogisticsVo logisticsVo;
    public ArrayList<MyorderBean.OrderItems> orderItems;

    /** 物流信息 */
    public static class LogisticsVo {
        public ArrayList<LogisticsVoList> list;
    }

    public static class LogisticsVoList {
        public String remark;
        public String datetime;
    }
}
