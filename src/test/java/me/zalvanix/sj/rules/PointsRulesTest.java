/*
 * Tests the points rules: the daily check-in streak, the cap on daily points, the points needed,
 * charged or awarded on entering a channel, and the timing of the two back presses on the main
 * screen. Each change to a user is saved and waited on before the next rule is triggered, and
 * results are read back through me(), so the checks see saved values. Dates are moved back by
 * whole days from the current time to stand for yesterday or an earlier day.
 */
package me.zalvanix.sj.rules;

import android.content.Intent;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Date;

import cn.bmob.v3.datatype.BmobDate;
import me.zalvanix.sj.AppTest;
import me.zalvanix.sj.activity.MainActivity;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.listener.OnClickChannel;
import me.zalvanix.sj.model.bmob.Channel;
import me.zalvanix.sj.model.bmob.User;

import static me.zalvanix.sj.jobs.ChannelTest.channel;
import static me.zalvanix.sj.jobs.ChannelTest.me;
import static me.zalvanix.sj.jobs.ChannelTest.newChannel;
import static org.junit.Assert.*;

public class PointsRulesTest extends AppTest {

    /**
     * One day in milliseconds; the long literal keeps the product in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private void save(User u) {
        u.update(app());
        idle();
    }

    /**
     * Runs a check-in with an empty success listener and waits, so the result is read afterwards
     * through me().
     */
    private void punch() {
        UserHelper.punch(app(), new UserHelper.PunchCompleteListener() {
            @Override
            public void onSuccess(User user) {
            }
        });
        idle();
    }

    /**
     * Counts as entered only when a screen was started and its intent carries type 0; a null
     * intent or any other type means the entry was refused.
     */
    private boolean enter(MainActivity main, Channel c) {
        OnClickChannel.click(main, c);
        idle();
        Intent next = nextStarted();
        return next != null && next.getIntExtra("type", -1) == 0;
    }

    /** The check-in streak grows on the next day, restarts after a missed day, and counts once a day. */
    @Test
    public void punchStreak() {
        User u = signUpComplete("ann");
        // A check-in yesterday with a streak of 3 makes today's check-in extend it to 4.
        u.setPunchDate(new BmobDate(new Date(System.currentTimeMillis() - DAY)));
        u.setPunchTime(3);
        save(u);
        punch();
        assertEquals(4, me().getPunchTime());
        // A second check-in on the same day is refused and leaves the streak at 4.
        punch();
        assertEquals("今日已打卡", toast());
        assertEquals(4, me().getPunchTime());
        u = UserHelper.getCurrentUser();
        // A last check-in two days back means a day was missed, so the streak restarts at 1.
        u.setPunchDate(new BmobDate(new Date(System.currentTimeMillis() - 2 * DAY)));
        save(u);
        punch();
        assertEquals(1, me().getPunchTime());
        // After the two counted check-ins ann has 2 points.
        assertEquals(2, me().getExp());
    }

    /** addExp stops at 10 points a day, a new day starts the count again, addExpWithOutLimit has no cap. */
    @Test
    public void dailyPointsCap() {
        signUpComplete("ann");
        // 6 + 4 reaches the daily cap of 10, so the next +1 is dropped.
        UserHelper.addExp(app(), 6);
        UserHelper.addExp(app(), 4);
        idle();
        assertEquals(10, me().getExp());
        UserHelper.addExp(app(), 1);
        idle();
        assertEquals(10, me().getExp());
        UserHelper.addExpWithOutLimit(app(), 5);
        idle();
        assertEquals(15, me().getExp());
        User u = UserHelper.getCurrentUser();
        // Moving the last change date to yesterday starts a new day: +2 is accepted, giving 17 in
        // total and 2 today.
        u.setExpChangeDate(new BmobDate(new Date(System.currentTimeMillis() - DAY)));
        save(u);
        UserHelper.addExp(app(), 2);
        idle();
        assertEquals(17, me().getExp());
        assertEquals(2, me().getTodayExp());
    }

    /** Channel entry: too few points keep the user out, a free channel costs nothing, the award comes once, the charge is taken. */
    @Test
    public void channelEntryPoints() {
        User u = signUpComplete("ann");
        u.setExp(5);
        save(u);
        MainActivity main = start(MainActivity.class);
        // Takes the screen that MainActivity starts on launch, so enter() reads only the channel's
        // own intent.
        nextStarted();
        // The JFS threshold of 6 is only a minimum; the later cases show that newChannel's second
        // argument is an entry charge and its third an award.
        Channel needs = newChannel("高手", 0, 0);
        needs.setJFS(6);
        assertFalse(enter(main, needs));
        assertEquals("该频道需要积分达到6你当前积分5，灌水赚分去吧。", toast());
        assertFalse(enter(main, newChannel("贵宾", 6, 0)));
        assertEquals("进入频道需要消耗积分达到6你当前积分5，灌水赚分去吧。", toast());
        assertTrue(enter(main, newChannel("免费", 0, 0)));
        assertEquals(5, me().getExp());
        Channel gift = newChannel("奖励", 0, 3);
        assertTrue(enter(main, gift));
        // The award is measured rather than assumed; a second entry adds nothing, and the
        // channel's remaining award drops by what was given.
        int award = me().getExp() - 5;
        assertTrue(enter(main, gift));
        assertEquals(5 + award, me().getExp());
        assertEquals(3 - award, channel(gift.getObjectId()).getAwardExp());
        // The charge is set to all of ann's points (at least 5), so entering once leaves 0 and a
        // second entry is refused.
        Channel paid = newChannel("付费", me().getExp(), 0);
        assertTrue(enter(main, paid));
        assertEquals(0, me().getExp());
        assertFalse(enter(main, paid));
    }

    /** Two back presses leave only within 2 s; a signed-up user stays signed in. */
    @Test
    public void backPressTiming() throws Exception {
        signUpComplete("ann");
        MainActivity main = start(MainActivity.class);
        // firstTime is a static field; setting it 2100 ms back puts the first press outside the 2
        // s window, so only the press right after it leaves.
        Field first = MainActivity.class.getDeclaredField("firstTime");
        first.setAccessible(true);
        first.set(null, System.currentTimeMillis() - 2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals("ann", UserHelper.getCurrentUser().getUsername());
    }
}
