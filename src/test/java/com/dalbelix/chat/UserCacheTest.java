/*
 * Covers two caches. MyApplication.onCreate restores the logged-in user from the loginfostring
 * preference: a JSON value gives a bean, and a blank value gives none. DemoContext keeps one
 * UserInfo per id, and the later insert wins.
 */
package com.dalbelix.chat;

import android.net.Uri;

import com.dalbelix.MyApplication;
import com.dalteza.utils.SharePreHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imlib.model.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UserCacheTest {

    @Test
    public void applicationRestoresTheLoggedInUserFromItsPreference() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        SharePreHelper.getIns().saveShrepreValue("loginfostring", "{\"id\":\"7\",\"name\":\"张三\",\"phone\":\"13800000000\"}");
        // onCreate is run again on the already created application, so it re-reads the preference
        // just written.
        app.onCreate();
        assertEquals("7", MyApplication.getmLogingBean().id);
        assertEquals("张三", MyApplication.getmLogingBean().name);

        SharePreHelper.getIns().saveShrepreValue("loginfostring", "");
        app.onCreate();
        assertNull(MyApplication.getmLogingBean());
    }

    @Test
    public void userInfoCacheReplacesAUserById() {
        DemoContext cache = DemoContext.getInstance();
        assertNull(cache.getUserInfoById("buyer_7"));
        cache.insertOrReplaceUserInfo(new UserInfo("buyer_7", "张三", null), "1");
        // Same id and same second argument as before, but with a new name and a portrait. The read
        // below must see only this second entry, both name and portrait.
        cache.insertOrReplaceUserInfo(new UserInfo("buyer_7", "张小三", Uri.parse("http://images.example/a.png")), "1");
        UserInfo info = cache.getUserInfoById("buyer_7");
        assertEquals("张小三", info.getName());
        assertEquals("http://images.example/a.png", info.getPortraitUri().toString());
    }
}
