/*
 * Holds one message notice: id, type name, title, content, time and a viewed flag, all private
 * fields behind getters and setters.
 */
package com.dalbelix.bean;

/**
 * 消息通知，type 为 NoticeType 的名字
 */
public class NoticeBean {
    private String id;
    private String type;
    private String title;
    private String content;
    private String time;
    /**
     * Stored as an int that stays 0 until set. The accessors keep the underscore, so JavaBeans
     * introspection reports the property as is_view.
     */
    private int is_view;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public int getIs_view() {
        return is_view;
    }

    public void setIs_view(int is_view) {
        this.is_view = is_view;
    }
}
