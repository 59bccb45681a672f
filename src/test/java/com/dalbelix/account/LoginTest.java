/*
 * Exercises login end to end against the backend: logging in from the main screen, screens that
 * need a user, the splash screen without a network, and logging out. Several tests clear or reload
 * the user through MyApplication and rerun the application's onCreate. This checks that a login
 * survives a restart after logging in and does not survive one after logging out.
 */
package com.dalbelix.account;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.loging.LoadActivity;
import com.dalbelix.activity.loging.LogingActivity;
import com.dalbelix.activity.main.MainActivity;
import com.dalbelix.activity.my.MyinfoActivity;
import com.dalbelix.activity.my.MysettingActivity;
import com.dalteza.utils.SharePreHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import static com.dalbelix.account.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in, screens that need a user, logging out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void logsInAndTheAppKnowsTheUserEverywhereAlsoAfterARestart() throws Exception {
        JSONObject user = newUser("15800000011", "login11");
        // Clearing both the in-memory bean and the saved loginfostring value makes the app start
        // without a user.
        MyApplication.setmLogingBean(null);
        SharePreHelper.getIns().saveShrepreValue("loginfostring", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.my).performClick();
        LogingActivity login = Screens.next(main, LogingActivity.class);
        type(login, R.id.account, "15800000011");
        type(login, R.id.password, "wrong11");
        login.findViewById(R.id.loging).performClick();
        toast("密码错误");
        // The same login screen is reused after the refusal.
        type(login, R.id.password, "login11");
        login.findViewById(R.id.loging).performClick();
        toast("登录成功");
        assertTrue(login.isFinishing());
        // The chat user id is the backend id with a buyer_ prefix, so id 1000 gives buyer_1000.
        final String chatId = "buyer_" + user.getString("id");
        Screens.until(() -> {
            // RongIM keeps the current user in a private field, which is read here by reflection
            // and polled until it matches.
            UserInfo current = ReflectionHelpers.getField(RongIM.getInstance(), "currentUserInfo");
            return current != null && chatId.equals(current.getUserId());
        });
        main.findViewById(R.id.my).performClick();
        // The my tab now shows the account label with the phone as the whole text of one view.
        Screens.waitForText(main, "首逛号：15800000011");

        MyApplication.setmLogingBean(null);
        // Rerunning onCreate with the bean cleared must restore the same user id from what was
        // saved.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(user.getString("id"), MyApplication.getmLogingBean().id);
    }

    @Test
    public void screensThatNeedAUserAskForALoginAndGoOnOnceThereIsOne() throws Exception {
        newUser("15800000012", "login12");
        MyApplication.setmLogingBean(null);
        MyinfoActivity info = Robolectric.buildActivity(MyinfoActivity.class).setup().get();
        // Opening MyinfoActivity without a user shows a dialog at once, and its setting button
        // starts nothing until there is a login.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        info.findViewById(R.id.setting).performClick();
        assertNull(shadowOf(info).getNextStartedActivity());
        dialog.findViewById(R.id.tv_login).performClick();
        assertFalse(dialog.isShowing());
        // tv_login started the login screen, which Screens.logIn follows and completes.
        Screens.logIn(info, "15800000012", "login12");
        info.findViewById(R.id.setting).performClick();
        MysettingActivity setting = Screens.next(info, MysettingActivity.class);
        // After login, the settings screen shows the phone of the user who just logged in.
        assertEquals("15800000012", text(setting, R.id.phonenumber));
    }

    @Test
    public void aReturningUserGoesOnFromTheSplashAlsoWithoutNetwork() throws Exception {
        // The saved loadfirst value two and a null active network set up a returning launch with
        // no network; after the toast, the splash still finishes and starts MainActivity.
        SharePreHelper.getIns().saveShrepreValue("loadfirst", "two");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        toast("请检查网络是否可用！");
        Screens.until(load::isFinishing);
        Screens.started(load, MainActivity.class);
    }

    @Test
    public void logOutForgetsTheUserAndShowsTheLoginScreen() throws Exception {
        newUser("15800000013", "login13");
        logIn("15800000013", "login13");
        MyinfoActivity info = Robolectric.buildActivity(MyinfoActivity.class).setup().get();
        info.findViewById(R.id.exit).performClick();
        Screens.next(info, LogingActivity.class);
        // Logout both opens the login screen and finishes the info screen.
        assertTrue(info.isFinishing());
        assertNull(MyApplication.getmLogingBean());
        RuntimeEnvironment.getApplication().onCreate();
        // onCreate finding no user shows that the saved login was cleared as well.
        assertNull(MyApplication.getmLogingBean());
    }
}
