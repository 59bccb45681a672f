/*
 * Holds one store from a search with some of its goods. Shopbean gives each good's id, image and
 * price, and SearchGroup wraps one page of stores.
 */
package com.dalbelix.bean;

import java.util.ArrayList;

/**
 * 搜索结果：店铺
 */
public class SearchstoreBean {
    public String id;
    public String name;
    public String img;
    /** 店铺里的商品 */
    public ArrayList<Shopbean> msd;

    public static class Shopbean {
        public String id;
        public String img;
        public String price;
    }

    public static class SearchGroup {
        public ArrayList<SearchstoreBean> data;
    }
}
