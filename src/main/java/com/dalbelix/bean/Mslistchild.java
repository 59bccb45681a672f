/*
 * One selectable value of a spec type, with its id and display text.
 */
package com.dalbelix.bean;

/**
 * 商品规格值
 */
public class Mslistchild {
    public String id;
    public String paramValues;
}
