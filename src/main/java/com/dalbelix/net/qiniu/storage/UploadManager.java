/*
 * Sends a file to the Qiniu upload host as one multipart/form-data POST, with key and token as
 * form fields. put builds the arguments, and post runs the request on a new thread. body assembles
 * the whole request in memory, and read collects the reply. Every outcome, whether HTTP success,
 * HTTP error or an I/O failure, becomes a ResponseInfo plus a JSON object. That pair is posted to
 * the main looper, where the caller's handler receives it together with the key.
 */
package com.dalbelix.net.qiniu.storage;

import android.os.Handler;
import android.os.Looper;

import com.dalbelix.net.qiniu.common.Constants;
import com.dalbelix.net.qiniu.http.CompletionHandler;
import com.dalbelix.net.qiniu.http.PostArgs;
import com.dalbelix.net.qiniu.http.ResponseInfo;
import com.dalbelix.net.qiniu.utils.StringMap;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 七牛表单上传：把文件连同 key、token 以 multipart/form-data 提交到上传域名
 */
public final class UploadManager {
    private static final String UP_HOST = "http://upload.qiniu.com";

    /**
     * Results are posted through this handler so completion handlers run on the UI thread, even
     * though the request itself runs on a worker thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 上传文件
     *
     * @param filePath          本地文件路径
     * @param key               上传后保存的文件名
     * @param token             上传凭证
     * @param completionHandler 上传完成后在主线程回调
     * @param options           可选参数
     */
    public void put(String filePath, final String key, String token, final UpCompletionHandler completionHandler,
                    UploadOptions options) {
        File file = new File(filePath);
        // StringMap keeps insertion order, so the body sends key before token, and both come ahead
        // of the file part.
        StringMap params = new StringMap();
        params.put("key", key);
        params.put("token", token);
        PostArgs args = new PostArgs();
        args.file = file;
        args.fileName = file.getName();
        args.mimeType = "application/octet-stream";
        args.params = params;
        post(args, new CompletionHandler() {
            @Override
            public void complete(ResponseInfo info, JSONObject response) {
                completionHandler.complete(key, info, response);
            }
        });
    }

    private void post(final PostArgs args, final CompletionHandler handler) {
        // Each call starts its own thread. There is no queue and no limit on concurrent uploads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                ResponseInfo info;
                JSONObject response;
                HttpURLConnection conn = null;
                try {
                    // A random UUID boundary is very unlikely to appear inside the file bytes; if
                    // it did, the part would end early.
                    String boundary = UUID.randomUUID().toString();
                    conn = (HttpURLConnection) new URL(UP_HOST + "/").openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("User-Agent", "QiniuAndroid/" + Constants.VERSION);
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    // The whole body, including the file, is built in memory first. A missing file
                    // throws FileNotFoundException here and is reported through the IOException
                    // branch.
                    conn.getOutputStream().write(body(args, boundary));
                    int code = conn.getResponseCode();
                    // Status 400 and above puts the reply on the error stream. getErrorStream may
                    // return null, which becomes an empty string and then an empty JSON object.
                    InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    String text = in == null ? "" : read(in);
                    try {
                        response = new JSONObject(text);
                    } catch (JSONException e) {
                        response = new JSONObject();
                    }
                    String error = null;
                    if (code != 200) {
                        // The error text prefers the JSON "error" field and falls back to the HTTP
                        // reason phrase. For status 200 the error stays null, so isOK holds.
                        error = response.optString("error", conn.getResponseMessage());
                    }
                    info = new ResponseInfo(code, conn.getHeaderField("X-Reqid"), conn.getHeaderField("X-Log"),
                            UP_HOST, (System.currentTimeMillis() - start) / 1000.0, error);
                } catch (IOException e) {
                    response = new JSONObject();
                    // Connect, write and read failures all end here with status NetworkError, an
                    // empty JSON object and the exception text as the error.
                    info = new ResponseInfo(ResponseInfo.NetworkError, null, null, UP_HOST,
                            (System.currentTimeMillis() - start) / 1000.0, e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // These finals let the inner Runnable capture the values that were assigned in the
                // try and catch blocks.
                final ResponseInfo finalInfo = info;
                final JSONObject finalResponse = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.complete(finalInfo, finalResponse);
                    }
                });
            }
        }).start();
    }

    /**
     * Writes each form field as its own part, then the file part, then the closing delimiter.
     * Every delimiter line is "--" plus the boundary, and the last one adds a trailing "--".
     */
    private static byte[] body(PostArgs args, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, Object> entry : args.params.map().entrySet()) {
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                    + entry.getValue() + "\r\n").getBytes(Constants.UTF_8));
        }
        out.write(("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + args.fileName + "\"\r\n"
                + "Content-Type: " + args.mimeType + "\r\n\r\n").getBytes(Constants.UTF_8));
        FileInputStream in = new FileInputStream(args.file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // The CRLF before the final delimiter belongs to the delimiter rather than the file, so
        // the stored bytes match the file exactly.
        out.write(("\r\n--" + boundary + "--\r\n").getBytes(Constants.UTF_8));
        return out.toByteArray();
    }

    /**
     * Reads the stream to its end, closes it even if reading fails, and decodes the bytes as
     * UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return new String(bytes.toByteArray(), Constants.UTF_8);
    }
}
