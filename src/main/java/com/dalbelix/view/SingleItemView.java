/*
 * Inflates the merchant_define_view layout into itself and does nothing beyond that.
 */
package com.dalbelix.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.dalbelix.R;

/**
 * 筛选弹窗列表的单行视图，文字在 R.id.tv_sort_name 中
 */
public class SingleItemView extends LinearLayout {

    public SingleItemView(Context context) {
        super(context);
        inflate(context, R.layout.merchant_define_view, this);
    }
}
