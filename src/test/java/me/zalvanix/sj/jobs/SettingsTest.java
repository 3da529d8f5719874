/*
 * End-to-end tests for the screens reached from the 我 tab: settings, notification switches,
 * feedback, about, invitation, admin statistics, batch posting, the web page and the crash
 * handler. Each test drives the UI the way a user would, through clicks, typing and dialog
 * buttons. It then checks what is shown, the intents started, the shared preferences and rows read
 * back from the Bmob backend. The helpers build on each other: settings() opens the screen through
 * meTab(), and batchPost() needs a user made by admin(). Most tests begin by signing up a user, so
 * the screens have a current user.
 */
package me.zalvanix.sj.jobs;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.bmob.listener.SimpleFindListener;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.LocalServer;
import cn.bmob.v3.datatype.BmobPointer;
import cn.pedant.SweetAlert.SweetAlertDialog;
import me.zalvanix.sj.AppTest;
import me.zalvanix.sj.Controller;
import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.MainActivity;
import me.zalvanix.sj.activity.WebActivity;
import me.zalvanix.sj.activity.setting.AboutActivity;
import me.zalvanix.sj.activity.setting.GuideActivity;
import me.zalvanix.sj.activity.setting.InvitationActivity_;
import me.zalvanix.sj.activity.setting.NotificationActivity;
import me.zalvanix.sj.activity.setting.SendFeedbackActivity;
import me.zalvanix.sj.activity.setting.SettingActivity;
import me.zalvanix.sj.activity.user.AccountActivity_;
import me.zalvanix.sj.activity.user.LoginActivity;
import me.zalvanix.sj.activity.user.ProfileActivity;
import me.zalvanix.sj.business.batch.BatchManager;
import me.zalvanix.sj.fragment.NewMeFragment;
import me.zalvanix.sj.model.bmob.Channel;
import me.zalvanix.sj.model.bmob.Crash;
import me.zalvanix.sj.model.bmob.DRecent;
import me.zalvanix.sj.model.bmob.Feed;
import me.zalvanix.sj.model.bmob.Feedback;
import me.zalvanix.sj.model.bmob.QUser;
import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.utils.SharePreferenceUtil;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTest {


    /**
     * Reads a TextView's current text by view id. If the id is missing or is not a TextView, this
     * throws instead of returning a value.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Creates any missing parent folders, then writes a file of `size` zero bytes. Only the file's
     * existence and length matter to the tests; for example, 5000 bytes is what the settings
     * screen later reports as "5.00 kB".
     */
    static void write(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
    }

    /**
     * Signs up a user and stores type 1 on it. Type 1 is what the admin-only 我 entries used by
     * adminStatistics and batchPost are tested with, while the plain user in
     * settingsCacheUpdateRowsAndLogout sees the batch row hidden. idle() runs the pending update
     * before the user is returned.
     */
    User admin(String name) {
        User u = signUpComplete(name);
        u.setType(1);
        u.update(app());
        idle();
        return u;
    }

    /** The 我 tab of a fresh main screen. */
    NewMeFragment meTab() {
        // Every call starts a new MainActivity, so each caller works on a freshly loaded 我 tab.
        MainActivity main = start(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(4).performClick();
        // Lets the tab switch finish so the fragment is attached before the fragment manager is
        // searched.
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof NewMeFragment) return (NewMeFragment) f;
        // Returns null if no NewMeFragment is attached, so callers then fail with a
        // NullPointerException.
        return null;
    }

    /** Main screen, 我, then the settings button. */
    SettingActivity settings() throws Exception {
        // The settings button is the 我 top bar's right image button. follow() is expected to
        // return the activity it started, and the cast fails if that is not a SettingActivity.
        meTab().getTopBar().getRightImageButton().performClick();
        return (SettingActivity) follow();
    }

    Intent chosen() {
        // Share actions start a chooser, and the real share intent is wrapped inside it under
        // EXTRA_INTENT.
        return nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The cache size and clearing it, the update check, the rows' screens, logout. */
    @Test
    public void settingsCacheUpdateRowsAndLogout() throws Exception {
        signUpComplete("ann");
        File cache = app().getExternalCacheDir();
        write(new File(cache, "img/a.jpg"), 5000);
        SettingActivity s = settings();
        // Cache size and version are checked in one assertion. 5000 bytes showing as "5.00 kB"
        // means the cache label counts 1000 bytes to a kB.
        assertEquals("5.00 kB v1.6.1", text(s, R.id.activity_set_cache_text) + " " + text(s, R.id.activity_set_version_text));
        // The cache row asks for confirmation first; only the positive button clears the cache.
        // The assertions check both the label and that the directory itself is empty.
        click(s, R.id.activity_set_cache_layout);
        press(BUTTON_POSITIVE);
        assertEquals("0 B", text(s, R.id.activity_set_cache_text));
        assertEquals(0, cache.list().length);
        click(s, R.id.activity_set_check_update_layout);
        assertEquals("没有更新", toast());
        // rows and next are parallel arrays: clicking rows[i] must start next[i].
        int[] rows = {R.id.activity_set_account_layout, R.id.activity_set_safety_layout, R.id.activity_set_notification_layout,
                R.id.activity_set_invite_layout, R.id.activity_set_about_layout};
        Class<?>[] next = {ProfileActivity.class, AccountActivity_.class, NotificationActivity.class,
                InvitationActivity_.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(s, rows[i]);
            assertEquals(next[i].getName(), nextStarted().getComponent().getClassName());
        }
        // ann was signed up without admin(), so the batch row stays hidden.
        assertEquals(View.GONE, s.findViewById(R.id.activity_set_batch_layout).getVisibility());
        click(s, R.id.logout_btn);
        // Logging out goes through a confirmation dialog. It must start the login screen, finish
        // settings and clear the stored current user.
        press(BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(s.isFinishing());
        assertNull(BmobUser.getCurrentUser(app(), User.class));
    }

    /** The switches from the settings row are kept in MyApp.getSpUtil(); notification off hides voice and vibrate. */
    @Test
    public void notificationSwitchesPersist() throws Exception {
        signUpComplete("ann");
        click(settings(), R.id.activity_set_notification_layout);
        Activity n = follow();
        // Each switch is clicked once, from its default state, and voice is clicked while
        // notifications are still on. The expected string lists push, voice, vibrate and rotate in
        // that order. So push and voice end false, vibrate, which was not clicked, stays true, and
        // rotate ends true.
        for (int id : new int[]{R.id.switch_voice, R.id.switch_rotate_photo, R.id.switch_notification})
            ((CompoundButton) n.findViewById(id)).performClick();
        SharePreferenceUtil sp = app().getSpUtil();
        assertEquals("false false true true", sp.isAllowPushNotify() + " " + sp.isAllowVoice() + " " + sp.isAllowVibrate()
                + " " + sp.needRotatePhoto());
        assertEquals(View.GONE, n.findViewById(R.id.rl_switch_voice).getVisibility());
        assertEquals(View.GONE, n.findViewById(R.id.rl_switch_vibrate).getVisibility());
    }

    /** The feedback is saved with its type, contact and interview choice, and pushed to the developer. */
    @Test
    public void sendFeedback() {
        User ann = signUpComplete("ann");
        Activity f = start(SendFeedbackActivity.class);
        type(f, R.id.send_feedback_edit, "希望增加夜间模式");
        type(f, R.id.send_userinfo_edit, "13800000000");
        // The bug type is stored as type 1. One click on the interview switch is expected to leave
        // interview false in the saved row.
        click(f, R.id.type_bug);
        f.findViewById(R.id.switch_interview).performClick();
        f.findViewById(R.id.send_feedback_btn).performClick();
        idle();
        assertEquals("您的反馈信息已发送", toast());
        assertTrue(f.isFinishing());
        assertEquals(1, count(Feedback.class, "content", "希望增加夜间模式", "phoneOrqq", "13800000000", "type", 1,
                "interview", false));
        // The message record is looked up by a fixed user objectId as its target, with ann as
        // sender and the feedback text inside its json field.
        User dev = new User();
        dev.setObjectId("a2fda0bd0d");
        BmobQuery<DRecent> q = new BmobQuery<>();
        q.addWhereContains("json", "\"msg1\":\"希望增加夜间模式\"");
        q.addWhereEqualTo("targetUser", dev);
        q.addWhereEqualTo("launchUser", ann);
        final List<DRecent> sent = new ArrayList<>();
        q.findObjects(app(), new SimpleFindListener<DRecent>() {
            @Override
            public void onSuccess(List<DRecent> list) {
                sent.addAll(list);
            }
        });
        // findObjects reports through the listener, so idle() must run before sent is read.
        // Exactly one matching record is expected.
        idle();
        assertEquals(1, sent.size());
    }

    /** The contacts, sharing the app, feedback and the help guide from the about row. */
    @Test
    public void about() throws Exception {
        signUpComplete("ann");
        click(settings(), R.id.activity_set_about_layout);
        Activity a = follow();
        // The three contact labels are joined and compared with the joined Controller constants,
        // so any one wrong label fails the test.
        assertEquals(Controller.QQ + Controller.QQ_GROUP + Controller.EMAIL, text(a, R.id.qq) + text(a, R.id.qq_group)
                + text(a, R.id.email));
        click(a, R.id.activity_about_share_layout);
        // The shared text is the share words followed by one newline.
        assertEquals(Controller.SHARE_WORDS + "\n", chosen().getStringExtra(Intent.EXTRA_TEXT));
        click(a, R.id.activity_about_feedback_layout);
        assertEquals(SendFeedbackActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(a, R.id.activity_about_guide_layout);
        Intent guide = nextStarted();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // The guide is opened with type 101. getIntExtra returns 0 when the extra is absent, so a
        // missing extra also fails.
        assertEquals(101, guide.getIntExtra("type", 0));
        // Opening the guide also finishes the about screen.
        assertTrue(a.isFinishing());
    }

    /** My invitation code is shown, copied and shared. */
    @Test
    public void inviteWithMyCode() throws Exception {
        User ann = signUpComplete("ann");
        click(settings(), R.id.activity_set_invite_layout);
        Activity a = follow();
        // The label is "我的邀请码:" followed by the code. Stripping the prefix leaves the number, and
        // parseInt throws if anything else remains.
        String code = text(a, R.id.invitationCode).replace("我的邀请码:", "");
        // The shown code must equal the invitationCode stored on ann's QUser row.
        assertEquals(1, count(QUser.class, "user", ann, "invitationCode", Integer.parseInt(code)));
        assertEquals("0", text(a, R.id.invitationNum));
        click(a, R.id.copyCode);
        assertEquals("已将邀请码复制到剪贴板", toast());
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must hold the bare code, without the label prefix.
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
        click(a, R.id.invitation);
        assertTrue(chosen().getStringExtra(Intent.EXTRA_TEXT).contains("我的邀请码是" + code + "，"));
    }

    /** An admin's statistics of feeds and users, from the 我 tab. */
    @Test
    public void adminStatistics() throws Exception {
        User ann = admin("ann");
        Feed feed = new Feed();
        feed.setAuthor(ann);
        // One feed is saved today, so each feed figure, from the total to the 30-day count, is
        // expected to read 1.
        feed.save(app());
        idle();
        meTab().getView().findViewById(R.id.analysis).performClick();
        Activity a = follow();
        int[] ids = {R.id.pos0, R.id.pos1, R.id.pos2, R.id.pos3, R.id.pos4, R.id.pos5, R.id.pos6, R.id.pos7};
        StringBuilder shown = new StringBuilder();
        // Each statistics row holds a label (first) and a number (second). These are joined and
        // followed by a space, giving for example "总数1 ".
        for (int id : ids) {
            View row = a.findViewById(id);
            shown.append(((TextView) row.findViewById(R.id.first)).getText()).append(((TextView) row.findViewById(R.id.second)).getText()).append(' ');
        }
        // pos0 to pos3 are the feed figures and pos4 to pos7 the user figures; the user figures
        // all read 3 here.
        assertEquals("总数1 今日新增1 近7日新增1 近30日新增1 总数3 今日新增3 近7日新增3 近30日新增3 ", shown.toString());
    }

    /** An admin posts each image and each folder of images in the work folder into a channel. */
    @Test
    public void batchPostFromFolder() throws Exception {
        admin("ann");
        File dir = Environment.getExternalStoragePublicDirectory(BatchManager.FEED_DIRECTORY);
        // One loose image and one folder of two images. The folder becomes one post named after
        // the folder that carries both images, and the loose image becomes its own post named
        // after the file without its extension. Both posts go to the 闲聊 channel.
        write(new File(dir, "猫咪.jpg"), 300);
        write(new File(dir, "两只狗/b.jpg"), 300);
        write(new File(dir, "两只狗/a.jpg"), 300);
        assertEquals("[两只狗 闲聊 a.jpg b.jpg, 猫咪 闲聊 %E7%8C%AB%E5%92%AA.jpg]", batchPost(false, () -> {}));
        assertEquals("任务完成", toast());
    }

    /** A picture gone after the scan is skipped, whether its upload or (with compression) its scaling fails; the run ends. */
    @Test
    public void batchGoesOnPastFailedPictures() throws Exception {
        admin("ann");
        File dir = Environment.getExternalStoragePublicDirectory(BatchManager.FEED_DIRECTORY);
        write(new File(dir, "没了.jpg"), 300);
        write(new File(dir, "在.jpg"), 300);
        // The first run deletes 没了.jpg after the scan, so only 在.jpg is posted.
        assertEquals("[在 闲聊 %E5%9C%A8.jpg]", batchPost(false, () -> new File(dir, "没了.jpg").delete()));
        new File(dir, "在.jpg").delete();
        write(new File(dir, "没了.jpg"), 300);
        write(new File(dir, "好.jpg"), 300);
        // The second run compresses images, 没了.jpg again vanishes after the scan, and 好.jpg is
        // new. The channel keeps the first run's 在 post, so that post sorts first. 好's image name
        // starts with "img" under compression, and nothing for 没了 may appear.
        String posted = batchPost(true, () -> new File(dir, "没了.jpg").delete());
        assertTrue(posted, posted.startsWith("[在 闲聊 %E5%9C%A8.jpg, 好 闲聊 img") && !posted.contains("没了"));
    }

    /** Posts the work folder into 闲聊 from the batch screen (act runs after the scan); the channel's posts. */
    private String batchPost(boolean compress, Runnable act) throws Exception {
        // Reaches the batch screen through a new 我 tab, so each call starts a new MainActivity.
        meTab().getView().findViewById(R.id.batch).performClick();
        Activity b = follow();
        click(b, R.id.start);
        // Start opens a dialog that lists the channels as Channel items.
        ListView channels = ((AlertDialog) dialog()).getListView();
        int pick = 0;
        while (!"闲聊".equals(((Channel) channels.getItemAtPosition(pick)).getTitle())) pick++;
        channels.performItemClick(null, pick, pick);
        // idle() lets the work that follows the channel pick run before act. This is why act can
        // remove a file the scan has already counted.
        idle();
        act.run();
        ((CompoundButton) b.findViewById(R.id.compress)).setChecked(compress);
        click(b, R.id.upload);
        // Polls up to 300 times, sleeping 10 ms and then idling each time, which is about 3
        // seconds of sleep. It stops once the latest dialog is a SweetAlertDialog that is no
        // longer showing, which marks the end of the run. The assertion after the loop fails if
        // that never happens.
        for (int i = 0; i < 300 && !(dialog() instanceof SweetAlertDialog && !dialog().isShowing()); i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(dialog().isShowing());
        // The Channel is read again from the list so its relation can be queried after the run.
        Channel chat = (Channel) channels.getItemAtPosition(pick);
        BmobQuery<Feed> q = new BmobQuery<>();
        q.addWhereRelatedTo("feeds", new BmobPointer(chat));
        final List<String> posted = new ArrayList<>();
        q.findObjects(app(), new SimpleFindListener<Feed>() {
            @Override
            public void onSuccess(List<Feed> list) {
                for (Feed f : list) {
                    String s = f.getContent() + " " + f.getChannel();
                    // Keeps only the part of each URL after its last '_'. For example,
                    // ".../x_a.jpg" gives "a.jpg"; a URL without '_' is kept whole, because
                    // lastIndexOf gives -1 and adding 1 gives 0.
                    for (String url : f.getImgUrls()) s += " " + url.substring(url.lastIndexOf('_') + 1);
                    posted.add(s);
                }
            }
        });
        idle();
        // Sorting makes the returned string independent of the order the query returns posts in.
        Collections.sort(posted);
        return posted.toString();
    }

    /** The web page opens the page it shows in the browser. */
    @Test
    public void webPageOpensInBrowser() {
        WebActivity w = start(WebActivity.class, new Intent(app(), WebActivity.class).putExtra("url", "http://apphost.example/a.html"));
        // A different page is loaded after start, so the test checks that the browser gets the
        // page currently shown rather than the starting url extra.
        w.webView.loadUrl("http://apphost.example/b.html");
        w.getBar().getRightImageButton().performClick();
        idle();
        // Opening in the browser asks for confirmation first; the positive button must start an
        // ACTION_VIEW intent for that page.
        press(BUTTON_POSITIVE);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://apphost.example/b.html"), view.getData());
    }

    /** An uncaught exception reaches the installed handler, which saves a Crash row and uploads its log. */
    @Test
    public void crashIsSavedWithItsLog() throws Exception {
        User ann = signUpComplete("ann");
        // Calls the installed default handler directly with a wrapper exception that has a cause.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new RuntimeException("wrap", new IllegalStateException("boom")));
        idle();
        // The Crash title is the cause's toString, not the wrapper's, and the row must point to
        // ann.
        assertEquals(1, count(Crash.class, "title", "java.lang.IllegalStateException: boom", "user", ann));
        // The uploaded log is found in the local server's file folder by "_crash-" in its name,
        // and exactly one is expected.
        File[] logs = LocalServer.fileDir(app()).listFiles((d, name) -> name.contains("_crash-"));
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        // The log must carry the version name and the wrapper's own stack trace line.
        assertTrue(log.contains("versionName=") && log.contains("java.lang.RuntimeException: wrap"));
    }
}
