/*
 * Process-wide holder of one SharedPreferences file that stores string values. getIns creates the
 * instance on first use, and initialize must run before any save or get, since both use
 * mSharedPreferences.
 */
package com.dalteza.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取，使用前在 Application 中调用 initialize
 */
public class SharePreHelper {
    private static SharePreHelper ins;
    private SharedPreferences mSharedPreferences;

    public static SharePreHelper getIns() {
        if (ins == null) {
            ins = new SharePreHelper();
        }
        return ins;
    }

    public void initialize(Context context, String fileName) {
        mSharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void saveShrepreValue(String key, String value) {
        // commit writes synchronously before returning.
        mSharedPreferences.edit().putString(key, value).commit();
    }

    public String getShrepreValue(String key, String defValue) {
        return mSharedPreferences.getString(key, defValue);
    }
}
