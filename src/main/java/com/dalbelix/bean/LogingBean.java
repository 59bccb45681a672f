/*
 * Public string fields describe a user: identity, contact and profile text, a chat token and id,
 * money and points, and setting flags. MyApplication keeps the current instance and rebuilds it at
 * startup from the JSON stored under "loginfostring". Money and points are strings, so arithmetic
 * needs parsing.
 */
package com.dalbelix.bean;

/**
 * 登录用户（也用于他人资料）
 */
public class LogingBean {
    public String id;
    public String phone;
    public String name;
    public String sex;
    public String autograph;
    public String headPortrait;
    public String realName;
    public String identificationCards;
    public String rongyunToken;
    public String rongyunId;
    public String storename;
    public String buyerLevel;
    public String overallMoney;
    public String withdrawMoney;
    public String noWithdrawMoney;
    public String currentIntegral;
    public String isPush;
    public String isVoice;
    public String extemsionCode;
    public String extemsionQrCode;
    public String myQRCode;
}
