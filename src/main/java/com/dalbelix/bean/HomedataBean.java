/*
 * Bundles six lists of nested item types plus the selfId and cfLastId strings. Every nested class
 * also implements Serializable, which Java requires for the whole object to serialize. An element
 * type that was not serializable would fail at write time.
 */
package com.dalbelix.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页数据
 */
public class HomedataBean implements Serializable {
    public ArrayList<PList> pList;
    public ArrayList<IList> iList;
    public String selfId;
    public ArrayList<CfList> cfList;
    public String cfLastId;
    public ArrayList<IcList> icList;
    public ArrayList<SaList> saList;
    public ArrayList<LmList> lmList;

    /** 广告 */
    public static class PList implements Serializable {
        public String imageUrl;
        public String type;
        public String url;
    }

    /** 行业功能入口 */
    public static class IList implements Serializable {
        public String id;
        public String name;
        public String imgUrl;
    }

    /** 滚动新闻 */
    public static class CfList implements Serializable {
        public String title;
    }

    /** 热门分类 */
    public static class IcList implements Serializable {
        public String id;
        public String name;
        public String ingUrl;
    }

    /** 品牌 */
    public static class SaList implements Serializable {
        public String id;
        public String url;
    }

    /** 猜你喜欢 */
    public static class LmList implements Serializable {
        public String id;
        public String name;
        public String price;
        public String url;
    }
}
