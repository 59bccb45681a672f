/*
 * Holds one reply under a comment: author, date, text, like count and liked flag.
 * ShopcommentchildGroupBean wraps one page of replies.
 */
package com.dalbelix.bean;

import java.util.ArrayList;

/**
 * 评论的回复
 */
public class ShopcommentchildBean {
    public String mccId;
    public String headUrl;
    public String userName;
    public String date;
    public String comments;
    public String laudcount;
    /** "true" 为已点赞 */
    public String isLaud;

    public static class ShopcommentchildGroupBean {
        public ArrayList<ShopcommentchildBean> data;
    }
}
