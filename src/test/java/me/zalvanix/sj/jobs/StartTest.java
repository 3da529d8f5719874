/*
 * Checks which screen the splash screen hands over to as the app's state changes. One helper
 * starts SplashActivity and reads the class of the next started screen, and the test calls it four
 * times with sign-up steps in between. The order of calls matters, because each step changes the
 * state that the next splash run sees.
 */
package me.zalvanix.sj.jobs;

import android.content.Intent;

import org.junit.Test;

import me.zalvanix.sj.AppTest;
import me.zalvanix.sj.activity.MainActivity;
import me.zalvanix.sj.activity.SplashActivity;
import me.zalvanix.sj.activity.setting.GuideActivity;
import me.zalvanix.sj.activity.user.CompleInfoActivity;
import me.zalvanix.sj.activity.user.LoginActivity;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

    /**
     * Returns the class name of the first screen started after the splash; if nothing was started,
     * nextStarted gives null and the getComponent call throws.
     */
    private String startedAfterSplash() {
        start(SplashActivity.class);
        idle(2);
        Intent next = nextStarted();
        return next.getComponent().getClassName();
    }

    /** The guide on first start, then login while nobody is signed in, then main or profile completion. */
    @Test
    public void splashLeadsToGuideThenLoginThenMain() {
        assertEquals(GuideActivity.class.getName(), startedAfterSplash());
        // The second run no longer shows the guide, so the first run must come before it.
        assertEquals(LoginActivity.class.getName(), startedAfterSplash());
        signUp("tom", "secret1");
        // A plain sign-up without profile data sends the splash to profile completion rather than
        // to main.
        assertEquals(CompleInfoActivity.class.getName(), startedAfterSplash());
        signUpComplete("ann");
        assertEquals(MainActivity.class.getName(), startedAfterSplash());
    }
}
