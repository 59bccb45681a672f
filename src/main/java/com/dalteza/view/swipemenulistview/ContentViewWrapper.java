/*
 * Holds a view together with a boolean flag; both are set once in the constructor and are only
 * read through the getters afterwards.
 */
package com.dalteza.view.swipemenulistview;

import android.view.View;

/**
 * 适配器返回的条目内容视图，reUsable表示它是否复用了传入的convertView
 */
public class ContentViewWrapper {

    private View view;
    private boolean reUsable;

    public ContentViewWrapper(View view, boolean reUsable) {
        this.view = view;
        this.reUsable = reUsable;
    }

    public View getView() {
        return view;
    }

    public boolean isReUsable() {
        return reUsable;
    }
}
