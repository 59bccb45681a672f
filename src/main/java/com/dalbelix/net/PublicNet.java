/*
 * Holds network calls shared by several screens. The one call here fetches an upload token
 * asynchronously and stores it in MyApplication, where upload code can later read it.
 */
package com.dalbelix.net;

import com.dalbelix.MyApplication;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 几个页面共用的接口
 */
public class PublicNet {

    /**
     * 向后台取七牛上传凭证，存到 MyApplication.getQITOKEN()
     */
    public static void getQntoken() {
        HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/main/getQiniuToken", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The token is stored only when reCode is 201. Other codes, failed requests
                    // and missing fields leave the previously stored token unchanged.
                    if (response.getInt("reCode") == 201) {
                        MyApplication.setQITOKEN(response.getString("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
