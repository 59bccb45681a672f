/*
 * A named category with its subcategories: each ScvoBean pairs an sid with a name. scvo stays null
 * until it is set.
 */
package com.dalbelix.bean;

import java.util.List;

public class BusClassifyBean {
    private String name;
    private List<ScvoBean> scvo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ScvoBean> getScvo() {
        return scvo;
    }

    public void setScvo(List<ScvoBean> scvo) {
        this.scvo = scvo;
    }

    /**
     * One subcategory entry. It is a nested static class, so it can be built without an outer
     * BusClassifyBean.
     */
    public static class ScvoBean {
        private String sid;
        private String name;

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
