/*
 * Holds three figures, totalIncome, incomeRate and income, as strings exactly as received; any
 * arithmetic or formatting needs parsing first.
 */
package com.dalbelix.bean;

public class JifenLicaiHomeBean {
    private String totalIncome;
    private String incomeRate;
    private String income;

    public String getTotalIncome() {
        return totalIncome;
    }

    public void setTotalIncome(String totalIncome) {
        this.totalIncome = totalIncome;
    }

    public String getIncomeRate() {
        return incomeRate;
    }

    public void setIncomeRate(String incomeRate) {
        this.incomeRate = incomeRate;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }
}
