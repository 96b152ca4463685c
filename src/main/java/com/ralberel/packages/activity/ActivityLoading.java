/*
 * Startup screen that decides when the app may move on to ActivityMain. When a network is
 * connected, it reads stored flags from the default SharedPreferences into the static Variables
 * fields. On a first launch it shows an age panel whose two buttons clear the first-run flag
 * before continuing; otherwise it continues at once. Continuing means asking the consent SDK for
 * the user's status, sometimes loading and showing a consent form, and the consent callbacks then
 * lead to initJsonParse, which starts JsonParseTask on a locale-chosen asset file. JsonDataParser
 * later calls callingBack, which logs an analytics event, finishes this activity and opens
 * ActivityMain. Offline, a dialog is shown instead, and both of its buttons finish the activity.
 */
package com.ralberel.packages.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralberel.packages.R;
import com.ralberel.packages.json.JsonDataParser;
import com.ralberel.packages.util.Variables;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements JsonDataParser.CallbackJson so the parser created in JsonParseTask can report back
 * through callingBack, which is the only place here that opens ActivityMain.
 */
public class ActivityLoading extends ActivityAppParrent implements JsonDataParser.CallbackJson {

    private final static String TAG = "ActivityLoading:==> ";
    /**
     * Assigned only in the UNKNOWN branch for users in the EEA or at an unknown location; showform
     * checks it for null before showing it.
     */
    ConsentForm form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHideStatusBar();
        setContentView(R.layout.activity_loading);
        // A permitAll thread policy turns off StrictMode detection on the main thread for this
        // process, so blocking disk or network work started there is not flagged.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        // Each flag uses its current in-memory value from Variables as the default, so that value
        // stands when nothing has been saved under the key yet.
        Variables.isNotPremium = PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                .getBoolean(getString(R.string.premium_pref), Variables.isNotPremium);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        Variables.firstLaunch = preferences.getBoolean(getString(R.string.zapusk_pref), Variables.firstLaunch);
        Variables.underAge = preferences.getBoolean(getString(R.string.deti_pref), Variables.underAge);
        // Only checks whether an active network reports itself connected; it does not test whether
        // a server can be reached.
        if (isOnline(this)) {
            Log.d(TAG, "firstLaunch befo= " + Variables.firstLaunch);
            // On a first launch no consent or content work starts until one of the two buttons is
            // pressed.
            if (Variables.firstLaunch) {
                findViewById(R.id.includedLayout).setVisibility(View.VISIBLE);
                TextView liks = findViewById(R.id.textView_policy);
                // LinkMovementMethod is what makes the links inside the policy text respond to
                // taps.
                liks.setMovementMethod(LinkMovementMethod.getInstance());
                final Button button_over = findViewById(R.id.button_over);
                final Button button_under = findViewById(R.id.button_under);

                button_over.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // apply() writes to disk in the background but updates the in-memory
                        // preferences at once, so the read back right after it already returns
                        // false.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean(getString(R.string.zapusk_pref), false);
                        editor.apply();
                        Variables.firstLaunch = preferences.getBoolean(getString(R.string.zapusk_pref), Variables.firstLaunch);
                        findViewById(R.id.includedLayout).setVisibility(View.GONE);
                        // The panel is hidden before the consent request so the loading screen
                        // shows while the SDK works.
                        non_first_start();
                        Log.d(TAG, "firstLaunch when= " + Variables.firstLaunch);
                    }
                });

                // Same as the other button, but also stores underAge as true, which later tags the
                // consent request as under age.
                button_under.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean(getString(R.string.zapusk_pref), false);
                        editor.apply();
                        Variables.firstLaunch = preferences.getBoolean(getString(R.string.zapusk_pref), Variables.firstLaunch);

                        // Both flags could go into one editor; done separately, each apply() still
                        // updates memory immediately, so underAge reads back as true.
                        SharedPreferences.Editor editor1 = preferences.edit();
                        editor1.putBoolean(getString(R.string.deti_pref), true);
                        editor1.apply();
                        Variables.underAge = preferences.getBoolean(getString(R.string.deti_pref), Variables.underAge);

                        findViewById(R.id.includedLayout).setVisibility(View.GONE);
                        non_first_start();
                        Log.d(TAG, "firstLaunch when= " + Variables.firstLaunch);
                    }
                });
            } else {
                non_first_start();
            }
            Log.d(TAG, "firstLaunch aftr= " + Variables.firstLaunch);
        } else {
            noConnectionDialog(this);
        }

    }

    private void non_first_start() {
        // Test devices are registered on the shared ConsentInformation instance before the
        // request, so they apply to this update.
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        ConsentInformation.getInstance(this).addTestDevice("6F4820435F87FE9BFDFD40316FB7A374");
        ConsentInformation.getInstance(this).addTestDevice("956067815AB577ECCC22517033643DAA");
        ConsentInformation.getInstance(this).addTestDevice("A18399EC0FF4A65A394B3DD803CF5946");
        String[] publisherIds = {getString(R.string.pub_id)};
        Log.d(TAG, "Pub id " + Arrays.toString(publisherIds));
        // The listener is called back asynchronously; onCreate has already returned by then.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.d(TAG, "onConsentInfoUpdated");
                // A status already known from an earlier choice is stored again and startup
                // continues straight away, with no form shown.
                switch (consentStatus) {
                    case PERSONALIZED:
                        Log.d(TAG, "PERSONALIZED");
                        ConsentInformation.getInstance(ActivityLoading.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                        startapp();
                        break;
                    case NON_PERSONALIZED:
                        Log.d(TAG, "NON_PERSONALIZED");
                        ConsentInformation.getInstance(ActivityLoading.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                        startappnon();
                        break;
                    case UNKNOWN:
                        Log.d(TAG, "UNKNOWN");
                        // A form is built only when the SDK places the request in the EEA or
                        // cannot tell the location; every other UNKNOWN case takes the else branch
                        // below.
                        if (ConsentInformation.getInstance(ActivityLoading.this).isRequestLocationInEeaOrUnknown()) {
                            // The under-age tag is set on the shared instance before the form is
                            // built and loaded, so the form request carries it.
                            if (Variables.underAge) {
                                ConsentInformation.getInstance(ActivityLoading.this).setTagForUnderAgeOfConsent(true);
                                Log.d(TAG, "setTagForUnderAgeOfConsent = true");
                            }
                            // If the resource string is not a valid URL, the exception is only
                            // printed and privacyUrl stays null when it is passed to the builder.
                            URL privacyUrl = null;
                            try {
                                privacyUrl = new URL(getString(R.string.url_privacy));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                            // The form offers both a personalized and a non-personalized choice;
                            // build() prepares it, and the load() call below fetches it
                            // asynchronously.
                            form = new ConsentForm.Builder(ActivityLoading.this, privacyUrl)
                                    .withListener(new ConsentFormListener() {
                                        @Override
                                        public void onConsentFormLoaded() {
                                            Log.d(TAG, "onConsentFormLoaded");
                                            // Showing waits for this callback because a form
                                            // cannot be shown before it has loaded.
                                            showform();
                                        }

                                        @Override
                                        public void onConsentFormOpened() {
                                            Log.d(TAG, "onConsentFormOpened");
                                        }

                                        @Override
                                        public void onConsentFormClosed(
                                                ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                                            Log.d(TAG, "onConsentFormClosed");
                                            // The status here is the user's choice in the form,
                                            // and each case ends by loading content.
                                            switch (consentStatus) {
                                                case PERSONALIZED:
                                                    Log.d(TAG, "closedwith: PERSONALIZED");
                                                    startapp();
                                                    break;
                                                case NON_PERSONALIZED:
                                                    Log.d(TAG, "closedwith: NON_PERSONALIZED");
                                                    startappnon();
                                                    break;
                                                // Closing with UNKNOWN stores the first-run flag as
                                                // true again, so the next launch shows the age
                                                // screen. Variables.firstLaunch in memory is left
                                                // unchanged.
                                                case UNKNOWN:
                                                    Log.d(TAG, "closedwith: UNKNOWN");
                                                    SharedPreferences.Editor editor = PreferenceManager
                                                            .getDefaultSharedPreferences(getBaseContext())
                                                            .edit();
                                                    editor.putBoolean(getString(R.string.zapusk_pref), true);
                                                    editor.apply();

                                                    startappnon();
                                                    break;
                                            }
                                        }

                                        @Override
                                        public void onConsentFormError(String errorDescription) {
                                            Log.d(TAG, "onConsentFormError");
                                            Log.d(TAG, errorDescription);
                                            SharedPreferences.Editor editor = PreferenceManager
                                                    .getDefaultSharedPreferences(getBaseContext())
                                                    .edit();
                                            editor.putBoolean(getString(R.string.zapusk_pref), true);
                                            editor.apply();
                                            startapp();
                                        }
                                    })
                                    .withPersonalizedAdsOption()
                                    .withNonPersonalizedAdsOption()
                                    .build();
                            // Nothing further happens here; progress resumes in
                            // onConsentFormLoaded or onConsentFormError.
                            form.load();
                        } else {
                            // Outside the EEA the status is stored as PERSONALIZED and content
                            // loading continues without any form.
                            Log.d(TAG, "else PERSONALIZED");
                            ConsentInformation.getInstance(ActivityLoading.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                            startappnon();
                        }
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                startappnon();
                Log.d(TAG, "onFailedToUpdateConsentInfo");
                Log.d(TAG, errorDescription);
            }
        });
    }

    /**
     * startapp and startappnon differ only in the log message; both call initJsonParse, and the
     * consent status is not passed on to it.
     */
    private void startapp() {
        Log.d(TAG, "appstarted_personal");
        initJsonParse();
    }

    private void startappnon() {
        Log.d(TAG, "appstarted_non_personal");
        initJsonParse();
    }

    /**
     * The null branch still loads content, so startup is not blocked when no form exists.
     */
    private void showform() {
        if (form != null) {
            Log.d(TAG, "form ok");
            form.show();
        } else {
            initJsonParse();
        }
    }


    @Override
    protected void onResume() {
        Log.d(TAG, "onResume ");
        super.onResume();
    }

    /**
     * The method is synchronized on the activity. The file name comes from the device language:
     * with "de", data-de.json is used if it is among the root asset names, otherwise data-en.json.
     * If listing the assets throws IOException, the exception is printed and no task is started.
     */
    private synchronized void initJsonParse() {
        // Mobile ads are initialized on every call, before the content task is created.
        MobileAds.initialize(this, getString(R.string.app_pub_id));
        Log.d(TAG, "MobileAds.initialize ");
        String language = Locale.getDefault().getLanguage();
        try {
            if (Arrays.asList(getResources().getAssets().list("")).contains("data-" + language + ".json")) {
                new JsonParseTask(this).execute("data-" + language + ".json");
            } else {
                new JsonParseTask(this).execute("data-" + "en" + ".json");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void callingBack() {
        try {
            initGoogleAnalytics();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d(TAG, " intent ");
        finish();

        startActivity(new Intent(ActivityLoading.this, ActivityMain.class));
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop: ");
        super.onStop();
    }

    private void noConnectionDialog(Context context) {
        // The dialog cannot be dismissed by back or by tapping outside it, so the user must press
        // a button, and both buttons finish the activity. The positive button opens Wi-Fi settings
        // first and does not come back to this screen.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(getString(R.string.network_dialog_title))
                .setMessage(R.string.network_dialog_description)
                .setCancelable(false)
                .setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        dialog.cancel();
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    private boolean isOnline(Context context) {
        ConnectivityManager connMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network; the null check turns
        // that case into false.
        NetworkInfo activeNetwork = connMan.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Logs an event named "ActivityLoading" with the app's versionName under the "Launch" key; a
     * failed package lookup is passed up to callingBack.
     */
    private synchronized void initGoogleAnalytics() throws PackageManager.NameNotFoundException {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("Launch", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        mFirebaseAnalytics.logEvent("ActivityLoading", params);
    }

    /**
     * The task is an inner class, so it holds a reference to the activity, which it uses as the
     * parser's context and callback target; the lint warning about this is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    public class JsonParseTask extends AsyncTask<String, String, JSONObject> {
        JsonDataParser jsonRemote;
        Context context;

        public JsonParseTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "onPreExecute");
        }

        @Override
        protected JSONObject doInBackground(String... lang) {
            JSONObject jsonData = null;
            jsonRemote = new JsonDataParser(ActivityLoading.this);
            jsonRemote.registerCallback(ActivityLoading.this);
            jsonRemote.getRemoteJsonOffers();
            try {
                // lang[0] is the single file name passed to execute by initJsonParse.
                jsonData = jsonRemote.getDataStorageContent(lang[0]);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "doInBackground");
            return jsonData;
        }

        @Override
        protected void onPostExecute(JSONObject jsonData) {
            // Runs on the main thread after doInBackground. Both branches call getJsonMainData
            // with the same data; the else branch first empties navItemList, so a second run does
            // not add its items on top of the first.
            if (Variables.navItemList.isEmpty()) {
                Log.d(TAG, "isEmpty");
                try {
                    jsonRemote.getJsonMainData(jsonData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Variables.navItemList.clear();
                try {
                    Log.d(TAG, "else isEmpty");
                    jsonRemote.getJsonMainData(jsonData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "onPostExecute");
        }
    }
}
