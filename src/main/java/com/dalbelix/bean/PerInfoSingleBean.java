/*
 * Holds one item a user has posted: its id, its text and a list of image links, through getters
 * and setters.
 */
package com.dalbelix.bean;

import java.util.List;

/**
 * 个人发布的晒单
 */
public class PerInfoSingleBean {
    private String singleid;
    private String content;
    /**
     * The setter keeps the passed list itself, so later changes made by the caller show through
     * getUrl.
     */
    private List<String> url;

    public String getSingleid() {
        return singleid;
    }

    public void setSingleid(String singleid) {
        this.singleid = singleid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getUrl() {
        return url;
    }

    public void setUrl(List<String> url) {
        this.url = url;
    }
}
