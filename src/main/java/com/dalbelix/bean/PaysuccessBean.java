/*
 * Holds the address, paid amount and consignee contact shown after a successful payment, and is
 * Serializable.
 */
package com.dalbelix.bean;

import java.io.Serializable;

/**
 * 支付成功信息
 */
public class PaysuccessBean implements Serializable {
    public String address;
    public String totalAmount;
    public String consignee;
    public String consigneePhone;
}
