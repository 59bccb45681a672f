/*
 * Holds the category screen: the selected industry id, the industry list, and the categories under
 * that industry.
 */
package com.dalbelix.bean;

import java.util.ArrayList;

/**
 * 商品分类：左侧行业列表 + 当前行业下的分类
 */
public class ShopfenleiBean {
    /** 当前选中的行业id */
    public String id;
    public ArrayList<Ilist> iList;
    public ArrayList<Iclist> icList;

    /** 行业 */
    public static class Ilist {
        public String id;
        public String name;
    }

    /** 分类 */
    public static class Iclist {
        public String id;
        public String name;
        public String ingUrl;
    }
}
