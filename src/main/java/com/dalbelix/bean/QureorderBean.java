/*
 * Holds order-confirmation data: the delivery address and contact, plus goods grouped per store as
 * ShopqureBean.
 */
package com.dalbelix.bean;

import java.util.ArrayList;

/**
 * 确认订单
 */
public class QureorderBean {
    /** 收货地址id */
    public String haId;
    public String address;
    public String consignee;
    public String consigneePhone;
    public ArrayList<ShopqureBean> sList;
    /** 失效商品 */
    public ArrayList<Object> errorList;
}
