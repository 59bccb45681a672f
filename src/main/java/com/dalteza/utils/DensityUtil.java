/*
 * Converts dp to pixels with the system display density, rounding to nearest, so 3dp at density
 * 1.5 gives 5.
 */
package com.dalteza.utils;

import android.content.res.Resources;

/**
 * dp 转 px
 */
public class DensityUtil {

    public static int dip2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
