/*
 * The public fields are filled directly. list reuses OrderDetailBean.LogisticsVoList for its
 * entries.
 */
package com.dalbelix.bean;

import java.util.ArrayList;

/**
 * 物流查询结果
 */
public class CkwuliuBean {
    public String status;
    public String company;
    public String no;
    public String imgUrl;
    public ArrayList<OrderDetailBean.LogisticsVoList> list;
}
