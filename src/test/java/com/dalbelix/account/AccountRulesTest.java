/*
 * Each test drives one account screen with Robolectric, typing into its fields and clicking, and
 * after each click waits for the exact toast that the screen or the backend gives. The step order
 * also fixes the order of the checks: the first rule that fails decides the toast, so fields are
 * filled one at a time until only the backend's refusal is left. Each test uses its own phone
 * numbers.
 */
package com.dalbelix.account;

import android.app.Activity;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.loging.BangdingphoneActivity;
import com.dalbelix.activity.loging.FindPasswordActivity;
import com.dalbelix.activity.loging.LogingActivity;
import com.dalbelix.activity.loging.RegistActivity;
import com.dalbelix.activity.my.ChangePhoneActivity;
import com.dalbelix.activity.my.ResetPasswordActivity;
import com.dalbelix.bean.LogingBean;
import com.dalbelix.net.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dalbelix.account.Accounts.*;

/** The messages the account screens show for bad input, and the backend's refusals. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void loginChecksThePhoneAndPasswordAndRefusesAnUnknownPhone() throws Exception {
        LogingActivity login = Robolectric.buildActivity(LogingActivity.class).setup().get();
        // An empty phone is refused before its format is checked; a seven-digit number such as
        // 1380013 then fails the format check.
        click(login, R.id.loging, "手机号码不能为空！");
        type(login, R.id.account, "1380013");
        click(login, R.id.loging, "请输入正确的手机号码!");
        type(login, R.id.account, "15899999991");
        click(login, R.id.loging, "密码不能为空！");
        type(login, R.id.password, "123456");
        // With a well-formed phone and a password, the request reaches the backend, which does not
        // know 15899999991.
        click(login, R.id.loging, "该手机号未注册");
    }

    @Test
    public void registerChecksItsFieldsAndRefusesATakenPhoneAndAWrongCode() throws Exception {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(regist, R.id.phonenumber, "13800138000");
        // The code request is refused for a phone the backend already holds.
        click(regist, R.id.getchecknum, "该手机号已注册");
        type(regist, R.id.phonenumber, "15800000041");
        type(regist, R.id.checknum, "000000");
        type(regist, R.id.setpass, "12345");
        // Five characters fail the six-character minimum before the repeat field is compared.
        click(regist, R.id.regist, "密码长度不能少于6位数！");
        type(regist, R.id.setpass, "123456");
        click(regist, R.id.regist, "两次密码不一致，请重新输入！");
        type(regist, R.id.setpassagain, "123456");
        click(regist, R.id.regist, "请同意首逛软件服务协议！");
        regist.findViewById(R.id.isagreeservice).performClick();
        // Only with the agreement box ticked does the request go out, and the backend then rejects
        // code 000000.
        click(regist, R.id.regist, "验证码错误");
    }

    @Test
    public void forgottenPasswordRefusesAnUnregisteredPhone() throws Exception {
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        type(find, R.id.phonenumber, "15899999992");
        click(find, R.id.getchecknum, "该手机号未注册");
    }

    @Test
    public void bindingRefusesAPhoneBoundToAnotherUser() throws Exception {
        // A user with an empty phone is converted to a LogingBean by JsonParser and set as the
        // logged-in user.
        MyApplication.setmLogingBean(JsonParser.deserializeByJson(newUser("", "bind043").toString(), LogingBean.class));
        BangdingphoneActivity bind = Robolectric.buildActivity(BangdingphoneActivity.class).setup().get();
        type(bind, R.id.phonenumber, "13800138000");
        click(bind, R.id.getchecknum, "该手机号已被绑定");
    }

    @Test
    public void changingThePhoneNeedsTheRightPasswordAndAFreePhone() throws Exception {
        newUser("15800000044", "chg044");
        logIn("15800000044", "chg044");
        ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        type(change, R.id.phonenumber, "15800000045");
        // requestCode returns the code the backend recorded for the new phone.
        type(change, R.id.checknumber, requestCode(change, "15800000045"));
        type(change, R.id.oldpassword, "chg04");
        // The old password's length is checked locally before anything is sent.
        click(change, R.id.qure, "密码长度不能少于6位数！");
        type(change, R.id.oldpassword, "chg045");
        click(change, R.id.qure, "密码错误");
        type(change, R.id.phonenumber, "13912345678");
        type(change, R.id.oldpassword, "chg044");
        // A phone the backend already holds is refused, even though the code was requested for
        // 15800000045.
        click(change, R.id.qure, "该手机号已注册");
        type(change, R.id.phonenumber, "15800000045");
        // whileFailing makes main/changePhone throw and restores it afterwards, so this click ends
        // with the network-error toast.
        Screens.whileFailing("main/changePhone", () -> {
            click(change, R.id.qure, "网络不稳定，请稍后重试！");
            return null;
        });
    }

    @Test
    public void changingThePasswordNeedsTheOldOneAndTheSameNewOneTwice() throws Exception {
        newUser("15800000046", "pwd046");
        logIn("15800000046", "pwd046");
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.oldpassword, "pwd045");
        type(reset, R.id.newpassword, "pwd047");
        type(reset, R.id.newpasswordagain, "pwd048");
        // The two new passwords are compared before the old one is sent; pwd045 is then refused
        // because the user's password is pwd046.
        click(reset, R.id.qure, "两次密码不一致，请重新输入！");
        type(reset, R.id.newpasswordagain, "pwd047");
        click(reset, R.id.qure, "原密码错误");
    }

    /**
     * Clicks, then waits up to eight seconds for the toast, failing with the text of the latest
     * toast.
     */
    private static void click(Activity activity, int id, String toast) throws Exception {
        activity.findViewById(id).performClick();
        toast(toast);
    }
}
