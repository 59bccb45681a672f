/*
 * Collects menu items in insertion order in a list that starts empty; getMenuItems hands out that
 * same list, not a copy.
 */
package com.dalteza.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单，包含若干菜单项
 */
public class SwipeMenu {

    private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
