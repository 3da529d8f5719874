/*
 * Checks social rules end to end under Robolectric: keyword search and the ten-group limit, the
 * local list of joined groups, follow and unfollow relations with the counts on the me tab, and
 * the points check before ordering a good. Each test signs users up, drives activities, fragments
 * or UserHelper, and then reads back toasts, the next started intent and backend rows fetched with
 * find. The two private helpers chain: wrapper finds a User's QUser row, and related queries the
 * users tied to that row under a relation key. Where results arrive through callbacks, idle() is
 * called before they are asserted.
 */
package me.zalvanix.sj.rules;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.bmob.listener.SimpleUpdateListener;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobPointer;
import me.zalvanix.sj.AppTest;
import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.FeedActivity;
import me.zalvanix.sj.activity.MainActivity;
import me.zalvanix.sj.activity.shop.GoodActivity;
import me.zalvanix.sj.activity.shop.OrderActivity;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.fragment.NewMeFragment;
import me.zalvanix.sj.fragment.TouchFragment;
import me.zalvanix.sj.model.bmob.Good;
import me.zalvanix.sj.model.bmob.Group;
import me.zalvanix.sj.model.bmob.Order;
import me.zalvanix.sj.model.bmob.QUser;
import me.zalvanix.sj.model.bmob.User;

import static me.zalvanix.sj.jobs.SocialTest.*;
import static org.junit.Assert.*;

public class SocialRulesTest extends AppTest {

    /**
     * Finds the QUser rows whose "user" column equals u and takes the first. If none match, get(0)
     * throws IndexOutOfBoundsException, which fails the calling test.
     */
    private static QUser wrapper(User u) {
        return find(new BmobQuery<QUser>().addWhereEqualTo("user", u), new Found<QUser>() {}).get(0);
    }

    /**
     * Returns the users held in u's QUser row under the relation column key, such as "followers"
     * or "fans". It does this with a related-to query on a pointer to that row.
     */
    private static List<User> related(User u, String key) {
        return find(new BmobQuery<User>().addWhereRelatedTo(key, new BmobPointer(wrapper(u))), new Found<User>() {});
    }

    /** A word must be 1-5 characters; ten groups at most unless the word is joined already; a word's group is found, not made again. */
    @Test
    public void keywordWordsAndTheTenGroupLimit() {
        User ann = signUpComplete("ann");
        // The 猫 group is saved before any search, so the later search for 猫 has to find this row
        // rather than create a second one.
        Group cat = new Group();
        cat.setTag("猫");
        cat.save(app());
        // Ten tags, 猫 among them, put ann at the group limit before she searches.
        ArrayList<String> ten = new ArrayList<>(Arrays.asList("猫", "1", "2", "3", "4", "5", "6", "7", "8", "9"));
        ann.setTags(ten);
        ann.update(app());
        MainActivity main = start(MainActivity.class);
        search(main, "");
        assertEquals("碰碰词不可为空", toast());
        // Six characters, one over the limit of 5.
        search(main, "六个字的词语");
        assertEquals("碰碰词最长为5", toast());
        // 狗 is a new word and ann already holds ten, so the search is refused: no screen opens and
        // no 狗 group is created.
        search(main, "狗");
        assertEquals("群组太多了，请退出一些群组", toast());
        assertNull(nextStarted());
        assertTrue(groups("狗").isEmpty());
        // 猫 is already joined, so the limit does not apply. The feed opens, the 猫 group count
        // stays 1, ann is its only member, and her tags stay the same ten.
        search(main, "猫");
        assertEquals(FeedActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(1, groups("猫").size());
        assertEquals(Arrays.asList(ann), members(cat));
        assertEquals(ten, me().getTags());
    }

    /** My groups list every joined word (a one-letter one too) and empty when the last group is left. */
    @Test
    public void myGroupsFollowJoinsAndLeaves() {
        signUpComplete("ann");
        // A controller is kept, not just the activity, so the main screen can be paused and
        // resumed around leaving the groups.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // A one-character word is accepted as a keyword.
        search(main.get(), "a");
        Intent a = nextStarted();
        TouchFragment t = search(main.get(), "狗");
        Intent dog = nextStarted();
        // Joined words are listed in the order they were joined.
        assertEquals(Arrays.asList("a", "狗"), shown(t, R.id.fragment_local_listview));
        main.pause();
        // Opens each group's feed with the intent its search produced and picks sheet item 1. The
        // empty list asserted below shows that this leaves the group.
        for (Intent i : new Intent[]{a, dog}) sheet(fragment(start(FeedActivity.class, i)), 1);
        // Resuming and then idling lets the list catch up with the leaves made while main was
        // paused.
        main.resume();
        idle();
        assertEquals(Collections.emptyList(), shown(t, R.id.fragment_local_listview));
    }

    /** Following fills my followers and his fans once, shown in my counts; following myself does nothing; unfollowing empties both. */
    @Test
    public void followAndUnfollowRelationsAndCounts() {
        User bob = signUpComplete("bob");
        User ann = signUpComplete("ann");
        // The count is held in an array so the anonymous listener can increment a value the test
        // then reads.
        final int[] done = {0};
        SimpleUpdateListener l = new SimpleUpdateListener() {
            @Override
            public void onSuccess() {
                done[0]++;
            }
        };
        UserHelper.follow(app(), bob, l);
        idle();
        // Follows bob a second time, then follows ann herself.
        UserHelper.follow(app(), bob, l);
        UserHelper.follow(app(), ann, l);
        idle();
        // The count of 2 is the first follow plus the repeated one, so following oneself reports
        // no success. The relations below still hold bob only once.
        assertEquals(2, done[0]);
        assertEquals(Arrays.asList(bob), related(ann, "followers"));
        assertEquals(Arrays.asList(ann), related(bob, "fans"));
        assertEquals(Arrays.asList(10020, 10040), Arrays.asList(wrapper(ann).getInvitationCode(), wrapper(bob).getInvitationCode()));
        // Tab 4 of the main screen is the me fragment. Its counts show ann following one user and
        // having no fans.
        View v = tab(start(MainActivity.class), 4, NewMeFragment.class).getView();
        assertEquals("1  关注", ((android.widget.TextView) v.findViewById(R.id.follows)).getText().toString());
        assertEquals("0  粉丝", ((android.widget.TextView) v.findViewById(R.id.fans)).getText().toString());
        UserHelper.unFollow(app(), bob, l);
        idle();
        // The unfollow is the third success, and it empties both sides of the relation.
        assertEquals(3, done[0]);
        assertTrue(related(ann, "followers").isEmpty());
        assertTrue(related(bob, "fans").isEmpty());
    }

    /** Too few points: the good warns and disables ordering, the order screen refuses; a sold-out good shows its badge. */
    @Test
    public void orderNeedsPointsAndShowsSoldOut() {
        // The good is created before ann signs up. The checks below show she lacks the points to
        // order it and that it is sold out.
        Good good = good(5, 0);
        signUpComplete("ann");
        GoodActivity page = start(GoodActivity.class, new Intent(app(), GoodActivity.class).putExtra("Good", good));
        assertEquals("积分不够，请努力发帖赚积分", toast());
        assertFalse(page.findViewById(R.id.order).isEnabled());
        // Clears the toast from the good page, so the next toast() can only come from the order
        // screen.
        ShadowToast.reset();
        OrderActivity order = start(OrderActivity.class, new Intent(app(), OrderActivity.class).putExtra("Good", good));
        assertEquals(View.VISIBLE, order.findViewById(R.id.product_oos).getVisibility());
        // Submitting is refused with the same toast, and no Order row is saved.
        click(order, R.id.affirm_submit);
        assertEquals("积分不够，请努力发帖赚积分", toast());
        assertTrue(find(new BmobQuery<Order>(), new Found<Order>() {}).isEmpty());
    }
}
