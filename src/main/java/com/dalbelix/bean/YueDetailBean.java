/*
 * Serializable record of five public strings, including an order number and a balance.
 */
package com.dalbelix.bean;

import java.io.Serializable;

public class YueDetailBean implements Serializable {
    public String type;
    public String message;
    public String date;
    public String orderNumber;
    public String balance;
}
