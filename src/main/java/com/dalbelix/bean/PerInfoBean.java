/*
 * Holds a buyer's profile: uid, rid, name, number, avatar, level, signature and a friendship flag.
 * All of these are private Strings behind getters and setters, and each stays null until set.
 */
package com.dalbelix.bean;

/**
 * 买家个人信息
 */
public class PerInfoBean {
    private String uid;
    private String rid;
    private String uname;
    private String unumber;
    private String uhead;
    /**
     * The level is text, so any numeric comparison needs parsing first.
     */
    private String ulevel;
    private String autograph;
    /**
     * Kept as a String rather than a boolean, so callers compare its text instead of testing it
     * directly.
     */
    private String isFriend;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUnumber() {
        return unumber;
    }

    public void setUnumber(String unumber) {
        this.unumber = unumber;
    }

    public String getUhead() {
        return uhead;
    }

    public void setUhead(String uhead) {
        this.uhead = uhead;
    }

    public String getUlevel() {
        return ulevel;
    }

    public void setUlevel(String ulevel) {
        this.ulevel = ulevel;
    }

    public String getAutograph() {
        return autograph;
    }

    public void setAutograph(String autograph) {
        this.autograph = autograph;
    }

    public String getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(String isFriend) {
        this.isFriend = isFriend;
    }
}
