package com.dalbelix.net.qiniu.http;

import org.json.JSONObject;

/**
 * Single-method callback taking the status info and the parsed JSON response.
 */
public interface CompletionHandler {

    /**
     * 上传完成响应
     *
     * @param info     上传状态信息
     * @param response 上传响应Json数据
     */
    void complete(ResponseInfo info, JSONObject response);
}
