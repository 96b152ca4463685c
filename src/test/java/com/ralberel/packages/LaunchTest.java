/*
 * Drives the app from its launcher activity through the age screen and the ad consent dialog to
 * the main screen. It checks what each choice leaves behind: stored preferences, consent status
 * and the extras on the banner's ad request. Every test starts from AppDriver.resetState. Several
 * tests launch more than once to see how a later start reacts to what an earlier one stored.
 */
package com.ralberel.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.ralberel.packages.activity.ActivityLoading;
import com.ralberel.packages.activity.ActivityMain;
import com.ralberel.packages.util.Variables;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Launch and consent, from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.resetState();
    }

    /**
     * Reads the AdMob extras of the last request made by the AdView that is the first child of the
     * adView container; the tests look for npa and max_ad_content_rating there.
     */
    private static android.os.Bundle bannerExtras(ActivityMain main) {
        AdView container = main.findViewById(R.id.adView);
        return ((AdView) container.getChildAt(0)).getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class);
    }

    @Test
    public void launcherReachesMainScreenWithShippedData() throws Exception {
        ActivityMain main = AppDriver.launchToMain().get();

        assertEquals("Home", main.getSupportActionBar().getTitle().toString());
        RecyclerView drawer = main.findViewById(R.id.fragment_drawer);
        assertTrue(drawer.getAdapter().getItemCount() > 5);
        RecyclerView cards = main.findViewById(R.id.recycleView);
        // The check waits for the cards rather than reading the first child straight after launch.
        AppDriver.idleUntil("the first screen's cards", () -> cards.getAdapter() != null && cards.getChildCount() > 0);
        TextView title = cards.getChildAt(0).findViewById(R.id.textViewTitle);
        assertEquals("Starter pack", title.getText().toString());
        // The first line logged under the FirebaseAnalytics tag must be the loading activity's
        // launch event.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("ActivityLoading { Launch=1.0"));
    }

    @Test
    public void offlineLaunchOffersWifiSettingsOrCloses() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the launch.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ActivityLoading first = AppDriver.launch().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The age layout stays hidden while the offline dialog is showing.
        assertEquals(View.GONE, first.findViewById(R.id.includedLayout).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(first).getNextStartedActivity().getAction());
        assertTrue(first.isFinishing());

        // A second launch shows the dialog again; its negative button must only close the
        // activity, starting nothing.
        ActivityLoading second = AppDriver.launch().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertTrue(second.isFinishing());
        assertEquals(null, shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void underAgeIsStoredAndRatesAdsGThenLaterLaunchesSkipTheAgeScreen() throws Exception {
        ActivityLoading loading = AppDriver.launch().get();
        TextView policy = loading.findViewById(R.id.textView_policy);
        assertTrue(policy.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] links = ((Spanned) policy.getText()).getSpans(0, policy.length(), URLSpan.class);
        // The policy text must carry a clickable link to the privacy URL from resources.
        assertEquals(loading.getString(R.string.url_privacy), links[0].getURL());

        loading.findViewById(R.id.button_under).performClick();
        // Choosing under age must store the deti_pref flag as true before the consent step.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(loading).getBoolean(loading.getString(R.string.deti_pref), false));
        AppDriver.chooseConsent(DialogInterface.BUTTON_POSITIVE);
        ActivityMain main = AppDriver.follow(loading, ActivityMain.class).get();
        // A stored under-age choice rates the banner's ads G.
        assertEquals("G", bannerExtras(main).getString("max_ad_content_rating"));

        ActivityLoading again = AppDriver.launch().get();
        // With the flag stored, the next launch hides the age layout and goes on to the main
        // screen.
        assertEquals(View.GONE, again.findViewById(R.id.includedLayout).getVisibility());
        assertNotNull(AppDriver.follow(again, ActivityMain.class).get());
    }

    @Test
    @Config(qualifiers = "de")
    public void otherLanguageFallsBackToEnglishData() throws Exception {
        // The de qualifier switches the default locale; the title stays English, which shows the
        // data falls back to English.
        assertEquals("de", java.util.Locale.getDefault().getLanguage());
        ActivityMain main = AppDriver.launchToMain().get();
        assertEquals("Home", main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void consentChoiceDecidesTheAdRequests() throws Exception {
        ActivityLoading loading = AppDriver.launch().get();
        loading.findViewById(R.id.button_over).performClick();
        // Choosing over age and then the negative consent button must record non-personalized
        // consent and send npa = 1 with ads.
        AppDriver.chooseConsent(DialogInterface.BUTTON_NEGATIVE);

        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(loading).getConsentStatus());
        ActivityMain main = AppDriver.follow(loading, ActivityMain.class).get();
        assertEquals("1", bannerExtras(main).getString("npa"));
    }

    @Test
    public void closingTheConsentFormOpensTheAppAndAsksTheAgeAgainNextTime() throws Exception {
        ActivityLoading loading = AppDriver.launch().get();
        loading.findViewById(R.id.button_over).performClick();
        AppDriver.idleUntil("the consent form", () -> AppDriver.latestDialog() != null);
        // Cancelling the form instead of choosing still opens the main screen with
        // non-personalized ads, but the next launch must show the age layout again.
        AppDriver.latestDialog().cancel();

        ActivityMain main = AppDriver.follow(loading, ActivityMain.class).get();
        assertEquals("1", bannerExtras(main).getString("npa"));
        assertEquals(View.VISIBLE, AppDriver.launch().get().findViewById(R.id.includedLayout).getVisibility());
    }
}
