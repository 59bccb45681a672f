/*
 * Holds one friend entry with two separate ids, uid and rid, plus name, phone, avatar, type and
 * sortLetters. All values are unchecked strings. sortLetters is only stored, never derived here
 * from name.
 */
package com.dalbelix.bean;

public class FriendsBean {
    private String uid;
    private String rid;
    private String name;
    private String phone;
    private String head;
    private String type;
    private String sortLetters;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
