/*
 * Holds one product search hit, with price and sales kept as text; ShoplistGroup wraps one page of
 * hits.
 */
package com.dalbelix.bean;

import java.util.ArrayList;

/**
 * 搜索结果：商品
 */
public class ShopListBean {
    public String mId;
    public String name;
    public String imgUrl;
    public String price;
    public String sales;

    public static class ShoplistGroup {
        public ArrayList<ShopListBean> data;
    }
}
