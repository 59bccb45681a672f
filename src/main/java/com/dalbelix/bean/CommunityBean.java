/*
 * Carries one community post: poster name and avatar URL, date, content, comment, thumb, and a
 * list of image URLs. date, comment and thumb are strings whose format this class never checks.
 * url stays null until it is set, so code that iterates it must handle null.
 */
package com.dalbelix.bean;

import java.util.List;

public class CommunityBean {
    private String singleid;
    private String appuserName;
    private String appuserUrl;
    private String date;
    private String content;
    private String comment;
    private String thumb;
    /**
     * One entry per image, kept in the order given.
     */
    private List<String> url;

    public String getSingleid() {
        return singleid;
    }

    public void setSingleid(String singleid) {
        this.singleid = singleid;
    }

    public String getAppuserName() {
        return appuserName;
    }

    public void setAppuserName(String appuserName) {
        this.appuserName = appuserName;
    }

    public String getAppuserUrl() {
        return appuserUrl;
    }

    public void setAppuserUrl(String appuserUrl) {
        this.appuserUrl = appuserUrl;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public List<String> getUrl() {
        return url;
    }

    public void setUrl(List<String> url) {
        this.url = url;
    }
}
