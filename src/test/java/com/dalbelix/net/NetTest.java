/*
 * Robolectric tests of the networking layer against a local BackendServer that is started before
 * each test. They cover three cases: fetching the upload token into MyApplication, JsonParser
 * binding a nested list into YouLikeBean, and UploadManager posting a file and handing the reply
 * to its completion handler. Asynchronous results are awaited by polling with Screens.until on
 * state that the callbacks set.
 */
package com.dalbelix.net;

import com.dalbelix.MyApplication;
import com.dalbelix.Screens;
import com.dalbelix.bean.YouLikeBean;
import com.dalbelix.net.qiniu.http.ResponseInfo;
import com.dalbelix.net.qiniu.storage.UpCompletionHandler;
import com.dalbelix.net.qiniu.storage.UploadManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetTest {
    /**
     * A fresh server per test. Its uploadToken and its files and uploads maps are the values the
     * assertions compare against.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
    }

    @Test
    public void httpMangerGoesThroughTheProxySettingForTheUploadToken() throws Exception {
        // Clearing the token first makes the poll wait for the value fetched now, not one left
        // behind by an earlier test.
        MyApplication.setQITOKEN(null);
        PublicNet.getQntoken();
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return MyApplication.getQITOKEN() != null;
            }
        });
        assertEquals(server.uploadToken, MyApplication.getQITOKEN());
    }

    @Test
    public void jsonParserBindsNestedLists() {
        // The second element carries only an id, so binding has to tolerate missing fields. A size
        // of 2 shows that both elements are kept.
        YouLikeBean bean = JsonParser.deserializeByJson(
                "{\"data\":[{\"id\":\"3\",\"name\":\"茶杯\",\"price\":\"12.5\",\"url\":\"a.png\"},{\"id\":\"4\"}]}", YouLikeBean.class);
        assertEquals(2, bean.data.size());
        assertEquals("茶杯", bean.data.get(0).name);
        assertEquals("12.5", bean.data.get(0).price);
        assertEquals("4", bean.data.get(1).id);
    }

    @Test
    public void uploadManagerPostsTheFormAndHandsOnTheReply() throws Exception {
        final byte[] content = {(byte) 0x89, 'P', 'N', 'G', 0, 13, 10, (byte) 0xff};
        File file = File.createTempFile("pic", ".png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        // Slots for the key, the ResponseInfo and the reply. The info slot doubles as the
        // completion flag that both polls watch.
        final Object[] got = new Object[3];
        UpCompletionHandler handler = new UpCompletionHandler() {
            public void complete(String key, ResponseInfo info, JSONObject response) {
                got[0] = key;
                got[1] = info;
                got[2] = response;
            }
        };
        new UploadManager().put(file.getPath(), "abc.png", server.uploadToken, handler, null);
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return got[1] != null;
            }
        });
        assertEquals("abc.png", got[0]);
        assertTrue(((ResponseInfo) got[1]).isOK());
        assertEquals("abc.png", ((JSONObject) got[2]).getString("key"));
        // The stored bytes are compared one for one with what was written, and the server must
        // have recorded the token the form was posted with.
        assertArrayEquals(content, server.files.get("abc.png"));
        assertEquals(server.uploadToken, server.uploads.get("abc.png").get("token"));

        // Resetting the flag makes the next wait see the second callback rather than the first.
        got[1] = null;
        // A wrong token must come back through the same handler as a 401 reply, and no file may be
        // stored under the new key.
        new UploadManager().put(file.getPath(), "other.png", "wrong", handler, null);
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return got[1] != null;
            }
        });
        assertFalse(((ResponseInfo) got[1]).isOK());
        assertEquals(401, ((ResponseInfo) got[1]).statusCode);
        assertFalse(server.files.containsKey("other.png"));
    }
}
