/*
 * A plain mutable holder of how one menu entry looks; every field starts at Java's default (null
 * or zero) and changes only through its setter.
 */
package com.dalteza.view.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单项：宽度、背景、文字
 */
public class SwipeMenuItem {

    private String title;
    private int titleColor;
    private int titleSize;
    private Drawable background;
    private int width;

    /**
     * The context argument is neither stored nor used, so a new item has no title, background or
     * width until the setters are called.
     */
    public SwipeMenuItem(Context context) {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /** 文字大小，单位sp */
    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** 宽度，单位px */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
