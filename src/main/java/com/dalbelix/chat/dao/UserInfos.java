/*
 * greenDAO entity for one cached chat user: a Long row id plus four string columns, read and
 * written by UserInfosDao through these getters, setters and the full constructor.
 */
package com.dalbelix.chat.dao;

/**
 * 聊天用户信息缓存实体（greenDAO 实体）
 */
public class UserInfos {

    /**
     * Null until the row is inserted; UserInfosDao.updateKeyAfterInsert then fills it with the
     * SQLite row id.
     */
    private Long id;
    private String userid;
    private String username;
    private String portrait;
    private String status;

    /**
     * Empty constructor used when the entity is built field by field, as DemoContext does before
     * saving.
     */
    public UserInfos() {
    }

    /**
     * Argument order matches the column order that UserInfosDao.readEntity reads from the cursor.
     */
    public UserInfos(Long id, String userid, String username, String portrait, String status) {
        this.id = id;
        this.userid = userid;
        this.username = username;
        this.portrait = portrait;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
