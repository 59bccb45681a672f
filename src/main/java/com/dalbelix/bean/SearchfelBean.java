/*
 * Wraps the category list under one industry, reusing ShopfenleiBean.Iclist entries.
 */
package com.dalbelix.bean;

import java.util.ArrayList;

/**
 * 某个行业下的分类
 */
public class SearchfelBean {
    public ArrayList<ShopfenleiBean.Iclist> icList;
}
