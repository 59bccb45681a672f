/*
 * A string-keyed map that keeps insertion order and has a chainable put. map() returns the live
 * backing map, not a copy.
 */
package com.dalbelix.net.qiniu.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public final class StringMap {
    private Map<String, Object> map = new LinkedHashMap<String, Object>();

    public StringMap put(String key, Object value) {
        map.put(key, value);
        return this;
    }

    public Map<String, Object> map() {
        return map;
    }
}
