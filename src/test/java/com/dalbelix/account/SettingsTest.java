/*
 * Checks three settings flows against the backend: binding a phone when a seeded account without
 * one logs in, changing the bound phone, and changing the login password. Screens are reached by
 * clicks and Screens.next, or built directly after Accounts.logIn. Each flow ends on a toast, a
 * finished screen or a started MainActivity. The backend user row is then read to confirm the
 * change.
 */
package com.dalbelix.account;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.loging.BangdingphoneActivity;
import com.dalbelix.activity.loging.LogingActivity;
import com.dalbelix.activity.main.MainActivity;
import com.dalbelix.activity.my.ChangePhoneActivity;
import com.dalbelix.activity.my.MysettingActivity;
import com.dalbelix.activity.my.PasswordsetActivity;
import com.dalbelix.activity.my.ResetPasswordActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dalbelix.account.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Binding a phone after login, changing the phone and the login password from the settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void bindsAPhoneForAUserWithoutOneAndGoesOnToTheMainScreen() throws Exception {
        MyApplication.setmLogingBean(null);
        // This seeded account is the one read back as user 41 below. Logging in with it leads to
        // the bind screen instead of the main one.
        LogingActivity login = logIn("13600002222", "zhao2015");
        BangdingphoneActivity bind = Screens.next(login, BangdingphoneActivity.class);
        assertEquals("绑定手机", text(bind, R.id.acbar_title_on));
        type(bind, R.id.phonenumber, "15800000031");
        type(bind, R.id.checknum, requestCode(bind, "15800000031"));
        // The agreement box is ticked by a click before the bind button is pressed.
        bind.findViewById(R.id.isagreeservice).performClick();
        bind.findViewById(R.id.regist).performClick();
        toast("绑定手机成功！");
        Screens.next(bind, MainActivity.class);
        assertEquals("15800000031", user("41").getString("phone"));
        // Clearing the bean and running Application.onCreate again makes the app reload the user
        // from what it stored. The new phone must therefore have reached that stored copy as well.
        MyApplication.setmLogingBean(null);
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("15800000031", MyApplication.getmLogingBean().phone);
    }

    @Test
    public void changesTheBoundPhoneFromTheSettings() throws Exception {
        JSONObject user = newUser("15800000032", "chg032");
        logIn("15800000032", "chg032");
        MysettingActivity setting = Robolectric.buildActivity(MysettingActivity.class).setup().get();
        setting.findViewById(R.id.changephonenumber).performClick();
        ChangePhoneActivity change = Screens.next(setting, ChangePhoneActivity.class);
        type(change, R.id.phonenumber, "15800000033");
        String code = requestCode(change, "15800000033");
        type(change, R.id.checknumber, code);
        // The code is typed before the countdown starts. The following assert shows the countdown
        // leaves the field as it was.
        Screens.until(() -> text(change, R.id.getchecknum).startsWith("剩余时间"));
        assertEquals(code, text(change, R.id.checknumber));
        // The phone change is confirmed with the current password.
        type(change, R.id.oldpassword, "chg032");
        change.findViewById(R.id.qure).performClick();
        toast("更换手机成功");
        assertTrue(change.isFinishing());
        // The new phone is read straight from the object newUser returned, so that object is the
        // backend's own row.
        assertEquals("15800000033", user.getString("phone"));
    }

    @Test
    public void changesTheLoginPasswordFromTheSettings() throws Exception {
        JSONObject user = newUser("15800000034", "pwd034");
        logIn("15800000034", "pwd034");
        MysettingActivity setting = Robolectric.buildActivity(MysettingActivity.class).setup().get();
        setting.findViewById(R.id.passwordset).performClick();
        PasswordsetActivity passwords = Screens.next(setting, PasswordsetActivity.class);
        // The password settings screen is only a step: logpassword leads on to
        // ResetPasswordActivity.
        passwords.findViewById(R.id.logpassword).performClick();
        ResetPasswordActivity reset = Screens.next(passwords, ResetPasswordActivity.class);
        type(reset, R.id.oldpassword, "pwd034");
        type(reset, R.id.newpassword, "pwd035");
        type(reset, R.id.newpasswordagain, "pwd035");
        reset.findViewById(R.id.qure).performClick();
        toast("修改密码成功！");
        assertTrue(reset.isFinishing());
        // As with the phone change, the stored password is read from the row newUser returned.
        assertEquals("pwd035", user.getString("password"));
    }
}
