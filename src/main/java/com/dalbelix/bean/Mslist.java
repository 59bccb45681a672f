/*
 * One spec type: a parameter name and the values that can be chosen for it.
 */
package com.dalbelix.bean;

import java.util.ArrayList;

/**
 * 商品规格类型
 */
public class Mslist {
    public String param;
    public ArrayList<Mslistchild> msList;
}
