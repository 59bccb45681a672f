package com.dalbelix.bean;

import java.io.Serializable;

/**
 * 提交订单后返回的订单，传给支付页面
 */
public class OrderBean implements Serializable {
}
