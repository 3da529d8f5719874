/*
 * Covers feed flows: posting with pictures and a place, comments, likes, reports, deletes, card
 * actions, sharing and tipping. The Geo shadow replaces Geocoder, so any location lookup returns
 * one address with a fixed city. Helpers seed MediaStore with small PNG pictures, store a passed
 * feed for a given author, and build the intent for the newest list. The answer helper stands in
 * for activities started for a result: it starts the requested one, lets the test act on it, and
 * hands its result code and data back to the caller.
 */
package me.zalvanix.sj.jobs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvitra.klob.sdk.ui.common.KActivity;
import com.talvitra.klob.sdk.ui.common.KFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobPointer;
import me.zalvanix.sj.AppTest;
import me.zalvanix.sj.Controller;
import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.FeedActivity;
import me.zalvanix.sj.activity.FeedAddActivity;
import me.zalvanix.sj.activity.FeedCommentActivity;
import me.zalvanix.sj.activity.UserDetailActivity_;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.model.bmob.Channel;
import me.zalvanix.sj.model.bmob.Comment;
import me.zalvanix.sj.model.bmob.DRecent;
import me.zalvanix.sj.model.bmob.Feed;
import me.zalvanix.sj.model.bmob.Report;
import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.sdkui.baidu.LocationSearchActivity_;
import me.zalvanix.sj.sdkui.photo.ImagePagerActivity_;
import me.zalvanix.sj.sdkui.photo.PhotoPickActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the Geocoder shadow for every test in this class.
 */
@Config(shadows = FeedTest.Geo.class)
public class FeedTest extends AppTest {

    @Implements(Geocoder.class)
    public static class Geo {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.CHINA);
            a.setLocality("广州市");
            return Collections.singletonList(a);
        }
    }


    public static Feed stored() {
        // The first feed of an unfiltered query. It is only meaningful when a test has stored
        // exactly one feed.
        return find(new BmobQuery<Feed>(), new Found<Feed>() {}).get(0);
    }

    public static Channel channel(String id) {
        return find(new BmobQuery<Channel>().addWhereEqualTo("objectId", id), new Found<Channel>() {}).get(0);
    }

    public static List<Feed> feedsOf(Channel c) {
        return find(new BmobQuery<Feed>().addWhereRelatedTo("feeds", new BmobPointer(c)), new Found<Feed>() {});
    }

    /** The first view under root of the class with the text (any text when null). */
    public static <V extends View> V view(View root, Class<V> cls, String text) {
        // Depth-first and parent before children, returning the first match. A non-null text
        // requires cls to be a TextView type, because the match is cast to TextView to read its
        // text.
        if (cls.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString())))
            return cls.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            V v = view(((ViewGroup) root).getChildAt(i), cls, text);
            if (v != null) return v;
        }
        return null;
    }

    public static void png(OutputStream o) throws Exception {
        // A 20 by 10 ARGB bitmap written as PNG. The quality value does not apply to PNG, and the
        // stream is closed here.
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        o.close();
    }

    /** n pictures in the gallery (MediaStore rows); the last one's Uri. */
    public static Uri pictures(int n) throws Exception {
        ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        Uri u = null;
        // Each row is named p0.png, p1.png and so on, and gets a real PNG written through its own
        // Uri. When n is 0 the result is null.
        for (int i = 0; i < n; i++) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DISPLAY_NAME, "p" + i + ".png");
            v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            u = r.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
            png(r.openOutputStream(u));
        }
        return u;
    }

    public static void feedBy(User author, String... imgs) {
        Feed f = new Feed();
        f.setAuthor(author);
        f.setContent("bob的动态");
        f.setPass(true);
        // The image list can be empty when no image arguments are given.
        f.setImgUrls(Arrays.asList(imgs));
        f.save(RuntimeEnvironment.getApplication());
    }

    public static Intent newest() {
        // FeedActivity reads the type extra to choose its list, and the value 2 is the one these
        // tests use for the newest list.
        return new Intent(RuntimeEnvironment.getApplication(), FeedActivity.class).putExtra("type", 2);
    }

    /** bob's feed, then ann signed in on the newest feeds, as Discover opens them. */
    private FeedActivity bobsFeed(String... imgs) {
        // Order matters: bob signs up and posts first, then ann's sign-up leaves her as the
        // signed-in user.
        feedBy(signUpComplete("bob"), imgs);
        signUpComplete("ann");
        return start(FeedActivity.class, newest());
    }

    /** Starts what caller asked for last, acts on it, and hands its result back to caller. */
    private void answer(Activity caller, Class<? extends Activity> cls, Consumer<KActivity> act) {
        // Takes the request off the queue, and the callee is started with that same intent.
        Intent request = nextStarted();
        KActivity callee = (KActivity) start(cls, request);
        act.accept(callee);
        // The result code and data are read from the callee after the test acted on it, and passed
        // to the caller with the original request so the request code matches. A callee that set
        // no result returns RESULT_CANCELED.
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    /** Text, two picked pictures (one removed again in the pager) and a place, posted into a channel. */
    @Test
    public void postFeedIntoChannel() throws Exception {
        signUpComplete("ann");
        pictures(2);
        // A bare GPS Location at 0,0 is enough, since the Geo shadow turns any fix into the same
        // city.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", new Location("gps"));
        Channel chat = channel("0f6a3d9b2c");
        click(start(FeedActivity.class, new Intent(app(), FeedActivity.class).putExtra("channel", chat).putExtra("type", 0)), R.id.floatButton);
        FeedAddActivity add = (FeedAddActivity) follow();
        // Sending stays disabled until text is typed.
        assertFalse(add.getBar().getRightImageButton().isEnabled());
        type(add, R.id.comment, "今天天气不错");
        assertTrue(add.getBar().getRightImageButton().isEnabled());
        add.findViewById(R.id.popPhoto).performClick();
        answer(add, PhotoPickActivity.class, a -> {
            GridView g = (GridView) a.findViewById(R.id.gridView);
            g.performItemClick(null, 0, 0);
            g.performItemClick(null, 1, 1);
            a.getBar().getRightImageButton().performClick();
        });
        GridView grid = (GridView) add.findViewById(R.id.gridView);
        // Two picked pictures give three grid cells. Clicking cell 0 opens the pager, and its
        // right button removes that picture, leaving one image on the post.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        answer(add, ImagePagerActivity_.class, a -> a.getBar().getRightImageButton().performClick());
        add.findViewById(R.id.locationText).performClick();
        // Picks the item at position 1 in the location search results.
        answer(add, LocationSearchActivity_.class, a -> ((ListView) a.findViewById(R.id.listView)).performItemClick(null, 1, 1));
        add.getBar().getRightImageButton().performClick();
        idle();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        Feed posted = feedsOf(chat).get(0);
        // The stored content is the typed text followed by a trailing space.
        assertEquals("今天天气不错 ", posted.getContent());
        assertEquals(1, posted.getImgUrls().size());
        assertEquals("广州市", posted.getLocation());
    }

    /** ann comments, likes and reports bob's feed and deletes her comment; bob deletes his feed. */
    @Test
    public void commentLikeReportDelete() throws Exception {
        ((ListView) bobsFeed().findViewById(R.id.fragment_base_listview)).performItemClick(null, 1, 0);
        // Clicking bob's feed opens the comment screen, where the comment box and its send button
        // are found by type and by button text.
        Activity c = follow();
        click(c, R.id.item_action_comment);
        view(c.findViewById(android.R.id.content), EditText.class, null).setText("沙发");
        view(c.findViewById(android.R.id.content), Button.class, "发送").performClick();
        idle();
        // The feed's stored comment count goes to 1 after sending.
        assertEquals(1, stored().getComment());
        click(c, R.id.item_action_love);
        assertEquals(UserHelper.getUserId(), stored().getLoveList().get(0));
        ((KFragment) ((FragmentActivity) c).getSupportFragmentManager().getFragments().get(0)).getTopBar().getRightImageButton().performClick();
        // The top-bar button opens a dialog whose report button asks for a reason. The reason is
        // stored as a Report row with that message.
        view(dialog().getWindow().getDecorView(), Button.class, "举报").performClick();
        ((EditText) shadowOf((android.app.AlertDialog) dialog()).getView()).setText("广告");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, find(new BmobQuery<Report>().addWhereEqualTo("msg", "广告"), new Found<Report>() {}).size());
        ListView list = (ListView) c.findViewById(R.id.fragment_base_listview);
        // A long press on row 2, the comment, followed by confirming, takes the count back to 0.
        // The comment row is kept and flagged as deleted.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, stored().getComment());
        assertTrue(find(new BmobQuery<Comment>(), new Found<Comment>() {}).get(0).getIsDelete());
        login("bob", "secret1");
        // As the author, bob opens the comment screen directly with the stored feed. Deleting
        // there flags the feed and sets RESULT_OK.
        c = start(FeedCommentActivity.class, new Intent(app(), FeedCommentActivity.class).putExtra("feed", stored()));
        click(c, R.id.item_action_trash);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(stored().getIsDelete());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
    }

    /** Deleting my only post from its comment screen empties the newest list that opened it. */
    @Test
    public void deletingOnlyPostEmptiesTheList() {
        feedBy(signUpComplete("bob"));
        FeedActivity feeds = start(FeedActivity.class, newest());
        ListView list = (ListView) feeds.findViewById(R.id.fragment_base_listview);
        list.performItemClick(null, 1, 0);
        // The comment screen's delete result is handed back to the newest list, which then has no
        // feed rows left; getCount still counts the list's other rows.
        answer(feeds, FeedCommentActivity.class, c -> {
            click(c, R.id.item_action_trash);
            press(DialogInterface.BUTTON_POSITIVE);
        });
        assertEquals(2, list.getCount());
    }

    /** On bob's card ann likes it (and it becomes her favourite), opens bob, a chat with him and the picture. */
    @Test
    public void feedCardActions() {
        FeedActivity feeds = bobsFeed("file:///pic.jpg");
        click(feeds, R.id.item_action_love);
        // Liking updates the count on the card and the feed's love list, and also adds the feed to
        // ann's favorites relation.
        assertEquals("1", ((TextView) feeds.findViewById(R.id.item_action_love)).getText().toString());
        assertEquals(1, stored().getLoveList().size());
        User ann = UserHelper.getCurrentUser();
        assertEquals(1, find(new BmobQuery<Feed>().addWhereRelatedTo("favorites", new BmobPointer(ann)), new Found<Feed>() {}).size());
        click(feeds, R.id.user_name);
        // Each click starts one activity, and nextStarted consumes it, so the next assertion sees
        // only the following click's intent.
        assertEquals(UserDetailActivity_.class.getName(), nextStarted().getComponent().getClassName());
        click(feeds, R.id.item_action_chat);
        assertEquals("bob", ((User) nextStarted().getSerializableExtra("user")).getUsername());
        click(feeds, R.id.imageSingle);
        // The picture viewer receives the feed's image URLs as a string list extra.
        assertEquals("[file:///pic.jpg]", nextStarted().getStringArrayListExtra("mArrayUri").toString());
    }

    /** QQ, Qzone, WeChat and Weibo answer through their stand-ins; the system share offers text and picture. */
    @Test
    public void shareFeed() throws Exception {
        File pic = new File(app().getCacheDir(), "p.png");
        png(new FileOutputStream(pic));
        // The feed's only image is a real 20 by 10 PNG in the cache folder, so the system share
        // can attach a file of known length.
        FeedActivity feeds = bobsFeed(Uri.fromFile(pic).toString());
        int[] ids = {R.id.share_qq, R.id.share_qzone, R.id.share_wechat, R.id.share_timeline, R.id.share_sina, R.id.share_app};
        String[] toasts = {"分享失败", "分享失败", "请先安装微信客户端", "请先安装微信客户端", "失败", "正在启动分享，请稍候"};
        for (int i = 0; i < ids.length; i++) {
            click(feeds, R.id.item_action_share);
            // The share dialog is reopened for every target, and toasts are reset so the check
            // sees only this click's message. Each target must also close the dialog.
            ShadowToast.reset();
            dialog().findViewById(ids[i]).performClick();
            idle();
            assertTrue(toasts[i], ShadowToast.showedToast(toasts[i]));
            assertFalse(dialog().isShowing());
        }
        // The last target, share_app, starts a chooser whose wrapped send intent is read from
        // EXTRA_INTENT.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text begins with the feed content, the share prefix and the stored feed id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("bob的动态" + Controller.SHARE_PRE + stored().getObjectId()));
        // The attached stream must point at a file with the same length as the picture.
        assertEquals(pic.length(), new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length());
    }

    /** ann tips bob 10 points: the feed records her, her points go down and the notice for bob is stored. */
    @Test
    public void tipAuthor() {
        FeedActivity feeds = bobsFeed();
        User ann = UserHelper.getCurrentUser();
        ann.setExp(30);
        ann.update(app());
        click(feeds, R.id.item_action_redbag);
        ((android.support.v7.app.AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals(ann.getObjectId(), stored().getRedBagList().get(0));
        assertEquals(20, UserHelper.getCurrentUser().getExp());
        // The notice is stored as a DRecent row whose json contains the tip message.
        assertEquals(1, find(new BmobQuery<DRecent>().addWhereContains("json", "ann在动态打赏你10积分"), new Found<DRecent>() {}).size());
    }
}
