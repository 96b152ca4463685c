/*
 * Test helpers that drive the app under Robolectric. They launch the loading activity, answer the
 * age and consent prompts and follow the activity it starts, open a custom screen straight from a
 * JSON element list, and find and tap cards and drawer rows. Waiting rests on idleUntil, which
 * steps the main looper and real time in 10 ms steps until a condition holds or 15 s pass. Most
 * helpers call it, or idle() after a click, so that queued work has run before the caller asserts.
 * resetState belongs before each test, and loadData must come before startMain, because startMain
 * shows what the parse left in Variables.
 */
package com.ralberel.packages;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralberel.packages.activity.ActivityLoading;
import com.ralberel.packages.activity.ActivityMain;
import com.ralberel.packages.ads.InterstitialFlag;
import com.ralberel.packages.fragment.FragmentCustom;
import com.ralberel.packages.json.JsonDataParser;
import com.ralberel.packages.util.Variables;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Drives the app as a person would (launcher, age screen, consent form) and resets the shared
 * state that Robolectric keeps between tests.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /**
     * Walks every public static non-final field of Variables by reflection and empties each
     * Collection or Map in place, so the field keeps its object but loses entries from an earlier
     * parse. The scalar fields cannot be reset generically, so they are set one by one afterwards.
     */
    public static void resetState() throws Exception {
        for (Field field : Variables.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                // The null receiver works because only static fields get here; a null value
                // matches neither instanceof check and is left alone.
                Object value = field.get(null);
                if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                }
            }
        }
        // These start values give a non-premium first run, not under age, with no running or
        // aborted downloads; DownloadTest waits for downloadRunning to fall back to 0.
        Variables.downloadRunning = 0;
        Variables.linkAborted = Variables.imgAborted = Variables.otherAborted = 0;
        Variables.linkRunning = Variables.linkProgress = Variables.imgRunning = Variables.imgProgress = Variables.otherRunning = Variables.otherProgress = 0;
        Variables.closer = Variables.canceler = false;
        Variables.isNotPremium = true;
        Variables.firstLaunch = true;
        Variables.underAge = false;
        Variables.bannerShown = false;
        Variables.menuOpenOnStart = false;
        Variables.productId = "";
        Variables.bannerID = Variables.banner_RECTANGLE_ID = Variables.interstitialID = Variables.nativeID = "";
        Variables.nativeHeight = 0;
        Variables.img = "Installed to a gta3.img";
        Variables.mainColorStyle = "#52c4ed";
        Variables.lastListTitle = null;
        Variables.openedMenuTitle = null;
        // This flag sits outside Variables, so the reflective loop never reaches it.
        InterstitialFlag.loadPending = false;
    }

    /**
     * Runs the main looper until the condition holds, letting background tasks finish; the clock
     * moves on too, so that delayed messages of background loopers arrive.
     */
    public static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        // The 15,000 ms deadline is wall-clock time, not the looper's simulated clock.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each step advances the simulated clock 10 ms and runs the messages that fall due;
            // the 10 ms sleep below gives background threads real time. The condition is checked
            // only after a step, so even a condition that already holds costs one step.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // Throws an AssertionError naming what was awaited.
        fail("timed out waiting for " + what);
    }

    public static void idle() {
        // Runs only messages that are already due and leaves the clock where it is.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The consent form's button for the choice (BUTTON_POSITIVE personalised). */
    public static void chooseConsent(int button) throws Exception {
        // Accepts only a dialog that is showing, because the latest AlertDialog may be null or
        // already dismissed.
        idleUntil("the consent form", () -> latestDialog() != null && latestDialog().isShowing());
        latestDialog().getButton(button).performClick();
        // Runs what the click handler posted, so the consent result applies before the caller
        // continues.
        idle();
    }

    public static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Starts the launcher activity. */
    public static ActivityController<ActivityLoading> launch() {
        // setup() takes the activity through create, start, resume and becoming visible in one
        // call.
        return Robolectric.buildActivity(ActivityLoading.class).setup();
    }

    /** The activity that activity started last, built and shown. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) throws Exception {
        // A one-element array lets the lambda hand the matched intent out, since it cannot assign
        // a captured local.
        final Intent[] next = new Intent[1];
        idleUntil("a start of " + type.getSimpleName(), () -> {
            // getNextStartedActivity removes the intent it returns, so intents for other classes
            // are used up here and dropped.
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(type.getName())) {
                next[0] = intent;
            }
            return next[0] != null;
        });
        // The target is built from the very intent that was started, so its extras and data reach
        // it.
        return Robolectric.buildActivity(type, next[0]).setup();
    }

    /** ActivityMain opened straight onto a custom screen with these elements (a deep link). */
    public static ActivityController<ActivityMain> openScreen(String elementsJson) throws Exception {
        // The fragment class and a one-element String array holding the JSON go in as extras, the
        // same way a deep link would open the screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class)
                .putExtra(ActivityMain.FRAGMENT_CLASS, FragmentCustom.class)
                .putExtra(ActivityMain.FRAGMENT_DATA, new String[]{elementsJson});
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class, intent).setup();
        RecyclerView cards = main.get().findViewById(R.id.recycleView);
        // The screen is ready once an adapter is set and either it has no items or at least one
        // card is laid out; an empty list never gets children, so without the count check it would
        // time out.
        idleUntil("the screen's cards", () -> cards.getAdapter() != null
                && (cards.getAdapter().getItemCount() == 0 || cards.getChildCount() > 0));
        return main;
    }

    /** The card at position on the custom screen of activity. */
    public static View card(Activity activity, int position) {
        RecyclerView cards = activity.findViewById(R.id.recycleView);
        // This works only for a position that is laid out; otherwise the holder lookup yields
        // null.
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the card whose title reads title on the current custom screen. */
    public static void tapCard(Activity activity, String title) throws Exception {
        View[] card = new View[1];
        idleUntil("a card " + title, () -> {
            RecyclerView cards = activity.findViewById(R.id.recycleView);
            // Only laid-out children are searched, and a missing recycleView ends the search at
            // once. If several cards carry the title, the last one wins.
            for (int i = 0; cards != null && i < cards.getChildCount(); i++) {
                TextView text = cards.getChildAt(i).findViewById(R.id.textViewTitle);
                if (text != null && title.equals(text.getText().toString())) {
                    card[0] = cards.getChildAt(i);
                }
            }
            return card[0] != null;
        });
        card[0].performClick();
        idle();
    }

    /**
     * Lets animations run to their end. The drawer slides only as it is drawn, and Robolectric
     * draws nothing by itself, so each frame draws the resumed activity's window.
     */
    public static void settle() {
        // Drawing needs a target, and a 1x1 bitmap is enough because only the draw calls matter,
        // not the pixels.
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        // 60 frames of 17 ms advance about 1.02 s of simulated time at roughly 60 frames per
        // second.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(17));
            // The resumed set is read again on every frame, so an activity that resumes during the
            // animation also gets drawn.
            for (Activity activity : resumed()) {
                activity.getWindow().getDecorView().draw(canvas);
            }
        }
    }

    private static java.util.List<Activity> resumed() {
        java.util.List<Activity> activities = new java.util.ArrayList<>();
        for (Activity activity : androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED)) {
            activities.add(activity);
        }
        return activities;
    }

    /** Taps the drawer row with this title. */
    public static void tapDrawerRow(Activity main, String title) {
        // Rows are bound only near the visible range, so each position is scrolled to and then
        // laid out before it is looked up.
        RecyclerView drawer = main.findViewById(R.id.fragment_drawer);
        for (int i = 0; i < drawer.getAdapter().getItemCount(); i++) {
            drawer.scrollToPosition(i);
            idle();
            // Forces a measure and layout pass at the drawer's current size, so the row scrolled
            // to gets a view holder.
            drawer.measure(View.MeasureSpec.makeMeasureSpec(drawer.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(drawer.getHeight(), View.MeasureSpec.EXACTLY));
            drawer.layout(drawer.getLeft(), drawer.getTop(), drawer.getRight(), drawer.getBottom());
            RecyclerView.ViewHolder row = drawer.findViewHolderForAdapterPosition(i);
            // A row that is still not laid out comes back null and is skipped; the title is read
            // from the row's item_name view.
            if (row != null && title.equals(((TextView) row.itemView.findViewById(R.id.item_name)).getText().toString())) {
                row.itemView.performClick();
                // Lets the screen change and the drawer animation finish before the caller looks
                // at the new screen.
                settle();
                return;
            }
        }
        fail("no drawer row " + title);
    }

    /** Parses the test data (src/test/resources/test-data.json) or the given JSON as the app does. */
    public static void loadData(String json) throws Exception {
        if (json == null) {
            // A null argument selects test-data.json from the classpath root; try-with-resources
            // closes the stream.
            try (java.io.InputStream in = AppDriver.class.getResourceAsStream("/test-data.json")) {
                json = new String(readAllBytes(in), java.nio.charset.StandardCharsets.UTF_8);
            }
        }
        JsonDataParser parser = new JsonDataParser(RuntimeEnvironment.getApplication());
        // The callback does nothing, because only the state the parse leaves behind is used.
        parser.registerCallback(() -> { });
        parser.getJsonMainData(new JSONObject(json));
    }

    private static byte[] readAllBytes(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4 KB chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** ActivityMain started as after the loading screen, on the loaded data. */
    public static ActivityMain startMain() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        RecyclerView cards = main.findViewById(R.id.recycleView);
        // A missing recycleView is accepted, so the wait also ends when the first screen has no
        // card list.
        idleUntil("the first screen", () -> cards == null || cards.getAdapter() != null);
        return main;
    }

    /** A first run answered "over age" and personalised, into the main screen. */
    public static ActivityController<ActivityMain> launchToMain() throws Exception {
        ActivityLoading loading = launch().get();
        View over = loading.findViewById(R.id.button_over);
        // The over-age button is tapped only if it is shown; otherwise the loading activity goes
        // straight on to ActivityMain.
        if (over.isShown()) {
            over.performClick();
            chooseConsent(DialogInterface.BUTTON_POSITIVE);
        }
        // Waits for the loading activity to start ActivityMain, then builds it from that intent.
        ActivityController<ActivityMain> main = follow(loading, ActivityMain.class);
        idle();
        assertNotNull(main.get());
        return main;
    }
}
