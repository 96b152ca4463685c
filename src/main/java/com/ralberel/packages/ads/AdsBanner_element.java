/*
 * Prepares a single MEDIUM_RECTANGLE AdView for Variables.banner_RECTANGLE_ID, together with its
 * AdRequest, in the constructor. The request extras come from the consent status
 * ConsentInformation gives at that time and from Variables.underAge. initBannerAds and
 * initBannerAds_element run the same steps: when the unit id is non-empty, the container has no
 * children and Variables.isNotPremium holds, they make the container visible, add the AdView and
 * load the request. destroyBannerAds tears the view down and clears the container. The constructor
 * must run first, as it alone assigns adView and bannerRequest.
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

public class AdsBanner_element {
    private static final String TAG = "AdsBanner==> ";

    /**
     * Assigned once by the constructor and passed to every loadAd call.
     */
    private AdRequest bannerRequest;

    /**
     * Left null if the consent status matches none of the switch cases.
     */
    private AdView adView = null;

    public AdsBanner_element(Context context){
        // Holds only the G content-rating cap and is attached only to personalized requests while
        // Variables.underAge is set.
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");

        // Attached to the requests for both the NON_PERSONALIZED and UNKNOWN statuses.
        Bundle nonPersonalizedExtras = new Bundle();
        nonPersonalizedExtras.putString("npa", "1");


                    // Only when Variables.underAge is set does the non-personalized bundle also cap
                    // content at the G rating.
                    if (Variables.underAge) {
                        Log.d(TAG, "banner underAge " + Variables.underAge);
                        nonPersonalizedExtras.putString("max_ad_content_rating", "G");
                    }

                    // Consent is sampled only here, so changing it later has no effect on the
                    // request this instance has prepared.
                    ConsentInformation consentInformation = ConsentInformation.getInstance(context);
                    ConsentStatus consentStatus = consentInformation.getConsentStatus();
                    Log.d(TAG, "status " + consentStatus);


                   switch (consentStatus) {
                        case PERSONALIZED:
                            // Make ads personalized.
                            {


                                // All three cases build the view the same way; only the request
                                // extras differ.
                                adView = new AdView(context);
                                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                                adView.setAdUnitId(Variables.banner_RECTANGLE_ID);

                                // A personalized request never sets "npa". The G cap is added only
                                // when Variables.underAge is set; otherwise the request has no
                                // extras.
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
                                Log.d(TAG, "requested " + consentStatus + " bannerid " + Variables.banner_RECTANGLE_ID);


                            }
                            break;

                        case NON_PERSONALIZED:
                            // Make ads non-personalized.
                            adView = new AdView(context);
                            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                            adView.setAdUnitId(Variables.banner_RECTANGLE_ID);

                            bannerRequest = new AdRequest.Builder()
                                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                    .addTestDevice("6F4820435F87FE9BFDFD40316FB7A374")
                                    .addTestDevice("956067815AB577ECCC22517033643DAA")
                                    .addTestDevice("A18399EC0FF4A65A394B3DD803CF5946")
                                    .addNetworkExtrasBundle(AdMobAdapter.class, nonPersonalizedExtras)
                                    .build();
                            Log.d(TAG, "requested " + consentStatus);

                            break;

                        // UNKNOWN gets the same non-personalized request as NON_PERSONALIZED.
                        case UNKNOWN:


                            adView = new AdView(context);
                            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                            adView.setAdUnitId(Variables.banner_RECTANGLE_ID);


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
     * The container's child count stops the view from being added twice; after the first
     * successful call, repeat calls only log. Variables.banner_RECTANGLE_ID must not be null,
     * since equals is called on it.
     */
    public void initBannerAds(AdView adContainer) {
            if (!Variables.banner_RECTANGLE_ID.equals("") && adContainer.getChildCount() == 0 && Variables.isNotPremium) {
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(adView);
              Log.d(TAG, " banner_LOADING" );
            adView.loadAd(bannerRequest);
                // Neither callback changes visibility, so the container stays shown even when
                // loading fails.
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
        // Runs whether or not the guarded block ran.
        Log.d(TAG, "else");
    }
    /**
     * Matches initBannerAds in guard, steps and listener.
     */
    public void initBannerAds_element(AdView adContainer) {
        if (!Variables.banner_RECTANGLE_ID.equals("") && adContainer.getChildCount() == 0 && Variables.isNotPremium) {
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
     * Destroys adView if it exists, whether or not it was ever shown. A null adContainer is
     * tolerated, and only a non-empty container is cleared. The view is not recreated afterwards.
     */
    public void destroyBannerAds(AdView adContainer){
        if (adView != null){
            adView.destroy();
        }
        if (adContainer != null && adContainer.getChildCount() > 0){
            adContainer.removeAllViews();
        }
    }
}
