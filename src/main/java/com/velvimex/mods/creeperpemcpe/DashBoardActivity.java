/*
 * Shows a list of mods fetched from Firestore and filtered to one category, with search, a
 * navigation drawer, banner and interstitial ads, and a details view. onCreate loads the ads.
 * findviews then wires the views, the adapter and two chained Firestore queries, and initlistener
 * routes the remaining clicks to onClick. The mod list lives in static fields of Share that the
 * adapter, the search filter and item clicks all use, so an item click's position is looked up in
 * whatever list the last search left there. List and details share the screen by toggling
 * visibility, and onBackPressed reverses what an item click changes.
 */
package com.velvimex.mods.creeperpemcpe;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.velvimex.mods.creeperpemcpe.adapters.ModsAdapter;
import com.velvimex.mods.creeperpemcpe.fragments.ModDetailsFragment;
import com.velvimex.mods.creeperpemcpe.model.modes;
import com.velvimex.mods.creeperpemcpe.utils.LocalStorage;

import java.util.ArrayList;
import java.util.List;

public class DashBoardActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView iv_menu, iv_search, id_cross;
    RecyclerView rv_list_modes;
    LinearLayout ll_searchTExt, ll_privacy_policy, ll_rate_app;
    EditText ed_search;
    TextView nodata;
    public InterstitialAd interstitialAd;
    FirebaseFirestore db;
    /**
     * Category names from the categories query; cleared before each refill so a repeated query
     * does not duplicate them.
     */
    ArrayList<String> categories = new ArrayList<>();
    /**
     * Scratch reference only; a fresh modes object is created for each Firestore document, so list
     * entries never share one instance.
     */
    modes modes_cl;
    DrawerLayout drawer_layout;
    NavigationView nvView;
    ModsAdapter modsAdapter;
    ProgressDialog progressDialog;
    RelativeLayout rl_sp;
    TextView tv_find_more;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board);
        db = FirebaseFirestore.getInstance();
        // The dialog cannot be cancelled by the user; it stays until the queries complete.
        progressDialog = ProgressDialog.show(DashBoardActivity.this, "", "Wait little bit...", true, false);
        progressDialog.show();

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.id_get_ads_interstitial));
        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);
        // Each time the interstitial is closed a new request is loaded, so isLoaded can be true
        // again by the next showInterstitialAd call.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest request = new AdRequest.Builder()
                        .build();
                interstitialAd.loadAd(request);

            }


        });
        // findviews must run before initlistener, because initlistener attaches listeners to views
        // that findviews looks up.
        findviews();
        initlistener();
    }

    /**
     * Shows the interstitial only if one has finished loading, and otherwise does nothing. After
     * showing it, the stored count of opens without an ad is reset to 0 through LocalStorage.
     */
    public void showInterstitialAd() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                LocalStorage.setOpensWithoutAd(DashBoardActivity.this, 0);
            }
        }
    }


    private void findviews() {
        iv_menu = findViewById(R.id.iv_menu);
        iv_search = findViewById(R.id.iv_search);
        id_cross = findViewById(R.id.id_cross);
        ll_searchTExt = findViewById(R.id.ll_searchTExt);
        ll_rate_app = findViewById(R.id.ll_rate_app);
        ll_privacy_policy = findViewById(R.id.ll_privacy_policy);
        ed_search = findViewById(R.id.ed_search);
        nodata = findViewById(R.id.nodata);

        ed_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field makes the cursor visible and asks the input method to show the
                // keyboard.
                ed_search.setCursorVisible(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(ed_search, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter's filter result replaces the shared list, so later item clicks index
                // into the filtered results rather than the full list.
                Share.main_category_list_data = modsAdapter.filter(s.toString());
                // The clear button is visible only while the field holds text.
                if (ed_search.getText().toString().equalsIgnoreCase("")) {
                    id_cross.setVisibility(View.GONE);
                } else {
                    id_cross.setVisibility(View.VISIBLE);
                }
                // An empty filter result swaps the list for the no-data message.
                if (Share.main_category_list_data.size() == 0) {
                    nodata.setVisibility(View.VISIBLE);
                    rv_list_modes.setVisibility(View.GONE);
                } else {
                    nodata.setVisibility(View.GONE);
                    rv_list_modes.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rl_sp = findViewById(R.id.rl_sp);
        tv_find_more = findViewById(R.id.tv_find_more);
        tv_find_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                find_more_app();
            }
        });

        rv_list_modes = findViewById(R.id.rv_list_modes);
        // The adapter is built on the shared list object, which the Firestore callback later fills
        // before calling notifyDataSetChanged, so the list starts empty and fills in when the
        // query returns.
        modsAdapter = new ModsAdapter(DashBoardActivity.this, Share.main_category_list_data);
        rv_list_modes.setLayoutManager(new LinearLayoutManager(DashBoardActivity.this));
        rv_list_modes.setAdapter(modsAdapter);

        modsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClickLister(View view, int position) {
                // The position from the adapter is looked up in the current shared list, and the
                // chosen mod is stored in Share.mode_details before ModDetailsFragment replaces
                // the container's content.
                Share.mode_details = Share.main_category_list_data.get(position);
                // These views are hidden and the fragment container is shown; onBackPressed
                // restores them while the container is visible.
                rv_list_modes.setVisibility(View.GONE);
                nodata.setVisibility(View.GONE);
                rl_sp.setVisibility(View.GONE);
                iv_search.setVisibility(View.INVISIBLE);
                findViewById(R.id.my_nav_host_fragment).setVisibility(View.VISIBLE);
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.my_nav_host_fragment, new ModDetailsFragment());
                // commitAllowingStateLoss lets the transaction commit even after the activity
                // state has been saved, where commit would throw; the cost is that this change can
                // be lost if that state is restored.
                transaction.commitAllowingStateLoss();
            }
        });

        // Categories are read first and mods only after that query succeeds. The progress dialog
        // is dismissed when the mods are listed or when either query fails.
        db.collection("categories").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    categories.clear();
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        // Concatenating with an empty string turns a missing name into the text
                        // null rather than a null entry.
                        categories.add(document.get("name") + "");
                    }
                    db.collection("mods").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                // Both shared lists are emptied before refilling, so a repeated
                                // load replaces rather than appends; the temp list receives the
                                // same objects as the main list.
                                Share.main_category_list_data.clear();
                                Share.temp_main_category_list_data.clear();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    modes_cl = new modes();
                                    Log.d("TAG", document.getId() + " => " + document.getData());

                                    // Only documents whose category equals the cate_name string
                                    // resource, ignoring case, are kept. For example, with
                                    // cate_name set to Creeper, a document with category creeper
                                    // is listed and one with category Zombie is skipped.
                                    if (document.getData().get("category").toString().equalsIgnoreCase(getResources().getString(R.string.cate_name))) {

                                        // Each text field is concatenated with an empty string, so
                                        // a missing field is stored as the text null. The rating
                                        // is fixed at 5 for every mod.
                                        modes_cl.setCategory(document.getData().get("category") + "");
                                        modes_cl.setDescription(document.getData().get("description") + "");
                                        modes_cl.setMod(document.getData().get("mod") + "");
                                        modes_cl.setThumbnail(document.getData().get("thumbnail") + "");
                                        modes_cl.setTitle(document.getData().get("title") + "");
                                        modes_cl.setRating(5);
                                        Log.e("screenShots", "onComplete: " + document.getData().get("screenShots"));
                                        // The screenShots value is cast unchecked to a list of
                                        // strings, and a missing field gives null.
                                        modes_cl.setScreenShots((List<String>) document.getData().get("screenShots"));
                                        Share.main_category_list_data.add(modes_cl);
                                        Share.temp_main_category_list_data.add(modes_cl);
                                        // Notifying inside the loop refreshes the list once for
                                        // each kept document.
                                        modsAdapter.notifyDataSetChanged();
                                    }
                                    Log.e("MODES_SIZE", "onComplete: " + Share.main_category_list_data.size());

                                }
                            } else {
                                Log.d("TAG", "Error getting documents: ", task.getException());
                            }
                            // Reached after both success and failure of the mods query, so the
                            // dialog is dismissed once this callback runs.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                } else {
                    Log.d("TAG", "Error getting documents: ", task.getException());
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        });


        drawer_layout = findViewById(R.id.drawer_layout);
        nvView = findViewById(R.id.nvView);

        drawer_layout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // Bringing the drawer and navigation view to the front when opened keeps them
                // drawn above sibling views; requestLayout asks for a layout pass after the
                // reorder.
                drawer_layout.bringToFront();
                drawer_layout.requestLayout();
                nvView.bringToFront();

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });


        rv_list_modes = findViewById(R.id.rv_list_modes);

    }

    private void initlistener() {
        // All five views share this activity's onClick, which tells them apart by view id.
        iv_menu.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        id_cross.setOnClickListener(this);
        ll_rate_app.setOnClickListener(this);
        ll_privacy_policy.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, passing an empty name where SplashActivity
        // passes its class name.
        Share.loadGoogleAds(DashBoardActivity.this, "");

    }

    @Override
    public void onBackPressed() {
        // A visible details container means the details view is showing, so back returns to the
        // list rather than closing the activity.
        if (findViewById(R.id.my_nav_host_fragment).getVisibility() == View.VISIBLE) {
            // Restores the views hidden on item click. The fragment stays in its container, which
            // is only hidden.
            rv_list_modes.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
            rl_sp.setVisibility(View.VISIBLE);
            iv_search.setVisibility(View.VISIBLE);
            findViewById(R.id.my_nav_host_fragment).setVisibility(View.GONE);
        } else {
            // finish ends the activity directly instead of using the default back handling.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu:
                // The menu button toggles the drawer at the start edge.
                if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
                    drawer_layout.closeDrawer(GravityCompat.START);
                } else {
                    drawer_layout.openDrawer(GravityCompat.START);
                }
                break;
            case R.id.iv_search:
                // Opening the search shows the search bar, hides rl_sp and turns the icon into a
                // close icon, and closing it reverses all three. Closing does not clear the typed
                // text, so the filtered list stays.
                if (ll_searchTExt.getVisibility() == View.GONE) {
                    ll_searchTExt.setVisibility(View.VISIBLE);
                    rl_sp.setVisibility(View.GONE);
                    iv_search.setImageDrawable(getResources().getDrawable(R.drawable.ic_close));
                } else {
                    iv_search.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_search_24));
                    ll_searchTExt.setVisibility(View.GONE);
                    rl_sp.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.id_cross:
                // Clearing the text fires onTextChanged with an empty string, which refilters and
                // hides this button.
                ed_search.setText("");
                break;
            case R.id.ll_rate_app:
                rate_app();
                break;
            case R.id.ll_privacy_policy:
                startActivity(new Intent(DashBoardActivity.this, PrivacyPolicyActivity.class));
                break;

        }
    }


    /**
     * Opens this app's store page through the market scheme. If no installed app handles that
     * scheme, the ActivityNotFoundException leads to the same page in a browser.
     */
    private void rate_app() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Same pattern as rate_app, but for the developer page named by BuildConfig.DEVELOPER_ID.
     */
    private void find_more_app() {
        Uri uri = Uri.parse("market://developer?id=" + BuildConfig.DEVELOPER_ID);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=" + BuildConfig.DEVELOPER_ID)));
        }
    }
}
