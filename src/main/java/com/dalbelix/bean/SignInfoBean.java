/*
 * Holds sign-in data: a day count and a list of entries, each with a date text, a number and a
 * signed flag.
 */
package com.dalbelix.bean;

import java.util.List;

/**
 * 签到信息
 */
public class SignInfoBean {
    /**
     * An int that starts at 0, so an absent count reads as zero days.
     */
    private int day;
    private List<SignListBean> signList;

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public List<SignListBean> getSignList() {
        return signList;
    }

    public void setSignList(List<SignListBean> signList) {
        this.signList = signList;
    }

    public static class SignListBean {
        private String dateTime;
        private int num;
        /**
         * The boolean is named isSign, so its getter is isIsSign and its setter setIsSign, and
         * JavaBeans introspection reports a property named isSign.
         */
        private boolean isSign;

        public String getDateTime() {
            return dateTime;
        }

        public void setDateTime(String dateTime) {
            this.dateTime = dateTime;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public boolean isIsSign() {
            return isSign;
        }

        public void setIsSign(boolean isSign) {
            this.isSign = isSign;
        }
    }
}
