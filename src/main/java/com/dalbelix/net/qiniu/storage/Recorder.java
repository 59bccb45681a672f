/*
 * Key-value store of byte arrays, with set, get and delete by string key.
 */
package com.dalbelix.net.qiniu.storage;

public interface Recorder {

    void set(String key, byte[] data);

    byte[] get(String key);

    void del(String key);
}
