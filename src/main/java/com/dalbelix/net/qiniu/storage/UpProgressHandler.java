/*
 * Callback reporting progress for a key as a double value named percent.
 */
package com.dalbelix.net.qiniu.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}
