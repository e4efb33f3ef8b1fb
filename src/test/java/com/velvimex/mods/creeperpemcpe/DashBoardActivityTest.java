/*
 * Robolectric tests of the dashboard screen. They cover loading the list and its progress dialog,
 * reuse of a recycled row, reopening the screen, title search, and the drawer with the activities
 * its items start. Each test starts from the fresh data set written by the base class.
 */
package com.velvimex.mods.creeperpemcpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

public class DashBoardActivityTest extends AppTestBase {

    @Test
    public void dashboardListsTheModsOfItsCategoryAndClosesTheProgressDialog() throws InterruptedException {
        DashBoardActivity activity = dashboard();
        // The latest dialog is the one the dashboard created while loading its mods.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        assertEquals(Arrays.asList("Creeper House", "Charged Creeper"), rows(activity));
        View row = list(activity).getChildAt(0);
        // Five children are expected in the rating container, although the data gives no rating
        // and the field reads 0.
        assertEquals(5, ((ViewGroup) row.findViewById(R.id.dataGetRatings)).getChildCount());
        ImageView thumbnail = row.findViewById(R.id.postImageView);
        // Glide decodes off the main thread. The loop therefore polls up to 100 times at 50 ms
        // (about 5 s), running the looper each time so the loaded image can be delivered.
        for (int i = 0; i < 100 && thumbnail.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull(thumbnail.getDrawable());

        // A failed query closes the progress dialog too.
        System.setProperty("firestore.data", new File(folder.getRoot(), "missing.json").getPath());
        // The second dashboard creates its own progress dialog, which getLatestDialog then
        // returns.
        dashboard();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void recycledRowGetsNoThumbnailFromTheItemItShowedBefore() {
        DashBoardActivity activity = dashboard();
        RecyclerView list = list(activity);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        ImageView thumbnail = holder.itemView.findViewById(R.id.postImageView);
        // Clears any load already running for row 0, so the tag checked below can only come from
        // the two binds that follow.
        Glide.with(activity).clear(thumbnail);
        // No file of this name was written to the temporary folder.
        Share.main_category_list_data.get(1).setThumbnail("missing.png");

        // The row is bound to the first mod, then reused for the second before the first's URL
        // arrives; the second mod's thumbnail can't be found.
        list.getAdapter().bindViewHolder(holder, 0);
        // Rebinds the same holder, as RecyclerView does when it reuses a row for another item.
        list.getAdapter().bindViewHolder(holder, 1);
        idle();
        // A null tag means no Glide view target is left attached to the ImageView after both
        // binds.
        assertNull(thumbnail.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
    }

    @Test
    public void reopenedDashboardListsEachModOnce() {
        // Leaves the first dashboard. The static lists in Share still hold its mods when the
        // second dashboard loads.
        dashboard().onBackPressed();

        DashBoardActivity again = dashboard();
        assertEquals(Arrays.asList("Creeper House", "Charged Creeper"), rows(again));
        // A size of 2 shows that the reload replaced the search list instead of appending to it.
        assertEquals(2, Share.temp_main_category_list_data.size());
    }

    @Test
    public void searchFiltersByTitleIgnoringCaseAndCrossClearsIt() {
        DashBoardActivity activity = dashboard();
        activity.findViewById(R.id.iv_search).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_searchTExt).getVisibility());
        EditText search = activity.findViewById(R.id.ed_search);

        // Rows are read right after setText, so filtering must apply straight from the text
        // change. Upper-case input still matches the mixed-case title.
        search.setText("CHARGED");
        assertEquals(Collections.singletonList("Charged Creeper"), rows(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_cross).getVisibility());

        // With no match, the empty-state view shows and the list is hidden.
        search.setText("diamond");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nodata).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_list_modes).getVisibility());

        // The cross empties the field, and the full list comes back with the empty-state view
        // hidden.
        activity.findViewById(R.id.id_cross).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.nodata).getVisibility());
        assertEquals(Arrays.asList("Creeper House", "Charged Creeper"), rows(activity));
    }

    /** Draws frames until the drawer's slide animation, which runs from draw passes, ends. */
    private static void settle(DashBoardActivity activity) {
        // draw needs some canvas to run; a 1 by 1 bitmap is enough because only the animation
        // timing matters.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms advance the clock by about 0.96 s.
        for (int frame = 0; frame < 60; frame++) {
            activity.getWindow().getDecorView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void drawerTogglesAndItsItemsStartWhatTheyName() {
        DashBoardActivity activity = dashboard();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.iv_menu).performClick();
        settle(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.findViewById(R.id.iv_menu).performClick();
        settle(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // getNextStartedActivity removes the intent it returns, so each assert sees only the
        // activity started by the click just before it.
        activity.findViewById(R.id.ll_privacy_policy).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ll_rate_app).performClick();
        assertEquals("market://details?id=com.velvimex.mods.creeperpemcpe",
                shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.tv_find_more).performClick();
        assertEquals("market://developer?id=Sample+Dev+Studio", shadowOf(activity).getNextStartedActivity().getDataString());

        // Without a store app the rate item falls back to the web page.
        Application application = RuntimeEnvironment.getApplication();
        Uri page = Uri.parse("https://play.google.com/store/apps/details?id=com.velvimex.mods.creeperpemcpe");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web page intent now resolves, to this browser entry; nothing resolves the store
        // intent.
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
        // Makes startActivity throw for intents no activity resolves, so the store intent fails
        // and the click falls back to the web page.
        shadowOf(application).checkActivities(true);
        activity.findViewById(R.id.ll_rate_app).performClick();
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getData());
    }
}
