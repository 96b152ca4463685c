/*
 * Runs the main activity against navigation data loaded through AppDriver and checks the ways to
 * move around it. These are drawer rows, menu cards, the options menu, the back button, web and
 * remote items, and a deep-link intent. assertExtraActions lets the drawer, card and menu tests
 * share one check of the five extra actions through a Tap callback. startedAction turns each
 * started intent into a short string for comparison. Tests read shared Variables fields to see
 * navigation state, and set some of them to steer the activity.
 */
package com.ralberel.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralberel.packages.activity.ActivityMain;
import com.ralberel.packages.activity.ActivityOfferWall;
import com.ralberel.packages.activity.ActivitySettings;
import com.ralberel.packages.fragment.FragmentCustom;
import com.ralberel.packages.fragment.FragmentWebView;
import com.ralberel.packages.util.Variables;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Drawer, menu cards and tokens, back, options menu, web, remote, deep link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class NavigationTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.resetState();
    }

    private static String title(ActivityMain main) {
        return main.getSupportActionBar().getTitle().toString();
    }

    private static String startedAction(ActivityMain main) {
        // Each call takes the next started intent off Robolectric's queue, so it must be read
        // right after the tap that started it. An activity is named by its short class name, a
        // chooser by share, and anything else by its data URI.
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (intent.getComponent() != null) {
            return intent.getComponent().getShortClassName();
        }
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? "share" : intent.getDataString();
    }

    private static boolean drawerOpen(ActivityMain main) {
        return ((DrawerLayout) main.findViewById(R.id.drawer)).isDrawerOpen(GravityCompat.START);
    }

    private interface Tap {
        /**
         * Lets one check tap a drawer row, a card or a menu item, each passed in as an Object.
         */
        void on(Object target) throws Exception;
    }

    /** Offer wall, Share, Rate and Settings start their screens; Remove ads leaves the user unpaid. */
    private static void assertExtraActions(ActivityMain main, Tap tap, Object offerWall, Object share,
                                           Object rate, Object settings, Object removeAds) throws Exception {
        tap.on(offerWall);
        assertEquals(".activity.ActivityOfferWall", startedAction(main));
        tap.on(share);
        assertEquals("share", startedAction(main));
        tap.on(rate);
        assertEquals("market://details?id=com.ralberel.packages", startedAction(main));
        tap.on(settings);
        assertEquals(".activity.ActivitySettings", startedAction(main));
        tap.on(removeAds);
        assertTrue(Variables.isNotPremium);
    }

    @Test
    public void drawerListsTheFlaggedItemsAndEachRowDoesItsAction() throws Exception {
        AppDriver.loadData(null);
        // This is set before startMain so the drawer is already open when the activity comes up.
        Variables.menuOpenOnStart = true;
        ActivityMain main = AppDriver.startMain();
        AppDriver.settle();
        assertTrue(drawerOpen(main));
        assertEquals("Alpha", title(main));

        RecyclerView drawer = main.findViewById(R.id.fragment_drawer);
        List<String> rows = new ArrayList<>();
        // RecyclerView keeps only laid-out rows as children, so reading all 13 rows through
        // getChildAt relies on the tall w360dp-h1200dp screen set on the class.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            rows.add(((TextView) drawer.getChildAt(i).findViewById(R.id.item_name)).getText().toString());
        }
        assertEquals(Arrays.asList("Categories", "Alpha", "Gamma", "Beta", "Help", "Gamma", "Web", "More",
                "More apps", "Remove ads", "Share", "Rate", "Settings"), rows);

        AppDriver.tapDrawerRow(main, "Beta");
        assertEquals("Beta", title(main));
        assertFalse(drawerOpen(main));
        assertExtraActions(main, row -> AppDriver.tapDrawerRow(main, (String) row),
                "More apps", "Share", "Rate", "Settings", "Remove ads");
    }

    @Test
    public void menuCardsOpenTheirScreensAndTokensDoTheirActions() throws Exception {
        AppDriver.loadData(null);
        ActivityMain main = AppDriver.startMain();

        assertExtraActions(main, card -> AppDriver.tapCard(main, (String) card),
                "Offers", "Share it", "Rate it", "Prefs", "No ads");
        // None of the five extra cards may change the current screen.
        assertEquals("Alpha", title(main));

        AppDriver.tapCard(main, "Go Gamma");
        assertEquals("Gamma", title(main));
        // openedMenuTitle records the tapped card's own text, not the title of the screen it
        // opened.
        assertEquals("Go Gamma", Variables.openedMenuTitle);
        // Going back to Alpha first means the Go Beta card is tapped from the start screen too.
        main.onBackPressed();
        AppDriver.tapCard(main, "Go Beta");
        assertEquals("Beta", title(main));
    }

    @Test
    public void backClosesTheDrawerStepsBackAndExitsOnTheSecondPress() throws Exception {
        AppDriver.loadData(null);
        ActivityMain main = AppDriver.startMain();
        AppDriver.tapDrawerRow(main, "Beta");
        AppDriver.tapDrawerRow(main, "Gamma");

        main.openDrawer();
        AppDriver.settle();
        // With the drawer open, back only closes it and the Gamma screen stays.
        main.onBackPressed();
        AppDriver.settle();
        assertFalse(drawerOpen(main));
        assertEquals("Gamma", title(main));

        // With downloadRunning at 1, back only shows a wait toast; resetting it to 0 lets the
        // later presses work.
        Variables.downloadRunning = 1;
        main.onBackPressed();
        assertEquals("Please wait. You are downloading file.", ShadowToast.getTextOfLatestToast());
        assertEquals("Gamma", title(main));
        Variables.downloadRunning = 0;

        main.onBackPressed();
        assertEquals("Beta", title(main));
        assertEquals(Arrays.asList("Alpha", "Beta"), Variables.fragment_name_list);
        main.onBackPressed();
        assertEquals("Alpha", title(main));

        main.onBackPressed();
        // At the root, the first press only shows the back_pressed toast.
        assertEquals(main.getString(R.string.back_pressed), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Waiting 2.1 seconds lets that first press expire. The next press then counts as a first
        // press again, and only the third, right after it, finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void optionsMenuDoesItsFiveActionsAndHidesRemoveAdsWithoutProduct() throws Exception {
        AppDriver.loadData(null);
        ActivityMain main = AppDriver.startMain();
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.removeads).isVisible());

        assertExtraActions(main, item -> shadowOf(main).clickMenuItem((Integer) item),
                R.id.offerwall, R.id.share, R.id.rate, R.id.settings, R.id.removeads);

        // An empty productId must hide Remove ads once invalidateOptionsMenu and idling rebuild
        // the menu.
        Variables.productId = "";
        main.invalidateOptionsMenu();
        AppDriver.idle();
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.removeads).isVisible());
    }

    @Test
    public void webItemLoadsItsUrlAndBackOpensTheDrawer() throws Exception {
        AppDriver.loadData(null);
        ActivityMain main = AppDriver.startMain();
        AppDriver.tapDrawerRow(main, "Web");
        AppDriver.idle();
        WebView web = (WebView) main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // The fragment in the container is expected to be a WebView showing the item's URL.
        assertEquals("https://example.com/page", shadowOf(web).getLastLoadedUrl());

        // A page with no history of its own leaves back to the activity, which opens the drawer.
        main.onBackPressed();
        AppDriver.settle();
        assertTrue(drawerOpen(main));
        assertEquals("Web", title(main));
    }

    @Test
    public void remoteItemShowsTheElementsServedThere() throws Exception {
        try (FileServer server = new FileServer()) {
            // The first item's remote URL serves one list element titled Served. The second item's
            // URL answers 404 with no body, so its inline element titled Inline should stay.
            server.serve("/elements.json", 200,
                    "[{\"id\":\"list_element\",\"list_type\":1,\"list_text_title\":\"Served\"}]".getBytes());
            server.serve("/missing.json", 404, new byte[0]);
            // The server is closed when the try block ends, before startMain, so loadData has to
            // fetch the remote elements before it returns.
            AppDriver.loadData("{\"navigation_items\":[{\"title\":\"Remote\",\"fragment\":\"FragmentCustom\",\"visible\":true,"
                    + "\"elements\":[],\"remote\":\"" + server.url("/elements.json") + "\"},{\"title\":\"Fallback\","
                    + "\"fragment\":\"FragmentCustom\",\"visible\":true,\"elements\":[{\"id\":\"list_element\",\"list_type\":1,"
                    + "\"list_text_title\":\"Inline\"}],\"remote\":\"" + server.url("/missing.json") + "\"}]}");
        }
        ActivityMain main = AppDriver.startMain();
        // Remote is the first item, so its served card is on the start screen.
        AppDriver.tapCard(main, "Served");
        assertEquals("Remote", title(main));
        // A remote link that fails leaves the item its own elements.
        AppDriver.tapDrawerRow(main, "Fallback");
        AppDriver.tapCard(main, "Inline");
    }

    @Test
    public void deepLinkOpensTheGivenFragmentWithItsData() throws Exception {
        AppDriver.loadData(null);
        // FRAGMENT_CLASS picks the fragment to show, and FRAGMENT_DATA passes it the URL to load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class)
                .putExtra(ActivityMain.FRAGMENT_CLASS, FragmentWebView.class)
                .putExtra(ActivityMain.FRAGMENT_DATA, new String[]{"https://example.com/deep"});
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        AppDriver.idle();

        WebView web = (WebView) main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals("https://example.com/deep", shadowOf(web).getLastLoadedUrl());
        // A deep-linked screen adds nothing to the back history.
        assertTrue(Variables.fragment_name_list.isEmpty());
    }
}
