/*
 * The app's data folder is seeded from the saved state before SplashActivity starts. It is copied
 * back only after printing, so a run that throws partway leaves the saved state unchanged. Because
 * the application is loaded lazily, the copy happens before MyApp is created.
 */
package me.zalvanix.sj;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import me.zalvanix.sj.activity.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does, with Robolectric as the Android host: SplashActivity with the
 * real MyApp, its timers run, the screens it opens followed, and the one then on top printed with the
 * texts of its visible views. The device's data is kept in target/start-state between runs.
 * Run by name only: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {
    /**
     * A relative path, so it is resolved against the working directory of the test run.
     */
    static final Path STATE = new File("target/start-state").toPath();

    @Test
    public void start() throws Exception {
        // Created under Robolectric's temp directory before anything reads app data. On the first
        // run there is no saved state yet, and the copy into it does nothing.
        Path data = RuntimeEnvironment.getTempDirectory().createIfNotExists("me.zalvanix.sj-dataDir");
        copy(STATE, data);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://me.zalvanix.sj/" + R.raw.notify),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("me.zalvanix.sj", SplashActivity.class.getName());
        Activity top = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // At most ten screen hops. Each turn runs three seconds of main looper, which is enough
        // for the splash timers, and the loop stops as soon as no new activity was requested.
        // Earlier activities are not finished; top simply holds the latest one built.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) break;
            top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        // One more second lets the last screen's posted work settle before its views are printed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("== " + top.getClass().getName());
        print(top.getWindow().getDecorView());
        copy(data, STATE);
    }

    static void print(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole. TextViews with empty text are not printed.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    static void copy(Path from, Path to) throws Exception {
        // A missing source folder makes the copy a no-op.
        if (!Files.isDirectory(from)) return;
        // Files.walk visits each directory before its contents, so target folders exist before
        // their files are copied.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                // The relative path is resolved as a string against the target, and the root
                // itself maps to the target folder.
                Path t = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(t);
                else Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
