/*
 * Local demo data for the post detail page: every field is set once through the constructor and
 * only read back through getters, since the class has no setters.
 */
package com.dalbelix.bean;

/**
 * 帖子详情页的本地演示数据
 */
public class TieziMockBean {
    private int id;
    private String name;
    private long time;
    /** 头像、图片为 drawable 资源 id 的字符串 */
    private String avderUrl;
    private String content;
    private String pic1;
    private String pic2;
    private String pic3;
    /**
     * Stored as ints and never changed after construction, so a page showing a new count needs a
     * new instance.
     */
    private int zannum;
    private int replynum;

    /**
     * Arguments are taken strictly in declaration order; the three picture arguments share one
     * type, so swapping them compiles and only shows up on screen.
     */
    public TieziMockBean(int id, String name, long time, String avderUrl, String content, String pic1,
                         String pic2, String pic3, int zannum, int replynum) {
        this.id = id;
        this.name = name;
        this.time = time;
        this.avderUrl = avderUrl;
        this.content = content;
        this.pic1 = pic1;
        this.pic2 = pic2;
        this.pic3 = pic3;
        this.zannum = zannum;
        this.replynum = replynum;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public String getAvderUrl() {
        return avderUrl;
    }

    public String getContent() {
        return content;
    }

    public String getPic1() {
        return pic1;
    }

    public String getPic2() {
        return pic2;
    }

    public String getPic3() {
        return pic3;
    }

    public int getZannum() {
        return zannum;
    }

    public int getReplynum() {
        return replynum;
    }
}
