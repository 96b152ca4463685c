/*
 * Static helpers that act through the given Context. They share the app, rate it or open another
 * app through the store, start an activity, tidy URLs and text before use, and log analytics
 * events. Store pages are tried first with the market: scheme and then with the https address.
 */
package com.ralberel.packages.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.ralberel.packages.R;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Share, rate, open and analytics helpers shared by the screens.
 */
public class Helper {
    private static final String TAG = "Helper";
    private static final String MARKET_URL = "market://details?id=";
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    public static void initShareApplication(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is R.string.share_text, formatted with the https store address of this
        // app's own package.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text, STORE_URL + context.getPackageName()));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    public static void initRateApplication(Context context) {
        openStorePage(context, context.getPackageName());
    }

    public static void initOpenActivity(Context context, Class<?> activity) {
        context.startActivity(new Intent(context, activity));
    }

    /**
     * Starts the installed app; when it is absent, its store page opens instead.
     */
    public static void openApp(Context context, String packageName) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity.
        if (launch != null) {
            context.startActivity(launch);
        } else {
            Log.d(TAG, "openApp: " + packageName + " is not installed");
            openStorePage(context, packageName);
        }
    }

    private static void openStorePage(Context context, String packageName) {
        try {
            // The market: scheme needs an app that handles it; without one
            // ActivityNotFoundException is thrown and the https page opens instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + packageName)));
        }
    }

    /**
     * A URL without a scheme gets "http://": "example.com/page" gives "http://example.com/page".
     */
    public static String onVerificationUrl(String url) {
        // "example.com/page" parses with no scheme. "localhost:8080" parses with scheme
        // "localhost", so it comes back unchanged.
        if (Uri.parse(url).getScheme() == null) {
            return "http://" + url;
        }
        return url;
    }

    /**
     * Text ready to show: null gives "", surrounding blanks are dropped.
     */
    public static String onVerificationString(String text) {
        return text == null ? "" : text.trim();
    }

    public static void sendEventFireBase(Context context, String category, String action, String label) {
        Bundle params = new Bundle();
        params.putString("category", category);
        params.putString("label", label);
        // action becomes the Firebase event name, and category and label are sent as its
        // parameters.
        FirebaseAnalytics.getInstance(context).logEvent(action, params);
    }
}
