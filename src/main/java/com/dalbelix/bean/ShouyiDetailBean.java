/*
 * Holds a date and an income rate as plain strings, each read and written through its own getter
 * and setter pair.
 */
package com.dalbelix.bean;

public class ShouyiDetailBean {
    private String  date;
    private String  incomeRate;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getIncomeRate() {
        return incomeRate;
    }

    public void setIncomeRate(String incomeRate) {
        this.incomeRate = incomeRate;
    }
}
