/*
 * Plain mutable holder for one POST upload: file or bytes, MIME type, file name and extra string
 * parameters.
 */
package com.dalbelix.net.qiniu.http;

import com.dalbelix.net.qiniu.utils.StringMap;

import java.io.File;

public final class PostArgs {
    public File file;
    public byte[] data;
    public String mimeType;
    public String fileName;
    public StringMap params;
}
