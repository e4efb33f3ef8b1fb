/*
 * Shows a full-screen portrait splash for 2000 ms, then opens DashBoardActivity and finishes
 * itself. setAdDelay posts one Runnable on a Handler created with the activity. onPause and onStop
 * remove it, and onResume posts it again only when is_pause shows the screen was left, so the
 * countdown is never pending twice. onResume also calls Share.loadGoogleAds on every resume.
 */
package com.velvimex.mods.creeperpemcpe;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

public class SplashActivity extends Activity {
    private FirebaseAnalytics mFirebaseAnalytics;
    //this boolean is for check status of application
    private boolean isInForeGround = false;
    String TAG = "TAG";
    Runnable runnable;
    private Handler timeoutHandler = new Handler();
    private boolean is_pause = false;

    Activity activity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before the content view is set, so the window setup
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Log.e(TAG, "onCreate: " + Locale.getDefault().getLanguage());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_splash_screen);
        setAdDelay();

    }

    private void nextScreen() {
        Log.d("splashscreen", "----------1>");
        startActivity(new Intent(SplashActivity.this, DashBoardActivity.class));
        // finish removes the splash from the back stack, so pressing back on the dashboard does
        // not return here.
        finish();
    }

    private void setAdDelay() {

        runnable = new Runnable() {
            @Override
            public void run() {
                nextScreen();
            }
        };

        // The delay is 2000 ms. Leaving the screen cancels it, and returning posts it again.
        timeoutHandler.postDelayed(runnable, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(runnable);
        }
        is_pause = true;

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
        is_pause = true;
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(runnable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        is_pause = true;

    }

    @Override
    protected void onResume() {
        super.onResume();
        isInForeGround = true;
        Share.loadGoogleAds(activity, getClass().getSimpleName());
        // The first onResume after onCreate finds is_pause false, so only setAdDelay's post is
        // pending. After a return, the full 2000 ms starts again rather than the time that was
        // left.
        if (is_pause) {
            is_pause = false;
            timeoutHandler.postDelayed(runnable, 2000);
        }

    }

}
