/*
 * Shows the settings screen by opening a NavItem for FragmentSettings in this activity. It sets up
 * the toolbar and theme the same way as the other activities, and shows or removes a banner to
 * match Variables.bannerShown. The FragmentInterface ad callbacks do nothing here. On back it
 * removes "Settings" from the shared fragment name list, if present, before finishing, so the list
 * ActivityMain walks back through no longer holds that entry.
 */
package com.ralberel.packages.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.ralberel.packages.R;
import com.ralberel.packages.ads.AdsBanner;
import com.ralberel.packages.fragment.FragmentSettings;
import com.ralberel.packages.interfaces.FragmentInterface;
import com.ralberel.packages.interfaces.InterstitialBackListener;
import com.ralberel.packages.items.NavItem;
import com.ralberel.packages.util.Variables;
import com.google.android.gms.ads.AdView;

public class ActivitySettings extends ActivityAppParrent implements FragmentInterface {
    private static final int LAYOUT = R.layout.activity_settings;
    private static final String TAG = "ActivitySettings";
    AdsBanner adsBanner;
    BillingProcessor bp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHideStatusBar();
        setContentView(LAYOUT);
        adsBanner = new AdsBanner(this);
        initToolbar(true);
        initColorTheme(true, false);

        // Settings opens through the same openNavigationItem path as drawer items, so it is shown
        // in this activity's own layout.
        openNavigationItem(new NavItem(getString(R.string.settings), R.drawable.ic_settings, NavItem.EXTRA, FragmentSettings.class, null, true, true, true, true));

        // The banner mirrors Variables.bannerShown, as set by ActivityMain.
        if (Variables.bannerShown) {
            adsBanner.initBannerAds(findViewById(R.id.adView));
        } else {
            adsBanner.destroyBannerAds(findViewById(R.id.adView));
        }
    }

    @Override
    public void openNavigationFragment(NavItem navItem) {
        openNavigationItem(navItem);
    }

    @Override
    public void onLoadInter() {

    }

    @Override
    public void onShowInter(boolean screen, InterstitialBackListener inter) {

    }

    @Override
    public void onShowRectangleBanner(Boolean screen, AdView adView) {

    }

    @Override
    public void onShowBanner(Boolean screen) {

    }

    @Override
    public void onRemoveAds() {
        bp.purchase(this, Variables.productId);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // List.remove(Object) drops only the first "Settings" entry; any further copies stay in
        // the list.
        if (Variables.fragment_name_list.contains("Settings")) {
            Log.d(TAG, "contains Settings"+"polniy spisok"+Variables.fragment_name_list);
            Variables.fragment_name_list.remove("Settings");
            Log.d(TAG, "polniy spisok posle udaleniya "+Variables.fragment_name_list);
        }
        finish();
        // Uses the same slide-out transition as the offer wall screen when closing.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

    }


}
