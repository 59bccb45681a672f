/*
 * An immutable result of one upload request: the HTTP status or NetworkError, the request-id and
 * log headers, the host, the elapsed seconds and the error text.
 */
package com.dalbelix.net.qiniu.http;

import com.dalbelix.net.qiniu.common.Constants;

import java.util.Locale;

public final class ResponseInfo {
    /**
     * 网络错误（连接失败、读写出错）
     */
    public static final int NetworkError = -1;

    public final int statusCode;
    public final String reqId;
    public final String xlog;
    public final String host;
    /**
     * 请求耗时，单位秒
     */
    public final double duration;
    public final String error;

    public ResponseInfo(int statusCode, String reqId, String xlog, String host, double duration, String error) {
        this.statusCode = statusCode;
        this.reqId = reqId;
        this.xlog = xlog;
        this.host = host;
        this.duration = duration;
        this.error = error;
    }

    /**
     * Success needs both status 200 and no error text, so a 200 that carries an error still counts
     * as a failure.
     */
    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    public String toString() {
        // %f prints the duration with six decimals; for example, 1.53 becomes 1.530000.
        return String.format(Locale.ENGLISH, "{ver:%s,status:%d, reqId:%s, xlog:%s, host:%s, duration:%f s, error:%s}",
                Constants.VERSION, statusCode, reqId, xlog, host, duration, error);
    }
}
