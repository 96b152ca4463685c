/*
 * Drives the settings screen reached from the main screen's drawer and checks what each preference
 * row does. The checkbox at position 1 writes the navigation preference, which decides whether a
 * newly built main screen starts with its drawer open. Position 2 leads to the consent form, and
 * positions 3 and 4 start the store and share intents. Back removes "Settings" from the shared
 * fragment name list and finishes the activity. AppDriver resets state before each test and
 * supplies the launch, tap, idle and follow helpers.
 */
package com.ralberel.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.ralberel.packages.activity.ActivityMain;
import com.ralberel.packages.activity.ActivitySettings;
import com.ralberel.packages.util.Variables;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.resetState();
    }

    private static void tap(ListView list, int position) {
        // A null view is enough here: the preference screen bound to this list handles the item
        // click and passes it to the preference at that position. The idle then runs any work the
        // click posted before the caller asserts.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        AppDriver.idle();
    }

    private static boolean drawerOpensAtStart() {
        // A fresh main activity is built on each call so that it reads the stored preference while
        // it is created; reusing one would not show a changed setting.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        AppDriver.idle();
        return ((DrawerLayout) main.findViewById(R.id.drawer)).isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void settingsStoreTheMenuChoiceAskConsentRateShareAndLeave() throws Exception {
        ActivityMain main = AppDriver.launchToMain().get();
        AppDriver.tapDrawerRow(main, "Settings");
        ActivitySettings settings = AppDriver.follow(main, ActivitySettings.class).get();
        assertEquals("Settings", settings.getSupportActionBar().getTitle().toString());
        ListView list = settings.findViewById(android.R.id.list);
        // The later taps use the same adapter positions, so adding or moving a preference in the
        // screen's XML shifts every index in this test.
        CheckBoxPreference openOnStart = (CheckBoxPreference) list.getAdapter().getItem(1);
        assertFalse(openOnStart.isChecked());

        tap(list, 1);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings)
                .getBoolean(settings.getString(R.string.navigation_view_pref), false));
        assertTrue(drawerOpensAtStart());
        // A second tap unchecks the box again, so the next main screen must start with its drawer
        // closed.
        tap(list, 1);
        assertFalse(drawerOpensAtStart());

        tap(list, 2);
        // In the consent form the negative button is the non-personalised choice, so the stored
        // status becomes NON_PERSONALIZED.
        AppDriver.chooseConsent(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(settings).getConsentStatus());

        tap(list, 3);
        assertEquals("market://details?id=com.ralberel.packages", shadowOf(settings).getNextStartedActivity().getDataString());
        tap(list, 4);
        // The share row starts a chooser, so the send intent is read from inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        assertTrue(Variables.fragment_name_list.contains("Settings"));
        settings.onBackPressed();
        assertFalse(Variables.fragment_name_list.contains("Settings"));
        assertTrue(settings.isFinishing());
    }
}
