/*
 * Fills Variables.offerItemList by hand and opens the offer wall, which groups offers into one tab
 * per category, each holding a list. The helpers find a category's list through the fragment's
 * title and read the titles of its laid-out rows. This lets tests check order, ratings and where a
 * tap leads.
 */
package com.ralberel.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralberel.packages.activity.ActivityOfferWall;
import com.ralberel.packages.fragment.FragmentOfferWall;
import com.ralberel.packages.items.OfferItem;
import com.ralberel.packages.util.Variables;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The offer wall's tabs, lists and links. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    @Before
    public void setUp() throws Exception {
        AppDriver.resetState();
    }

    private static RecyclerView list(ActivityOfferWall wall, String category) {
        for (Fragment fragment : wall.getSupportFragmentManager().getFragments()) {
            // Every fragment in the manager is cast here, so the wall must hold only
            // FragmentOfferWall pages.
            if (category.equals(((FragmentOfferWall) fragment).getTitle())) {
                return fragment.getView().findViewById(R.id.recycleView);
            }
        }
        throw new AssertionError("no tab " + category);
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.textViewTitle)).getText().toString());
        }
        return names;
    }

    @Test
    public void tabPerCategoryListsItsOffersByPriorityAndOpensThem() throws Exception {
        Variables.offerItemList.add(new OfferItem("Low", "", 3, STORE + "com.example.low", 1, "Games"));
        // An offer for this app's own package is expected to be left off the wall.
        Variables.offerItemList.add(new OfferItem("This app", "", 5, STORE + "com.ralberel.packages", 9, "Games"));
        Variables.offerItemList.add(new OfferItem("High", "", 4, STORE + "com.example.high", 5, "Games"));
        Variables.offerItemList.add(new OfferItem("Tool", "", 2, "example.com/tool", 0, "Tools"));
        ActivityOfferWall wall = Robolectric.buildActivity(ActivityOfferWall.class).setup().get();
        AppDriver.idle();

        TabLayout tabs = wall.findViewById(R.id.tabLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getTabCount());
        RecyclerView games = list(wall, "Games");
        // Within a tab, offers are expected in order of the fifth constructor argument, highest
        // first: High's 5 comes before Low's 1.
        assertEquals("[High, Low]", names(games).toString());
        RatingBar stars = games.getChildAt(0).findViewById(R.id.ratingBar);
        // The third constructor argument, 4, must show as the star rating out of 5.
        assertEquals("4.0 of 5", stars.getRating() + " of " + stars.getNumStars());
        games.getChildAt(1).performClick();
        assertEquals("market://details?id=com.example.low", shadowOf(wall).getNextStartedActivity().getDataString());
        list(wall, "Tools").getChildAt(0).findViewById(R.id.button).performClick();
        assertEquals("http://example.com/tool", shadowOf(wall).getNextStartedActivity().getDataString());

        wall.onBackPressed();
        assertTrue(wall.isFinishing());
    }

    @Test
    public void oneCategoryHidesTheTabStrip() {
        Variables.offerItemList.add(new OfferItem("Only", "", 3, STORE + "com.example.only", 1, "Apps"));
        ActivityOfferWall wall = Robolectric.buildActivity(ActivityOfferWall.class).setup().get();
        assertEquals(View.GONE, wall.findViewById(R.id.tabLayout).getVisibility());
    }
}
