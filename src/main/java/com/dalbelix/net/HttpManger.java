/*
 * Lazily creates one process-wide AsyncHttpClient and forwards GET and POST calls to it, so every
 * caller shares its settings. The constructor reads the JVM's http.proxyHost and http.proxyPort
 * system properties once, so changing those properties later does not affect the existing
 * instance.
 */
package com.dalbelix.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 全局唯一的网络请求入口，所有页面共用一个 AsyncHttpClient
 */
public class HttpManger {
    private static HttpManger ins;
    private AsyncHttpClient client;

    private HttpManger() {
        client = new AsyncHttpClient();
        // 沿用 JVM 的代理设置
        String proxyHost = System.getProperty("http.proxyHost");
        if (proxyHost != null && proxyHost.length() > 0) {
            // The port defaults to 80 when only the host is set. A non-numeric port makes parseInt
            // throw NumberFormatException out of getIns.
            client.setProxy(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
        }
    }

    /**
     * The method is synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized HttpManger getIns() {
        if (ins == null) {
            ins = new HttpManger();
        }
        return ins;
    }

    public void get(String url, ResponseHandlerInterface responseHandler) {
        client.get(url, responseHandler);
    }

    public void get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        client.get(url, params, responseHandler);
    }

    public void post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        client.post(url, params, responseHandler);
    }
}
