package com.dalbelix.net.qiniu.storage;

/**
 * 上传可选参数，调用方目前都传 null
 */
public final class UploadOptions {
}
