/*
 * Null and emptiness checks for strings, collections and objects.
 */
package com.dalteza.utils;

import java.util.Collection;

/**
 * 字符串、集合判空
 */
public class TextUtil {

    /**
     * 字符串不为null、不为空且不是"null"
     */
    public static boolean isValidate(String content) {
        // The string is trimmed before both checks, so "  null " is invalid, while "NULL" passes
        // because the match is case-sensitive.
        return content != null && content.trim().length() > 0 && !"null".equals(content.trim());
    }

    /**
     * 集合不为null且不为空
     */
    public static boolean isValidate(Collection<?> list) {
        return list != null && list.size() > 0;
    }

    /**
     * 对象为null
     */
    public static boolean isEmpty(Object object) {
        return object == null;
    }
}
