/*
 * Holds a seller's profile: uid, rid, number, name, avatar, signature, level and a friendship
 * flag, as private Strings behind getters and setters. It carries the same kinds of data as
 * PerInfoBean under different property names, such as number, name, head, level and isFriends.
 * Code that handles both types must therefore map each field by hand.
 */
package com.dalbelix.bean;

/**
 * 商家的个人信息
 */
public class SellerInfoBean {
    private String uid;
    private String rid;
    private String number;
    private String name;
    private String head;
    private String autograph;
    private String level;
    /**
     * A String rather than a boolean, and null until set, so put the literal on the left when
     * comparing to avoid a NullPointerException.
     */
    private String isFriends;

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

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getAutograph() {
        return autograph;
    }

    public void setAutograph(String autograph) {
        this.autograph = autograph;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getIsFriends() {
        return isFriends;
    }

    public void setIsFriends(String isFriends) {
        this.isFriends = isFriends;
    }
}
