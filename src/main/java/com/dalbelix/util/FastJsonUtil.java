/*
 * Parses a JSON array string into a raw List of the given class with fastjson, or returns null
 * when TextUtil.isValidate rejects the text.
 */
package com.dalbelix.util;

import com.alibaba.fastjson.JSON;
import com.dalteza.utils.TextUtil;

import java.util.List;

public class FastJsonUtil {
    @SuppressWarnings("rawtypes")
    public static List parseArray(String text, Class clazz) {
        if (TextUtil.isValidate(text)) {
            return JSON.parseArray(text, clazz);
        } else {
            return null;
        }

    }

}
