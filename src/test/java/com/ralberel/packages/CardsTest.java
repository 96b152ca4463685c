/*
 * Robolectric tests that check how each kind of custom-screen element is shown as a card, how the
 * column layout settings turn into layout managers and span sizes, and how a list card shows its
 * text, gallery and links. Screens come either from the bundled test data, reached through the
 * drawer and a card tap, or from inline JSON passed to openScreen. The w360dp-h2400dp qualifier
 * makes the screen tall enough that every card of a short screen is laid out, which the lookups by
 * child index and by position need. Each test resets the shared static state first.
 */
package com.ralberel.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralberel.packages.activity.ActivityMain;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Every element kind as its card and the column layouts, a list card's parts and links. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class CardsTest {

    @Before
    public void setUp() throws Exception {
        // Variables is static and outlives each test, so it is cleared before every test.
        AppDriver.resetState();
    }

    private static RecyclerView cards(Activity activity) {
        return activity.findViewById(R.id.recycleView);
    }

    private static String text(View card, int id) {
        TextView view = card.findViewById(id);
        // A hidden view (GONE or INVISIBLE) gives null, so assertions can tell a part that is not
        // shown from one with empty text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void everyElementKindShowsAsItsCard() throws Exception {
        AppDriver.loadData(null);
        ActivityMain main = AppDriver.startMain();
        // Beta then Guide leads to a screen of ten elements; the count check confirms that all ten
        // were laid out as children.
        AppDriver.tapDrawerRow(main, "Beta");
        AppDriver.tapCard(main, "Guide");
        RecyclerView cards = cards(main);
        assertEquals(10, cards.getChildCount());

        int[] types = new int[10];
        for (int i = 0; i < 10; i++) {
            // Reads the adapter's view type for each of the ten positions.
            types[i] = cards.getAdapter().getItemViewType(i);
        }
        // The sequence is not ascending (9 comes before 7, and 12 before 10), so each position is
        // checked against its own type.
        assertEquals("[1, 2, 3, 4, 5, 9, 7, 12, 10, 11]", Arrays.toString(types));
        assertEquals("Four", text(cards.getChildAt(3), R.id.textViewTitle));
        assertEquals("Maps", text(cards.getChildAt(6), R.id.textViewTitle));
        RatingBar stars = cards.getChildAt(6).findViewById(R.id.ratingBar);
        // The rating prints as a float, so four stars out of five reads "4.0 of 5".
        assertEquals("4.0 of 5", stars.getRating() + " of " + stars.getNumStars());
        // The banner card's container must hold exactly one child view.
        assertEquals(1, ((ViewGroup) cards.getChildAt(7).findViewById(R.id.adView_banner)).getChildCount());
        assertEquals(View.VISIBLE, ((ViewGroup) cards.getChildAt(8).findViewById(R.id.linearLayout)).getChildAt(0).getVisibility());

        AppDriver.tapDrawerRow(main, "Gamma");
        AppDriver.tapCard(main, "R1");
        Set<String> picked = new HashSet<>();
        // Starts at 1 to skip the R1 card itself, and collects into a set because the order of
        // random picks is not fixed.
        for (int i = 1; i < cards(main).getChildCount(); i++) {
            picked.add(text(cards(main).getChildAt(i), R.id.textViewTitle));
        }
        assertEquals(new HashSet<>(Arrays.asList("R2", "R3")), picked);
    }

    @Test
    public void randomElementsStopWhenNoTitleIsLeft() throws Exception {
        // The data offers two titles for random picks, Seen and Fresh.
        AppDriver.loadData("{\"navigation_items\":[{\"title\":\"Pool\",\"fragment\":\"FragmentCustom\",\"elements\":["
                + "{\"id\":\"menu_element_s\",\"menu_text_title\":\"Seen\",\"menu_is_random\":\"1\"},"
                + "{\"id\":\"menu_element_s\",\"menu_text_title\":\"Fresh\",\"menu_is_random\":\"1\"}]}]}");
        String random = ",{\"id\":\"random_element_1\"}";
        // One list card already titled Seen is followed by two random elements. The first can only
        // pick Fresh, and the second has nothing left, so the expected count is 2 rather than 3.
        RecyclerView cards = cards(AppDriver.openScreen("[{\"id\":\"list_element\",\"list_type\":1,"
                + "\"list_text_title\":\"Seen\"}" + random + random + "]").get());
        assertEquals(2, cards.getAdapter().getItemCount());
        assertEquals("Fresh", text(cards.getChildAt(1), R.id.textViewTitle));
    }

    @Test
    public void picturesLoadIntoListAndSmallMenuCards() throws Exception {
        // The PNG is read relative to the working directory, which must be the module root.
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable/ic_apps.png").toPath());
        // try-with-resources stops the server after the test.
        try (FileServer server = new FileServer()) {
            server.serve("/picture.png", 200, png);
            Activity main = AppDriver.openScreen("[{\"id\":\"list_element\",\"list_type\":1,\"list_text_title\":\"Pic\","
                    + "\"list_link_preview_image\":\"" + server.url("/picture.png") + "\"},{\"id\":\"menu_element_s\","
                    + "\"menu_text_title\":\"Round\",\"menu_link_preview_image\":\"" + server.url("/picture.png") + "\"}]").get();
            ImageView preview = AppDriver.card(main, 0).findViewById(R.id.imageViewItem);
            ImageView round = AppDriver.card(main, 1).findViewById(R.id.imageViewI);
            // The pictures load on the image loader's threads, so the test waits until both views
            // hold a drawable.
            AppDriver.idleUntil("both pictures", () -> preview.getDrawable() != null && round.getDrawable() != null);
            assertEquals(View.VISIBLE, round.getVisibility());
        }
    }

    @Test
    public void columnLayoutsFollowTheSpanRules() throws Exception {
        // The leading comma lets the card be appended after another element.
        String cards = ",{\"id\":\"list_element\",\"list_type\":1,\"list_text_title\":\"c\"}";
        // Each row holds the column_layout value, the expected span count, and the span sizes for
        // positions 0 to 6. For example, 6 gives 12 spans, with three cards of 4 and then cards of
        // 6, two to a row; 8 also puts position 3 at the full 12.
        String[][] expected = {
                {"5", "3", "1 1 1 1 1 1 1"},
                {"6", "12", "4 4 4 6 6 6 6"},
                {"7", "2", "2 2 2 1 1 1 1"},
                {"8", "12", "4 4 4 12 6 6 6"},
                {"9", "2", "2 1 1 1 1 1 1"},
                {"10", "12", "12 4 4 4 6 6 6"},
        };
        for (String[] layout : expected) {
            String screen = "[{\"id\":\"settings_element\",\"column_layout\":" + layout[0] + "}" + cards + cards + "]";
            GridLayoutManager grid = (GridLayoutManager) cards(AppDriver.openScreen(screen).get()).getLayoutManager();
            StringBuilder spans = new StringBuilder();
            // Seven positions are asked for although the screen holds three items, so the lookup's
            // rule is checked by position alone.
            for (int position = 0; position < 7; position++) {
                spans.append(position == 0 ? "" : " ").append(grid.getSpanSizeLookup().getSpanSize(position));
            }
            assertEquals("column_layout " + layout[0], layout[1] + ": " + layout[2], grid.getSpanCount() + ": " + spans);
        }
        // Without a settings element the cards use a plain linear list; substring(1) drops the
        // card's leading comma.
        RecyclerView.LayoutManager single = cards(AppDriver.openScreen("[" + cards.substring(1) + "]").get()).getLayoutManager();
        assertTrue(single instanceof LinearLayoutManager && !(single instanceof GridLayoutManager));
        // A settings element without column_layout also keeps the linear list.
        RecyclerView.LayoutManager unset = cards(AppDriver.openScreen("[{\"id\":\"settings_element\"}" + cards + "]").get()).getLayoutManager();
        assertTrue(unset instanceof LinearLayoutManager && !(unset instanceof GridLayoutManager));
        StaggeredGridLayoutManager staggered = (StaggeredGridLayoutManager) cards(AppDriver.openScreen(
                "[{\"id\":\"settings_element\",\"column_layout\":2}" + cards + "]").get()).getLayoutManager();
        assertEquals(2, staggered.getSpanCount());
    }

    @Test
    public void listCardShowsItsPartsGalleryAndLinks() throws Exception {
        AppDriver.loadData(null);
        ActivityMain main = AppDriver.startMain();
        AppDriver.tapDrawerRow(main, "Beta");
        AppDriver.tapCard(main, "Guide");
        // Tapping the Guide card starts an activity that carries the card's link as its data.
        assertEquals("http://example.com/guide", shadowOf(main).getNextStartedActivity().getDataString());
        View guide = AppDriver.card(main, 0);
        assertEquals("Read it", text(guide, R.id.textViewDescription));
        assertEquals("Open", text(guide, R.id.buttonView));
        View toGamma = AppDriver.card(main, 1);
        // The second card has neither description nor button, so text() gives null for both.
        assertEquals(null, text(toGamma, R.id.textViewDescription));
        assertEquals(null, text(toGamma, R.id.buttonView));

        View gallery = AppDriver.card(main, 5);
        ImageView screen = gallery.findViewById(R.id.imageViewItem);
        View left = gallery.findViewById(R.id.fabBack);
        View right = gallery.findViewById(R.id.fabNext);
        // The gallery starts in the middle at s2, which is why the back arrow is already visible.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(screen).contains("s2.png"));
        assertEquals(View.VISIBLE, left.getVisibility());
        // Three taps from s2 end at s4, the last picture; the extra tap changes nothing and the
        // forward arrow hides.
        right.performClick();
        right.performClick();
        right.performClick();
        AppDriver.settle();
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(screen).contains("s4.png"));
        assertNotEquals(View.VISIBLE, right.getVisibility());
        // Five taps from s4 need only four to reach s0; the fifth is ignored, the back arrow hides
        // and the forward arrow returns.
        for (int i = 0; i < 5; i++) {
            left.performClick();
        }
        AppDriver.settle();
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(screen).contains("s0.png"));
        assertNotEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());

        // A tap on the card body keeps the Beta screen, while its button moves to Alpha, so the
        // two carry different actions.
        AppDriver.card(main, 2).performClick();
        assertEquals("Beta", main.getSupportActionBar().getTitle().toString());
        AppDriver.card(main, 2).findViewById(R.id.buttonView).performClick();
        assertEquals("Alpha", main.getSupportActionBar().getTitle().toString());
        assertNotNull(main);

        // Each gallery keeps its own place: the short one is bound first, the long one last.
        String shots = "{\"id\":\"list_element\",\"list_type\":9,\"list_link_screens\":\"";
        // Loopback port 9 URLs are used only as names; the test checks which URI the loader was
        // asked for, not what loaded.
        Activity two = AppDriver.openScreen("[" + shots + "http://127.0.0.1:9/a0.png,http://127.0.0.1:9/a1.png\"}," + shots
                + "http://127.0.0.1:9/b0.png,http://127.0.0.1:9/b1.png,http://127.0.0.1:9/b2.png,http://127.0.0.1:9/b3.png\"}]").get();
        // A single forward tap on the two-picture gallery must give a1.
        AppDriver.card(two, 0).findViewById(R.id.fabNext).performClick();
        ImageView shortScreen = AppDriver.card(two, 0).findViewById(R.id.imageViewItem);
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(shortScreen).contains("a1.png"));
    }

    @Test
    public void reboundListCardDropsThePreviousCardsParts() throws Exception {
        // The first list card fills every part and the second has none.
        RecyclerView cards = cards(AppDriver.openScreen("[{\"id\":\"list_element\",\"list_type\":1,\"list_text_title\":\"Full\","
                + "\"list_text_description\":\"Text\",\"list_text_button\":\"Go\",\"list_link_screens\":\"http://127.0.0.1:9/s0.png\"},"
                + "{\"id\":\"list_element\",\"list_type\":1}]").get());
        RecyclerView.ViewHolder holder = cards.findViewHolderForAdapterPosition(0);
        // Rebinding position 0's holder with position 1's data must hide every part the first card
        // had set.
        cards.getAdapter().bindViewHolder(holder, 1);
        for (int id : new int[]{R.id.textViewTitle, R.id.textViewDescription, R.id.buttonView, R.id.imageViewItem}) {
            assertNotEquals(View.VISIBLE, holder.itemView.findViewById(id).getVisibility());
        }
    }
}
