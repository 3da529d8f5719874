/*
 * Covers the main screen's tabs and channel features: following, banners, check-in, entering a
 * channel, and the Discover lists. Public static helpers re-read the signed-in user or a channel
 * from the server, so assertions see stored values rather than the objects the UI holds. Private
 * helpers reach into MainActivity's first fragment and its child fragments for the list views.
 * They then turn list rows into channel titles or feed contents.
 */
package me.zalvanix.sj.jobs;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.datatype.BmobRelation;
import me.zalvanix.sj.AppTest;
import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.FeedActivity;
import me.zalvanix.sj.activity.MainActivity;
import me.zalvanix.sj.activity.user.LoginActivity;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.fragment.ChannelAllFragment;
import me.zalvanix.sj.fragment.ChannelMyFragment;
import me.zalvanix.sj.fragment.FeedFragment;
import me.zalvanix.sj.model.bmob.Banner;
import me.zalvanix.sj.model.bmob.Channel;
import me.zalvanix.sj.model.bmob.Feed;
import me.zalvanix.sj.model.bmob.User;

import static org.junit.Assert.*;

public class ChannelTest extends AppTest {


    public static User me() {
        // Every call runs a fresh query by the signed-in user's id. get(0) throws if no row
        // matches.
        return find(new BmobQuery<User>().addWhereEqualTo("objectId", UserHelper.getUserId()), new Found<User>() {}).get(0);
    }

    public static Channel channel(String id) {
        return find(new BmobQuery<Channel>().addWhereEqualTo("objectId", id), new Found<Channel>() {}).get(0);
    }

    /**
     * consume and award become the channel's consumeExp and awardExp, which the entering test
     * checks after the user pays and earns points.
     */
    public static Channel newChannel(String title, int consume, int award) {
        Channel c = new Channel();
        c.setTitle(title);
        c.setImgFile(new BmobFile(new File("")));
        c.setConsumeExp(consume);
        c.setAwardExp(award);
        c.save(RuntimeEnvironment.getApplication());
        return c;
    }

    private static List<String> myChannels() {
        List<String> t = new ArrayList<>();
        // Titles of the channels in the signed-in user's channels relation, in the order the query
        // returns them.
        for (Channel c : find(new BmobQuery<Channel>().addWhereRelatedTo("channels", new BmobPointer(me())), new Found<Channel>() {}))
            t.add(c.getTitle());
        return t;
    }

    private static ListView list(Fragment f) {
        return (ListView) f.getView().findViewById(R.id.fragment_base_listview);
    }

    private static List<String> rows(ListView lv) {
        List<String> t = new ArrayList<>();
        // Walks every adapter position through getItemAtPosition and keeps only Channel titles and
        // Feed contents, so other rows are skipped. That offset is why item clicks elsewhere use a
        // row's index plus one.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getItemAtPosition(i);
            if (o instanceof Channel) t.add(((Channel) o).getTitle());
            if (o instanceof Feed) t.add(((Feed) o).getContent());
        }
        return t;
    }

    private static Fragment first(Activity a) {
        // The first fragment in the activity's support fragment manager, which is the container
        // whose child fragments hold the lists.
        return ((FragmentActivity) a).getSupportFragmentManager().getFragments().get(0);
    }

    private static <F extends Fragment> F child(MainActivity main, Class<F> cls) {
        // Returns the first child fragment of the given type, or null when none is attached yet.
        for (Fragment f : first(main).getChildFragmentManager().getFragments())
            if (cls.isInstance(f)) return cls.cast(f);
        return null;
    }

    private ListView allChannels(MainActivity main) {
        // The switch is tapped before the lookup, so the all-channels child is shown when it is
        // searched for.
        click(main, R.id.fragment_all_btn);
        return list(child(main, ChannelAllFragment.class));
    }

    private Feed feed(String content, int love, String place) {
        Feed f = new Feed();
        f.setContent(content);
        f.setLove(love);
        f.setPrivateLocation(place);
        // Marked as passed and authored by the signed-in user, then saved without a listener.
        f.setIsPass(true);
        f.setAuthor(UserHelper.getCurrentUser());
        f.save(app());
        return f;
    }

    /** Five tabs; two back presses leave and log the visitor out. */
    @Test
    public void mainTabsAndVisitorLeaves() throws Exception {
        click(start(LoginActivity.class), R.id.btn_visitor);
        MainActivity main = (MainActivity) follow();
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.tab_bar);
        // After each tab tap, the last fragment in the manager is expected to belong to that tab,
        // by simple class name in tab order.
        String[] shown = {"ChannelHomeFragment", "DiscoverFragment", "TouchFragment", "RecentFragment", "NewMeFragment_"};
        for (int i = 0; i < 5; i++) {
            bar.getChildAt(i).performClick();
            idle();
            assertEquals(shown[i], last(main.getSupportFragmentManager().getFragments()).getClass().getSimpleName());
        }
        main.onBackPressed();
        // AppTest resets the first-press time to 0, so this press always counts as the first one:
        // a toast shows and the screen stays.
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        // A second press right after finishes the screen and signs the visitor out.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertNull(BmobUser.getCurrentUser(app(), User.class));
    }

    /** The followed channels and the newest banner on the home tab. */
    @Test
    public void followedChannelsWithBanner() {
        signUpComplete("ann");
        // After firstFav and an idle, the followed list holds the two channels checked below. They
        // are sorted because the query order is not relied on.
        UserHelper.firstFav(app());
        idle();
        Banner banner = new Banner();
        banner.getUrls().add("drawable://" + R.drawable.ic_launcher);
        banner.getTitles().add("春季活动");
        banner.save(app());
        View my = child(start(MainActivity.class), ChannelMyFragment.class).getView();
        List<String> shown = rows((ListView) my.findViewById(R.id.fragment_base_listview));
        Collections.sort(shown);
        assertEquals(Arrays.asList("分享", "闲聊"), shown);
        assertEquals("春季活动", ((TextView) my.findViewById(R.id.bannerName)).getText().toString());
        ListView lv = (ListView) my.findViewById(R.id.fragment_base_listview);
        // Clicking list position 1 starts nothing, while position 2 opens FeedActivity.
        lv.performItemClick(null, 1, 0);
        idle();
        assertNull(nextStarted());
        lv.performItemClick(null, 2, 0);
        idle();
        assertEquals(FeedActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** After a rotation the rebuilt home tab keeps its one followed-channels list, none added on top. */
    @Test
    public void rotatedHomeTabKeepsOneFollowedList() {
        signUpComplete("ann");
        // The controller is kept so the activity can be recreated. The count below runs on the
        // rebuilt instance's first fragment.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        main.recreate();
        idle();
        int lists = 0;
        for (Fragment f : first(main.get()).getChildFragmentManager().getFragments())
            if (f instanceof ChannelMyFragment) lists++;
        assertEquals(1, lists);
    }

    /** The check-in on the home tab starts a streak and gives a point. */
    @Test
    public void punchOnHomeTab() {
        signUpComplete("ann");
        View my = child(start(MainActivity.class), ChannelMyFragment.class).getView();
        my.findViewById(R.id.btn_punch).performClick();
        idle();
        // Each me() call is a fresh query, so this checks the stored punch count and points after
        // the tap.
        assertEquals(1, me().getPunchTime());
        assertEquals(1, me().getExp());
        assertEquals("已打卡", ((TextView) my.findViewById(R.id.btn_punch)).getText().toString());
        assertEquals("已经连续打卡1天", ((TextView) my.findViewById(R.id.tv_punch)).getText().toString());
    }

    /** Follow, then unfollow, a channel from the all-channels list; the followed tab shows it, then none. */
    @Test
    public void followAndUnfollowChannel() {
        signUpComplete("ann");
        MainActivity main = start(MainActivity.class);
        ListView lv = allChannels(main);
        assertEquals(Arrays.asList("分享", "闲聊"), rows(lv));
        // With a non-channel row at position 0, position 1 is the first channel, "分享".
        Channel c = (Channel) lv.getItemAtPosition(1);
        BmobQuery<User> users = new BmobQuery<User>().addWhereRelatedTo("users", new BmobPointer(c));
        // The follow toggle comes from a row view built directly by the adapter. That same view is
        // clicked again later to unfollow.
        View fav = lv.getAdapter().getView(1, null, lv).findViewById(R.id.fav_check);
        fav.performClick();
        idle();
        assertEquals("收藏成功", toast());
        assertEquals(Arrays.asList("分享"), myChannels());
        assertEquals(1, find(users, new Found<User>() {}).size());
        // Following is recorded in three places: the user's channels relation, the channel's users
        // relation, and the channel's love list. Each one is checked again after unfollowing.
        assertTrue(channel(c.getObjectId()).getLoveList().contains(UserHelper.getUserId()));
        click(main, R.id.fragment_my_btn);
        ListView my = list(child(main, ChannelMyFragment.class));
        assertEquals(Arrays.asList("分享"), rows(my));
        click(main, R.id.fragment_all_btn);
        fav.performClick();
        idle();
        assertEquals("取消收藏成功", toast());
        assertTrue(myChannels().isEmpty());
        assertTrue(find(users, new Found<User>() {}).isEmpty());
        assertTrue(channel(c.getObjectId()).getLoveList().isEmpty());
        click(main, R.id.fragment_my_btn);
        // getCount counts every adapter row, not only channels, so an empty followed list still
        // reports 3.
        assertEquals(3, my.getCount());
    }

    /** Entering a channel charges and awards points, shows its feed (long posts whole), and favourites it. */
    @Test
    public void enterChannelReadAndFavourite() throws Exception {
        User u = signUpComplete("ann");
        u.setExp(5);
        // Starting with 5 points, entering the channel charges 2, leaving 3, and then awards 1 or
        // 2. That gives 4 or 5 points, while the channel's award pool of 10 drops to 9 or 8.
        u.update(app());
        Channel c = newChannel("夜谈", 2, 10);
        // Fifty repeated characters make a long post, which is expected to appear in the list in
        // full.
        String text = "频道里的" + "长".repeat(50);
        c.setFeeds(new BmobRelation(feed(text, 0, "")));
        c.update(app());
        // This feed is not in the channel's feeds relation, so it must not appear in the channel's
        // list.
        feed("别处的", 0, "");
        ListView lv = allChannels(start(MainActivity.class));
        // Plus one skips the non-channel row at the top of the list.
        lv.performItemClick(null, rows(lv).indexOf("夜谈") + 1, 0);
        idle();
        Activity feeds = follow();
        assertEquals(Arrays.asList(text), rows(list(first(feeds))));
        int award = me().getExp() - 3;
        assertTrue(award == 1 || award == 2);
        assertEquals(10 - award, channel(c.getObjectId()).getAwardExp());
        // The user is recorded as the channel's only joiner.
        assertEquals(Arrays.asList(UserHelper.getUserId()), channel(c.getObjectId()).getJoiner());
        ((FeedFragment) first(feeds)).getTopBar().getRightImageButton().performClick();
        idle();
        assertEquals("收藏成功", toast());
        assertEquals(Arrays.asList("夜谈"), myChannels());
    }

    /** Hot, newest and same-city feeds from the Discover tab. */
    @Test
    public void discoverFeeds() throws Exception {
        User u = signUpComplete("ann");
        u.setAddress("广东省深圳市");
        u.update(app());
        // Feeds with 1 and 5 likes: the hot list puts the one with 5 likes first. The newest
        // list's order is not fixed, so only its contents are compared.
        feed("北京的", 1, "北京市朝阳区");
        feed("深圳的", 5, "广东省深圳市南山区");
        MainActivity main = start(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
        idle();
        click(main, R.id.layout_hot);
        assertEquals(Arrays.asList("深圳的", "北京的"), rows(list(first(follow()))));
        click(main, R.id.layout_new);
        List<String> newest = rows(list(first(follow())));
        assertTrue(newest.size() == 2 && newest.containsAll(Arrays.asList("深圳的", "北京的")));
        click(main, R.id.layout_near);
        // The near list keeps only the feed whose place lies in the user's address, the one in
        // Shenzhen.
        assertEquals(Arrays.asList("深圳的"), rows(list(first(follow()))));
    }
}
