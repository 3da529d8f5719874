/*
 * Gives every app test the same starting state and a set of helpers that drive the app as a user
 * would. Before each test, resetApp registers media info for the notification sound, then uses
 * reflection to null or reset static fields of app classes and chat-library classes, so singletons
 * and caches from one test do not leak into the next. The UI helpers start activities, follow the
 * ones they launch, type into and click views by id, press dialog buttons and read toasts. The
 * server helpers sign up, log in, query and count rows, and each idles the main looper before
 * reading what its listener stored.
 */
package me.zalvanix.sj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.bmob.listener.SimpleFindListener;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.exception.BmobException;
import me.zalvanix.sj.model.bmob.User;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh MyApp and server store per test (Robolectric gives each test its own data
 * dir), the app's process-wide singletons cleared, and small helpers to drive screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetApp() throws Exception {
        // The shadow media player rejects a data source it has no registered info for, so the
        // notification sound's resource Uri is registered with a 300 ms length and no preparation
        // delay before any code plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://me.zalvanix.sj/" + R.raw.notify),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        // Each row is a class name followed by one or more static field names on that class, and
        // every listed field is set to null. The first row has two fields, so both its instance
        // and its cached message are cleared.
        String[][] singletons = {
                {"me.zalvanix.sj.components.push.PushManager", "mInstance", "sCacheMsg"},
                {"me.zalvanix.sj.components.push.FeedPushManager", "mInstance"},
                {"me.zalvanix.sj.components.push.NotifyManager", "mInstance"},
                {"me.zalvanix.sj.business.FileManager", "mInstance"},
                {"me.zalvanix.sj.business.db.MsgDao", "mInstance"},
                {"me.zalvanix.sj.business.db.SearchDao", "mInstance"},
                {"me.zalvanix.sj.utils.KeywordFilter", "sInstance"},
                {"me.zalvanix.sj.MyApp", "sSetting"},
                {"me.zalvanix.sj.activity.setting.SendFeedbackActivity", "mMsg"},
                {"cn.bmob.im.BmobUserManager", "sInstance"},
                {"cn.bmob.im.BmobNotifyManager", "sInstance"},
                {"cn.bmob.im.BmobChat", "sInstance"},
                {"cn.bmob.im.BmobChatManager", "sInstance"},
                {"cn.bmob.v3.requestmanager.of", "sInstance"},
                {"cn.bmob.v3.update.BmobUpdateAgent", "sListener"},
        };
        for (String[] s : singletons) {
            for (int i = 1; i < s.length; i++) {
                // getDeclaredField only finds fields declared on that exact class. A misspelt
                // class or field name throws here, so setup fails for every test instead of
                // silently skipping a reset.
                Field f = Class.forName(s[0]).getDeclaredField(s[i]);
                // These fields are not assumed to be accessible, so access checks are switched off
                // before the write.
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        set("me.zalvanix.sj.activity.MainActivity", "firstTime", 0L);
        set("me.zalvanix.sj.components.MessageReceiver", "mNewNum", 0);
        set("me.zalvanix.sj.components.push.DReceiver", "json", "");
        set("me.zalvanix.sj.business.batch.FeedManager", "index", -1);
        // These lists are static and are cleared in place, because entries added by an earlier
        // test would otherwise still be there in the next one.
        me.zalvanix.sj.components.MessageReceiver.ehList.clear();
        me.zalvanix.sj.components.push.DReceiver.ehList.clear();
    }

    /**
     * Sets one static field to a specific starting value, for fields that need a value other than
     * null. Field.set unboxes the argument, so a primitive field takes its wrapper, for example 0L
     * for a long field.
     */
    private static void set(String cls, String name, Object value) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected MyApp app() {
        // The cast fails with ClassCastException if Robolectric was configured with an application
        // class other than MyApp.
        return (MyApp) RuntimeEnvironment.getApplication();
    }

    /** Runs what is posted to the main thread, timers included, for the given seconds. */
    protected void idle(int seconds) {
        // The main looper is paused under Robolectric, so this advances its clock by the given
        // time and runs every task due within it. Tasks posted with a longer delay stay queued.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    protected void idle() {
        // Three seconds is the default wait after each UI action in these helpers.
        idle(3);
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible. The
        // idle afterwards runs whatever onCreate or onResume posted with a delay.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted() {
        // getNextStartedActivity removes the intent from the queue, so each started intent is
        // returned once, and a second call returns the next one or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity the app asked for last, as Android would. */
    protected Activity follow() throws Exception {
        Intent next = nextStarted();
        assertNotNull("no activity started", next);
        // The class named in the intent's component is loaded and started with that same intent,
        // so its extras reach the new activity. An intent without an explicit component cannot be
        // followed this way.
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest AlertDialog (DialogInterface.BUTTON_POSITIVE is -1). */
    protected void press(int which) {
        Dialog d = dialog();
        // Handles both the framework AlertDialog and the support AlertDialog. Any other kind of
        // dialog makes the cast fail.
        if (d instanceof android.app.AlertDialog) ((android.app.AlertDialog) d).getButton(which).performClick();
        else ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        idle();
    }

    /**
     * Sets the text directly, with no key events and no idle, so only text watchers react before
     * the next action.
     */
    protected void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Signs a new user up on the server stand-in; the user is then the signed-in user. */
    protected User signUp(String name, String password) {
        User user = new User();
        user.setUsername(name);
        user.setPassword(password);
        user.setNick(name);
        // The listener runs during the idle below, so a failed sign-up surfaces as an
        // AssertionError thrown out of idle(), which fails the test.
        user.signUp(app(), new SaveListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        idle();
        // The signed-in user is read back from the library rather than returning the local object,
        // so the caller gets what the library stored after sign-up.
        return BmobUser.getCurrentUser(app(), User.class);
    }

    /** A signed-in user whose profile is complete, as after registering and completing it. */
    protected User signUpComplete(String name) {
        // The fixed password "secret1" is the one later login calls use.
        User user = signUp(name, "secret1");
        user.setIsComplete(true);
        // The completion flag is pushed with update on the current user, and the user is read back
        // again after the idle so the flag shows in the returned object.
        user.update(app());
        idle();
        return BmobUser.getCurrentUser(app(), User.class);
    }

    protected User login(String name, String password) {
        // A one-element array lets the anonymous listener hand back a result. It stays null if the
        // login fails or the callback has not run within the idle.
        final User[] result = new User[1];
        BmobUser.loginByAccount(app(), name, password, new LogInListener<User>() {
            @Override
            public void done(User user, BmobException e) {
                result[0] = user;
            }
        });
        idle();
        return result[0];
    }

    /** A query's rows; made as an anonymous subclass (new Found<User>() {}) so the server knows the table. */
    public static class Found<T> extends SimpleFindListener<T> {
        /**
         * Stays null until onSuccess runs, so a failed or unfinished query leaves it null.
         */
        public List<T> list;

        @Override
        public void onSuccess(List<T> l) {
            list = l;
        }
    }

    public static <T> List<T> find(BmobQuery<T> query, Found<T> found) {
        query.findObjects(RuntimeEnvironment.getApplication(), found);
        // idleMainLooper() with no duration only runs tasks that are already due, which is enough
        // for the query callback here.
        ShadowLooper.idleMainLooper();
        return found.list;
    }

    /** The rows of a table whose columns equal the given values (column, value, ...). */
    protected int count(Class<?> table, Object... where) {
        BmobQuery<Object> query = new BmobQuery<>();
        // Arguments are read as column and value pairs; for example count(User.class, "username",
        // "zed") adds one equality. An odd-length array throws ArrayIndexOutOfBoundsException on
        // its last column.
        for (int i = 0; i < where.length; i += 2) query.addWhereEqualTo((String) where[i], where[i + 1]);
        // -1 stays in place when the count fails or its callback has not run, so callers can tell
        // a failure apart from zero rows.
        final int[] n = {-1};
        query.count(app(), table, new CountListener() {
            @Override
            public void onSuccess(int count) {
                n[0] = count;
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        idle();
        return n[0];
    }

    protected static <T> T last(List<T> list) {
        // An empty list makes this ask for index -1 and throw.
        return list.get(list.size() - 1);
    }
}
