/*
 * Holds a wealth-management summary: total income, recent income, an income rate, the
 * currentIntegral and constantlyIntegral counts, a balance and a daily series of rates. The
 * top-level incomeRate is a String, while each ListBean incomeRate is a double. The same kind of
 * value therefore needs parsing in one place and not in the other.
 */
package com.dalbelix.bean;

import java.util.List;

/**
 * 理财数据
 */
public class RfLicaiBean {
    private String totalIncome;
    private String income;
    private String incomeRate;
    /**
     * Primitive ints default to 0, so a missing value reads the same as a real zero.
     */
    private int currentIntegral;
    private int constantlyIntegral;
    /**
     * The balance is a double, and binary floating point cannot hold most decimal amounts exactly;
     * for example, 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double balance;
    private List<ListBean> list;

    public String getTotalIncome() {
        return totalIncome;
    }

    public void setTotalIncome(String totalIncome) {
        this.totalIncome = totalIncome;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getIncomeRate() {
        return incomeRate;
    }

    public void setIncomeRate(String incomeRate) {
        this.incomeRate = incomeRate;
    }

    public int getCurrentIntegral() {
        return currentIntegral;
    }

    public void setCurrentIntegral(int currentIntegral) {
        this.currentIntegral = currentIntegral;
    }

    public int getConstantlyIntegral() {
        return constantlyIntegral;
    }

    public void setConstantlyIntegral(int constantlyIntegral) {
        this.constantlyIntegral = constantlyIntegral;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /** 每日收益率 */
    public static class ListBean {
        private String date;
        private double incomeRate;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public double getIncomeRate() {
            return incomeRate;
        }

        public void setIncomeRate(double incomeRate) {
            this.incomeRate = incomeRate;
        }
    }
}
