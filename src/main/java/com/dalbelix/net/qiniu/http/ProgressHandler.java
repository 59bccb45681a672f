/*
 * Callback receiving progress as an int amount out of an int total.
 */
package com.dalbelix.net.qiniu.http;

public interface ProgressHandler {
    void onProgress(int progress, int total);
}
