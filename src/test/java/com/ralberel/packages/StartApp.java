/*
 * Walks a first run of the app under Robolectric, with native graphics on a fixed 360x640 dp mdpi
 * screen. The stages are the age screen, the consent form, the main activity once its card list
 * has children, and then the opened drawer. Each stage is drawn by snap, which first clears
 * pending view animations through endAnimations and then writes a PNG. The text of the drawer rows
 * and of each card's visible fields is printed alongside.
 */
package com.ralberel.packages;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralberel.packages.activity.ActivityLoading;
import com.ralberel.packages.activity.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (not a test; `mvn test` leaves it out): launches the app from its launcher activity
 * as a person would, prints what the main screen shows and saves a PNG of each screen under
 * target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver.resetState();
        ActivityLoading loading = AppDriver.launch().get();
        snap(loading.getWindow().getDecorView(), "1-age-screen");
        System.out.println("Age screen: " + text(loading, R.id.textView_policy));
        // The consent dialog can appear only after queued work runs, so the next step polls for it
        // instead of reading it at once.
        loading.findViewById(R.id.button_over).performClick();

        AppDriver.idleUntil("the consent form", () -> AppDriver.latestDialog() != null);
        snap(AppDriver.latestDialog().getWindow().getDecorView(), "2-consent-form");
        System.out.println("Consent form shown; choosing personalised ads");
        // The positive button is the personalised-ads choice; follow then takes the activity that
        // the loading screen started.
        AppDriver.chooseConsent(DialogInterface.BUTTON_POSITIVE);

        ActivityMain main = AppDriver.follow(loading, ActivityMain.class).get();
        RecyclerView cards = main.findViewById(R.id.recycleView);
        // Cards appear only after layout and any posted loading, so the printout waits until the
        // list has at least one child.
        AppDriver.idleUntil("the first screen", () -> cards.getChildCount() > 0);
        System.out.println("Toolbar title: " + main.getSupportActionBar().getTitle());
        RecyclerView drawer = main.findViewById(R.id.fragment_drawer);
        System.out.println("Drawer rows:");
        // Only rows the RecyclerView has laid out are children, so rows that are off screen are
        // not printed.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            System.out.println("  " + ((TextView) drawer.getChildAt(i).findViewById(R.id.item_name)).getText());
        }
        System.out.println("Cards on the first screen:");
        for (int i = 0; i < cards.getChildCount(); i++) {
            System.out.println("  " + cardText(cards.getChildAt(i)));
        }
        snap(main.getWindow().getDecorView(), "3-main-screen");
        main.openDrawer();
        AppDriver.settle();
        snap(main.getWindow().getDecorView(), "4-drawer");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String cardText(View card) {
        // For example, a card with a visible title and button but a hidden description prints as
        // its class name, then " | " and the title, then " | " and the button label.
        StringBuilder text = new StringBuilder(card.getClass().getSimpleName());
        for (int id : new int[]{R.id.textViewTitle, R.id.textViewDescription, R.id.buttonView, R.id.button}) {
            View view = card.findViewById(id);
            // findViewById gives null for ids the card lacks, and null fails instanceof, so
            // missing and hidden fields are both skipped; buttons are TextViews, so their labels
            // count.
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
                text.append(" | ").append(((TextView) view).getText());
            }
        }
        return text.toString();
    }

    private static void endAnimations(View view) {
        // Recurses through the whole tree so that every descendant's animation is cleared.
        // Removing the layout animation keeps children from replaying their entrance animation.
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setLayoutAnimation(null);
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void snap(View view, String name) throws Exception {
        // The bitmap takes the view's current laid-out size; a view that has not been measured has
        // zero width, and createBitmap throws on that.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Robolectric's clock does not run animations to their end: show the views as they are
        // once the entry animations have played.
        endAnimations(view);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // or opening the stream throws.
        File file = new File("target", "start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
