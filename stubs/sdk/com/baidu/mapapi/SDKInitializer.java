/* Stand-in for the Baidu Map SDK's SDKInitializer: the stand-in map has no engine, so there is nothing to initialise. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
