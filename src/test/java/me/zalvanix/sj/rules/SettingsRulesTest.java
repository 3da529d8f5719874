/*
 * Covers the settings screens: the batch photo folder scan and work-folder choice, the setting
 * rows shown for each user type, and the notification switches. BatchManager keeps its folder in
 * ACache under its TAG, and a new instance reads that value back, so the folder chosen in the
 * activity shows up in getPath. Dialogs are answered with the positive button, and the screens
 * each step starts are read in order through nextStarted.
 */
package me.zalvanix.sj.rules;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.talvitra.klob.sdk.cache.ACache;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.bmob.v3.BmobUser;
import me.zalvanix.sj.AppTest;
import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.setting.BatchActivity;
import me.zalvanix.sj.activity.setting.NotificationActivity;
import me.zalvanix.sj.activity.setting.SettingActivity;
import me.zalvanix.sj.activity.user.LoginActivity;
import me.zalvanix.sj.activity.user.ProfileActivity;
import me.zalvanix.sj.business.batch.BatchManager;
import me.zalvanix.sj.components.push.FeedPushManager;
import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.utils.SharePreferenceUtil;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsRulesTest extends AppTest {

    /**
     * Creates an empty file, making its parent folders first.
     */
    private static void write(File f) throws Exception {
        f.getParentFile().mkdirs();
        new FileOutputStream(f).close();
    }

    private String started() {
        return nextStarted().getComponent().getClassName();
    }

    /** A folder becomes one source of its files sorted by name, a file one source, an empty folder none; clear keeps the folder. */
    @Test
    public void batchScan() throws Exception {
        // Building a BatchManager stores the default folder name in ACache under TAG.
        BatchManager m = new BatchManager(app());
        assertEquals(BatchManager.FEED_DIRECTORY, ACache.get(app()).getAsString(BatchManager.TAG));
        File dir = new File(BatchManager.getPath());
        // The names sort as text, not as numbers, so the set folder lists 1.jpg, 10.jpg, 2.jpg.
        for (String name : new String[]{"x.jpg", "set/2.jpg", "set/10.jpg", "set/1.jpg"}) write(new File(dir, name));
        // An empty folder gives no source at all.
        new File(dir, "empty").mkdirs();
        List<String> found = new ArrayList<>();
        for (BatchManager.PhotoSource s : m.getPhotoSourceFile(m.getFile())) {
            // Type 0 marks a folder source with its files, type 1 a single file.
            String item = s.type + ":" + s.file.getName();
            if (s.files != null) for (File f : s.files) item += " " + f.getName();
            found.add(item);
        }
        // Sorting the summaries makes the check independent of the order in which the sources come
        // back.
        Collections.sort(found);
        assertEquals("[0:set 1.jpg 10.jpg 2.jpg, 1:x.jpg]", found.toString());
        // clear() removes the contents but keeps the folder, so list() returns an empty array
        // rather than null.
        BatchManager.clear();
        assertEquals(0, dir.list().length);
    }

    /** The work folder is remembered in ACache; an empty name or one with a listed character keeps the old one. */
    @Test
    public void batchWorkFolder() {
        BatchActivity b = start(BatchActivity.class);
        // Each case gives the typed name, the expected toast (null for none) and the folder shown
        // afterwards; the name with a space is refused, so the old folder stays.
        String[][] cases = {{"", "路径不能为空", BatchManager.FEED_DIRECTORY}, {"my photos", "路径：my photos 不能采用",
                BatchManager.FEED_DIRECTORY}, {"photos", null, "photos"}};
        for (String[] c : cases) {
            // Clearing the toasts first makes the null expectation for the valid case meaningful.
            ShadowToast.reset();
            click(b, R.id.change);
            ((EditText) shadowOf((AlertDialog) dialog()).getView()).setText(c[0]);
            press(BUTTON_POSITIVE);
            assertEquals(c[1], toast());
            assertEquals("相对工作目录" + c[2], ((TextView) b.findViewById(R.id.redirectory)).getText().toString());
        }
        assertEquals("photos", ACache.get(app()).getAsString(BatchManager.TAG));
        // A new instance picks up the saved folder name, so the path ends in "/photos".
        new BatchManager(app());
        assertTrue(BatchManager.getPath().endsWith("/photos"));
    }

    /** The profile row asks a visitor to log in and logs out on confirming; an admin also gets the batch row. */
    @Test
    public void settingsByUserType() {
        // For a normal signed-up user, tapping the account row opens no dialog.
        User ann = signUpComplete("ann");
        click(start(SettingActivity.class), R.id.activity_set_account_layout);
        assertNull(dialog());
        // After type 1 is saved, the batch row is shown and opens BatchActivity.
        ann.setType(1);
        ann.update(app());
        idle();
        SettingActivity s = start(SettingActivity.class);
        click(s, R.id.activity_set_batch_layout);
        assertEquals(BatchActivity.class.getName(), started());
        // Signing in with these credentials gives the visitor case, where the batch row is hidden.
        login("1234567890", "VISITOR_PASSWORD");
        s = start(SettingActivity.class);
        assertEquals(View.GONE, s.findViewById(R.id.activity_set_batch_layout).getVisibility());
        click(s, R.id.activity_set_account_layout);
        // The account row shows the visitor dialog and also starts ProfileActivity, so both are
        // read in that order.
        assertEquals("你当前是游客身份", shadowOf((AlertDialog) dialog()).getTitle());
        assertEquals(ProfileActivity.class.getName(), started());
        // Confirming logs out, opens the login screen and finishes the settings screen.
        press(BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), started());
        assertTrue(s.isFinishing());
        assertNull(BmobUser.getCurrentUser(app(), User.class));
    }

    /** Stored switches are shown on opening; the notification switch shows the rows and gates notices, voice the sound. */
    @Test
    public void notificationSwitch() {
        User ann = signUp("ann", "secret1");
        SharePreferenceUtil sp = app().getSpUtil();
        // Both stored switches are off, while vibrate is left at its stored state, which the
        // screen shows as on.
        sp.setPushNotifyEnable(false);
        sp.setAllowVoiceEnable(false);
        NotificationActivity n = start(NotificationActivity.class);
        CompoundButton notify = (CompoundButton) n.findViewById(R.id.switch_notification);
        assertEquals("false false true", notify.isChecked() + " " + ((CompoundButton) n.findViewById(R.id.switch_voice)).isChecked()
                + " " + ((CompoundButton) n.findViewById(R.id.switch_vibrate)).isChecked());
        // With notifications off, the voice row is hidden.
        assertEquals(View.GONE, n.findViewById(R.id.rl_switch_voice).getVisibility());
        FeedPushManager push = FeedPushManager.getInstance(app());
        // With the switch off, showOtherNotify posts no notification.
        push.showOtherNotify(app(), "bob", ann.getObjectId(), "你好", new Intent());
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
        // Turning notifications on shows the rows and stores true, while voice stays false.
        notify.performClick();
        assertEquals(View.VISIBLE, n.findViewById(R.id.rl_switch_vibrate).getVisibility());
        assertEquals("true false", sp.isAllowPushNotify() + " " + sp.isAllowVoice());
        push.showOtherNotify(app(), "bob", ann.getObjectId(), "你好", new Intent());
        // With voice off, the notification's defaults hold only vibration.
        assertEquals(Notification.DEFAULT_VIBRATE, shadowOf(nm).getAllNotifications().get(0).defaults);
    }
}
