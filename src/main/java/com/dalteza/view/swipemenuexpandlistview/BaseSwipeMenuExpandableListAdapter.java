/*
 * Expandable list adapter that wraps each group and child view from the subclass in a
 * SwipeMenuLayout. getGroupView and getChildView unwrap a recycled layout and hand its content
 * view back as convertView. wrap then either reuses that layout, when the subclass reports reuse,
 * or builds a new one with a fresh menu from the list's creator. Each layout is then bound to its
 * positions and swipability, which also closes its menu.
 */
package com.dalteza.view.swipemenuexpandlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.dalteza.view.swipemenulistview.ContentViewWrapper;
import com.dalteza.view.swipemenulistview.SwipeMenu;

/**
 * SwipeMenuExpandableListView的适配器：子类提供条目内容，这里包上侧滑菜单
 */
public abstract class BaseSwipeMenuExpandableListAdapter extends BaseExpandableListAdapter implements Swipable {

    public abstract boolean isGroupSwipable(int groupPosition);

    public abstract boolean isChildSwipable(int groupPosition, int childPosition);

    /**
     * @param convertView 可复用的内容视图，可能为null
     * @return 内容视图，复用了convertView时reUsable为true
     */
    public abstract ContentViewWrapper getGroupViewAndReUsable(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent);

    public abstract ContentViewWrapper getChildViewAndReUsable(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent);

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Only a SwipeMenuLayout can carry reusable content, so any other convertView is treated
        // as absent.
        SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
        ContentViewWrapper wrapper = getGroupViewAndReUsable(groupPosition, isExpanded,
                layout == null ? null : layout.getContentView(), parent);
        layout = wrap(wrapper, layout, parent, true);
        // Groups are bound with child position -1.
        layout.bind(groupPosition, -1, isGroupSwipable(groupPosition));
        return layout;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
        ContentViewWrapper wrapper = getChildViewAndReUsable(groupPosition, childPosition, isLastChild,
                layout == null ? null : layout.getContentView(), parent);
        layout = wrap(wrapper, layout, parent, false);
        layout.bind(groupPosition, childPosition, isChildSwipable(groupPosition, childPosition));
        return layout;
    }

    /** 内容视图是新建的就新建菜单和条目，否则复用原条目 */
    private SwipeMenuLayout wrap(ContentViewWrapper wrapper, SwipeMenuLayout layout, ViewGroup parent,
            boolean isGroup) {
        // A new content view needs a new wrapper, because the old layout still holds the old
        // content.
        if (layout != null && wrapper.isReUsable()) {
            return layout;
        }
        // parent is cast without a check, so this adapter works only inside a
        // SwipeMenuExpandableListView.
        SwipeMenuExpandableListView listView = (SwipeMenuExpandableListView) parent;
        SwipeMenu menu = new SwipeMenu();
        SwipeMenuExpandableCreator creator = listView.getMenuCreator();
        // With no creator the menu stays empty, and the layout then cannot swipe because its menu
        // width is 0.
        if (creator != null) {
            if (isGroup) {
                creator.createGroup(menu);
            } else {
                creator.createChild(menu);
            }
        }
        return new SwipeMenuLayout(wrapper.getView(), menu, listView);
    }
}
