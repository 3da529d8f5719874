/*
 * Drives the login, register, sign-up and lost-password screens through their views and checks the
 * toast each bad input raises. The register helper refills every field on each call, so a case
 * inherits nothing from the case before it. Several tests then check that no current user was set
 * and no next screen was started, so a rejected input is not only toasted but also leaves the user
 * signed out.
 */
package me.zalvanix.sj.rules;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import cn.bmob.v3.BmobUser;
import me.zalvanix.sj.AppTest;
import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.user.LoginActivity;
import me.zalvanix.sj.activity.user.RegisterActivity;
import me.zalvanix.sj.activity.user.SmsCodeActivity_;
import me.zalvanix.sj.activity.user.SmsLoginActivity_;
import me.zalvanix.sj.model.bmob.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class AccountRulesTest extends AppTest {

    /**
     * Types all four fields before each click, so empty strings overwrite the previous case's
     * values.
     */
    private void register(RegisterActivity reg, String name, String pwd, String again, String phone) {
        type(reg, R.id.et_username, name);
        type(reg, R.id.et_password, pwd);
        type(reg, R.id.et_password_confirm, again);
        type(reg, R.id.et_phone, phone);
        click(reg, R.id.btn_register);
    }

    /** Login form: empty name, empty password and a wrong password (sent by the keyboard's Done) give their toasts. */
    @Test
    public void loginFormChecks() {
        // Signs tom up and then logs out, so the name exists on the server but nobody is signed in
        // when the form is checked.
        signUp("tom", "secret1");
        app().logout();
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.submit);
        assertEquals("请输入用户名", toast());
        type(login, R.id.et_username, "tom");
        click(login, R.id.submit);
        assertEquals("请输入密码", toast());
        type(login, R.id.et_password, "secret2");
        ((TextView) login.findViewById(R.id.et_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("用户名或密码错误", toast());
        assertNull(BmobUser.getCurrentUser(app(), User.class));
        // A failed login must not open any screen.
        assertNull(nextStarted());
    }

    /** Register form: checks run in order, the mismatch before the lengths; the phone is optional but checked. */
    @Test
    public void registerFormChecks() {
        RegisterActivity reg = start(RegisterActivity.class);
        register(reg, "", "", "", "");
        assertEquals("请输入用户名", toast());
        register(reg, "ab", "", "", "");
        assertEquals("请输入密码", toast());
        // "ab" and "abc" are both below the length minimums, yet the expected toast is the
        // mismatch, so the mismatch check has to run before the length checks.
        register(reg, "ab", "abc", "abd", "");
        assertEquals("两次密码输入不一致", toast());
        register(reg, "ab", "abc", "abc", "");
        assertEquals("用户名不能少于3位", toast());
        register(reg, "abc", "abcde", "abcde", "");
        assertEquals("密码不能少于6位", toast());
        // An 11-digit number is still rejected, and nothing is signed in afterwards.
        register(reg, "abc", "abcdef", "abcdef", "12345678901");
        assertEquals("手机号格式不正确", toast());
        assertNull(BmobUser.getCurrentUser(app(), User.class));
        // An empty phone skips the phone check, so the same name and password now register.
        register(reg, "abc", "abcdef", "abcdef", "");
        assertEquals("注册成功,正在载入数据请稍候", toast());
    }

    /** Sign-up failures: a taken phone (203), an invalid phone (301), anything else as a taken name. */
    @Test
    public void signUpErrorToasts() {
        // Carl is given a phone number and saved, so registering with that number afterwards hits
        // the taken-phone error.
        User carl = signUp("carl", "secret1");
        carl.setMobilePhoneNumber("13800000003");
        carl.update(app());
        idle();
        app().logout();
        RegisterActivity reg = start(RegisterActivity.class);
        register(reg, "dave", "secret1", "secret1", "13800000003");
        assertEquals("13800000003 已被注册，请输入其他手机号码", toast());
        // "Carl" differs from carl only in letter case, and the expected toast is the taken-name
        // one.
        register(reg, "Carl", "secret1", "secret1", "");
        assertEquals("用户名已存在", toast());
        // Calls signUp directly instead of clicking the register button, so the invalid phone
        // reaches the sign-up call and gives the server's error toast.
        reg.signUp("dave", "secret1", "12345");
        idle();
        assertEquals("12345 手机无效", toast());
        assertNull(BmobUser.getCurrentUser(app(), User.class));
    }

    /**
     * Button index 1 opens a dialog whose custom view holds an EditText as its first child; the
     * address goes there and the positive button sends it.
     */
    private void mail(LoginActivity login, String address) {
        login.onOtherButtonClick(null, 1);
        ((EditText) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0)).setText(address);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Lost password: a malformed or unknown mail address, a malformed phone and a wrong SMS code give their toasts. */
    @Test
    public void lostPasswordErrors() {
        LoginActivity login = start(LoginActivity.class);
        mail(login, "nomail");
        assertEquals("格式错误", toast());
        mail(login, "nobody@mail.example");
        assertEquals("没有符合邮箱nobody@mail.example的用户。", toast());
        SmsCodeActivity_ phone = start(SmsCodeActivity_.class);
        type(phone, R.id.phone, "12345");
        click(phone, R.id.sendMessage);
        assertEquals("格式错误", toast());
        assertNull(nextStarted());
        // The SMS login screen is opened with a phone number in its intent, and the code is typed
        // into that screen's R.id.phone field.
        SmsLoginActivity_ code = start(SmsLoginActivity_.class, SmsLoginActivity_.intent(app()).phoneNum("13800000001").get());
        type(code, R.id.phone, "123456");
        click(code, R.id.sendMessage);
        assertEquals("验证失败", toast());
        assertNull(BmobUser.getCurrentUser(app(), User.class));
    }
}
