/*
 * Robolectric tests of profile completion, invitation codes, phone and email verification,
 * password changes and the user lists. Screens are driven through their views. For a screen
 * started for result, opened starts the child from the recorded intent, and back feeds the child's
 * result to the caller. This lets edit and the avatar and city steps chain a child screen into the
 * caller. Server state is read back by helpers that issue a Bmob query, call idle() so the
 * callback fires, and return what the callback captured. SMS codes are taken from the end of the
 * last BmobSMS log line.
 */
package me.zalvanix.sj.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.bmob.listener.SimpleFindListener;
import cn.bmob.listener.SimpleGetListener;
import cn.bmob.listener.SimpleUpdateListener;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobPointer;
import me.zalvanix.sj.AppTest;
import me.zalvanix.sj.Controller;
import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.BaseActivity;
import me.zalvanix.sj.activity.MainActivity;
import me.zalvanix.sj.activity.UserDetailActivity_;
import me.zalvanix.sj.activity.user.AccountActivity_;
import me.zalvanix.sj.activity.user.CompleInfoActivity;
import me.zalvanix.sj.activity.user.FansListActivity;
import me.zalvanix.sj.activity.user.FansListActivity_;
import me.zalvanix.sj.activity.user.LoginActivity;
import me.zalvanix.sj.activity.user.SetPasswordActivity_;
import me.zalvanix.sj.activity.user.UserListActivity_;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.model.bmob.QUser;
import me.zalvanix.sj.model.bmob.User;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    /**
     * Fetches one user by object id; returns null if the success callback has not run by the time
     * idle returns.
     */
    private User user(String id) {
        final User[] r = new User[1];
        new BmobQuery<User>().getObject(app(), id, new SimpleGetListener<User>() {
            @Override
            public void onSuccess(User u) {
                r[0] = u;
            }
        });
        idle();
        return r[0];
    }

    /**
     * Runs the query and returns all users the success callback delivered, or an empty list if it
     * never ran.
     */
    private List<User> users(BmobQuery<User> q) {
        final List<User> r = new ArrayList<>();
        q.findObjects(app(), new SimpleFindListener<User>() {
            @Override
            public void onSuccess(List<User> list) {
                r.addAll(list);
            }
        });
        idle();
        return r;
    }

    /**
     * Returns the first QUser whose key equals value; throws IndexOutOfBoundsException when
     * nothing matched.
     */
    private QUser quser(String key, Object value) {
        final List<QUser> r = new ArrayList<>();
        new BmobQuery<QUser>().addWhereEqualTo(key, value).findObjects(app(), new SimpleFindListener<QUser>() {
            @Override
            public void onSuccess(List<QUser> list) {
                r.addAll(list);
            }
        });
        idle();
        return r.get(0);
    }

    /**
     * Fetches the QUser wrapper for u through UserHelper; returns null if the callback never runs.
     */
    private QUser wrapper(User u) {
        final QUser[] r = new QUser[1];
        UserHelper.getUserWrapper(app(), u, q -> r[0] = q);
        idle();
        return r[0];
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Nicks of every item in the screen's listView adapter, in adapter order and joined by spaces;
     * an empty list gives an empty string.
     */
    private String names(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.listView);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) s.append(((User) list.getAdapter().getItem(i)).getNick()).append(' ');
        return s.toString().trim();
    }

    /**
     * Peeks at the next intent a started for result without consuming it, so back can take the
     * same intent later. The child's activity class comes from that intent's component name.
     */
    private Activity opened(Activity a) throws Exception {
        Intent req = shadowOf(a).peekNextStartedActivityForResult().intent;
        return start(Class.forName(req.getComponent().getClassName()).asSubclass(Activity.class), req);
    }

    /**
     * Consumes the request and delivers the child's result code and data to a, then idles so a's
     * result handling runs.
     */
    private void back(Activity a, Activity child) {
        Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(req, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /**
     * Opens the row's edit screen, types the text, confirms with the title bar's right button, and
     * returns the result to a.
     */
    private void edit(Activity a, int row, String text) throws Exception {
        click(a, row);
        Activity u = opened(a);
        type(u, R.id.update_info_edit, text);
        ((BaseActivity) u).getBar().getRightImageButton().performClick();
        back(a, u);
    }

    private void pick(Activity a, int row, int item) {
        click(a, row);
        shadowOf((AlertDialog) dialog()).clickOnItem(item);
        idle();
    }

    private void enter(String text) {
        ((EditText) shadowOf((AlertDialog) dialog()).getView()).setText(text);
        press(BUTTON_POSITIVE);
    }

    /**
     * The SMS code is the last 6 characters of the most recent BmobSMS log message.
     */
    private String smsCode() {
        String msg = last(ShadowLog.getLogsForTag("BmobSMS")).msg;
        return msg.substring(msg.length() - 6);
    }

    /**
     * Submitting brings up a confirmation dialog, which is accepted here.
     */
    private void submit(Activity a) {
        click(a, R.id.submit);
        press(BUTTON_POSITIVE);
    }

    private Intent invited(String code) {
        return new Intent(app(), CompleInfoActivity.class).putExtra("invitationCode", code);
    }

    /**
     * Class name of the next started activity, or null when nothing was started.
     */
    private String started() {
        Intent next = nextStarted();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Avatar from the album through the crop, nick, gender, orientation, birthday, signature, city; submit. */
    @Test
    public void completeProfile() throws Exception {
        User me = signUp("tom", "secret1");
        CompleInfoActivity a = start(CompleInfoActivity.class);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, "me.jpg");
        // Inserts one image into the media store so the album picker has an item at position 0;
        // the crop request must later carry this image's uri.
        Uri img = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        click(a, R.id.activity_setting_user_avatar_layout);
        dialog().findViewById(R.id.album_pic).performClick();
        BaseActivity p = (BaseActivity) opened(a);
        shadowOf((GridView) p.findViewById(R.id.gridView)).performItemClick(0);
        p.getBar().getRightImageButton().performClick();
        back(a, p);
        // After the picker returns, a crop request follows. Answering it with a 200x200 bitmap
        // completes the avatar change.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(img, crop.getData());
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        idle();
        assertEquals("更改头像成功。", toast());
        edit(a, R.id.activity_setting_user_nick_layout, "汤姆");
        // Gender item 1 and orientation item 2 are saved as the values 1 and 2.
        pick(a, R.id.activity_setting_user_gender_layout, 1);
        pick(a, R.id.activity_setting_user_sex_love_layout, 2);
        click(a, R.id.activity_setting_user_age_layout);
        ((DatePicker) shadowOf((AlertDialog) dialog()).getView()).updateDate(1995, 4, 20);
        press(BUTTON_POSITIVE);
        edit(a, R.id.activity_setting_user_sign_layout, "你好");
        click(a, R.id.activity_setting_city_layout);
        Activity c = opened(a);
        // City list item 1 is saved as the address 上海市.
        shadowOf((ListView) c.findViewById(R.id.city_list)).performItemClick(1);
        back(a, c);
        submit(a);
        assertEquals(MainActivity.class.getName(), started());
        // The saved avatar is a uri whose path must name an existing file.
        User s = user(me.getObjectId());
        assertTrue(new File(Uri.parse(s.getAvatar()).getPath()).isFile());
        assertEquals("汤姆 你好 1 2 1995-05-20 上海市 true", s.getNick() + " " + s.getSignature() + " " + s.getGender()
                + " " + s.getSexlove() + " " + s.getBirthday() + " " + s.getAddress() + " " + s.getIsComplete());
    }

    /** A new user redeems the customer-service user's code 10000 while completing the profile. */
    @Test
    public void redeemInvitationCode() {
        User me = signUp("tom", "secret1");
        // Redeeming code 10000 raises that code's invitationNum to 1, records 10000 as tom's used
        // code and sets tom's exp to Controller.INVITATION_EXP.
        submit(start(CompleInfoActivity.class, invited("10000")));
        assertEquals(MainActivity.class.getName(), started());
        assertEquals(1, quser("invitationCode", 10000).getInvitationNum());
        assertEquals(Integer.valueOf(10000), quser("user", me).getMyInvitationCode());
        assertEquals(Controller.INVITATION_EXP, user(me.getObjectId()).getExp());
    }

    /** An unknown code, one with letters, this device's own code, a code used on this device meanwhile, then on opening. */
    @Test
    public void invitationCodeBranches() {
        // tom's wrapper is kept so his own code can be typed later and his used code changed.
        QUser tom = wrapper(signUp("tom", "secret1"));
        signUp("ann", "secret1");
        CompleInfoActivity a = start(CompleInfoActivity.class, invited("99999"));
        submit(a);
        // 99999 matches no user, and 10a00 is not a number; both give error 10058.
        assertEquals("邀请码无效 错误码10058", toast());
        type(a, R.id.activity_setting_invitation_text, "10a00");
        submit(a);
        assertEquals("邀请码无效 错误码10058", toast());
        // Entering tom's own code gives 10059 and starts no screen.
        type(a, R.id.activity_setting_invitation_text, String.valueOf(tom.getInvitationCode()));
        submit(a);
        assertEquals("邀请码无效 错误码10059", toast());
        assertNull(nextStarted());
        // Marking tom as having used 10000 makes the next try fail with 10060. It also sets the
        // field to the used-code message, and a new screen opened with the code has that field
        // disabled.
        tom.setMyInvitationCode(10000);
        tom.update(app());
        type(a, R.id.activity_setting_invitation_text, "10000");
        submit(a);
        assertEquals("邀请码无效 错误码10060", toast());
        assertEquals("您的手机已经使用过邀请码", text(a, R.id.activity_setting_invitation_text));
        assertFalse(start(CompleInfoActivity.class, invited("10000")).findViewById(R.id.activity_setting_invitation_text).isEnabled());
        // Submitting again completes the profile without redeeming, so code 10000's invitationNum
        // stays 0.
        submit(a);
        assertEquals(MainActivity.class.getName(), started());
        assertEquals(0, quser("invitationCode", 10000).getInvitationNum());
    }

    /** Verify my phone with the SMS code, then ask for the mail that verifies my email. */
    @Test
    public void verifyPhoneAndEmail() {
        User me = signUpComplete("tom");
        Activity a = start(AccountActivity_.class);
        click(a, R.id.phoneVerify);
        // The phone number, then the SMS code read from the log, are each entered into a dialog
        // and confirmed.
        enter("13800138000");
        enter(smsCode());
        assertEquals("验证成功", toast());
        assertEquals("已验证", text(a, R.id.phoneState));
        click(a, R.id.emailVerify);
        enter("tom@example.com");
        assertEquals("请求验证邮件成功，请到tom@example.com邮箱中进行激活。", toast());
        User s = user(me.getObjectId());
        assertEquals("13800138000 true tom@example.com",
                s.getMobilePhoneNumber() + " " + s.getMobilePhoneNumberVerified() + " " + s.getEmail());
    }

    /** A new password by SMS code from the account screen, then the reset mail for a verified email. */
    @Test
    public void changePassword() throws Exception {
        User me = signUpComplete("tom");
        // A verified phone and an email make the set-password row open a screen, instead of the
        // refusal toast seen in passwordChecks.
        me.setEmail("tom@example.com");
        me.setMobilePhoneNumber("13800138000");
        me.setMobilePhoneNumberVerified(true);
        me.update(app());
        click(start(AccountActivity_.class), R.id.setPsdLayout);
        Activity a = follow();
        click(a, R.id.submitBtn);
        assertEquals("验证码已发送", toast());
        type(a, R.id.code, smsCode());
        type(a, R.id.newPassword, "newpass1");
        type(a, R.id.confirmPassword, "newpass1");
        click(a, R.id.submitBtn);
        // After confirming, the password changes, the login screen starts, and the new password
        // signs in.
        press(BUTTON_POSITIVE);
        assertEquals("修改密码成功", toast());
        assertEquals(LoginActivity.class.getName(), started());
        assertNotNull(login("tom", "newpass1"));
        // With isEmailVerified set, submit requests a reset mail to the stored address.
        a = start(SetPasswordActivity_.class, SetPasswordActivity_.intent(app()).isEmailVerified(true).get());
        click(a, R.id.submitBtn);
        assertEquals("请求验证邮件成功，请到tom@example.com邮箱中进行修改密码。", toast());
    }

    /** The new-password checks, a wrong SMS code, and no verified phone or email. */
    @Test
    public void passwordChecks() {
        signUpComplete("tom");
        click(start(AccountActivity_.class), R.id.setPsdLayout);
        // With no verified phone or email, the row only shows this toast.
        assertEquals("未验证手机邮箱，不可以修改密码", toast());
        Activity a = start(SetPasswordActivity_.class, SetPasswordActivity_.intent(app()).isPhoneVerified(true).get());
        // Each row holds the new password, the confirmation and the expected toast. In order:
        // empty new, empty confirmation, mismatch, fewer than 6 characters, then a valid pair that
        // fails on the wrong code 000000.
        String[][] cases = {{"", "", "新密码不能为空"}, {"abcdef", "", "确认密码不能为空"}, {"abcdef", "abcdeg", "两次密码输入不一致"},
                {"abcde", "abcde", "密码不能少于6位"}, {"abcdef", "abcdef", "修改密码失败"}};
        type(a, R.id.code, "000000");
        for (String[] c : cases) {
            type(a, R.id.newPassword, c[0]);
            type(a, R.id.confirmPassword, c[1]);
            click(a, R.id.submitBtn);
            press(BUTTON_POSITIVE);
            assertEquals(c[2], toast());
        }
        // After all of these failures the old password still signs in.
        assertNotNull(login("tom", "secret1"));
    }

    /** My blacklist from the account screen; removing a user from it. */
    @Test
    public void blacklist() throws Exception {
        signUp("ann", "secret1");
        User me = signUpComplete("tom");
        // Adds ann to tom's blacklist directly, with no callback.
        UserHelper.addBlack(app(), "ann", null);
        idle();
        click(start(AccountActivity_.class), R.id.blackListLayout);
        Activity a = follow();
        assertEquals("ann", names(a));
        // Tapping the only row and confirming empties the list and also removes ann from tom's
        // blacklist relation on the server.
        shadowOf((ListView) a.findViewById(R.id.listView)).performItemClick(0);
        press(BUTTON_POSITIVE);
        assertEquals("移出黑名单成功", toast());
        assertEquals("", names(a));
        assertTrue(users(new BmobQuery<User>().addWhereRelatedTo("blacklist", new BmobPointer(me))).isEmpty());
    }

    /** My fans, and the users another user follows. */
    @Test
    public void fansAndFollowing() throws Exception {
        User tom = signUp("tom", "secret1");
        User ann = signUp("ann", "secret1");
        // After following tom, ann must appear as tom's only fan, and tom as the only user ann
        // follows.
        UserHelper.follow(app(), tom, new SimpleUpdateListener() {
            @Override
            public void onSuccess() {
            }
        });
        idle();
        login("tom", "secret1");
        // The fans screen needs tom's wrapper, the Fans type and matching UserParams.
        Activity a = start(FansListActivity_.class, FansListActivity_.intent(app()).mQUser(wrapper(tom)).type(FansListActivity.Friend.Fans)
                .mUserParam(new FansListActivity.UserParams(tom, FansListActivity.Friend.Fans)).get());
        assertEquals("ann", names(a));
        a = start(FansListActivity_.class, FansListActivity_.intent(app()).mQUser(wrapper(ann)).type(FansListActivity.Friend.Follow)
                .mUserParam(new FansListActivity.UserParams(ann, FansListActivity.Friend.Follow)).get());
        assertEquals("tom", names(a));
    }

    /** Users of my city, sorted by pinyin, opening one; a group's members. */
    @Test
    public void cityUsersAndGroupMembers() throws Exception {
        List<User> all = new ArrayList<>();
        // Filtering address by 北京市 with type 1 must list only the two Beijing users, amy before
        // zoe. Type 3 lists the given users, here all three, in the order amy bob zoe.
        for (String[] u : new String[][]{{"zoe", "北京市朝阳区"}, {"bob", "上海市"}, {"amy", "北京市海淀区"}}) {
            User user = signUp(u[0], "secret1");
            user.setAddress(u[1]);
            user.update(app());
            all.add(user);
        }
        Activity a = start(UserListActivity_.class,
                UserListActivity_.intent(app()).conditionFiled("address").condition("北京市").type(1).get());
        assertEquals("amy zoe", names(a));
        // Row 1 is zoe; tapping it starts the detail screen with zoe as the mUser extra.
        shadowOf((ListView) a.findViewById(R.id.listView)).performItemClick(1);
        Intent detail = nextStarted();
        assertEquals(UserDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals("zoe", ((User) detail.getSerializableExtra("mUser")).getUsername());
        a = start(UserListActivity_.class, UserListActivity_.intent(app()).users(new ArrayList<>(all)).type(3).get());
        assertEquals("amy bob zoe", names(a));
    }
}
