package com.dalbelix.net.qiniu.storage;

import java.io.File;

/**
 * Produces the storage key from a name and the file to upload.
 */
public interface KeyGenerator {
    /**
     * 生成key的方法
     *
     * @param key   文件名称
     * @param file  待上传文件
     */
    String gen(String key, File file);
}
