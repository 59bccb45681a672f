/*
 * Callback given a key, a ResponseInfo and a JSON response object.
 */
package com.dalbelix.net.qiniu.storage;

import com.dalbelix.net.qiniu.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {

    void complete(String key, ResponseInfo info, JSONObject response);
}
