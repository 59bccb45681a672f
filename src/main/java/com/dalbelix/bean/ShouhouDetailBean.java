/*
 * Holds an after-sale return's date, amount, reason and details, all as text.
 */
package com.dalbelix.bean;

/**
 * 售后详情
 */
public class ShouhouDetailBean {
    public String returnDate;
    public String returnMoney;
    public String returnReason;
    public String returnDetails;
}
