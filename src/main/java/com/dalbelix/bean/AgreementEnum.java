/*
 * Defines four agreement pages. discription is public and not final, so code can reassign a title
 * at run time.
 */
package com.dalbelix.bean;

/**
 * 协议/说明页：name() 标识协议内容，discription 为标题
 */
public enum AgreementEnum {
    useragreement("《首逛软件服务协议》"), integralrule("积分规则"), souguangexplain("首逛说明"), withdrawals("提现说明");

    public String discription;

    AgreementEnum(String discription) {
        this.discription = discription;
    }
}
