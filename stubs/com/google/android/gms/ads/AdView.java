// Stand-in for the AdMob SDK's AdView (not served here): an empty ViewGroup whose loads find no
// ad (see AdLoader).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private AdRequest lastRequest;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdRequest getLastRequest() {
        return lastRequest;
    }

    /**
     * No check that the size and unit id are set; the SDK's loadAd throws IllegalStateException
     * when either is missing.
     */
    public void loadAd(AdRequest request) {
        lastRequest = request;
        AdLoader.load(new AdLoader.Target() {
            @Override
            public AdListener listener() {
                return adListener;
            }

            @Override
            public void finished() {
            }
        });
    }

    public void destroy() {
        adListener = null;
    }
}
