/*
 * Holds an area's id and display name as strings, read and written through plain getters and
 * setters.
 */
package com.dalbelix.bean;

public class AListBean {
    private String id;
    private String areaName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
