package com.dalbelix.bean;

import java.util.ArrayList;

/**
 * 首页滚动新闻
 */
public class MorenewsBean {
    public ArrayList<HomedataBean.CfList> cfList;
}
