/*
 * Tests for the social side of the app: keyword groups on the 碰碰 tab, a group's feed, the 我 tab
 * and another user's page, personal post lists, and ordering a good with points. Static helpers
 * read backend state through AppTest's find with a Found type token. These cover the current user,
 * groups by tag and a group's members. Other helpers drive the UI: switching tabs, searching,
 * reading tag rows and list items, and picking action-sheet entries. Each test signs up its users,
 * acts through clicks, then checks toasts, started intents, the shown lists and the rows read back
 * from the backend.
 */
package me.zalvanix.sj.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.bmob.im.db.BmobDB;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.datatype.BmobRelation;
import com.talvitra.klob.sdk.ui.common.KActivity;
import com.talvitra.klob.sdk.ui.common.KFragment;
import me.zalvanix.sj.AppTest;
import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.ChatActivity;
import me.zalvanix.sj.activity.FeedActivity;
import me.zalvanix.sj.activity.MainActivity;
import me.zalvanix.sj.activity.PersonalFeedActivity;
import me.zalvanix.sj.activity.PersonalOrderActivity;
import me.zalvanix.sj.activity.UserDetailActivity_;
import me.zalvanix.sj.activity.setting.InvitationActivity_;
import me.zalvanix.sj.activity.setting.SettingActivity;
import me.zalvanix.sj.activity.shop.OrderActivity;
import me.zalvanix.sj.activity.user.FansListActivity_;
import me.zalvanix.sj.activity.user.ProfileActivity;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.fragment.DiscoverFragment;
import me.zalvanix.sj.fragment.NewMeFragment;
import me.zalvanix.sj.fragment.TouchFragment;
import me.zalvanix.sj.model.bmob.Feed;
import me.zalvanix.sj.model.bmob.Good;
import me.zalvanix.sj.model.bmob.Group;
import me.zalvanix.sj.model.bmob.Order;
import me.zalvanix.sj.model.bmob.Report;
import me.zalvanix.sj.model.bmob.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SocialTest extends AppTest {

    static void run() {
        // Advances the main looper's clock by 3 seconds and runs the tasks that fall due, so
        // delayed UI work inside that window also completes.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }


    public static User me() {
        // Reads the current user again from the backend by id, so server-side changes such as
        // points and tags are visible. get(0) throws if no row matches.
        return find(new BmobQuery<User>().addWhereEqualTo("objectId", UserHelper.getUserId()), new Found<User>() {}).get(0);
    }

    public static List<Group> groups(String tag) {
        return find(new BmobQuery<Group>().addWhereEqualTo("tag", tag), new Found<Group>() {});
    }

    public static List<User> members(Group g) {
        // Members are the users in the group's "userrelation" relation.
        return find(new BmobQuery<User>().addWhereRelatedTo("userrelation", new BmobPointer(g)), new Found<User>() {});
    }

    /**
     * Tab indexes used here: 1 is 发现, 2 is 碰碰 and 4 is 我. Returns null if no attached fragment has
     * the requested class.
     */
    public static <T extends Fragment> T tab(MainActivity main, int index, Class<T> cls) {
        ((ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(index).performClick();
        run();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        return null;
    }

    public static Fragment fragment(Activity a) {
        // Takes the first fragment of a FragmentActivity. For the screens used here, that is the
        // page's main fragment.
        return ((FragmentActivity) a).getSupportFragmentManager().getFragments().get(0);
    }

    /** Types the word on the 碰碰 tab and presses 搜索. */
    public static TouchFragment search(MainActivity main, String word) {
        TouchFragment t = tab(main, 2, TouchFragment.class);
        ((TextView) t.getView().findViewById(R.id.searchEdit)).setText(word);
        t.getView().findViewById(R.id.btn_search).performClick();
        run();
        return t;
    }

    /** The tag views shown in one of the 碰碰 tab's lists. */
    public static List<TextView> tags(Fragment t, int list) {
        ListView lv = (ListView) t.getView().findViewById(list);
        List<TextView> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            for (int id : new int[]{R.id.group0, R.id.group1, R.id.group2, R.id.group3, R.id.group4}) {
                View v = row.findViewById(id);
                if (v != null && v.getVisibility() == View.VISIBLE) out.add((TextView) v);
            }
        }
        return out;
    }

    public static List<String> shown(Fragment t, int list) {
        List<String> out = new ArrayList<>();
        for (TextView v : tags(t, list)) out.add(v.getText().toString());
        return out;
    }

    /** Opens the fragment's top-bar menu and picks an item of the action sheet. */
    public static void sheet(Fragment f, int index) {
        ((KFragment) f).getTopBar().getRightImageButton().performClick();
        run();
        View content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) ((ViewGroup) content).getChildAt(0)).getChildAt(index).performClick();
        run();
    }

    public static List<Object> items(View root) {
        ListView lv = (ListView) root.findViewById(R.id.fragment_base_listview);
        List<Object> out = new ArrayList<>();
        // Null adapter items are skipped, so positions that hold no item do not appear. In the
        // store list, the single good sits at adapter position 1.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) if (lv.getAdapter().getItem(i) != null) out.add(lv.getAdapter().getItem(i));
        return out;
    }

    /**
     * Saves the good, then returns the copy read back by objectId. This is the copy that the store
     * test compares with the listed items.
     */
    public static Good good(int price, int stock) {
        Good g = new Good();
        g.setValue("title", "杯子");
        g.setValue("url", "about:blank");
        g.setValue("price", price);
        g.setValue("stock", stock);
        g.save(RuntimeEnvironment.getApplication());
        return find(new BmobQuery<Good>().addWhereEqualTo("objectId", g.getObjectId()), new Found<Good>() {}).get(0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String started() {
        return nextStarted().getComponent().getClassName();
    }

    private NewMeFragment page(User user) {
        // Each call starts a new user page, so counts and follow state are loaded again.
        return (NewMeFragment) fragment(start(UserDetailActivity_.class, UserDetailActivity_.intent(app()).mUser(user).get()));
    }

    private Feed post(User author, String text) {
        Feed f = new Feed();
        f.setAuthor(author);
        f.setContent(text);
        // Only posts marked as passed are created here.
        f.setPass(true);
        f.save(app());
        return f;
    }

    /** A new word makes a group and opens its feed; another user joins it from the recommended list. */
    @Test
    public void keywordGroupIsMadeThenJoinedFromRecommended() {
        User ann = signUpComplete("ann");
        // A word with no group yet creates the group. The test expects the "send the keyword to
        // friends" toast and then the group's feed to start.
        search(start(MainActivity.class), "猫");
        assertEquals("把关键词发给好友吧", toast());
        Intent feed = nextStarted();
        // The feed is opened with type 4 and carries the new Group.
        assertEquals(4, feed.getIntExtra("type", 0));
        Group g = (Group) feed.getSerializableExtra("Group");
        // Setting recommend to 1 is what lets the group appear in bob's recommended list.
        g.setRecommend(1);
        g.update(app());
        User bob = signUpComplete("bob");
        TouchFragment t = tab(start(MainActivity.class), 2, TouchFragment.class);
        // The first visible tag in the recommended list is the 猫 group.
        tags(t, R.id.fragment_base_listview).get(0).performClick();
        idle();
        assertEquals(FeedActivity.class.getName(), started());
        // Joining must not make a second group for the same tag.
        assertEquals(1, groups("猫").size());
        // Members are listed in join order, ann then bob, and bob's joined list now shows 猫.
        assertEquals(Arrays.asList(ann, bob), members(g));
        assertEquals(Arrays.asList("猫"), shown(t, R.id.fragment_local_listview));
    }

    /** A post in a group's feed is listed there, the members are shown, and leaving drops the user and the word. */
    @Test
    public void groupFeedPostMembersAndLeave() throws Exception {
        User ann = signUpComplete("ann");
        search(start(MainActivity.class), "猫");
        FeedActivity feed = (FeedActivity) follow();
        click(feed, R.id.floatButton);
        KActivity add = (KActivity) follow();
        type(add, R.id.comment, "大家好");
        // The composer's right bar button sends the post into the group.
        add.getBar().getRightImageButton().performClick();
        idle();
        Group g = groups("猫").get(0);
        List<Feed> posts = find(new BmobQuery<Feed>().addWhereRelatedTo("feeds", new BmobPointer(g)), new Found<Feed>() {});
        assertTrue(posts.get(0).getContent().contains("大家好"));
        // Delivers RESULT_OK for the composer the feed started for a result, which makes the feed
        // reload. Its list must then equal the group's posts.
        shadowOf(feed).receiveResult(shadowOf(feed).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(posts, items(feed.getWindow().getDecorView()));
        sheet(fragment(feed), 0);
        Intent users = nextStarted();
        // Members are opened with type 3 and a users list that holds only ann.
        assertEquals(3, users.getIntExtra("type", 0));
        assertEquals(Arrays.asList(ann), users.getSerializableExtra("users"));
        // Leaving finishes the feed, empties the group's relation and clears the tag from the
        // stored user.
        sheet(fragment(feed), 1);
        assertTrue(feed.isFinishing());
        assertTrue(members(g).isEmpty());
        assertTrue(me().getTags().isEmpty());
    }

    /** The 我 tab shows my name, points and counts, and opens my posts, orders, invitation, fans, follows and settings. */
    @Test
    public void myTabShowsMeAndOpensItsScreens() {
        signUpComplete("ann");
        NewMeFragment me = tab(start(MainActivity.class), 4, NewMeFragment.class);
        View v = me.getView();
        // For a new user, points, fans and follows all read 0, each number followed by its label.
        assertEquals("ann 0  积分 0  粉丝 0  关注",
                text(v, R.id.name) + " " + text(v, R.id.exps) + " " + text(v, R.id.fans) + " " + text(v, R.id.follows));
        // ids and next are parallel arrays. Both fans and follows open FansListActivity_.
        int[] ids = {R.id.clickMaopao, R.id.clickOrder, R.id.clickShare, R.id.fans, R.id.follows};
        Class<?>[] next = {PersonalFeedActivity.class, PersonalOrderActivity.class, InvitationActivity_.class,
                FansListActivity_.class, FansListActivity_.class};
        for (int i = 0; i < ids.length; i++) {
            v.findViewById(ids[i]).performClick();
            idle();
            assertEquals(next[i].getName(), started());
        }
        me.getTopBar().getRightImageButton().performClick();
        assertEquals(SettingActivity.class.getName(), started());
    }

    /** Another user's page: follow and unfollow with the fans count, chat, more details, report and blacklist. */
    @Test
    public void otherUsersPageFollowsChatsAndReports() {
        // bob signs up first and ann second, so ann is the current user viewing bob's page.
        User bob = signUpComplete("bob");
        signUpComplete("ann");
        NewMeFragment f = page(bob);
        assertEquals("bob", text(f.getView(), R.id.name));
        click(f.getActivity(), R.id.followCheckbox);
        assertEquals("关注成功", toast());
        // A new page is opened to confirm that the follow is stored: the box is checked and the
        // count is 1.
        View again = page(bob).getView();
        assertTrue(((CheckBox) again.findViewById(R.id.followCheckbox)).isChecked());
        assertEquals("1  粉丝", text(again, R.id.fans));
        // Unfollowing is done on the first page, whose box is still checked, and a new page then
        // shows 0 fans.
        click(f.getActivity(), R.id.followCheckbox);
        assertEquals("取消关注成功", toast());
        assertEquals("0  粉丝", text(page(bob).getView(), R.id.fans));
        click(f.getActivity(), R.id.sendMessage);
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob, chat.getSerializableExtra("user"));
        sheet(f, 0);
        assertEquals(ProfileActivity.class.getName(), started());
        sheet(f, 1);
        ((EditText) shadowOf((AlertDialog) dialog()).getView()).setText("广告");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("举报成功", toast());
        assertEquals(1, find(new BmobQuery<Report>().addWhereEqualTo("msg", "广告").addWhereEqualTo("reportedUser", bob),
                new Found<Report>() {}).size());
        // Reporting also puts bob on the local blacklist.
        assertTrue(BmobDB.create(app()).isBlackUser(bob.getObjectId()));
    }

    /** From the 我 tab, my posts page lists what I posted and the liked page what I liked. */
    @Test
    public void personalFeedsListOwnAndLikedPosts() throws Exception {
        User bob = signUpComplete("bob");
        Feed liked = post(bob, "你好");
        User ann = signUpComplete("ann");
        Feed mine = post(ann, "我好");
        // ann likes bob's post through her favorites relation.
        ann.setFavorites(new BmobRelation(liked));
        ann.update(app());
        NewMeFragment me = tab(start(MainActivity.class), 4, NewMeFragment.class);
        me.getView().findViewById(R.id.clickMaopao).performClick();
        idle();
        List<Fragment> pages = ((PersonalFeedActivity) follow()).getSupportFragmentManager().getFragments();
        // Page 0 lists only ann's own post, and page 1 lists only the post she liked.
        assertEquals(Arrays.asList(mine), items(pages.get(0).getView()));
        assertEquals(Arrays.asList(liked), items(pages.get(1).getView()));
    }

    /** My posts page is rebuilt with its list when the screen is recreated, as on rotation. */
    @Test
    public void personalFeedsSurviveRecreate() {
        User ann = signUpComplete("ann");
        Feed mine = post(ann, "我好");
        ActivityController<PersonalFeedActivity> c = Robolectric.buildActivity(PersonalFeedActivity.class,
                new Intent(app(), PersonalFeedActivity.class).putExtra("user", ann)).setup();
        // recreate() destroys and rebuilds the activity. run() then lets the new list load before
        // the first fragment's items are checked.
        c.recreate();
        run();
        assertEquals(Arrays.asList(mine), items(c.get().getSupportFragmentManager().getFragments().get(0).getView()));
    }

    /** Store from 发现, a good, an order asking for an address, the address added, the order paid in points and listed. */
    @Test
    public void orderAGoodWithPointsAndAnAddress() throws Exception {
        // The good costs 5 points and has 2 in stock, and ann is given exactly 5 points, enough
        // for one order.
        Good good = good(5, 2);
        User ann = signUpComplete("ann");
        ann.setExp(5);
        ann.update(app());
        DiscoverFragment d = tab(start(MainActivity.class), 1, DiscoverFragment.class);
        d.getView().findViewById(R.id.layout_mall).performClick();
        idle();
        ListView store = (ListView) follow().findViewById(R.id.fragment_base_listview);
        assertEquals(Arrays.asList(good), items(store));
        // The good is at adapter position 1 and item index 0.
        store.performItemClick(null, 1, 0);
        idle();
        Activity goodPage = follow();
        assertTrue(goodPage.findViewById(R.id.order).isEnabled());
        click(goodPage, R.id.order);
        // OrderActivity is built through a controller so that it can later be paused and resumed.
        ActivityController<OrderActivity> oc = Robolectric.buildActivity(OrderActivity.class, nextStarted()).setup();
        OrderActivity order = oc.get();
        click(order, R.id.affirm_submit);
        // Submitting without an address only shows a toast asking for one.
        assertEquals("请添加收货地址", toast());
        order.getBar().getRightImageButton().performClick();
        Activity addr = follow();
        type(addr, R.id.addr_dialog_item_name, "安");
        type(addr, R.id.addr_dialog_item_tel, "13800138000");
        type(addr, R.id.addr_dialog_item_addr, "北京市");
        type(addr, R.id.addr_dialog_item_addr_detail, "一号");
        click(addr, R.id.add_address);
        assertEquals("地址添加成功", toast());
        // Pausing and resuming makes the order screen show the address just added.
        oc.pause().resume();
        assertTrue(text(order.getWindow().getDecorView(), R.id.address_text).startsWith("收货人:安"));
        click(order, R.id.affirm_submit);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("下单成功,可以到【我】的页面【我的订单】查看历史订单", toast());
        // Paying 5 of 5 points leaves 0, and stock drops from 2 to 1.
        assertEquals(0, me().getExp());
        assertEquals(1, find(new BmobQuery<Good>(), new Found<Good>() {}).get(0).getStock());
        // The new order must be the only entry on the order list, for the good 杯子.
        List<Object> orders = items(start(PersonalOrderActivity.class).getWindow().getDecorView());
        assertEquals("杯子", ((Order) orders.get(0)).getGood().getTitle());
        assertEquals(1, orders.size());
    }
}
