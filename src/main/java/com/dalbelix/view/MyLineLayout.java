/*
 * Exposes the wrapped layout's LayoutParams height through a getter and a setter. Setting it
 * reassigns the params, so the layout is measured again.
 */
package com.dalbelix.view;

import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 包装一个 LinearLayout，给属性动画提供 "height" 属性（改变布局高度）
 */
public class MyLineLayout {
    private LinearLayout layout;

    public MyLineLayout(LinearLayout layout) {
        this.layout = layout;
    }

    public int getHeight() {
        // Returns the params value, which can be MATCH_PARENT or WRAP_CONTENT instead of a pixel
        // height.
        return layout.getLayoutParams().height;
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.height = height;
        layout.setLayoutParams(params);
    }
}
