/*
 * Pairs an activity notice's id with its picture reference through plain getters and setters.
 */
package com.dalbelix.bean;

/**
 * 活动通知
 */
public class NoticeActivityBean {
    private String id;
    private String pic;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
