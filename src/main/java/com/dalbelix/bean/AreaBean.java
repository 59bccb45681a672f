/*
 * Forms an area tree: each node holds an id, a name and a list of child areas of the same type.
 * The list stays null until it is set, as at a leaf.
 */
package com.dalbelix.bean;

import java.util.List;

public class AreaBean {
    private String id;
    private String areaName;
    private List<AreaBean> list;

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

    public List<AreaBean> getList() {
        return list;
    }

    public void setList(List<AreaBean> list) {
        this.list = list;
    }

    /** 滚轮（ArrayWheelAdapter）显示的文字 */
    @Override
    public String toString() {
        // Returns null when areaName is unset.
        return areaName;
    }
}
