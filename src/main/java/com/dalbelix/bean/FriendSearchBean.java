/*
 * Holds one user search result: uid, name, avatar, type, and isFriends as an int. Because
 * isFriends is a primitive, it reads 0 when never set, which cannot be told apart from an explicit
 * 0.
 */
package com.dalbelix.bean;

public class FriendSearchBean {
    private String uid;
    private String name;
    private String head;
    private String type;
    private int isFriends;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIsFriends() {
        return isFriends;
    }

    public void setIsFriends(int isFriends) {
        this.isFriends = isFriends;
    }
}
