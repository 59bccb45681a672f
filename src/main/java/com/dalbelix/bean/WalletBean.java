/*
 * Wallet data: four top-level totals kept as strings plus a list of ListBean records, each with a
 * message, date, amount string and an int flag, all exposed by plain getters and setters with no
 * logic.
 */
package com.dalbelix.bean;

import java.util.List;

/**
 * 我的钱包
 */
public class WalletBean {
    /**
     * Kept as strings, so any arithmetic or comparison on these totals needs parsing first, and a
     * non-numeric value is not rejected here.
     */
    private String currentIntegral;
    private String sendIntegral;
    private String readyIntegral;
    private String overallMoney;
    /**
     * Null until setList is called; the setter keeps the caller's list reference rather than a
     * copy.
     */
    private List<ListBean> list;

    public String getCurrentIntegral() {
        return currentIntegral;
    }

    public void setCurrentIntegral(String currentIntegral) {
        this.currentIntegral = currentIntegral;
    }

    public String getSendIntegral() {
        return sendIntegral;
    }

    public void setSendIntegral(String sendIntegral) {
        this.sendIntegral = sendIntegral;
    }

    public String getReadyIntegral() {
        return readyIntegral;
    }

    public void setReadyIntegral(String readyIntegral) {
        this.readyIntegral = readyIntegral;
    }

    public String getOverallMoney() {
        return overallMoney;
    }

    public void setOverallMoney(String overallMoney) {
        this.overallMoney = overallMoney;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One entry of the wallet list; it has no link back to the outer totals, so nothing keeps the
     * totals and the entries consistent.
     */
    public static class ListBean {
        private String message;
        private String date;
        private String integral;
        /**
         * An int rather than a boolean, so the code that reads it decides which values count;
         * nothing here limits its range.
         */
        private int isAdd;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getIntegral() {
            return integral;
        }

        public void setIntegral(String integral) {
            this.integral = integral;
        }

        public int getIsAdd() {
            return isAdd;
        }

        public void setIsAdd(int isAdd) {
            this.isAdd = isAdd;
        }
    }
}
