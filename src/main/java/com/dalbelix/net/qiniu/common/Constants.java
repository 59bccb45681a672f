/*
 * Holds shared constant strings: the UTF-8 charset name and a version label.
 */
package com.dalbelix.net.qiniu.common;

public final class Constants {

    public static final String UTF_8 = "utf-8";
    public static final String VERSION = "7.2.0";
}
