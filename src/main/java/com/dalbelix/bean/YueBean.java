/*
 * Balance details: two money totals kept as strings and a list of ListBean entries, each with an
 * int type, message, balance string, date and order id, all exposed by plain getters and setters.
 */
package com.dalbelix.bean;

import java.util.List;

/**
 * 余额明细
 */
public class YueBean {
    /**
     * Money values are strings here, so they must be parsed before any sum or comparison, and
     * nothing checks their format.
     */
    private String withdrawMoney;
    private String noWithdrawMoney;
    /**
     * Null until setList is called; the caller's list reference is kept as it is.
     */
    private List<ListBean> list;

    public String getWithdrawMoney() {
        return withdrawMoney;
    }

    public void setWithdrawMoney(String withdrawMoney) {
        this.withdrawMoney = withdrawMoney;
    }

    public String getNoWithdrawMoney() {
        return noWithdrawMoney;
    }

    public void setNoWithdrawMoney(String noWithdrawMoney) {
        this.noWithdrawMoney = noWithdrawMoney;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One balance entry; its fields are independent of the outer totals, and nothing recalculates
     * those totals from the list.
     */
    public static class ListBean {
        /**
         * An int with no range check; the meaning of each value lives in the code that reads it.
         */
        private int type;
        private String message;
        private String balance;
        private String date;
        private String orderid;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getOrderid() {
            return orderid;
        }

        public void setOrderid(String orderid) {
            this.orderid = orderid;
        }
    }
}
