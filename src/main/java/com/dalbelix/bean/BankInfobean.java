/*
 * Holds a bank's id, name and image URL as strings. Unlike BankCartListBean, it has no card number
 * and is not Serializable.
 */
package com.dalbelix.bean;

public class BankInfobean {
    private String id;
    private String bankName;
    private String bankUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankUrl() {
        return bankUrl;
    }

    public void setBankUrl(String bankUrl) {
        this.bankUrl = bankUrl;
    }
}
