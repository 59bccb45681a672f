/*
 * Adds nothing to BasePageAdapter, so subclasses still supply newView for each page.
 */
package com.dalteza.adapter;

import java.util.ArrayList;

/**
 * 图片轮播 ViewPager 适配器
 */
public abstract class PicviewPageAdapter<T> extends BasePageAdapter<T> {

    public PicviewPageAdapter(ArrayList<T> list) {
        super(list);
    }
}
