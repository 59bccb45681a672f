/*
 * Identifies the payee of a scanned payment by id and phone, both Strings, and is Serializable as
 * a single object.
 */
package com.dalbelix.bean;

import java.io.Serializable;

/**
 * 扫码付款的收款方
 */
public class ScanPayBean implements Serializable {
    private String id;
    private String phone;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
