/*
 * Runs the app's main screen. On creation it sets up the layout, toolbar, navigation drawer and
 * theme, creates the banner helpers and an in-app billing processor, then opens either a fragment
 * named in the launching intent or the drawer's initial item. Drawer selections either run a
 * helper action, start another activity, or open a navigation item. Back presses step through
 * Variables.fragment_name_list, a shared list of opened fragment names, and at its root the app
 * exits only on a second press within two seconds. Through the FragmentInterface methods, callers
 * can load and show interstitial, banner and rectangle ads or start the ad-removal purchase.
 */
package com.ralberel.packages.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.ralberel.packages.R;
import com.ralberel.packages.ads.AdsBanner;
import com.ralberel.packages.ads.AdsBanner_element;
import com.ralberel.packages.ads.AdsInterstitial;
import com.ralberel.packages.interfaces.FragmentInterface;
import com.ralberel.packages.interfaces.InterfaceBackPress;
import com.ralberel.packages.interfaces.InterstitialBackListener;
import com.ralberel.packages.interfaces.NavDrawerCallback;
import com.ralberel.packages.items.NavItem;
import com.ralberel.packages.util.Helper;
import com.ralberel.packages.util.Variables;
import com.google.android.gms.ads.AdView;

public class ActivityMain extends ActivityAppParrent implements NavDrawerCallback, FragmentInterface, BillingProcessor.IBillingHandler {


    private static final String TAG = "ActivityMain";

    private static final String KEY_COUNT = "COUNT";

    AdsBanner adsBanner;
    AdsBanner_element adsBanner_element;
    AdsInterstitial adsInterstitial;
    BillingProcessor bp;
    /**
     * The rectangle banner last shown through onShowRectangleBanner. It is kept so it can be
     * destroyed when hidden or on back press, and it is null when none is active.
     */
    AdView adBanner;
    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "initializeImageLoader");
        initializeImageLoader();
        Log.d(TAG, "initHideStatusBar");
        initHideStatusBar();
        Log.d(TAG, "getsize");
        getsize();
        Log.d(TAG, "setContentView");
        setContentView(R.layout.activity_main);
        Log.d(TAG, "initToolbar_for_main");
        initToolbar_for_main(true);
        adsBanner = new AdsBanner(this);
        adsBanner_element = new AdsBanner_element(this);
        // Purchase results come back to this activity's onProductPurchased and onBillingError; the
        // processor is released in onDestroy.
        bp = new BillingProcessor(this, Variables.apiKey, this);
        initNavigationDrawer();
        initColorTheme(true, false);
        // prefs must be assigned here, before checkStartOpenMenu reads it and before any purchase
        // callback writes to it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Runs after initNavigationDrawer because both this and checkStartOpenMenu use
        // mNavigationDrawerFragment.
        checkLoadedFragment(savedInstanceState);
        checkStartOpenMenu();
    }

    private void checkLoadedFragment(Bundle savedInstanceState) {
        boolean openedDeeplinkPage = false;
        Log.d(TAG, "checkLoadedFragment");
        Bundle bundle = getIntent().getExtras();
        // A deep link carries a Class under FRAGMENT_CLASS, which is created through its
        // no-argument constructor and shown with the FRAGMENT_DATA string array and the activity
        // title. If creation throws, the stack trace is printed and the flag stays false.
        if (bundle != null && getIntent().getExtras().containsKey(FRAGMENT_CLASS)) {
            try {
                Class fragmentClass = (Class) getIntent().getExtras().getSerializable(FRAGMENT_CLASS);
                if (fragmentClass != null) {
                    String[] data = getIntent().getExtras().getStringArray(FRAGMENT_DATA);
                    showFragment((Fragment) fragmentClass.newInstance(), data, getTitle().toString());
                    openedDeeplinkPage = true;
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // A non-null savedInstanceState means the fragment manager restores earlier fragments, so
        // the initial drawer item is loaded only on a fresh start with no deep link.
        if (savedInstanceState == null && !openedDeeplinkPage) {
            mNavigationDrawerFragment.loadInitialItem();
        }
    }

    private void checkStartOpenMenu() {
        // The user's setting, keyed by navigation_view_pref, wins. Variables.menuOpenOnStart is
        // used only while that preference is unset.
        boolean checkBox = prefs.getBoolean(getString(R.string.navigation_view_pref), Variables.menuOpenOnStart);
        Log.d(TAG, "onCreate: checkBox "+checkBox);
        if (checkBox){
            mNavigationDrawerFragment.openDrawer();
        }

    }

    public void openDrawer() {
        mNavigationDrawerFragment.openDrawer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("NewApi")
    @Override
    public void onNavigationDrawerItemSelected(int position, NavItem navItem) {
        // While Variables.downloadRunning is above zero, drawer selections are ignored and only a
        // toast is shown. onBackPressed applies the same rule.
        if (Variables.downloadRunning > 0) {
            Toast mToast = Toast.makeText(this, "Please wait. You are downloading file.", Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();

        } else {
            // Routing compares the item title with string resources. Changing one of those strings
            // changes which branch runs, and any title that matches none of them is opened as a
            // navigation item.
            String item = navItem.getTitle();

            if (item.equals(getString(R.string.share))) {
                Helper.initShareApplication(this);

            } else if (item.equals(getString(R.string.rate))) {
                Helper.initRateApplication(this);

            } else if (item.equals(getString(R.string.remove_ads))) {
                bp.purchase(this, Variables.productId);
            } else if(item.equals(getString(R.string.offerwal_activity))){
                Helper.initOpenActivity(this, ActivityOfferWall.class);
            }else if (item.equals(getString(R.string.settings))) {
                Helper.initOpenActivity(this, ActivitySettings.class);
            } else {
                Log.d(TAG, "onNavigationDrawerItemSelected: " + navItem.getTitle());
                openNavigationItem(navItem);
            }
        }
    }


    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        if (Variables.downloadRunning > 0) {
            Toast mToast = Toast.makeText(this, "Please wait. You are downloading file.", Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();

        } else {
            // Any rectangle banner is destroyed first, even when this press only closes the
            // drawer.
            if (adBanner != null) {
                Log.d(TAG, "adViewBanner!=null");
                adsBanner_element.destroyBannerAds(adBanner);
                adBanner = null;
            }

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            // Order of handling: an open drawer is closed first. Then a fragment implementing
            // InterfaceBackPress may consume the press. Only if it doesn't does the shared name
            // list decide between exiting and opening the drawer.
            if(mNavigationDrawerFragment.isDrawerOpen()){
                mNavigationDrawerFragment.closeDrawer();
            } else if (fragment instanceof InterfaceBackPress) {

                // NOTE Check if fragment handle him self this "onBackPress" by interface
                if (!((InterfaceBackPress) fragment).handleBackPress()) {
                    if (Variables.fragment_name_list.size() == 1) {
                        // Double-back exit: the first press sets the flag and shows a toast, and a
                        // handler clears the flag after 2000 ms. A second press inside that window
                        // finishes the activity.
                        if (doubleBackToExitPressedOnce) {
                            finish();
                            return;
                        }

                        this.doubleBackToExitPressedOnce = true;
                        Toast.makeText(this, R.string.back_pressed, Toast.LENGTH_SHORT).show();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                doubleBackToExitPressedOnce = false;
                            }
                        }, 2000);
                    } else {
                        mNavigationDrawerFragment.openDrawer();
                    }
                }

            } else if (Variables.fragment_name_list.size() == 1) {
                if (doubleBackToExitPressedOnce) {
                    finish();
                    return;
                }
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, R.string.back_pressed, Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);

            } else if (Variables.fragment_name_list != null && Variables.fragment_name_list.size() != 1) {
                Log.d(TAG, "back_frgm_name_before: " + Variables.fragment_name_list);
                // Example: with [A, B, C] the target is B. C and B are both removed, leaving [A],
                // and then the NavItem mapped to B in Variables.navItemMap is opened.
                String back_frgm_name = Variables.fragment_name_list.get(Variables.fragment_name_list.size() - 2);
                Log.d(TAG, "back_frgm_name: " + back_frgm_name);
                Variables.fragment_name_list.remove(Variables.fragment_name_list.size()-1);
                Variables.fragment_name_list.remove(Variables.fragment_name_list.size()-1);
                openNavigationFragment(Variables.navItemMap.get(back_frgm_name));
                Log.d(TAG, "back_frgm_name_after: " + Variables.fragment_name_list);

            }
        }
    }

    @Override
    public void openNavigationFragment(NavItem navItem) {
        openNavigationItem(navItem);
    }

    @Override
    public void onLoadInter() {
        // Each call builds a new AdsInterstitial that replaces the previous one, so onShowInter
        // always uses the one created last.
        adsInterstitial = new AdsInterstitial(this);
        Log.d(TAG, "New ads frag");
        adsInterstitial.loadInterstitialwithlistener();
    }

    @Override
    public void onShowInter(boolean screen, InterstitialBackListener inter) {
        try {
            // Any exception raised while showing is caught and only logged; it is not passed on to
            // the caller.
            adsInterstitial.ShowInter(screen, inter);
        } catch (Exception e) {
            Log.d(TAG, "Error show inter");
        }
    }

    @Override
    public void onShowRectangleBanner(Boolean screen, AdView recbanner) {
        if (screen) {
            {
                // The view is switched to a software layer before ads are loaded into it. It is
                // then remembered so back press or a later hide can destroy it.
                recbanner.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                adsBanner_element.initBannerAds(recbanner);
                adBanner = recbanner;
            }

        } else if (adBanner != null) {
            // When hiding, a banner is destroyed only if one is remembered; otherwise nothing
            // happens.
            Log.d(TAG, "adViewBanner!=null");
            adsBanner_element.destroyBannerAds(adBanner);
            adBanner = null;
        }
    }


    @Override
    public void onShowBanner(Boolean screen) {
        // Variables.bannerShown records the banner state. ActivityOfferWall and ActivitySettings
        // read it to show or destroy their own banner.
        if (screen) {
            findViewById(R.id.bannerAdLayout).setVisibility(View.VISIBLE);
            adsBanner.initBannerAds(findViewById(R.id.adView));
            Variables.bannerShown = true;
        } else {
            findViewById(R.id.bannerAdLayout).setVisibility(View.GONE);
            adsBanner.destroyBannerAds(findViewById(R.id.adView));
            Variables.bannerShown = false;
        }
    }

    @Override
    public void onRemoveAds() {
        bp.purchase(this, Variables.productId);
    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // A completed purchase clears the in-memory flag and stores false under premium_pref. The
        // activity then restarts with its own intent, so the screen is rebuilt under the new flag.
        Variables.isNotPremium = false;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getString(R.string.premium_pref), false);
        editor.apply();
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // The same toast is shown for every billing error; errorCode and error are not inspected.
        Toast mToast = Toast.makeText(this, "Error during the purchase", Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }


    @Override
    protected void onPause() {
        Log.d(TAG, "onPause: "+Variables.navItemList.size());


        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: "+Variables.navItemList.size());
        super.onResume();
        // If the shared Variables.navItemList is empty on resume, ActivityLoading is started on
        // top of this activity. This activity is not finished here.
        if(Variables.navItemList.isEmpty()){
            startActivity(new Intent(this,ActivityLoading.class));
        }
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop: "+Variables.navItemList.size());
        super.onStop();
    }

    @Override
    protected void onPostResume() {
        Log.d(TAG, "onPostResume: "+Variables.navItemList.size());
        super.onPostResume();

    }

    @Override
    protected void onDestroy() {
        // bp is null only if onCreate never reached its creation. Otherwise the billing connection
        // is released before the activity goes away.
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();

    }

}
