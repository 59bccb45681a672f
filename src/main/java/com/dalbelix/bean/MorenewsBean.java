/*
 * Carries one batch of scrolling headline items plus the cursor for fetching the next batch.
 */
package com.dalbelix.bean;

import java.util.ArrayList;

/**
 * 首页滚动新闻
 */
public class MorenewsBean {
    public ArrayList<HomedataBean.CfList> cfList;
    /** 最后一条的id，下次从它之后取 */
    public String cfLastId;
}
