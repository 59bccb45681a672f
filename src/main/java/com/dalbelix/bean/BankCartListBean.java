/*
 * Describes a saved bank card: id, bank name, card number and bank image URL. Implementing
 * Serializable lets it travel through an Intent or Bundle as one object. All its fields are
 * Strings, which serialize as they are.
 */
package com.dalbelix.bean;

import java.io.Serializable;

public class BankCartListBean implements Serializable {
    private String id;
    private String bankName;
    private String cardNumber;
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

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getBankUrl() {
        return bankUrl;
    }

    public void setBankUrl(String bankUrl) {
        this.bankUrl = bankUrl;
    }
}
