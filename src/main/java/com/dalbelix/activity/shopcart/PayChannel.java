/*
 * Answers whether a payment through a named channel succeeded; the channel argument is never read.
 */
package com.dalbelix.activity.shopcart;

/**
 * 银行卡、微信、支付宝支付（计费服务）的替身：不连接任何支付服务，总是回答未支付。
 */
public class PayChannel {

    /**
     * 用 channel（bank、weixin、alipay）支付，返回是否已支付
     */
    public static boolean pay(String channel) {
        return false;
    }
}
