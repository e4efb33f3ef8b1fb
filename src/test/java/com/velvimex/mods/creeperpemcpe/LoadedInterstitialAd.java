package com.velvimex.mods.creeperpemcpe;

import com.google.android.gms.ads.InterstitialAd;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays an interstitial that has loaded, as the ad network would give on a device, and counts
 * the times it is shown.
 */
@Implements(InterstitialAd.class)
public class LoadedInterstitialAd {
    static int shown;

    @Implementation
    protected boolean isLoaded() {
        // Always loaded, so a show is never skipped for lack of an ad.
        return true;
    }

    @Implementation
    protected void show() {
        // Static; AppTestBase resets it before each test.
        shown++;
    }
}
