/*
 * Robolectric tests that drive the app through AppDriver on a 360 dp wide screen, where
 * ActivityAppParrent.getsize scales card text by 1. They check which ad placements appear on the
 * main screen, on the offer wall and in cards, and how these change after a category is opened.
 * They also check that the remove-ads purchase stores premium, restarts the main screen without
 * ads and survives a later launch, and that the main colour paints the toolbar and tabs. Because
 * Variables holds static state, each test starts from AppDriver.resetState.
 */
package com.ralberel.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralberel.packages.activity.ActivityMain;
import com.ralberel.packages.activity.ActivityOfferWall;
import com.ralberel.packages.util.Variables;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Remove ads, ads through the stand-ins, colours, with the shipped data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class AdsTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.resetState();
    }

    private static int children(View root, int id) {
        // Gives 0 when the container holds no ad view and 1 when one was added. It throws if the
        // id is missing or is not a ViewGroup.
        return ((ViewGroup) root.findViewById(id)).getChildCount();
    }

    private static View cardWith(ActivityMain main, int id) throws Exception {
        RecyclerView cards = main.findViewById(R.id.recycleView);
        // Cards can appear only after background loading, so the helper idles until there is at
        // least one. Only attached children are searched, so a card scrolled off screen is not
        // found.
        AppDriver.idleUntil("the cards", () -> cards.getChildCount() > 0);
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (cards.getChildAt(i).findViewById(id) != null) {
                return cards.getChildAt(i);
            }
        }
        throw new AssertionError("no card with view " + id);
    }

    private static boolean interstitialLogged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdsInterstitial==> ")) {
            // Matching by prefix lets a message with trailing details still count.
            if (item.msg.startsWith(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bannersRectangleNativeAndInterstitialFollowEachScreen() throws Exception {
        ActivityMain main = AppDriver.launchToMain().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bannerAdLayout).getVisibility());
        // findViewById on the decor view returns the first R.id.adView, which is the banner
        // container.
        assertEquals(1, children(main.getWindow().getDecorView(), R.id.adView));
        assertEquals(1, children(cardWith(main, R.id.adView_banner), R.id.adView_banner));
        // This message is logged when the interstitial is preloaded at launch.
        assertTrue(interstitialLogged("inter_LOADING_loadInterstitialwithlistener"));
        ActivityOfferWall withBanner = Robolectric.buildActivity(ActivityOfferWall.class).setup().get();
        assertEquals(1, children(withBanner.getWindow().getDecorView(), R.id.adView));

        AppDriver.tapCard(main, "Vehicles");
        // The title comes from showFragment, which passes the tapped item's title to setTitle.
        assertEquals("Vehicles", main.getSupportActionBar().getTitle().toString());
        assertTrue(interstitialLogged("inter_else_else"));
        // The screen's settings come from its background parse.
        AppDriver.idleUntil("the banner hidden", () -> main.findViewById(R.id.bannerAdLayout).getVisibility() == View.GONE);
        // Once hidden, the banner container also holds no ad view.
        assertEquals(0, children(main.getWindow().getDecorView(), R.id.adView));
        View nativeCard = cardWith(main, R.id.linearLayout);
        // AdsNative makes its view GONE when the user is premium or the id is empty, so a visible
        // first child means a native ad was requested.
        assertEquals(View.VISIBLE, ((ViewGroup) nativeCard.findViewById(R.id.linearLayout)).getChildAt(0).getVisibility());

        ActivityOfferWall withoutBanner = Robolectric.buildActivity(ActivityOfferWall.class).setup().get();
        // Unlike the offer wall built at the start, one built after the category screen has no
        // banner, so that screen's settings still apply to a new activity.
        assertEquals(0, children(withoutBanner.getWindow().getDecorView(), R.id.adView));
    }

    @Test
    public void removeAdsStaysUnpaidUntilTheStoreSaysBought() throws Exception {
        ActivityMain main = AppDriver.launchToMain().get();
        AppDriver.tapDrawerRow(main, "Remove ads");
        // Tapping remove ads without a confirmed purchase leaves the user unpaid, and the banner
        // stays.
        shadowOf(main).clickMenuItem(R.id.removeads);
        AppDriver.idle();
        assertTrue(Variables.isNotPremium);
        assertEquals(1, children(main.getWindow().getDecorView(), R.id.adView));

        // This call stands for the store's confirmation of the product.
        main.onProductPurchased(Variables.productId, null);
        // The default is true, so a missing key fails the check just as an unpaid value does.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean(main.getString(R.string.premium_pref), true));
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        // The rebuilt activity gets the intent the finishing one started, as the system would
        // deliver it.
        ActivityMain rebuilt = Robolectric.buildActivity(ActivityMain.class, restart).setup().get();
        AppDriver.idle();
        assertEquals(0, children(rebuilt.getWindow().getDecorView(), R.id.adView));
        assertFalse(shadowOf(rebuilt).getOptionsMenu().findItem(R.id.removeads).isVisible());
        RecyclerView drawer = rebuilt.findViewById(R.id.fragment_drawer);
        assertEquals(10, drawer.getAdapter().getItemCount());

        // The static flag is forced back to unpaid, and the next launch must restore premium from
        // the stored preference.
        Variables.isNotPremium = true;
        AppDriver.launch();
        assertFalse(Variables.isNotPremium);
    }

    @Test
    public void mainColourPaintsToolbarAndOfferWallTabs() throws Exception {
        ActivityMain main = AppDriver.launchToMain().get();
        // Color.parseColor yields the same int that initColorTheme sets from
        // Variables.mainColorStyle.
        int colour = Color.parseColor("#3f51b5");
        assertEquals(colour, ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());

        ActivityOfferWall offers = Robolectric.buildActivity(ActivityOfferWall.class).setup().get();
        assertEquals(colour, ((ColorDrawable) offers.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(colour, ((ColorDrawable) offers.findViewById(R.id.tabLayout).getBackground()).getColor());
    }
}
