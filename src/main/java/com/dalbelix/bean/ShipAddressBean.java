/*
 * Holds one delivery address with its contact, zip code, area and default flag. It is
 * Serializable, and ShipaddressGroup wraps one page of addresses.
 */
package com.dalbelix.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 收货地址
 */
public class ShipAddressBean implements Serializable {
    public String id;
    public String deliveryName;
    public String telephone;
    public String zipCode;
    public String areaId;
    public String provincialCity;
    public String address;
    /** "true" 为默认地址 */
    public String defaults;

    public static class ShipaddressGroup {
        public ArrayList<ShipAddressBean> data;
    }
}
