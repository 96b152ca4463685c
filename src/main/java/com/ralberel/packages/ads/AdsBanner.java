/*
 * Builds one SMART_BANNER AdView for Variables.bannerID and its AdRequest in the constructor. The
 * request extras depend on the consent status ConsentInformation reports at that moment and on
 * Variables.underAge. Either init method then adds that AdView to the given container and loads
 * the request, but only when the unit id is non-empty, the container has no children and
 * Variables.isNotPremium is true. destroyBannerAds destroys the AdView and empties the container.
 * The constructor must run first, since it alone assigns adView and bannerRequest.
 */
package com.ralberel.packages.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ralberel.packages.util.Variables;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdsBanner {
    private static final String TAG = "AdsBanner==> ";

    /**
     * Built once in the constructor and reused by each loadAd call.
     */
    private AdRequest bannerRequest;

    /**
     * Stays null when the consent status matches none of the switch cases.
     */
    private AdView adView = null;

    public AdsBanner(Context context){
        // Carries only the G content-rating cap and is used only for personalized requests while
        // Variables.underAge is set.
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");

        // Sent with both NON_PERSONALIZED and UNKNOWN requests.
        Bundle nonPersonalizedExtras = new Bundle();
        nonPersonalizedExtras.putString("npa", "1");


                    // The G content-rating cap joins the non-personalized bundle only when
                    // Variables.underAge is set.
                    if (Variables.underAge) {
                        Log.d(TAG, "banner underAge " + Variables.underAge);
                        nonPersonalizedExtras.putString("max_ad_content_rating", "G");
                    }

                    // The status is read only here, so a later consent change does not alter the
                    // request of an instance already built.
                    ConsentInformation consentInformation = ConsentInformation.getInstance(context);
                    ConsentStatus consentStatus = consentInformation.getConsentStatus();
                    Log.d(TAG, "status " + consentStatus);


                   switch (consentStatus) {
                        case PERSONALIZED:
                            // Make ads personalized.
                            {


                                // Every case creates an AdView with the same size and unit id; the
                                // cases differ only in the request extras.
                                adView = new AdView(context);
                                adView.setAdSize(AdSize.SMART_BANNER);
                                adView.setAdUnitId(Variables.bannerID);

                                // Personalized requests carry no "npa". When Variables.underAge is
                                // set they still get the G content-rating cap; otherwise they carry
                                // no extras at all.
                                if (Variables.underAge) {
                                    Log.d(TAG, "bannerRequest underAge " + Variables.underAge);
                                    bannerRequest = new AdRequest.Builder()
                                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                            .addTestDevice("6F4820435F87FE9BFDFD40316FB7A374")
                                            .addTestDevice("956067815AB577ECCC22517033643DAA")
                                            .addTestDevice("A18399EC0FF4A65A394B3DD803CF5946")
                                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                            .build();
                                } else {
                                    bannerRequest = new AdRequest.Builder()
                                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                            .addTestDevice("6F4820435F87FE9BFDFD40316FB7A374")
                                            .addTestDevice("956067815AB577ECCC22517033643DAA")
                                            .addTestDevice("A18399EC0FF4A65A394B3DD803CF5946")
                                            .build();
                                }
                                Log.d(TAG, "requested " + consentStatus + " bannerid " + Variables.bannerID);


                            }
                            break;

                        case NON_PERSONALIZED:
                            // Make ads non-personalized.
                            adView = new AdView(context);
                            adView.setAdSize(AdSize.SMART_BANNER);
                            adView.setAdUnitId(Variables.bannerID);

                            bannerRequest = new AdRequest.Builder()
                                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                    .addTestDevice("6F4820435F87FE9BFDFD40316FB7A374")
                                    .addTestDevice("956067815AB577ECCC22517033643DAA")
                                    .addTestDevice("A18399EC0FF4A65A394B3DD803CF5946")
                                    .addNetworkExtrasBundle(AdMobAdapter.class, nonPersonalizedExtras)
                                    .build();
                            Log.d(TAG, "requested " + consentStatus);

                            break;

                        // UNKNOWN is handled the same way as NON_PERSONALIZED, using
                        // nonPersonalizedExtras.
                        case UNKNOWN:


                            adView = new AdView(context);
                            adView.setAdSize(AdSize.SMART_BANNER);
                            adView.setAdUnitId(Variables.bannerID);


                            bannerRequest = new AdRequest.Builder()
                                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                    .addTestDevice("6F4820435F87FE9BFDFD40316FB7A374")
                                    .addTestDevice("956067815AB577ECCC22517033643DAA")
                                    .addTestDevice("A18399EC0FF4A65A394B3DD803CF5946")
                                    .addNetworkExtrasBundle(AdMobAdapter.class, nonPersonalizedExtras)
                                    .build();


                            Log.d(TAG, "requested " + consentStatus);

                            break;
                    }


                }

    /**
     * adContainer serves as the parent view. Its child-count check turns a second call into a
     * no-op once the banner has been added. Variables.bannerID must not be null, because equals is
     * called on it.
     */
    public void initBannerAds(AdView adContainer) {
            if (!Variables.bannerID.equals("") && adContainer.getChildCount() == 0 && Variables.isNotPremium) {
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(adView);
              Log.d(TAG, " banner_LOADING" );
            adView.loadAd(bannerRequest);
                // Both callbacks only log or defer to the base class, so the container stays
                // visible whether or not an ad loads.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);

                    }

                    @Override
                    public void onAdLoaded() {
                        Log.d(TAG, " showing" );
                        super.onAdLoaded();
                    }

                });






        }
        // Logged on both paths, after the guarded block.
        Log.d(TAG, "else");
    }
    /**
     * Uses the same guard, steps and listener as initBannerAds.
     */
    public void initBannerAds_element(AdView adContainer) {
        if (!Variables.bannerID.equals("") && adContainer.getChildCount() == 0 && Variables.isNotPremium) {
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(adView);
            Log.d(TAG, " banner_LOADING" );
            adView.loadAd(bannerRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);

                }

                @Override
                public void onAdLoaded() {
                    Log.d(TAG, " showing" );
                    super.onAdLoaded();
                }

            });


        }
        Log.d(TAG, "else");
    }

    /**
     * Destroys adView even if it was never added, then removes the container's children;
     * adContainer must not be null. Nothing here rebuilds adView, so showing another banner takes
     * a new instance.
     */
    public void destroyBannerAds(AdView adContainer){
        if (adView != null){
            adView.destroy();
        }
        if (adContainer.getChildCount() > 0){
            adContainer.removeAllViews();
        }
    }
}
