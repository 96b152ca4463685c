package com.ralberel.packages.ads;

import android.util.Log;

/**
 * Holds one boolean flag behind a logging getter and setter.
 */
public class inter {

private static final String TAG = "INTER===> ";
private boolean inter ;
public static boolean iinter ;

inter() {
        }

public boolean isInter() {
        Log.d(TAG," "+inter);
        return inter;
        }

public void setInter(boolean inter) {
        Log.d(TAG," "+inter);
        // Mirrors the value into static iinter, shared by every instance; the last call wins.
        this.iinter=inter;
        this.inter = inter;
        }
        }
