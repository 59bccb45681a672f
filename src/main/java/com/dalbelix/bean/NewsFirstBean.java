/*
 * Holds the first screen of news: the category list and the first page of items, each item with
 * its view and praise counts and its picture list.
 */
package com.dalbelix.bean;

import java.util.ArrayList;

/**
 * 新闻首页：分类和第一页新闻
 */
public class NewsFirstBean {
    public ArrayList<CifyTypeList> cifyTypeList;
    public ArrayList<NewList> list;

    public static class CifyTypeList {
        public String id;
        public String name;
    }

    public static class NewList {
        public String id;
        public String title;
        public String views;
        public String praise;
        public ArrayList<ImageList> picList;
    }
}
