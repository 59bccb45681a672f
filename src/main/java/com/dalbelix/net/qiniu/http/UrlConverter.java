/*
 * Maps one URL string to another before that URL is used.
 */
package com.dalbelix.net.qiniu.http;

public interface UrlConverter {
    String convert(String url);
}
