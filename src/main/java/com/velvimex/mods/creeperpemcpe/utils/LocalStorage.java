package com.velvimex.mods.creeperpemcpe.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvimex.mods.creeperpemcpe.model.modes;

/**
 * Values the app keeps on the device: the count of details opens without an ad, the download id
 * of each mod, and whether the rate prompt may show again.
 */
public class LocalStorage {
    private static final String PREFERENCES = "local_storage";
    private static final String OPENS_WITHOUT_AD = "opens_without_ad";
    private static final String DOWNLOAD_ID = "download_id_";
    private static final String SHOW_RATE_DIALOG = "show_rate_dialog";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static int getOpensWithoutAd(Context context) {
        // 0 until the first details open is counted.
        return preferences(context).getInt(OPENS_WITHOUT_AD, 0);
    }

    public static void setOpensWithoutAd(Context context, int count) {
        // apply() writes to disk later, but reads through the same preferences see the new value
        // at once.
        preferences(context).edit().putInt(OPENS_WITHOUT_AD, count).apply();
    }

    /**
     * The id is kept under the mod's download URL, so each mod has its own.
     */
    public static void saveDownloadId(Context context, modes mod, long id) {
        // Two mods with the same URL share one id, and the later save overwrites the earlier.
        preferences(context).edit().putLong(DOWNLOAD_ID + mod.getMod(), id).apply();
    }

    public static long getIdForModInfo(Context context, modes mod) {
        // 0 when nothing is stored, which DownloadHelper treats as NotDownloaded.
        return preferences(context).getLong(DOWNLOAD_ID + mod.getMod(), 0);
    }

    public static boolean isShowRateDialogAgain(Context context) {
        // True until the user picks "never" in the rate dialog.
        return preferences(context).getBoolean(SHOW_RATE_DIALOG, true);
    }

    public static void setNeverShowRateDialogAgain(Context context) {
        preferences(context).edit().putBoolean(SHOW_RATE_DIALOG, false).apply();
    }
}
