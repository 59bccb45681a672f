/*
 * Holds everything the product page shows: identity, price and stock figures, spec and collection
 * flags, a store summary, and lists of images, specs, spec combinations, parameters and comments.
 * Each Mslist spec type lists its selectable values, and each Msilist entry gives the stock and
 * price for one combination. ShopdetailBean itself is not Serializable, but its nested MpList is.
 */
package com.dalbelix.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品详情
 */
public class ShopdetailBean {
    public String id;
    public String name;
    public String price;
    public String priceInterval;
    public String score;
    public String inventory;
    public String sumInventory;
    public String orderCount;
    /** "true" 为有规格 */
    public String isSpecification;
    public String isCollectMer;
    /** 图文详情 */
    public String detail;
    public String storeId;
    public String storeName;
    public String storeImgUrl;
    public String merCount;
    public String attentionCount;
    public String start;
    public String sellerService;
    public String logisticsService;
    public String isCollectStore;
    public String sellerRongId;
    /** 轮播图 */
    public ArrayList<ImageList> pList;
    /** 规格 */
    public ArrayList<Mslist> msList;
    /** 规格组合 */
    public ArrayList<Msilist> msiList;
    /** 参数 */
    public ArrayList<MpList> mpList;
    /** 评论 */
    public ArrayList<McList> mcList;

    public static class MpList implements Serializable {
        public String paramName;
        public String paramValue;
    }
}
