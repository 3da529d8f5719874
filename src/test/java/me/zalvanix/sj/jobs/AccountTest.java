/*
 * Exercises the account screens end to end on top of AppTest. Each test drives real activities by
 * view id and follows the intents they start. It then checks the result in the signed-in user, the
 * next started intent, the latest toast, or rows counted on the server. Private helpers build a
 * leftward swipe, sign an account up and log it out again, and tap a row of the action-sheet
 * dialog.
 */
package me.zalvanix.sj.jobs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobGeoPoint;
import me.zalvanix.sj.AppTest;
import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.MainActivity;
import me.zalvanix.sj.activity.SplashActivity;
import me.zalvanix.sj.activity.WebActivity;
import me.zalvanix.sj.activity.setting.AboutActivity;
import me.zalvanix.sj.activity.user.CompleInfoActivity;
import me.zalvanix.sj.activity.user.LoginActivity;
import me.zalvanix.sj.activity.user.RegisterActivity;
import me.zalvanix.sj.model.bmob.Setting;
import me.zalvanix.sj.model.bmob.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    private String nextName() {
        // Takes the intent off the queue, so calling this consumes the next started activity.
        Intent next = nextStarted();
        return next == null ? null : next.getComponent().getClassName();
    }

    private void swipeLeft(View v) {
        // One finger moves from x 400 through 200 to 50 on the same line, over 40 ms. This fast
        // leftward fling moves a pager to its next page.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 100, 0));
        idle();
    }

    private User account(String name, String phone, String email) {
        User user = new User();
        user.setUsername(name);
        user.setPassword("secret1");
        user.setMobilePhoneNumber(phone);
        user.setEmail(email);
        // The listener is null, so a failed sign-up is not reported here. The returned object is
        // still used for its id after the save.
        user.signUp(app(), null);
        idle();
        // Logging out afterwards means each test meets the login screen with nobody signed in.
        app().logout();
        return user;
    }


    private void sheetItem(int index) {
        // Takes the first child of the dialog's content view as the panel of rows and clicks its
        // index-th child. Item 0 leads to the phone screen and item 1 to the mail dialog.
        ViewGroup panel = (ViewGroup) ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0);
        panel.getChildAt(index).performClick();
        idle();
    }

    /** The intro guide pages through to its start button, which opens login; the help guide just closes. */
    @Test
    public void guidePagesThroughThenLogsInOrCloses() throws Exception {
        start(SplashActivity.class);
        Activity guide = follow();
        View pages = guide.findViewById(R.id.activity_guide_scroll_layout);
        ViewGroup points = (ViewGroup) guide.findViewById(R.id.activity_guide_point_layout);
        // Five swipes across six pages. After swipe i the indicator dot i is disabled and dot i-1
        // is enabled again; for example, after the first swipe dot 1 is disabled and dot 0 is
        // enabled.
        for (int i = 1; i < 6; i++) {
            swipeLeft(pages);
            assertFalse(points.getChildAt(i).isEnabled());
            assertTrue(points.getChildAt(i - 1).isEnabled());
        }
        click(guide, R.id.activity_guide_start_btn);
        assertEquals(LoginActivity.class.getName(), nextName());
        // The start button both opens login and finishes the guide.
        assertTrue(guide.isFinishing());

        AboutActivity about = start(AboutActivity.class);
        // The About screen's guide entry opens a guide whose skip button only finishes it, with
        // nothing started after.
        click(about, R.id.activity_about_guide_layout);
        Activity help = follow();
        click(help, R.id.jump);
        assertTrue(help.isFinishing());
        assertNull(nextStarted());
    }

    /** A registered user logs in with the typed case of the name and reaches the main screen. */
    @Test
    public void loginWithNameAndPassword() {
        User tom = signUpComplete("tom");
        // Logging out first forces the login to go through the screen. "Tom" is typed against the
        // stored "tom".
        app().logout();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_username, "Tom");
        type(login, R.id.et_password, "secret1");
        click(login, R.id.submit);
        assertEquals(MainActivity.class.getName(), nextName());
        assertEquals(tom.getObjectId(), BmobUser.getCurrentUser(app(), User.class).getObjectId());
        // Exactly one installation row is bound to the stored lowercase name after the login.
        assertEquals(1, count(BmobInstallation.class, "uid", "tom"));
    }

    /** The visitor button signs in the shared visitor account and opens the main screen. */
    @Test
    public void visitorLogin() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_visitor);
        assertEquals("1234567890", BmobUser.getCurrentUser(app(), User.class).getUsername());
        assertEquals(MainActivity.class.getName(), nextName());
        // Exactly one installation row is tied to this id after the visitor login.
        assertEquals(1, count(BmobInstallation.class, "targetUserObjectId", "5b1e7c0f3d"));
    }

    /** With third-party login on, Weibo, QQ and WeChat fail here and leave nobody signed in. */
    @Test
    public void thirdPartyLoginFails() {
        Setting setting = new Setting();
        setting.setEnableThird(true);
        // The setting row is updated on the server, and the idle lets that land before the login
        // screen reads it. That is why the third-party row is shown.
        setting.update(app(), "dc5d83c63e", null);
        idle();
        LoginActivity login = start(LoginActivity.class);
        assertTrue(login.findViewById(R.id.third_layout).isShown());
        click(login, R.id.btn_weibo);
        assertEquals("微博登录失败：微博服务不可用", toast());
        click(login, R.id.btn_qq);
        assertEquals("QQ登录失败：QQ服务不可用", toast());
        click(login, R.id.btn_weixin);
        assertEquals("请先安装微信客户端", toast());
        assertNull(BmobUser.getCurrentUser(app(), User.class));
        // A failed third-party login starts no activity.
        assertNull(nextStarted());
    }

    /** A code sent to the phone signs its user in. */
    @Test
    public void smsLogin() throws Exception {
        User ann = account("ann", "13800000001", null);
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_lost_code);
        sheetItem(0);
        Activity phone = follow();
        type(phone, R.id.phone, "13800000001");
        click(phone, R.id.sendMessage);
        // The sent code is read from the last log line under the BmobSMS tag, and its final six
        // characters are typed as the code.
        String log = last(ShadowLog.getLogsForTag("BmobSMS")).msg;
        // The code screen reuses the ids phone and sendMessage for its code field and submit
        // button.
        Activity code = follow();
        type(code, R.id.phone, log.substring(log.length() - 6));
        click(code, R.id.sendMessage);
        assertEquals(ann.getObjectId(), BmobUser.getCurrentUser(app(), User.class).getObjectId());
        // This account never completed its profile, so after the code check the user is sent to
        // profile completion.
        assertEquals(CompleInfoActivity.class.getName(), nextName());
    }

    /** The action sheet's mail item asks the server for a password mail. */
    @Test
    public void passwordMail() {
        account("bob", null, "bob@mail.example");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_lost_code);
        sheetItem(1);
        ((EditText) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0)).setText("bob@mail.example");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("请求验证邮件成功，请到bob@mail.example邮箱中进行修改密码。", toast());
    }

    /** Registering saves the user with phone and location fix, then opens profile completion. */
    @Test
    public void register() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // BmobGeoPoint takes longitude first, so this fix at latitude 31.2 and longitude 121.5 is
        // stored as BmobGeoPoint(121.5, 31.2) below.
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        fix.setTime(1000);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_register);
        Activity reg = follow();
        type(reg, R.id.et_username, "Zed");
        type(reg, R.id.et_password, "secret1");
        type(reg, R.id.et_password_confirm, "secret1");
        type(reg, R.id.et_phone, "13800000002");
        type(reg, R.id.et_invitation, "10000");
        click(reg, R.id.btn_register);
        // The user was typed as "Zed" and is found with username "zed" and nick "Zed". The nick
        // keeps the typed case while the username is stored lowercase.
        assertEquals(1, count(User.class, "username", "zed", "nick", "Zed", "mobilePhoneNumber", "13800000002",
                "location", new BmobGeoPoint(121.5, 31.2)));
        Intent next = nextStarted();
        assertEquals(CompleInfoActivity.class.getName(), next.getComponent().getClassName());
        // The invitation code is passed on as an extra to profile completion, and login is
        // finished along with it.
        assertEquals("10000", next.getStringExtra("invitationCode"));
        assertTrue(login.isFinishing());
    }

    /** The register screen's copyright text opens the terms page. */
    @Test
    public void termsPage() throws Exception {
        RegisterActivity reg = start(RegisterActivity.class);
        click(reg, R.id.copyright_text);
        WebActivity web = (WebActivity) follow();
        // The test reads the activity's webView field directly and checks the last URL loaded into
        // it.
        assertEquals("http://apphost.example/terms.html", shadowOf(web.webView).getLastLoadedUrl());
    }
}
