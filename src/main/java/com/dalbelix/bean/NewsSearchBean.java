/*
 * Holder for one news search result with id, title, body text and time, all kept as unparsed
 * strings. Setters store values as given, null included.
 */
package com.dalbelix.bean;

/**
 * 新闻搜索结果
 */
public class NewsSearchBean {
    private String cid;
    private String title;
    private String content;
    private String time;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
