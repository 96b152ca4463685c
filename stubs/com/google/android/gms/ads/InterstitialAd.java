// Stand-in for the AdMob SDK's InterstitialAd (not served here): a load is in progress until the
// no-fill answer arrives (see AdLoader); no ad is ever loaded, so show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        AdLoader.load(new AdLoader.Target() {
            @Override
            public AdListener listener() {
                return adListener;
            }

            @Override
            public void finished() {
                loading = false;
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
