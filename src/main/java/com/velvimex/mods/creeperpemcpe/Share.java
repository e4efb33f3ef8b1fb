package com.velvimex.mods.creeperpemcpe;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.velvimex.mods.creeperpemcpe.model.modes;

import java.util.ArrayList;

/**
 * State shared by the screens: the listed mods, the full list that search filters, and the mod
 * the details screen shows.
 */
public class Share {
    /**
     * These lists are static and outlive any one activity, so a reopened dashboard has to clear
     * them before refilling them, or every mod is listed twice.
     */
    public static ArrayList<modes> main_category_list_data = new ArrayList<>();
    /**
     * Search filters rows out of this full list into main_category_list_data, so clearing the
     * search can restore every row.
     */
    public static ArrayList<modes> temp_main_category_list_data = new ArrayList<>();
    public static modes mode_details;

    /**
     * Initialises the Mobile Ads SDK so that the activity's banner and interstitial can load.
     */
    public static void loadGoogleAds(Activity activity, String screen) {
        MobileAds.initialize(activity);
    }
}
