package com.ralberel.packages.ads;

import android.util.Log;

/**
 * Whether a preloaded interstitial is pending or ready, behind a logging getter and setter.
 */
public class InterstitialFlag {

private static final String TAG = "INTER===> ";
private boolean pending;
public static boolean loadPending;

InterstitialFlag() {
        }

public boolean isInter() {
        Log.d(TAG," "+pending);
        return pending;
        }

public void setInter(boolean inter) {
        Log.d(TAG," "+inter);
        // Mirrors the value into static loadPending, shared by every instance; the last call wins.
        loadPending = inter;
        this.pending = inter;
        }
        }
