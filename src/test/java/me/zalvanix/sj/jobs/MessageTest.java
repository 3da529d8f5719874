/*
 * Robolectric tests of incoming chat and follow notices, with this one device playing both users.
 * bobThenAnn makes bob the current user and runs his action. It then steps the main looper until a
 * new cn.bmob.push.action.MESSAGE broadcast has been counted by pushes, and switches back to ann.
 * Each test signs both users up and signs ann in through the login screen. It then checks posted
 * notifications, the recent-conversations tab, the chat database and the message list. Rows are
 * read by asking the adapter for views, and notifications are read from the shadow notification
 * manager.
 */
package me.zalvanix.sj.jobs;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

import cn.bmob.im.BmobChatManager;
import cn.bmob.im.bean.BmobMsg;
import cn.bmob.im.db.BmobDB;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.PushListener;
import me.zalvanix.sj.AppTest;
import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.ChatActivity;
import me.zalvanix.sj.activity.MainActivity;
import me.zalvanix.sj.activity.MessageActivity;
import me.zalvanix.sj.activity.UserDetailActivity_;
import me.zalvanix.sj.activity.user.LoginActivity;
import me.zalvanix.sj.business.db.MsgDao;
import me.zalvanix.sj.fragment.RecentFragment;
import me.zalvanix.sj.model.bmob.DRecent;
import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.model.local.DMessage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends AppTest {

    /**
     * No-op listener for bob's friend-request push, whose outcome is checked only on ann's side.
     */
    private static final PushListener QUIET = new PushListener() {
        public void onSuccess() {
        }

        public void onFailure(int code, String msg) {
        }
    };

    /** Signs name in on the login screen, which binds this device to name and asks for the main screen. */
    private void signIn(String name) {
        LoginActivity l = start(LoginActivity.class);
        type(l, R.id.et_username, name);
        type(l, R.id.et_password, "secret1");
        click(l, R.id.submit);
    }

    /**
     * Counts every broadcast with the MESSAGE action sent so far; bobThenAnn compares the count
     * before and after bob's action to tell that his push has gone out.
     */
    private int pushes() {
        int n = 0;
        for (Intent i : shadowOf(app()).getBroadcastIntents()) if ("cn.bmob.push.action.MESSAGE".equals(i.getAction())) n++;
        return n;
    }

    /** Bob acts on his phone (this device, signed in as bob) until his push leaves; it reaches ann here. */
    private void bobThenAnn(Runnable act) {
        login("bob", "secret1");
        int n = pushes();
        act.run();
        // Runs at most 200 main-looper tasks and stops once one more push broadcast is counted.
        // The cap keeps the loop finite if no push is sent; the later assertions then fail instead
        // of the test hanging.
        for (int i = 0; i < 200 && pushes() == n; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        // ann is the current user again, so the assertions that follow read her side of the
        // delivered push.
        login("ann", "secret1");
    }

    private void bobSays(final User to, final String text) {
        bobThenAnn(() -> BmobChatManager.getInstance(app()).sendTextMessage(to, BmobMsg.createTextSendMsg(app(), to.getObjectId(), text)));
    }

    /**
     * Clicks the tab bar's child at index 3, idles so the fragment transaction runs, then returns
     * the RecentFragment's list, or null if no such fragment is attached.
     */
    private ListView recentTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(3).performClick();
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof RecentFragment) return (ListView) f.getView().findViewById(R.id.fragment_base_listview);
        return null;
    }

    /**
     * Asks the adapter for a new row (no convertView) instead of reading the laid-out ListView,
     * then returns the text of the given TextView in that row.
     */
    private static String text(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<Notification> notices() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** bob's message raises a notice and is listed with its unread count; ann reads it in the chat and replies. */
    @Test
    public void chatIsReceivedListedReadAndAnswered() throws Exception {
        User bob = signUpComplete("bob");
        User ann = signUpComplete("ann");
        signIn("ann");
        bobSays(ann, "你好");
        // The first notice posted must be bob's. Its title carries his name and an unread count of
        // 1, and its content intent carries bob as the "user" extra.
        Notification n = notices().get(0);
        assertEquals("bob (1条新消息)", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(bob, shadowOf(n.contentIntent).getSavedIntent().getSerializableExtra("user"));
        // Row 1 of the recent tab shows bob's name, the message and an unread count of 1.
        ListView recent = recentTab((MainActivity) follow());
        assertEquals("bob 你好 1", text(recent, 1, R.id.tv_recent_name) + " " + text(recent, 1, R.id.tv_recent_msg)
                + " " + text(recent, 1, R.id.tv_recent_unread));
        // Opening the conversation must clear bob's unread count in the chat database before ann
        // replies.
        recent.performItemClick(null, 1, 0);
        idle();
        ChatActivity chat = (ChatActivity) follow();
        assertEquals(0, BmobDB.create(app()).getUnreadCount(bob.getObjectId()));
        type(chat, R.id.chat_edit, "你好呀");
        click(chat, R.id.chat_send);
        ListView shown = (ListView) chat.findViewById(R.id.chat_list);
        // The reply sits at row 2 of the chat list. The stored conversation then holds two
        // messages, and the last one has status 2.
        assertEquals("你好呀", text(shown, 2, R.id.tv_chat_content));
        List<BmobMsg> msgs = BmobDB.create(app()).queryMessages(bob.getObjectId(), 0);
        assertEquals(2, msgs.size());
        assertEquals(2, (int) last(msgs).getStatus());
    }

    /** bob follows ann; the notice is sent, reaches ann here, is stored and shown, and opening it marks it read. */
    @Test
    public void followNoticeIsSentStoredShownAndRead() {
        signUpComplete("bob");
        final User ann = signUpComplete("ann");
        signIn("ann");
        // bob, as the current user, ticks the follow checkbox on ann's detail screen.
        bobThenAnn(() -> start(UserDetailActivity_.class, UserDetailActivity_.intent(app()).mUser(ann).get())
                .findViewById(R.id.followCheckbox).performClick());
        // The follow leaves exactly one DRecent aimed at ann on the server. It also leaves a local
        // notice with isRead 0, and a notification titled bob with the notice text.
        assertEquals(1, find(new BmobQuery<DRecent>().addWhereEqualTo("targetUser", ann), new Found<DRecent>() {}).size());
        DMessage notice = MsgDao.getInstance(app()).queryAllInOrder().get(0);
        assertEquals("您被bob关注 0", notice.getMsg1() + " " + notice.getIsRead());
        Notification n = notices().get(0);
        assertEquals("bob 您被bob关注", n.extras.getString(Notification.EXTRA_TITLE) + " " + n.extras.getString(Notification.EXTRA_TEXT));
        // Opening the notice's content intent in MessageActivity lists the notice and leaves no
        // unread notices.
        Activity list = start(MessageActivity.class, shadowOf(n.contentIntent).getSavedIntent());
        assertEquals("您被bob关注", text((ListView) list.findViewById(R.id.fragment_base_listview), 1, R.id.tv_message_title));
        assertEquals(0, MsgDao.getInstance(app()).getUnReadMsgNumber());
    }

    /** On the 消息 tab bob's message shows at once with a sound, so does his friend request, his read receipt marks ann's message read, and a sign-in elsewhere asks ann to log in again. */
    @Test
    public void imEventsReachTheMainScreen() throws Exception {
        final User bob = signUpComplete("bob");
        final User ann = signUpComplete("ann");
        signIn("ann");
        MainActivity main = (MainActivity) follow();
        ListView recent = recentTab(main);
        // One-element array so the lambda can increment it; each completion of the app's media
        // player counts one sound.
        final int[] sounds = {0};
        app().getMediaPlayer().setOnCompletionListener(mp -> sounds[0]++);
        bobSays(ann, "你好");
        assertEquals("你好", text(recent, 1, R.id.tv_recent_msg));
        // The "add" tag message is bob's friend request. After it and the earlier text message,
        // two sounds must have completed.
        bobThenAnn(() -> BmobChatManager.getInstance(app()).sendTagMessage("add", ann.getObjectId(), QUIET));
        assertEquals(2, sounds[0]);
        // ann first sends 在吗 to bob, so bob's read receipt has a stored message to mark. The
        // receipt is keyed by ann's id and that message's time, and afterwards the last stored
        // message has status 4.
        BmobMsg mine = BmobMsg.createTextSendMsg(app(), bob.getObjectId(), "在吗");
        BmobChatManager.getInstance(app()).sendTextMessage(bob, mine);
        bobThenAnn(() -> BmobChatManager.getInstance(app()).updateMsgReaded(true, ann.getObjectId(), mine.getMsgTime()));
        assertEquals(4, (int) last(BmobDB.create(app()).queryMessages(bob.getObjectId(), 0)).getStatus());
        // A push whose JSON tag is offline is sent straight to this package and raises a dialog.
        // Confirming it clears the current user, starts LoginActivity and finishes the main
        // screen.
        app().sendBroadcast(new Intent("cn.bmob.push.action.MESSAGE").setPackage(app().getPackageName()).putExtra("msg", "{\"tag\":\"offline\"}"));
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(BmobUser.getCurrentUser(app(), User.class));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
