/*
 * Robolectric tests of the mod details screen. They cover opening and leaving it, downloading with
 * a storage permission check, progress and completion, the stored download state, opening the
 * file, the rate dialogs, and the count of opens between interstitial ads. Downloads are queued in
 * Robolectric's DownloadManager shadow. The helpers here click the download button, set the
 * request's status and byte counts by hand, and send the completion broadcast a device would send.
 */
package com.velvimex.mods.creeperpemcpe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.velvimex.mods.creeperpemcpe.dialogs.EmptySuccessfullyDialog;
import com.velvimex.mods.creeperpemcpe.dialogs.MinecraftDontInstallDialog;
import com.velvimex.mods.creeperpemcpe.dialogs.SuccessfullyDialog;
import com.velvimex.mods.creeperpemcpe.fragments.ModDetailsFragment;
import com.velvimex.mods.creeperpemcpe.model.modes;
import com.velvimex.mods.creeperpemcpe.utils.DownloadHelper;
import com.velvimex.mods.creeperpemcpe.utils.DownloadHelper.DownloadingState;
import com.velvimex.mods.creeperpemcpe.utils.LocalStorage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

public class ModDetailsFragmentTest extends AppTestBase {

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static ShadowDownloadManager downloads() {
        // The application's DownloadManager shadow holds the requests the fragment queued, so
        // tests can look them up by id.
        return shadowOf((DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private static void grantStorage() {
        // With the permission already granted, a download tap queues the file directly instead of
        // asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps download and, as the device would, reports the download running with these sizes. */
    private static DownloadManager.Request download(ModDetailsFragment fragment, long bytes, long total) {
        fragment.requireView().findViewById(R.id.downloadContainer).performClick();
        // Looks up the request by the id the fragment saved for its mod, so the click must have
        // queued it and stored the id before returning.
        DownloadManager.Request request = downloads().getRequest(LocalStorage.getIdForModInfo(context(), fragment.modInfo));
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(request).setBytesSoFar(bytes);
        shadowOf(request).setTotalSize(total);
        // Running the looper lets queued work pick up the new status and sizes.
        idle();
        return request;
    }

    private static void complete(DownloadManager.Request request, long id) {
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast carries the id, so the fragment can tell its own download from others.
        context().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    private static int visibility(Fragment fragment, int id) {
        return fragment.requireView().findViewById(id).getVisibility();
    }

    private static void tap(Fragment fragment, String dialogTag, int button) {
        ((DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(dialogTag))
                .requireDialog().findViewById(button).performClick();
        idle();
    }

    @Test
    public void tappedRowOpensItsDetailsOverTheListAndBackReturns() {
        DashBoardActivity activity = dashboard();
        ModDetailsFragment fragment = open(activity, 1);
        View view = fragment.requireView();
        assertEquals("Charged Creeper", ((TextView) view.findViewById(R.id.titleView)).getText().toString());
        assertEquals(5, ((ViewGroup) view.findViewById(R.id.dataGetRatings)).getChildCount());
        assertEquals(2, ((ViewGroup) view.findViewById(R.id.descImagesContainer)).getChildCount());
        assertEquals("About Charged Creeper", ((TextView) view.findViewById(R.id.descriptionView)).getText().toString());
        // The details take the list's place: the nav host becomes visible and the list is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_nav_host_fragment).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_list_modes).getVisibility());

        // Back closes only the details; the activity stays and the list returns.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.my_nav_host_fragment).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_list_modes).getVisibility());
    }

    @Test
    public void detailsLeftBeforeTheirScreenshotsResolveOpenTheNextRow() {
        DashBoardActivity activity = dashboard();
        list(activity).getChildAt(0).performClick();
        // Runs the transaction but does not idle, so the first details' queued loads are still
        // pending when back is pressed.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.onBackPressed();
        list(activity).getChildAt(1).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Idling now runs those late loads as well. The check below shows they do not change the
        // second row's details.
        idle();
        Fragment next = activity.getSupportFragmentManager().findFragmentById(R.id.my_nav_host_fragment);
        assertEquals("Charged Creeper", ((TextView) next.requireView().findViewById(R.id.titleView)).getText().toString());
    }

    @Test
    public void downloadQueuesTheFileShowsProgressAndOnCompletionOpenAndTheRateDialog() {
        grantStorage();
        ModDetailsFragment fragment = open(dashboard(), 1);
        DownloadManager.Request request = download(fragment, 30_000_000, 120_000_000);
        long id = LocalStorage.getIdForModInfo(context(), fragment.modInfo);
        // 0 would mean no id was stored for the mod.
        assertTrue(id != 0);
        assertEquals(Uri.parse("https://example.com/files/charged.mcpack"), shadowOf(request).getUri());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "charged.mcpack"),
                new File(shadowOf(request).getDestination().getPath()));
        assertEquals(View.VISIBLE, visibility(fragment, R.id.downloadingContainer));
        // Progress is bytes so far over total as a percentage: 30,000,000 of 120,000,000 gives 25.
        assertEquals(25, ((ProgressBar) fragment.requireView().findViewById(R.id.progressBar)).getProgress());

        complete(request, id);
        assertEquals(View.VISIBLE, visibility(fragment, R.id.btnOpen));
        assertEquals(View.GONE, visibility(fragment, R.id.downloadingContainer));
        // The rate dialog appears because LocalStorage's show-again flag defaults to true.
        assertTrue(fragment.getChildFragmentManager().findFragmentByTag("SuccessfullyDialog") instanceof SuccessfullyDialog);
    }

    @Test
    public void downloadAsksForStoragePermissionAndStartsOnceGranted() {
        DashBoardActivity activity = dashboard();
        ModDetailsFragment fragment = open(activity, 0);
        fragment.requireView().findViewById(R.id.downloadContainer).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Without the permission, the tap only asks for it and queues nothing.
        assertEquals(0, downloads().getRequestCount());

        grantStorage();
        // The result reaches the fragment through the activity, and granting it queues exactly one
        // download.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, downloads().getRequestCount());
    }

    @Test
    public void downloadErrorsAndOtherDownloadsLeaveTheStateAlone() {
        grantStorage();
        ModDetailsFragment fragment = open(dashboard(), 0);
        // An ftp URL makes downloadFile return 0, which leads to the error toast and leaves the
        // download button showing.
        fragment.modInfo.setMod("ftp://example.com/files/house.mcaddon");
        fragment.requireView().findViewById(R.id.downloadContainer).performClick();
        assertEquals("Download error. Please try later", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(fragment, R.id.downloadContainer));

        fragment.modInfo.setMod("https://example.com/files/house.mcaddon");
        download(fragment, 0, 100);
        long other = DownloadHelper.downloadFile(context(), "https://example.com/files/other.mcpack");
        // Completes a different download with its own id. The details must ignore it and keep
        // showing progress.
        complete(downloads().getRequest(other), other);
        assertEquals(View.GONE, visibility(fragment, R.id.btnOpen));
        assertEquals(View.VISIBLE, visibility(fragment, R.id.downloadingContainer));
    }

    @Test
    public void downloadStateFollowsTheStoredIdAndDownloadManagerStatus() {
        modes mod = new modes();
        mod.setMod("https://example.com/files/house.mcaddon");
        // A new mod has no stored id, so the status is NotDownloaded without any DownloadManager
        // query.
        assertEquals(DownloadingState.NotDownloaded, DownloadHelper.getDownloadingStatus(context(), mod));

        long id = DownloadHelper.downloadFile(context(), mod.getMod());
        LocalStorage.saveDownloadId(context(), mod, id);
        // Each status is paired with the expected state at the same index in states.
        int[] statuses = {DownloadManager.STATUS_PENDING, DownloadManager.STATUS_RUNNING, DownloadManager.STATUS_PAUSED,
                DownloadManager.STATUS_SUCCESSFUL, DownloadManager.STATUS_FAILED};
        DownloadingState[] states = {DownloadingState.Downloading, DownloadingState.Downloading,
                DownloadingState.Downloading, DownloadingState.Downloaded, DownloadingState.NotDownloaded};
        for (int i = 0; i < statuses.length; i++) {
            shadowOf(downloads().getRequest(id)).setStatus(statuses[i]);
            assertEquals(states[i], DownloadHelper.getDownloadingStatus(context(), mod));
        }
        // No request exists under id + 1, so the empty cursor gives NotDownloaded.
        LocalStorage.saveDownloadId(context(), mod, id + 1);
        assertEquals(DownloadingState.NotDownloaded, DownloadHelper.getDownloadingStatus(context(), mod));
    }

    @Test
    public void reopenedDetailsPickUpTheRunningDownload() {
        grantStorage();
        download(open(dashboard(), 0), 0, 200);

        // A new dashboard and details screen read the stored id. The RUNNING status shows the
        // progress view at once, without a new tap.
        ModDetailsFragment reopened = open(dashboard(), 0);
        assertEquals(View.VISIBLE, visibility(reopened, R.id.downloadingContainer));
        assertEquals(View.GONE, visibility(reopened, R.id.downloadContainer));
        DownloadManager.Request request = downloads().getRequest(LocalStorage.getIdForModInfo(context(), reopened.modInfo));
        shadowOf(request).setBytesSoFar(100);
        // Advancing the main looper by one second lets the screen read the new byte count: 100 of
        // 200 is 50.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(50, ((ProgressBar) reopened.requireView().findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void openOffersAChooserWhenAnAppHandlesTheFileElseTheNotInstalledDialog() {
        // On a device the public Downloads folder lies under the external storage root, which the
        // FileProvider paths name; Robolectric keeps the two apart.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        DashBoardActivity activity = dashboard();
        ModDetailsFragment fragment = open(activity, 0);
        // Called directly, so the completed state is reached without a real download.
        fragment.finishDownloading();
        idle();
        // No app handles the file yet, so the not-installed dialog shows and no activity starts.
        fragment.requireView().findViewById(R.id.btnOpen).performClick();
        idle();
        assertTrue(fragment.getChildFragmentManager().findFragmentByTag("MinecraftDontInstallDialog") instanceof MinecraftDontInstallDialog);
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName game = new ComponentName("game.package", "game.package.ImportActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // A VIEW filter for the content scheme lets the game's activity resolve the file's content
        // URI.
        filter.addDataScheme("content");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, filter);
        fragment.requireView().findViewById(R.id.btnOpen).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The URI goes through the app's FileProvider, with the downloads path and the name
        // house.mcaddon taken from m1's URL.
        assertEquals("content://com.velvimex.mods.creeperpemcpe.fileprovider/downloads/house.mcaddon", view.getDataString());
    }

    @Test
    public void neverIsStoredAndThePlainDialogShowsFromThenOn() {
        ModDetailsFragment fragment = open(dashboard(), 0);
        fragment.finishDownloading();
        idle();
        // Never writes false to the show-again flag.
        tap(fragment, "SuccessfullyDialog", R.id.btnNever);
        assertFalse(LocalStorage.isShowRateDialogAgain(context()));

        // With the flag false, the next completion shows the plain dialog instead of the rate
        // dialog.
        fragment.finishDownloading();
        idle();
        assertTrue(fragment.getChildFragmentManager().findFragmentByTag("EmptySuccessfullyDialog") instanceof EmptySuccessfullyDialog);
    }

    @Test
    public void laterStoresNothingAndRateOpensTheStorePage() {
        DashBoardActivity activity = dashboard();
        ModDetailsFragment fragment = open(activity, 0);
        fragment.finishDownloading();
        idle();
        // Later dismisses the dialog and leaves the flag true.
        tap(fragment, "SuccessfullyDialog", R.id.btnLater);
        assertTrue(LocalStorage.isShowRateDialogAgain(context()));
        assertNull(fragment.getChildFragmentManager().findFragmentByTag("SuccessfullyDialog"));

        fragment.finishDownloading();
        idle();
        // OK on the rate dialog opens the app's store page.
        tap(fragment, "SuccessfullyDialog", R.id.btnOk);
        assertEquals("market://details?id=com.velvimex.mods.creeperpemcpe", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void detailsOpensCountUpToShowAdsCountThenShowTheAdWhichResetsTheCount() {
        DashBoardActivity activity = dashboard();
        // Each of the first three opens adds one to the stored count without showing an ad, so the
        // count is 3 after the loop.
        for (int opens = 1; opens <= 3; opens++) {
            open(activity, 0);
            activity.onBackPressed();
            assertEquals(opens, LocalStorage.getOpensWithoutAd(activity));
        }
        assertEquals(0, LoadedInterstitialAd.shown);

        // The fourth open shows the interstitial and writes 0 back.
        open(activity, 0);
        assertEquals(1, LoadedInterstitialAd.shown);
        assertEquals(0, LocalStorage.getOpensWithoutAd(activity));

        activity.onBackPressed();
        // -1 lies outside the 0 to 3 range the loop produced; the next open still shows an ad, as
        // asserted below.
        LocalStorage.setOpensWithoutAd(activity, -1);
        ModDetailsFragment fragment = open(activity, 0);
        assertEquals(2, LoadedInterstitialAd.shown);

        // The download tap shows an ad as well, even though storage permission has not been
        // granted.
        fragment.requireView().findViewById(R.id.downloadContainer).performClick();
        assertEquals(3, LoadedInterstitialAd.shown);
    }
}
