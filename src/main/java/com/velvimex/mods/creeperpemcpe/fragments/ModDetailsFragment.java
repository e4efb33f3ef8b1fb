/*
 * Shows the details of one mod taken from the shared Share.mode_details holder and manages
 * downloading and opening that mod's file. onCreateView fills the image pager, title, rating
 * stars, Firebase-resolved screenshots and HTML description, then wires the Download and Open
 * buttons. startDownloading checks storage permission, queues the file through DownloadHelper,
 * stores the id in LocalStorage and starts a Handler runnable that polls DownloadManager every
 * second. onResume resumes or rebuilds that polling and registers a completion receiver, and
 * onPause stops both. Either the poll or the receiver calls finishDownloading, which switches the
 * UI to the Open button and shows a dialog.
 */
package com.velvimex.mods.creeperpemcpe.fragments;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.velvimex.mods.creeperpemcpe.DashBoardActivity;
import com.velvimex.mods.creeperpemcpe.R;
import com.velvimex.mods.creeperpemcpe.Share;
import com.velvimex.mods.creeperpemcpe.adapters.ImagePagerAdapter;
import com.velvimex.mods.creeperpemcpe.dialogs.EmptySuccessfullyDialog;
import com.velvimex.mods.creeperpemcpe.dialogs.MinecraftDontInstallDialog;
import com.velvimex.mods.creeperpemcpe.dialogs.SuccessfullyDialog;
import com.velvimex.mods.creeperpemcpe.model.modes;
import com.velvimex.mods.creeperpemcpe.utils.DownloadHelper;
import com.velvimex.mods.creeperpemcpe.utils.LocalStorage;

import java.io.File;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ModDetailsFragment extends Fragment {

    public static final String ARG_ITEM_ID = "itemId";

    /**
     * Read once in onCreate; when it is null, onCreateView returns the bare layout with no data
     * and no listeners.
     */
    public modes modInfo;
    private View view;
    private static final int RC_WRITE_PERMISSIONS = 1000;
    /**
     * Delay in milliseconds between two progress polls.
     */
    private static final long UPDATE_PERIOD = 1000L;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * the polling runnable runs on that thread.
     */
    public Handler handler = new Handler();
    /**
     * Non-null means polling is active or paused; run() only reposts itself while this is
     * non-null, so setting it to null ends the loop, and onResume uses it to choose between
     * resuming and rebuilding.
     */
    public Runnable handlerRunnable;


    /**
     * Assigned only when modInfo is non-null; used to show interstitial ads.
     */
    DashBoardActivity mainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        modInfo = Share.mode_details;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mod_details, container, false);
        setHasOptionsMenu(true);

        // Returning here also skips showInterstitialAds, which relies on mainActivity, still null
        // at this point.
        if (modInfo == null) {
            return view;
        }

        mainActivity = (DashBoardActivity) requireActivity();

        ViewPager viewPager = view.findViewById(R.id.viewPager);
        viewPager.setAdapter(new ImagePagerAdapter(getContext(), modInfo.getThumbnail()));
        CircleIndicator circleIndicator = view.findViewById(R.id.circleIndicator);
        circleIndicator.setViewPager(viewPager);
        circleIndicator.setVisibility(View.GONE);

        TextView titleView = view.findViewById(R.id.titleView);
        titleView.setText(modInfo.getTitle());

        ViewGroup dataGetRatings = view.findViewById(R.id.dataGetRatings);
        // The rating is a count of star views, not a fraction.
        setRating(dataGetRatings, modInfo.getRating());

        ViewGroup descImagesContainer = view.findViewById(R.id.descImagesContainer);
        setDescriptionImages(descImagesContainer, modInfo.getScreenShots());

        TextView descriptionView = view.findViewById(R.id.descriptionView);
        descriptionView.setText(HtmlCompat.fromHtml(modInfo.getDescription(), HtmlCompat.FROM_HTML_MODE_LEGACY));


        View download = view.findViewById(R.id.downloadContainer);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad is requested on every Download click, before the download starts.
                mainActivity.showInterstitialAd();
                startDownloading();
            }
        });

        view.findViewById(R.id.btnOpen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDownloadedFile();
            }
        });


        // The ad is shown only when the open counter has reached its limit (see
        // showInterstitialAds).
        showInterstitialAds();
        return view;
    }

    /**
     * The file is looked up in the public Downloads folder under the last path segment of the mod
     * URL, so a URL ending in /files/creeper.mcaddon maps to Downloads/creeper.mcaddon;
     * FileProvider.getUriForFile throws IllegalArgumentException if that folder is not covered by
     * the provider's configured paths.
     */
    private void openDownloadedFile() {
        String authority = "com.velvimex.mods.creeperpemcpe.fileprovider";
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), Uri.parse(modInfo.getMod()).getLastPathSegment());
        Uri fileUri = FileProvider.getUriForFile(requireContext(), authority, file);

        Intent openIntent = new Intent(Intent.ACTION_VIEW);
        openIntent.setData(fileUri);
        // Without this grant the receiving app could not read the content URI.
        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooser = Intent.createChooser(openIntent, "Choose Minecraft to install file:");
        PackageManager packageManager = requireActivity().getPackageManager();
        List<ResolveInfo> activities;
        // MATCH_ALL on Android M and later stops the query from being narrowed by default
        // filtering, so every handler is counted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            activities = packageManager.queryIntentActivities(openIntent, PackageManager.MATCH_ALL);
        }else {
            activities = packageManager.queryIntentActivities(openIntent, 0);
        }

        // When no activity can view the file, the Minecraft-not-installed dialog replaces an empty
        // chooser.
        boolean isIntentSafe = activities.size() > 0;

        if (isIntentSafe) {
            startActivity(chooser);
        } else {
            showDialogMainCraftDontFound();
        }
    }

    /**
     * Content URIs ask the ContentResolver; any other scheme maps the lower-cased extension, so a
     * URL ending in a.ZIP resolves through "zip".
     */
    private String getMimeType(Uri uri, Context context) {
        String mimeType;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
                    .toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }
        return mimeType;
    }

    @Override
    public void onStart() {
        // The activity title is cleared each time the fragment becomes visible, before
        // super.onStart runs.
        showDetailsToolbar();
        super.onStart();
    }

    private void showDetailsToolbar() {
        requireActivity().setTitle("");
    }

    private void hideElement(int id) {
        // Looks up the id in the activity's view hierarchy, not the fragment's own view.
        requireActivity().findViewById(id).setVisibility(View.GONE);
    }

    private void showElement(int id) {
        requireActivity().findViewById(id).setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Called only because onCreateView set setHasOptionsMenu(true).
        inflater.inflate(R.menu.rate_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * Clearing first keeps repeated calls from stacking stars; a rating of 3 inflates three views,
     * and 0 or a negative value leaves the group empty.
     */
    private void setRating(ViewGroup viewGroup, int rating) {
        viewGroup.removeAllViews();
        for (int i = 0; i < rating; i++) {
            viewGroup.addView(LayoutInflater.from(requireContext()).inflate(R.layout.data_ratings, viewGroup, false));
        }

    }

    /**
     * With show_ads_count at 3, stored counts 0, 1 and 2 are only incremented to 1, 2 and 3. Once
     * the count reaches 3 (or is negative), the ad shows. This method never resets the counter, so
     * from then on every open shows the ad.
     */
    private void showInterstitialAds() {
        int userCount = LocalStorage.getOpensWithoutAd(requireContext());
        int adsCount = getResources().getInteger(R.integer.show_ads_count);
        if (userCount >= adsCount || userCount < 0) {
            mainActivity.showInterstitialAd();
        }else {
            LocalStorage.setOpensWithoutAd(requireContext(), ++userCount);
        }
    }

    /**
     * EasyPermissions calls this method again once the permission is granted, through the
     * forwarding in onRequestPermissionsResult, so it must stay argument-free.
     */
    @AfterPermissionGranted(RC_WRITE_PERMISSIONS)
    private void startDownloading(){
        Context context = getContext();
        // The context is null when the fragment is detached, and nothing is started then.
        if (context== null) return;

        boolean hasWritePermission = EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWritePermission) {
            queuedDownloadId = DownloadHelper.downloadFile(requireContext(), modInfo.getMod());
            // DownloadHelper returning 0 is treated as a failed enqueue.
            if (queuedDownloadId == 0) {
                Toast.makeText(context, "Download error. Please try later", Toast.LENGTH_LONG).show();
            } else {
                // The id is saved per mod so that onResume and the completion receiver can find
                // this download after the fragment is recreated.
                LocalStorage.saveDownloadId(context, modInfo, queuedDownloadId);
                final long downloadId = queuedDownloadId;
                // Polls the download progress until the runnable is cleared
                handlerRunnable = new Runnable() {
                    @Override
                    public void run() {
                        updateDownloadProgress(downloadId);
                        if (handlerRunnable != null) {
                            // The runnable reposts itself every UPDATE_PERIOD until it is nulled
                            // by completion, by 100% progress or by the receiver.
                            handler.postDelayed(handlerRunnable, UPDATE_PERIOD);
                        }
                    }
                };
                handler.post(handlerRunnable);

                // The UI switches to the progress view at once, without waiting for the first
                // poll.
                updateState(DownloadHelper.DownloadingState.Downloading);

            }
        } else {
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.rationale_write_permission),
                    RC_WRITE_PERMISSIONS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Id of the download started in this fragment; 0 after a failed enqueue.
     */
    long queuedDownloadId;
    /**
     * Id read back from LocalStorage when onResume finds the mod still downloading.
     */
    long idForModInfo;

    @Override
    public void onResume() {
        super.onResume();
        // onPause only removed the pending post and kept the runnable, so posting it again resumes
        // polling right away.
        if (handlerRunnable != null) {
            handler.post(handlerRunnable);
        } else {
            // With no live runnable, as after recreation, the UI is set from DownloadHelper's
            // stored state, and polling is rebuilt only if the mod is still downloading and has a
            // stored id.
            DownloadHelper.DownloadingState state = DownloadHelper.getDownloadingStatus(requireContext(), modInfo);
            updateState(state);
            if (state == DownloadHelper.DownloadingState.Downloading) {
                idForModInfo = LocalStorage.getIdForModInfo(requireContext(), modInfo);
                // A stored id of 0 means none was saved, so no polling is started.
                if (idForModInfo != 0) {
                    final long downloadId = idForModInfo;
                    handlerRunnable = new Runnable() {
                        @Override
                        public void run() {
                            updateDownloadProgress(downloadId);
                            if (handlerRunnable != null) {
                                handler.postDelayed(handlerRunnable, UPDATE_PERIOD);
                            }
                        }
                    };
                    handler.post(handlerRunnable);
                }
            }
        }

        // The completion receiver is active only between onResume and onPause, matching the
        // unregister there.
        requireContext().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void showDialogMainCraftDontFound() {
        MinecraftDontInstallDialog dialog = new MinecraftDontInstallDialog();
        dialog.show(getChildFragmentManager(), MinecraftDontInstallDialog.class.getSimpleName());
    }

    private void showDialogSuccessfully() {
        // The rate dialog appears only while LocalStorage still allows it; otherwise a plain
        // success dialog is shown.
        if(LocalStorage.isShowRateDialogAgain(requireContext())) {
            SuccessfullyDialog dialog = new SuccessfullyDialog();
            dialog.show(getChildFragmentManager(), SuccessfullyDialog.class.getSimpleName());
        }else {
            showDialogEmptySuccessfully();
        }
    }

    private void showDialogEmptySuccessfully() {
        EmptySuccessfullyDialog successfullyDialog = new EmptySuccessfullyDialog();
        successfullyDialog.show(getChildFragmentManager(), EmptySuccessfullyDialog.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The runnable reference is kept, so onResume can post it again.
        handler.removeCallbacks(handlerRunnable);
        requireContext().unregisterReceiver(receiver);
    }

    /**
     * Each of the three known states shows exactly one of Download, progress or Open and hides the
     * other two.
     */
    private void updateState(DownloadHelper.DownloadingState state) {
        View openBtn = view.findViewById(R.id.btnOpen);
        View downloadingContainer = view.findViewById(R.id.downloadingContainer);
        View downloadBtnSmall = view.findViewById(R.id.downloadContainer);

        switch (state) {
            case NotDownloaded: {
                downloadBtnSmall.setVisibility(View.VISIBLE);
                downloadingContainer.setVisibility(View.GONE);
                openBtn.setVisibility(View.GONE);
                break;
            }
            case Downloading: {
                openBtn.setVisibility(View.GONE);
                downloadBtnSmall.setVisibility(View.GONE);
                downloadingContainer.setVisibility(View.VISIBLE);
                break;
            }
            case Downloaded: {
                openBtn.setVisibility(View.VISIBLE);
                downloadBtnSmall.setVisibility(View.GONE);
                downloadingContainer.setVisibility(View.GONE);
                break;
            }
            // Any other state leaves the current visibility unchanged.
            default: {
                break;
            }
        }
    }

    private void setDownloadProgress(int percent) {
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        progressBar.setProgress(percent);
    }

    /**
     * Fires for every DownloadManager completion while registered, so it filters by the id stored
     * for this mod.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                long expectedId = LocalStorage.getIdForModInfo(context, modInfo);
                // Broadcasts for other downloads, and broadcasts without the id extra (which
                // default to 0), are ignored.
                if (downloadId != expectedId || downloadId == 0) {
                    return;
                }

                DownloadManager.Query query = new DownloadManager.Query();
                DownloadManager manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
                query.setFilterById(downloadId);
                Cursor c = manager.query(query);
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    // A poll that already saw the success has finished the download and shown
                    // Open, so it is not finished twice.
                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)
                            && view.findViewById(R.id.btnOpen).getVisibility() != View.VISIBLE) {
                        finishDownloading();
                    }
                }
                // Polling stops whatever the final status is, so a failed download also ends the
                // loop; the cursor is closed afterwards.
                handler.removeCallbacks(handlerRunnable);
                handlerRunnable = null;
                c.close();
            }
        }
    };

    /**
     * Reached either from a poll that sees STATUS_SUCCESSFUL or from the completion receiver.
     */
    public void finishDownloading() {
        updateState(DownloadHelper.DownloadingState.Downloaded);
        setDownloadProgress(100);
        showDialogSuccessfully();
    }

    /**
     * The row is re-queried on each poll. With 512000 of 2048000 bytes done, 512000*100/2048000
     * gives 25; multiplying by 100L keeps the product in long arithmetic, so large files do not
     * overflow int.
     */
    private void updateDownloadProgress(long downloadId) {
        DownloadManager downloadManager = (DownloadManager)requireContext().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(q);
        if (cursor.moveToFirst()) {
            int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // Finishing here makes the Open button visible, which in turn keeps the receiver from
            // finishing a second time.
            if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                handler.removeCallbacks(handlerRunnable);
                handlerRunnable = null;
                finishDownloading();
            }
            final int dl_progress = (int) ((bytes_downloaded * 100L) / bytes_total);
            // Reaching 100% stops polling even before the status turns successful; the completion
            // receiver then takes over.
            if (dl_progress >= 100) {
                handler.removeCallbacks(handlerRunnable);
                handlerRunnable = null;
            }
            setDownloadProgress(dl_progress);
        }
        // The cursor is closed whether or not a row was found.
        cursor.close();
    }

    /**
     * Each storage path is resolved to a download URL asynchronously, so images are added as their
     * URLs arrive, which need not follow list order.
     */
    private void setDescriptionImages(ViewGroup viewGroup, List<String> urls) {

        viewGroup.removeAllViews();

        for (int i = 0; i < urls.size(); i++) {
            FirebaseStorage.getInstance().getReference().child(urls.get(i)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    Log.e("DOWNLOADURL", "onSuccess: "+uri);
                    // The view is inflated only after the URL resolves, so a fragment that was
                    // left meanwhile adds nothing.
                    if (!isAdded()) {
                        return;
                    }
                    final View descriptionImage = LayoutInflater.from(requireContext())
                            .inflate(R.layout.data_img_description, viewGroup, false);
                    AppCompatImageView imageView = descriptionImage.findViewById(R.id.ivDescImage);
                    Glide.with(requireActivity()).load(uri).into(imageView);
                    // The image view is appended to the container only after Glide has been given
                    // the URL to load into it.
                    viewGroup.addView(descriptionImage);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // A failed lookup is only logged, so that screenshot is left out.
                    Log.e("FAILUREEXCEPTION", "onFailure: "+e.getLocalizedMessage());
                    Log.e("FAILUREEXCEPTION", "onFailure: "+e.getMessage());

                }
            });
        }

    }
}
