/*
 * One combination of chosen spec values, with its own stock, price and score.
 */
package com.dalbelix.bean;

/**
 * 商品规格组合（库存、价格）
 */
public class Msilist {
    /** 规格明细id，逗号分隔 */
    public String detailIds;
    public String inventory;
    public String price;
    public String score;
}
