/*
 * Walks three account flows through real activities under Robolectric: registering from the login
 * screen, recovering a forgotten password, and opening the agreement screen from three other
 * screens. Each step clicks a view, picks up the started activity with Screens.next, fills fields
 * through the shared Accounts helpers and waits for the expected toast. The result is then checked
 * against the backend's user rows. Each test uses its own phone number, and the last two create
 * their user with newUser before any screen is built.
 */
package com.dalbelix.account;

import android.app.Activity;
import android.widget.CheckBox;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.loging.AgreementActivity;
import com.dalbelix.activity.loging.FindPasswordActivity;
import com.dalbelix.activity.loging.LogingActivity;
import com.dalbelix.activity.loging.RegistActivity;
import com.dalbelix.activity.my.ApplayTixianActivity;
import com.dalbelix.activity.my.MyWalletActivity;
import com.dalbelix.activity.my.MyinfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dalbelix.account.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering, finding a forgotten password, reading the agreements. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void registersWithACodeTheAgreementAndAnInviteCodeAndThenLogsIn() throws Exception {
        // With no logged-in user the registration starts from a logged-out app.
        MyApplication.setmLogingBean(null);
        LogingActivity login = Robolectric.buildActivity(LogingActivity.class).setup().get();
        login.findViewById(R.id.reqist_on).performClick();
        RegistActivity regist = Screens.next(login, RegistActivity.class);
        type(regist, R.id.phonenumber, "15800000021");
        // The code comes back from requestCode and is kept until the countdown check has passed.
        String code = requestCode(regist, "15800000021");
        // Waits for the code button to switch to its countdown label before the code is typed.
        Screens.until(() -> text(regist, R.id.getchecknum).startsWith("剩余时间"));
        type(regist, R.id.checknum, code);
        type(regist, R.id.setpass, "reg021");
        type(regist, R.id.setpassagain, "reg021");
        // The invite code SG100001, typed after choiceinvite is clicked, is what later shows up as
        // invitedBy 1 on the new user.
        regist.findViewById(R.id.choiceinvite).performClick();
        type(regist, R.id.invitenumber, "SG100001");
        regist.findViewById(R.id.tv_agreement).performClick();
        AgreementActivity agreement = Screens.next(regist, AgreementActivity.class);
        assertEquals("《首逛软件服务协议》", text(agreement, R.id.acbar_title_on));
        agreement.findViewById(R.id.bt_sure).performClick();
        assertTrue(agreement.isFinishing());
        // Robolectric does not pass a finished activity's result back by itself, so the
        // agreement's result code is delivered to the registration screen by hand. The agreement
        // box is expected to be ticked only after that result arrives.
        shadowOf(regist).receiveResult(agreement.getIntent(), shadowOf(agreement).getResultCode(), null);
        assertTrue(((CheckBox) regist.findViewById(R.id.isagreeservice)).isChecked());
        regist.findViewById(R.id.regist).performClick();
        // The success toast names the new account by its phone number.
        toast("注册成功，您的账号为：15800000021");
        assertTrue(regist.isFinishing());

        // Logging in with the new password shows the account exists. The backend row is then
        // looked up by the id the app now holds.
        logIn("15800000021", "reg021");
        JSONObject user = user(MyApplication.getmLogingBean().id);
        assertEquals("15800000021", user.getString("phone"));
        assertEquals("1", user.getString("invitedBy"));
    }

    @Test
    public void findsAForgottenPasswordWithACodeSoOnlyTheNewOneWorks() throws Exception {
        JSONObject user = newUser("15800000022", "old022");
        MyApplication.setmLogingBean(null);
        LogingActivity login = Robolectric.buildActivity(LogingActivity.class).setup().get();
        login.findViewById(R.id.forgetpassword).performClick();
        FindPasswordActivity find = Screens.next(login, FindPasswordActivity.class);
        assertEquals("找回密码", text(find, R.id.acbar_title_on));
        type(find, R.id.phonenumber, "15800000022");
        type(find, R.id.checknum, requestCode(find, "15800000022"));
        type(find, R.id.setpass, "new022");
        type(find, R.id.setpassagain, "new022");
        find.findViewById(R.id.regist).performClick();
        toast("找回密码成功！");
        assertTrue(find.isFinishing());

        // The login screen built at the start is reused. The old password must now be refused with
        // the wrong-password toast.
        type(login, R.id.account, "15800000022");
        type(login, R.id.password, "old022");
        login.findViewById(R.id.loging).performClick();
        toast("密码错误");
        logIn("15800000022", "new022");
        // The new password logs in as the very user newUser made, compared by id.
        assertEquals(user.getString("id"), MyApplication.getmLogingBean().id);
    }

    @Test
    public void readsTheAgreementsFromTheWalletMyInfoAndWithdrawScreens() throws Exception {
        newUser("15800000023", "read023");
        logIn("15800000023", "read023");
        read(Robolectric.buildActivity(MyWalletActivity.class).setup().get(), R.id.tv_score_rule, "积分规则", R.string.integralrule);
        read(Robolectric.buildActivity(MyinfoActivity.class).setup().get(), R.id.sgspeak, "首逛说明", R.string.souguangexplain);
        read(Robolectric.buildActivity(ApplayTixianActivity.class).setup().get(), R.id.acbar_rightbtn_on, "提现说明", R.string.withdrawals);
    }

    /**
     * One AgreementActivity serves every document, and the button clicked on from decides the
     * title and string resource it must show. For example, tv_score_rule on the wallet expects the
     * score-rule title and R.string.integralrule.
     */
    private static void read(Activity from, int button, String title, int content) {
        from.findViewById(button).performClick();
        AgreementActivity agreement = Screens.next(from, AgreementActivity.class);
        assertEquals(title, text(agreement, R.id.acbar_title_on));
        assertEquals(agreement.getString(content), text(agreement, R.id.tv_content));
    }
}
