/*
 * Stand-in for the JPush SDK's obfuscated logger (cn.jpush.android.util.ac) as the cell collector calls it:
 * the argument-less calls only log that the collector passed that point, d(tag, msg) logs the given message.
 */
package cn.jpush.android.util;

import android.util.Log;

public final class ac {
    private static final String TAG = "JPush";

    public static void a() {
        Log.v(TAG, "a");
    }

    public static void b() {
        Log.d(TAG, "b");
    }

    public static void c() {
        Log.d(TAG, "c");
    }

    public static void d() {
        Log.w(TAG, "d");
    }

    public static void d(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e() {
        Log.e(TAG, "e");
    }

    public static void h() {
        Log.e(TAG, "h");
    }

    public static void i() {
        Log.i(TAG, "i");
    }
}
