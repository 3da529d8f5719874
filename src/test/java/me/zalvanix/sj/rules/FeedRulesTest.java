/*
 * Exercises the feed screens: the composer's character counter, the length limit and the send
 * button, the text filter, and the like, admin and tip actions on a feed. Most tests post one feed
 * as bob and then act as ann, then read the saved feed back through stored() to check what was
 * kept. The order inside each test matters, because a user's type or points are changed and saved
 * before the screen is started again, or before the next action, so that the new state applies.
 */
package me.zalvanix.sj.rules;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;

import me.zalvanix.sj.AppTest;
import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.FeedActivity;
import me.zalvanix.sj.activity.FeedAddActivity;
import me.zalvanix.sj.adapter.FeedAdapter;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.model.bmob.Channel;
import me.zalvanix.sj.model.bmob.Feed;
import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.utils.TextFilter;

import static me.zalvanix.sj.jobs.FeedTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FeedRulesTest extends AppTest {

    /**
     * Bob posts first and ann signs up last, so ann is the current user who likes, tips or
     * moderates bob's feed.
     */
    private FeedActivity bobsFeed() {
        feedBy(signUpComplete("bob"));
        signUpComplete("ann");
        return start(FeedActivity.class, newest());
    }

    private TextView on(FeedActivity feeds, int id) {
        return (TextView) feeds.findViewById(id);
    }

    /** Feed text counter: CJK counts one, ASCII half, rounded; typing past 5000 is cut; send needs text or a picture. */
    @Test
    public void textCounterAndSendButton() {
        signUpComplete("ann");
        // An empty Channel extra is enough to open the composer in these tests.
        FeedAddActivity add = start(FeedAddActivity.class, new Intent(app(), FeedAddActivity.class).putExtra("channel", new Channel()));
        TextView number = (TextView) add.findViewById(R.id.number_text);
        View send = add.getBar().getRightImageButton();
        EditText text = (EditText) add.findViewById(R.id.comment);
        // "中" counts 1 and "abc" counts 3 × 0.5 = 1.5, giving 2.5; rounded to 3, this leaves 5000
        // − 3 = 4997.
        text.setText("abc中");
        assertEquals("4997", number.getText().toString());
        assertTrue(send.isEnabled());
        text.setText("");
        assertFalse(send.isEnabled());
        StringBuilder b = new StringBuilder();
        // 4999 CJK characters leave room for one more, so of "好了" appended at the cursor only "好"
        // is kept and the counter reaches 0.
        for (int i = 0; i < 4999; i++) b.append('中');
        text.setText(b);
        text.setSelection(4999);
        text.append("好了");
        assertEquals("0", number.getText().toString());
        assertEquals(b + "好", text.getText().toString());
    }

    /** Text shared from another app past the 5000 limit is cut from its end. */
    @Test
    public void longSharedTextIsCutFromItsEnd() {
        signUpComplete("ann");
        StringBuilder b = new StringBuilder();
        // 5010 characters arrive as ACTION_SEND text/plain; the composer keeps the first 5000 and
        // the counter shows 0.
        for (int i = 0; i < 5010; i++) b.append('中');
        FeedAddActivity add = start(FeedAddActivity.class, new Intent(Intent.ACTION_SEND).setClass(app(), FeedAddActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, b.toString()));
        assertEquals(b.substring(0, 5000), ((TextView) add.findViewById(R.id.comment)).getText().toString());
        assertEquals("0", ((TextView) add.findViewById(R.id.number_text)).getText().toString());
    }

    /** Send tapped offline shows the network tip and stays usable. */
    @Test
    public void sendStaysUsableAfterAnOfflineTap() {
        signUpComplete("ann");
        FeedAddActivity add = start(FeedAddActivity.class, new Intent(app(), FeedAddActivity.class).putExtra("channel", new Channel()));
        type(add, R.id.comment, "你好");
        // Removing the active network makes the app see no connection when send is tapped.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        View send = add.getBar().getRightImageButton();
        send.performClick();
        idle();
        assertEquals(app().getString(R.string.network_tips), toast());
        // After the offline tap the button must still be enabled, so the user can retry.
        assertTrue(send.isEnabled());
    }

    /** TextFilter masks every shipped word with as many stars and leaves the rest. */
    @Test
    public void textFilterMasksShippedWords() {
        // Each masked word becomes as many stars as it has characters: 3 CJK characters give "***"
        // and the 7-letter Latin word gives "*******".
        assertEquals("说***和***也有*******吗", TextFilter.getSafeContent("说敏感词和违禁词也有badword吗"));
        assertEquals("", TextFilter.getSafeContent(""));
    }

    /** Like rule: "求赞" until liked, then the count in the love colour; the same user liking again adds nothing. */
    @Test
    public void likeOncePerUser() {
        FeedActivity feeds = bobsFeed();
        TextView love = on(feeds, R.id.item_action_love);
        assertEquals("求赞", love.getText().toString());
        click(feeds, R.id.item_action_love);
        // A second click by the same user leaves the count at 1 and the stored love list at one
        // entry.
        click(feeds, R.id.item_action_love);
        assertEquals("1", love.getText().toString());
        assertEquals(app().getResources().getColor(R.color.love), love.getCurrentTextColor());
        assertEquals(1, stored().getLoveList().size());
    }

    /** Admin-only actions: others see chat but no pin, hide or delete; an admin pins, hides and deletes anyone's feed. */
    @Test
    public void adminOnlyActions() throws Exception {
        FeedActivity feeds = bobsFeed();
        // The three admin-only action views, all hidden for a normal user.
        int[] admin = {R.id.item_action_trash, R.id.item_action_top, R.id.item_action_visible};
        for (int id : admin) assertEquals(View.GONE, on(feeds, id).getVisibility());
        assertEquals(View.VISIBLE, on(feeds, R.id.item_action_chat).getVisibility());
        User ann = UserHelper.getCurrentUser();
        // Ann becomes a manager and is saved, and the feed screen is started again so the actions
        // are shown for the new type.
        ann.setType(User.MANAGER);
        ann.update(app());
        feeds = start(FeedActivity.class, newest());
        for (int id : admin) assertEquals(View.VISIBLE, on(feeds, id).getVisibility());
        click(feeds, R.id.item_action_top);
        assertTrue(stored().isTop());
        assertEquals("取消置顶", on(feeds, R.id.item_action_top).getText().toString());
        click(feeds, R.id.item_action_visible);
        assertFalse(stored().getIsVisible());
        click(feeds, R.id.item_action_trash);
        press(DialogInterface.BUTTON_POSITIVE);
        // Joins every thread whose class name starts with FeedAdapter's, so the delete those
        // threads run has finished before idle() and the stored check.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getName().startsWith(FeedAdapter.class.getName())) t.join();
        idle();
        assertTrue(stored().getIsDelete());
    }

    /** Tip rules: without enough points nothing is sent; a second tip on the same feed is refused. */
    @Test
    public void tipNeedsPointsAndOnlyOnce() {
        FeedActivity feeds = bobsFeed();
        click(feeds, R.id.item_action_redbag);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("积分不足", toast());
        assertTrue(stored().getRedBagList().isEmpty());
        User ann = UserHelper.getCurrentUser();
        // One point is enough for the first option, and after the tip it is used up: 1 → 0.
        ann.setExp(1);
        ann.update(app());
        click(feeds, R.id.item_action_redbag);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        idle();
        // A third tap on the same feed is refused with the already-tipped toast, and the list
        // keeps one tip.
        click(feeds, R.id.item_action_redbag);
        assertEquals("已经打赏过了", toast());
        assertEquals(1, stored().getRedBagList().size());
        assertEquals(0, UserHelper.getCurrentUser().getExp());
    }

    /** Posting shared from another app: the chooser hides the admin channel and the other sex's; the shared picture and text go to the picked one. */
    @Test
    public void shareFromAnotherAppIntoPickedChannel() throws Exception {
        // A channel marked with sex field 2 is saved before ann signs up, so the chooser has to
        // leave it out.
        Channel girls = new Channel();
        girls.setTitle("女生");
        girls.setSexField(2);
        girls.save(app());
        signUpComplete("ann");
        // A shared PNG with a caption arrives as ACTION_SEND, which makes the composer ask for a
        // channel first.
        Intent share = new Intent(Intent.ACTION_SEND).setClass(app(), FeedAddActivity.class).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, pictures(1)).putExtra(Intent.EXTRA_TEXT, "看看这个");
        FeedAddActivity add = start(FeedAddActivity.class, share);
        ListAdapter chooser = ((AlertDialog) dialog()).getListView().getAdapter();
        assertEquals(2, chooser.getCount());
        assertEquals("分享", ((Channel) chooser.getItem(0)).getTitle());
        assertEquals("闲聊", ((Channel) chooser.getItem(1)).getTitle());
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        add.getBar().getRightImageButton().performClick();
        idle();
        Feed posted = feedsOf(channel("0f6a3d9b2c")).get(0);
        // The shared text is stored with a trailing space.
        assertEquals("看看这个 ", posted.getContent());
        assertEquals(1, posted.getImgUrls().size());
        assertTrue(feedsOf(channel("mwNEJ77J")).isEmpty());
    }
}
