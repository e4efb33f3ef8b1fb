/*
 * Wraps the system DownloadManager for mod files. downloadFile queues a request and returns its
 * id, which callers keep through LocalStorage. getDownloadingStatus later reads that stored id
 * back and maps the DownloadManager row's status to one of three states. The two methods share no
 * fields; the only link between them is the id kept in preferences under the mod's URL.
 */
package com.velvimex.mods.creeperpemcpe.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.velvimex.mods.creeperpemcpe.model.modes;

/**
 * Queues mod files with the system DownloadManager and reads back the state of a mod's download.
 */
public class DownloadHelper {

    /**
     * NotDownloaded covers three cases: no stored id, a failed download, and an id whose row no
     * longer exists. In each of them the user can start again.
     */
    public enum DownloadingState {
        NotDownloaded, Downloading, Downloaded
    }

    /**
     * Saves the file in the public Downloads folder under the URL's last path segment. Returns the
     * download id, or 0 when the request cannot be queued.
     */
    public static long downloadFile(Context context, String url) {
        Uri uri = Uri.parse(url);
        try {
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // The file name comes from the URL's last path segment, so a URL ending in
            // files/charged.mcpack saves as Downloads/charged.mcpack.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            return manager.enqueue(request);
        } catch (IllegalArgumentException | IllegalStateException e) {
            return 0;
        }
    }

    public static DownloadingState getDownloadingStatus(Context context, modes mod) {
        long id = LocalStorage.getIdForModInfo(context, mod);
        // 0 is LocalStorage's default when no id was ever saved for this URL.
        if (id == 0) {
            return DownloadingState.NotDownloaded;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
        try {
            // An empty cursor means the stored id has no row in DownloadManager, for example after
            // it was removed.
            if (!cursor.moveToFirst()) {
                return DownloadingState.NotDownloaded;
            }
            switch (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    return DownloadingState.Downloaded;
                case DownloadManager.STATUS_FAILED:
                    return DownloadingState.NotDownloaded;
                // Pending, running and paused all count as downloading.
                default:
                    return DownloadingState.Downloading;
            }
        } finally {
            // Runs on every return path, including the early return for an empty cursor.
            cursor.close();
        }
    }
}
