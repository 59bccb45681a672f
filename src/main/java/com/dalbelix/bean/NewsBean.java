/*
 * Wraps one further page of news items, reusing the item type from NewsFirstBean.
 */
package com.dalbelix.bean;

import java.util.ArrayList;

/**
 * 分页加载的新闻
 */
public class NewsBean {
    public ArrayList<NewsFirstBean.NewList> data;
}
