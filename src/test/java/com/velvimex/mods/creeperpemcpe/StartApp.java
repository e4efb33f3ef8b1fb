package com.velvimex.mods.creeperpemcpe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Runs the app the way Android does, with Robolectric as the host: the splash, then the dashboard
 * it opens, and prints the title of each row the dashboard lists. Not a test; run it with
 * mvn test -Dtest=StartApp [-Dfirestore.data=FILE] [-Dstorage.root=FOLDER].
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Two seconds reaches the splash delay, so the dashboard intent is queued by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The started intent is passed on so the dashboard gets whatever extras the splash set.
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class, next).setup().get();
        AppTestBase.idle();
        for (String title : AppTestBase.rows(dashboard)) {
            System.out.println(title);
        }
    }
}
