/*
 * Base class for the Robolectric tests. Before each test it clears the static lists in Share and
 * the interstitial counter. It then writes a three-mod, two-category JSON data set and three
 * copies of the launcher image into a temporary folder, and sets system properties to those paths.
 * The static helpers build a dashboard, lay out its list at a fixed size so rows exist as
 * children, read the row titles, and click a row to reach the details fragment. Each helper that
 * triggers work runs the main looper until idle, so queued tasks finish before the assertions.
 */
package com.velvimex.mods.creeperpemcpe;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvimex.mods.creeperpemcpe.fragments.ModDetailsFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Feeds the Firestore and Storage stand-ins from a small data set and drives the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void writeData() throws IOException {
        // Share's lists and LoadedInterstitialAd.shown are static and live across tests in one
        // JVM, so they must be reset here before every test.
        Share.main_category_list_data.clear();
        Share.temp_main_category_list_data.clear();
        Share.mode_details = null;
        LoadedInterstitialAd.shown = 0;
        // m2's category is upper case while m1's is not. The tests expect both m1 and m2 on the
        // dashboard and never m3, whose category is Zombie.
        String json = "{\"categories\": {\"c1\": {\"name\": \"Creeper\"}, \"c2\": {\"name\": \"Zombie\"}},"
                + " \"mods\": {" + mod("m1", "Creeper", "Creeper House", "house.mcaddon") + ","
                + mod("m2", "CREEPER", "Charged Creeper", "charged.mcpack") + ","
                + mod("m3", "Zombie", "Zombie Pack", "zombie.mcaddon") + "}}";
        File data = folder.newFile("firestore.json");
        Files.write(data.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // The path is relative to the working directory, so the tests have to run from the module
        // folder for this read to succeed.
        byte[] image = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
        for (String name : new String[]{"thumb.png", "shot1.png", "shot2.png"}) {
            Files.write(folder.newFile(name).toPath(), image);
        }
        System.setProperty("firestore.data", data.getPath());
        System.setProperty("storage.root", folder.getRoot().getPath());
    }

    private static String mod(String id, String category, String title, String file) {
        // The description starts with a bold tag, so tests can check that the details screen shows
        // "About <title>" with the markup rendered away.
        return "\"" + id + "\": {\"category\": \"" + category + "\", \"title\": \"" + title + "\","
                + " \"description\": \"<b>About</b> " + title + "\", \"mod\": \"https://example.com/files/" + file + "\","
                + " \"thumbnail\": \"thumb.png\", \"screenShots\": [\"shot1.png\", \"shot2.png\"]}";
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DashBoardActivity dashboard() {
        // setup() takes the activity through create, start, resume and visible; idle() then runs
        // whatever those steps posted.
        DashBoardActivity activity = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        idle();
        return activity;
    }

    static RecyclerView list(DashBoardActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_list_modes);
        // Measures and lays out at 1080 by 1920 pixels, because a RecyclerView creates its row
        // children only during a layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static List<String> rows(DashBoardActivity activity) {
        RecyclerView list = list(activity);
        List<String> titles = new ArrayList<>();
        // Only rows that are on screen are children. Three short rows fit in 1920 pixels, so every
        // listed mod is counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.titleView)).getText().toString());
        }
        return titles;
    }

    static ModDetailsFragment open(DashBoardActivity activity, int position) {
        // position is a child index. It equals the adapter position only while the list is not
        // scrolled.
        list(activity).getChildAt(position).performClick();
        idle();
        // The cast expects the details fragment to be in the nav host container once the click and
        // idle have run.
        return (ModDetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.my_nav_host_fragment);
    }
}
