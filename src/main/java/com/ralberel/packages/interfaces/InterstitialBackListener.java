package com.ralberel.packages.interfaces;

/**
 * Called when an interstitial is closed or could not be shown. onCallMethod is a no-op, so
 * subclasses override it only when needed.
 */
public abstract class InterstitialBackListener {

    public void onCallMethod() {
    }
}
