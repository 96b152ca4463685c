/*
 * Builds the settings screen from an XML preference resource and wires click actions onto its
 * rows. onCreate fills the menu_open_on_start checkbox from shared preferences and picks the adset
 * action by consent location: a consent form when the request location is in the EEA or unknown,
 * otherwise the privacy page in a browser. loadform builds the consent form into the form field
 * and starts loading it. The form is shown from the load callback through showform, so it is never
 * shown before loading finishes.
 */
package com.ralberel.packages.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.support.v4.preference.PreferenceFragment;
import android.util.Log;

import com.ralberel.packages.R;
import com.ralberel.packages.util.Helper;
import com.ralberel.packages.util.Variables;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class FragmentSettings extends PreferenceFragment {
    private static final String TAG = "FragmentSettings==>";
    ConsentForm form;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConsentInformation consentInformation = ConsentInformation.getInstance(getContext());
        consentInformation.getConsentStatus();
        getActivity().setTitle(R.string.settings);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        addPreferencesFromResource(R.xml.activity_settings);
        PreferenceCategory mTab = (PreferenceCategory) findPreference("general");
        CheckBoxPreference openonstart = (CheckBoxPreference) findPreference("menu_open_on_start");
        // The checked state is read under the key from R.string.navigation_view_pref, not the
        // checkbox's own key, and falls back to Variables.menuOpenOnStart when nothing is stored
        // yet.
        openonstart.setChecked(sp.getBoolean(getString(R.string.navigation_view_pref), Variables.menuOpenOnStart));
        final Preference adset = findPreference("adset");
        boolean test = consentInformation.isRequestLocationInEeaOrUnknown();
        // True for EEA or unknown locations, so an unknown location also gets the consent form
        // rather than the plain privacy link.
        if (test) {
            adset.setTitle(R.string.settings_adsets);
            adset.setSummary(R.string.settings_adsets_privacy);
            adset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Returning true marks the click as handled, here and in the other listeners.
                    loadform();
                    return true;
                }
            });
        } else {
            adset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The privacy URL string passes through Helper.onVerificationUrl before
                    // parsing, unlike loadform, which uses the raw string.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Helper.onVerificationUrl(getString(R.string.url_privacy)))));
                    return true;
                }

            });
        }
        Preference rate = findPreference("rate");

        rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Helper.initRateApplication(getContext());
                return true;
            }
        });
        Preference share = findPreference("share");
        share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Helper.initShareApplication(getContext());
                return true;
            }
        });
    }

    /**
     * Assigns form before calling load(), so the loaded callback can reach the form through the
     * field.
     */
    public void loadform() {

        URL privacyUrl = null;
        try {
            // On a malformed string the stack trace is printed and privacyUrl stays null, which is
            // still passed to the builder.
            privacyUrl = new URL(getString(R.string.url_privacy));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        form = new ConsentForm.Builder(getContext(), privacyUrl)
                .withListener(new ConsentFormListener() {

                    @Override
                    public void onConsentFormLoaded() {

                        // Consent form loaded successfully.
                        Log.d(TAG, "onConsentFormLoaded");
                        // Showing happens only after a successful load, and a failed load ends in
                        // onConsentFormError with nothing shown.
                        showform();


                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                        Log.d(TAG, "onConsentFormOpened");
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        Log.d(TAG, "onConsentFormClosed");
                        // Consent form was closed.
                        switch (consentStatus) {
                            case PERSONALIZED:
                                Log.d(TAG, "closedwith: PERSONALIZED");
                                break;
                            case NON_PERSONALIZED:
                                Log.d(TAG, "closedwith: NON_PERSONALIZED");
                                break;
                            case UNKNOWN:
                                Log.d(TAG, "closedwith: UNKNOWN");
                                break;
                        }

                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {

                        Log.d(TAG, "onConsentFormError");
                        Log.d(TAG, errorDescription);
                        // Consent form error.
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // Loading starts here, and showing waits for onConsentFormLoaded.
        form.load();
    }

    private void showform() {

        // Guards against a call while form has not yet been built.
        if (form != null) {
            Log.d(TAG, "form ok");
            form.show();
        }
    }
}
