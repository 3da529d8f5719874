package me.zalvanix.sj.rules;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

import cn.bmob.im.BmobChatManager;
import cn.bmob.im.BmobUserManager;
import cn.bmob.im.bean.BmobMsg;
import cn.bmob.im.db.BmobDB;
import cn.bmob.listener.SimpleUpdateListener;
import cn.bmob.v3.listener.PushListener;
import me.zalvanix.sj.AppTest;
import me.zalvanix.sj.MyApp;
import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.FeedCommentActivity;
import me.zalvanix.sj.activity.MainActivity;
import me.zalvanix.sj.activity.MessageActivity;
import me.zalvanix.sj.business.db.MsgDao;
import me.zalvanix.sj.components.push.FeedPushManager;
import me.zalvanix.sj.jobs.ChannelTest;
import me.zalvanix.sj.model.bmob.Feed;
import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.model.local.DMessage;

import static me.zalvanix.sj.components.push.FeedPushConstant.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PushRulesTest extends AppTest {

    private static final PushListener QUIET = new PushListener() {
        public void onSuccess() {
        }

        public void onFailure(int code, String msg) {
        }
    };

    private ShadowNotificationManager notices() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Fixed text and sender make two calls with the same type and object an exact repeat.
     */
    private static DMessage notice(User to, int type1, String objectId) {
        DMessage m = new DMessage(to);
        m.setType1(type1);
        m.setObjectId(objectId);
        m.setMsg1("消息");
        m.setFromNick("bob");
        return m;
    }

    /** Shows the notice; the screen its notification opens, or null when none is shown. */
    private String shown(DMessage m) {
        // Looks up the new notification by id n + 1, one past the count before the call. An
        // unchanged count means no notice was shown.
        int n = notices().size();
        FeedPushManager.getInstance(app()).showNotify(m);
        idle();
        if (notices().size() == n) return null;
        return shadowOf(notices().getNotification(n + 1).contentIntent).getSavedIntent().getComponent().getClassName();
    }

    /** Bob's phone sends (IM) while he is signed in; ann is signed in here when it arrives. */
    private void fromBob(Runnable send) {
        // Ann is signed in again before the message is handled, so it is received as hers.
        login("bob", "secret1");
        send.run();
        login("ann", "secret1");
    }

    private void says(final User to, final String text) {
        fromBob(() -> BmobChatManager.getInstance(app()).sendTextMessage(to, BmobMsg.createTextSendMsg(app(), to.getObjectId(), text)));
    }

    private int received(User from) {
        return BmobDB.create(app()).queryMessages(from.getObjectId(), 0).size();
    }

    /** PushManager.addMessage: a repeat of the last notice (same text, sender and object) is not stored again. */
    @Test
    public void addMessageSkipsARepeatOfTheLastNotice() {
        User ann = signUpComplete("ann");
        FeedPushManager pm = FeedPushManager.getInstance(app());
        // The second notice repeats the first and is skipped. "b" differs in the object, so 2 are
        // unread.
        pm.addMessage(notice(ann, TYPE_USER, "a"));
        pm.addMessage(notice(ann, TYPE_USER, "a"));
        pm.addMessage(notice(ann, TYPE_USER, "b"));
        assertEquals(2, MsgDao.getInstance(app()).getUnReadMsgNumber());
    }

    /** Setting.wrapMsg: the customer-service user's messages take the name for the reader's gender; others keep theirs. */
    @Test
    public void wrapMsgNamesCustomerServiceByGender() {
        User ann = signUp("ann", "secret1");
        BmobMsg cs = new BmobMsg();
        cs.setBelongId("a2fda0bd0d");
        BmobMsg bob = new BmobMsg();
        bob.setBelongId("b");
        bob.setBelongNick("bob");
        assertEquals("客服小花 bob", MyApp.getSetting().wrapMsg(cs).getBelongNick() + " " + MyApp.getSetting().wrapMsg(bob).getBelongNick());
        // Changing the reader's gender changes the customer-service name. Other senders keep their
        // own nick.
        ann.setGender(1);
        ann.update(app());
        idle();
        assertEquals("客服小春", MyApp.getSetting().wrapMsg(cs).getBelongNick());
    }

    /** MessageReceiver: with the switch off a message is kept without a notice; without network only the open screen hears (a warning); a blacklisted sender's message is dropped. */
    @Test
    public void chatFollowsSwitchNetworkAndBlacklist() {
        User bob = signUpComplete("bob");
        User ann = signUpComplete("ann");
        // The installation is bound to ann so that pushes reach her.
        BmobUserManager.getInstance(app()).bindInstallationForRegister("ann");
        app().getSpUtil().setPushNotifyEnable(false);
        says(ann, "一");
        assertEquals(1, received(bob));
        assertEquals(0, notices().size());
        app().getSpUtil().setPushNotifyEnable(true);
        start(MainActivity.class);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline step.
        NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        says(ann, "二");
        assertEquals(app().getString(R.string.network_tips), toast());
        // Offline, the second message shows the tip but is not stored, so the count stays 1.
        assertEquals(1, received(bob));
        shadowOf(cm).setActiveNetworkInfo(net);
        BmobUserManager.getInstance(app()).addBlack("bob", new SimpleUpdateListener() {
            public void onSuccess() {
            }
        });
        idle();
        says(ann, "三");
        // Once bob is blacklisted, his third message is dropped.
        assertEquals(1, received(bob));
    }

    /** MessageReceiver: an accepted request makes bob a contact with his greeting; a sign-in elsewhere with no screen open logs out. */
    @Test
    public void agreeAddsContactAndOfflineLogsOut() {
        User bob = signUpComplete("bob");
        final User ann = signUpComplete("ann");
        BmobUserManager.getInstance(app()).bindInstallationForRegister("ann");
        // An "agree" tag stores bob as a contact along with one greeting message.
        fromBob(() -> BmobChatManager.getInstance(app()).sendTagMessage("agree", ann.getObjectId(), QUIET));
        assertEquals(bob.getObjectId(), BmobDB.create(app()).getContactList().get(0).getObjectId());
        assertEquals(1, received(bob));
        // A raw push with the "offline" tag, while no screen is open, signs the user out.
        app().sendBroadcast(new Intent("cn.bmob.push.action.MESSAGE").setPackage(app().getPackageName()).putExtra("msg", "{\"tag\":\"offline\"}"));
        idle();
        assertNull(BmobUserManager.getInstance(app()).getCurrentUser());
    }

    /** PushManager.showNotify: a feed notice opens the feed (a tip adds its points, a deleted feed says so), the others open the list (an invitation adds points); only for the receiver and with the switch on. */
    @Test
    public void showNotifyPicksScreenForTheReceiverOnly() {
        User ann = signUpComplete("ann");
        Feed feed = new Feed();
        feed.setAuthor(ann);
        feed.save(app());
        DMessage tip = notice(ann, TYPE_FEED, feed.getObjectId());
        tip.setType2(TYPE_REDBAG);
        // The tip carries 5 points in arg2, which are added when the notice is shown.
        tip.setArg2("5");
        assertEquals(FeedCommentActivity.class.getName(), shown(tip));
        for (int type : new int[]{TYPE_USER, ADV_NOTICE, INVITATION_NOTICE})
            assertEquals(MessageActivity.class.getName(), shown(notice(ann, type, "")));
        // These are ann's points after the tip and the invitation notice.
        assertEquals(15, ChannelTest.me().getExp());
        // A notice for a user other than the current one shows nothing.
        assertNull(shown(notice(new User(), TYPE_USER, "")));
        feed.setIsDelete(true);
        feed.update(app());
        // A notice for a deleted feed shows no notification, only a toast.
        assertNull(shown(notice(ann, TYPE_FEED, feed.getObjectId())));
        assertEquals("动态被删除", toast());
        app().getSpUtil().setPushNotifyEnable(false);
        assertNull(shown(notice(ann, TYPE_USER, "")));
    }
}
