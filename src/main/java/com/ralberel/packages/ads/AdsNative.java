package com.ralberel.packages.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ralberel.packages.util.Variables;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * A full-width ad of a set height for native ad cards. Without its own id and height it uses
 * Variables.nativeID and Variables.nativeHeight. The request follows the consent status as
 * AdsBanner's does.
 */
public class AdsNative {
    private static final String TAG = "AdsNative==> ";

    private final Context context;
    private final String nativeId;
    private final int nativeHeight;

    public AdsNative(Context context) {
        this(context, Variables.nativeID, Variables.nativeHeight);
    }

    public AdsNative(Context context, String nativeId, int nativeHeight) {
        this.context = context;
        this.nativeId = nativeId;
        this.nativeHeight = nativeHeight;
    }

    /**
     * The ad view, loading its ad; it stays hidden for premium users or without an id.
     */
    public View getNativeAdView() {
        AdView adView = new AdView(context);
        if (nativeId.equals("") || !Variables.isNotPremium) {
            adView.setVisibility(View.GONE);
            return adView;
        }
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, nativeHeight));
        adView.setAdUnitId(nativeId);
        adView.loadAd(buildRequest());
        Log.d(TAG, "requested " + nativeId);
        return adView;
    }

    private AdRequest buildRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        ConsentStatus consentStatus = ConsentInformation.getInstance(context).getConsentStatus();
        Bundle extras = new Bundle();
        if (consentStatus != ConsentStatus.PERSONALIZED) {
            extras.putString("npa", "1");
        }
        if (Variables.underAge) {
            extras.putString("max_ad_content_rating", "G");
        }
        if (!extras.isEmpty()) {
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }
}
