/*
 * Describes one product review, with its counts and star value as strings and its images as
 * ImageList entries. McList is Serializable, but the wrapper McListgroup is not, so the wrapper
 * itself cannot go through Java serialization.
 */
package com.dalbelix.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品评论
 */
public class McList implements Serializable {
    public String mId;
    public String headUrl;
    public String userName;
    public String date;
    public String comments;
    public String childCount;
    public String laudCount;
    /** "true" 为已点赞 */
    public String isLaud;
    public String star;
    public ArrayList<ImageList> merpList;

    /** 分页加载的评论 */
    public static class McListgroup {
        public ArrayList<McList> data;
    }
}
