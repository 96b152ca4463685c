/*
 * Shows the offer wall as tabs, one FragmentOfferWall for each distinct category found in
 * Variables.offerItemList. getCategories collects the categories into a set, and initTabsMap turns
 * that set into the inherited tabs map keyed by position from 0. The map is then handed to
 * initTabs and to initTabLayout, which hides the tab strip when there is at most one tab. The
 * FragmentInterface ad callbacks do nothing here, and back simply finishes with a slide animation.
 */
package com.ralberel.packages.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.View;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.ralberel.packages.R;
import com.ralberel.packages.ads.AdsBanner;
import com.ralberel.packages.fragment.FragmentOfferWall;
import com.ralberel.packages.fragment.FragmentTabAbstract;
import com.ralberel.packages.interfaces.FragmentInterface;
import com.ralberel.packages.interfaces.InterstitialBackListener;
import com.ralberel.packages.items.NavItem;
import com.ralberel.packages.util.Variables;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ActivityOfferWall extends ActivityAppParrent implements FragmentInterface {

    private static final int LAYOUT = R.layout.activity_offerwall;
    private static final String TAG = "ActivityOfferWall";
    AdsBanner adsBanner;
    BillingProcessor bp;
    /**
     * Being a HashSet, it drops duplicate categories, and its iteration order is not the order of
     * offerItemList. Tab positions therefore don't follow the offer order.
     */
    private HashSet<String> categoryList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        initHideStatusBar();
        initializeImageLoader();
        setContentView(LAYOUT);
        adsBanner = new AdsBanner(this);
        // Must run before initTabs, because it creates and fills the tabs map that initTabs reads.
        initTabsMap();

        initTabs(tabs);
        initTabLayout(tabs);
        initToolbar(true);
        initColorTheme(true, true);
        // The banner follows the state that ActivityMain stored in Variables.bannerShown.
        if (Variables.bannerShown) {
            adsBanner.initBannerAds(findViewById(R.id.adView));
        } else {
            adsBanner.destroyBannerAds(findViewById(R.id.adView));
        }
    }

    private void initTabsMap() {
        int position = 0;

        getCategories();
        tabs = new HashMap<>();
        // Example: categories {Games, Apps} give tabs 0 and 1, each a separate FragmentOfferWall
        // titled with its category. Which category gets position 0 depends on the set's order.
        for (String categoryName :
                categoryList) {
            FragmentOfferWall fragmentOfferWall = FragmentOfferWall.getInstance();
            fragmentOfferWall.setTitle(categoryName);
            tabs.put(position, fragmentOfferWall);

            position++;
        }
    }

    private void initTabLayout(Map<Integer, FragmentTabAbstract> mTabs) {
        Log.d(TAG, "initTabLayout: " + mTabs.size());
        // A single category hides the tab strip, and so does an empty offer list, which produces
        // zero tabs.
        if (mTabs.size() <= 1) {
            TabLayout tabLayout = findViewById(R.id.tabLayout);
            tabLayout.setVisibility(View.GONE);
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
        finish();
        // Replaces the default exit transition with a slide animation.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

    }

    private void getCategories() {
        categoryList = new HashSet<>();
        // Each offer adds its category, so a category shared by many offers still yields a single
        // tab.
        for (int i = 0; i < Variables.offerItemList.size(); i++) {

            String category = Variables.offerItemList.get(i).getCategory();

            categoryList.add(category);
        }

    }
}
