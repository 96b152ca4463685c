/*
 * Callbacks a fragment uses on its host for banners, interstitials, ad removal and navigation.
 */
package com.ralberel.packages.interfaces;

import com.ralberel.packages.items.NavItem;
import com.google.android.gms.ads.AdView;

public interface FragmentInterface {
    void onShowBanner(Boolean bannerVisible);
    void onShowRectangleBanner(Boolean bannerRectangle, AdView view);
    void openNavigationFragment(NavItem m);
    void onShowInter(boolean percent, InterstitialBackListener listener);
    void onRemoveAds();
    void onLoadInter();
}
