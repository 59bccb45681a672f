/*
 * Holds a submitted order's id, payable amount and delivery contact in public fields, and supports
 * Java serialization.
 */
package com.dalbelix.bean;

import java.io.Serializable;

/**
 * 提交订单后返回的订单，传给支付页面
 */
public class OrderBean implements Serializable {
    /** 订单id，支付时提交 */
    public String orderId;
    /** 应付金额 */
    public String totalAmount;
    public String address;
    public String consignee;
    public String consigneePhone;
}
