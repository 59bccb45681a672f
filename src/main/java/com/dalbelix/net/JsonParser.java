/*
 * Turns a JSON string into an instance of the given class using fastjson.
 */
package com.dalbelix.net;

import com.alibaba.fastjson.JSON;

/**
 * fastjson 解析
 */
public class JsonParser {

    public static <T> T deserializeByJson(String data, Class<T> clazz) {
        return JSON.parseObject(data, clazz);
    }
}
