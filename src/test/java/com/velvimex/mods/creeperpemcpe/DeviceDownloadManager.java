/*
 * Adjusts two answers of Robolectric's ShadowDownloadManager while keeping the requests it stores.
 * enqueue never returns 0, and the downloaded and total byte columns can be read with getInt.
 */
package com.velvimex.mods.creeperpemcpe;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Makes Robolectric's DownloadManager answer as a device does: ids start at 1, and the byte
 * columns read through getInt.
 */
@Implements(DownloadManager.class)
public class DeviceDownloadManager extends ShadowDownloadManager {

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        // An id of 0 would read as "no download" in LocalStorage and DownloadHelper. The request
        // at 0 is removed and queued again to take the next id.
        if (id == 0) {
            remove(0);
            id = super.enqueue(request);
        }
        return id;
    }

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        return new CursorWrapper(super.query(query)) {
            @Override
            public int getInt(int column) {
                if (column == getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                        || column == getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)) {
                    // Reads the value as a long and narrows it. Sizes below 2^31, such as
                    // 120,000,000, keep their value.
                    return (int) getLong(column);
                }
                return super.getInt(column);
            }
        };
    }
}
