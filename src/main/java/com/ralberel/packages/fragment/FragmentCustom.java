/*
 * Builds a scrollable screen from a JSON array of element descriptors passed in the fragment's
 * arguments. onCreateView empties the twelve shared picked-title lists in Variables and starts
 * getCustomElements with the first argument string. doInBackground turns each JSON object into an
 * Element according to its "id", drawing random entries from the shared Variables pools while
 * recording picks so none repeats. It also posts the settings values to the main thread.
 * onPostExecute then picks a layout manager from columnLayoutNumber, attaches the adapter and
 * animation, requests an interstitial load and hides the rectangle banner unless a setting enabled
 * it. State crosses threads through the static Variables lists, lastListTitle, columnLayoutNumber
 * and rec_banner.
 */
package com.ralberel.packages.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.ralberel.packages.R;
import com.ralberel.packages.activity.ActivityMain;
import com.ralberel.packages.adapter.AdapterRecyclerViewCustom;
import com.ralberel.packages.ads.InterstitialFlag;
import com.ralberel.packages.elements.Element;
import com.ralberel.packages.elements.ElementBanner;
import com.ralberel.packages.elements.ElementList;
import com.ralberel.packages.elements.ElementMenu;
import com.ralberel.packages.elements.ElementMenu_S;
import com.ralberel.packages.elements.ElementNative;
import com.ralberel.packages.elements.Element_free;
import com.ralberel.packages.interfaces.InterstitialBackListener;
import com.ralberel.packages.items.OfferItem;
import com.ralberel.packages.util.Variables;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every ad call goes through the inherited mFragmentInterface, and each such call sits in its own
 * try/catch, so a failure there only prints a stack trace and the screen still builds.
 */
public class FragmentCustom extends FragmentAbstract {

    private static final String TAG = "FragmentCustom";
    private static final String RECYCLER_VIEW_POSITION = null;
    /**
     * Holds the start time in milliseconds while doInBackground parses, and the elapsed
     * milliseconds afterwards; only logging reads it.
     */
    private long timeout;
    /**
     * Starts at 1 so a JSON array without a settings_element gets the single-column
     * LinearLayoutManager; doInBackground writes it on the worker thread and onPostExecute reads
     * it after the work ends.
     */
    private int columnLayoutNumber = 1;
    /**
     * Kept from onCreateView because onPostExecute runs later and must look up the RecyclerView
     * inside this same view.
     */
    private View rootView;
    /**
     * False until a settings_element has been applied; while it is false, onPostExecute tells the
     * host to hide the rectangle banner.
     */
    private boolean rec_banner;
    private List<ElementMenu_S> RandomItems;

    /**
     * Returns the inflated view at once; the list stays empty until the task's onPostExecute
     * attaches the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is added to container by the fragment
        // framework, not here.
        rootView = inflater.inflate(R.layout.fragment_custom, container, false);
        // Emptying all twelve picked-title lists means each view creation starts with no titles
        // excluded, so duplicate avoidance only spans one build of this screen.
        Variables.randomlist.clear();
        Variables.randomlist2.clear();
        Variables.randomlist3.clear();
        Variables.randomlist4.clear();
        Variables.randomlist5.clear();
        Variables.randomlist6.clear();
        Variables.randomlist7.clear();
        Variables.randomlist8.clear();
        Variables.randomlist9.clear();
        Variables.randomlist10.clear();
        Variables.randomlist11.clear();
        Variables.randomlist12.clear();

        // Lets this fragment take part in its host's options menu.
        setHasOptionsMenu(true);

        // If the arguments, the FRAGMENT_DATA array or its first entry are missing, the resulting
        // exception is caught here, no task starts and the RecyclerView is left without an
        // adapter.
        try {
            // Get elements
            new getCustomElements(getContext()).execute(getArguments().getStringArray(ActivityMain.FRAGMENT_DATA)[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Reached only through the runnable posted for a settings_element, so it runs on the main
     * thread. It stores rec_banner for onPostExecute and forwards the banner flag to the host.
     */
    private void setSettingsFragment(boolean showInterstitial, boolean showBanner, boolean rec_banner) {

        this.rec_banner = rec_banner;
        Log.d(TAG, "on_banner_rectangle= " + this.rec_banner);

        // show hide ads
        try {
            Log.d(TAG, "setSettingsFragment");
            // rec_banner is assigned before this call, so it stays recorded even when the host
            // call throws and the exception is only printed.
            mFragmentInterface.onShowBanner(showBanner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Stores the name only when it is non-null, so a null keeps the previous
     * Variables.fragmentname_memory while openNewFragment still receives the null. The new
     * fragment is opened before the interstitial is requested.
     */
    public void getNameFragment(final String fragmentname_memory, final boolean showInterstitial) {
        if (fragmentname_memory != null) {
            Variables.fragmentname_memory = fragmentname_memory;
            Log.d(TAG, "fragmentname_memory: " + fragmentname_memory);
        }
        openNewFragment(fragmentname_memory);
        // Show interstitial ads
        try {
            // showInterstitial is passed to the host unchanged; the listener's callback logs and
            // then defers to the inherited onCallMethod.
            mFragmentInterface.onShowInter(showInterstitial, new InterstitialBackListener() {
                @Override
                public void onCallMethod() {
                    Log.d(TAG, "Open 111 inter");
                    super.onCallMethod();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Get the custom element list
    @SuppressLint("StaticFieldLeak")
    public class getCustomElements extends AsyncTask<String, String, List<Element>> {

        /**
         * Used for the Activity cast in settings_element, the layout animation and the grid
         * managers, while the adapter and the linear manager use the fragment's getContext()
         * instead.
         */
        private Context context;

        public getCustomElements(Context context) {
            this.context = context;
        }

        /**
         * Only logs; nothing is prepared before the background work starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "onPreExecute");
        }

        /**
         * Returns Elements in the order their entries appear in the array. Settings entries,
         * unknown ids and entries whose case fails add nothing, so the result can be shorter than
         * the array or empty.
         */
        @Override
        protected List<Element> doInBackground(String... args) {
            // Start time for the parsing duration logged before returning.
            timeout = System.currentTimeMillis();
            List<Element> CustomElementList = new ArrayList<>();
            // A string that is not a valid JSON array leaves topValues null, the loop is skipped
            // and an empty list is returned.
            JSONArray topValues = null;
            try {
                topValues = new JSONArray(args[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (topValues != null) {
                for (int i = 0; i != topValues.length(); i++) {
                    // An entry whose read throws JSONException leaves c null and is skipped
                    // without stopping the loop.
                    JSONObject c = null;
                    try {
                        c = (JSONObject) topValues.get(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (c != null) {
                        // optString returns an empty string when "id" is absent; that matches no
                        // case, so such entries are ignored, as are ids with no case.
                        switch (c.optString("id")) {

                            case "settings_element":
                                // Get layout type
                                // Get on / off interstitial
                                // Get on / off banner
                                // Get on / off rectangle banner
                                // Set settings

                                // A missing or zero column_layout keeps the single-column list.
                                columnLayoutNumber = Math.max(1, c.optInt("column_layout"));
                                // optBoolean gives false for an absent key, so a settings_element
                                // that omits on_banner turns the banner off, and one that omits
                                // on_banner_rectangle makes onPostExecute hide the rectangle
                                // banner.
                                final boolean onInterstitial = c.optBoolean("on_interstitial");
                                final boolean onBanner = c.optBoolean("on_banner");
                                final boolean on_banner_rectangle = c.optBoolean("on_banner_rectangle");
                                // The cast requires the context given to the constructor to be an
                                // Activity.
                                Activity activity = (Activity) context;
                                // Posting to the main thread makes setSettingsFragment run on the
                                // thread that also runs onPostExecute, which reads rec_banner; the
                                // runnable is posted before doInBackground returns.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        setSettingsFragment(onInterstitial, onBanner, on_banner_rectangle);
                                    }
                                });


                                // With several settings_element entries the last column_layout
                                // wins, and each entry posts its own settings call.
                                break;

                            case "native_ads_element":
                                // Get native ads parameters

                                ElementNative native_elem_item = new ElementNative();
                                // An absent native_id reads as an empty string and an absent
                                // native_height as 0.
                                native_elem_item.setNativeID(c.optString("native_id"));
                                native_elem_item.setNativeHeight(c.optInt("native_height"));
                                CustomElementList.add(native_elem_item);
                                break;

                            case "banner_element":
                                // Get banner parameters

                                ElementBanner banner_elem_item = new ElementBanner();
                                // Read with the same defaults as the native element: empty id and
                                // height 0 when the keys are absent.
                                banner_elem_item.setBannerID(c.optString("banner_id"));
                                banner_elem_item.setBannerHeight(c.optInt("banner_height"));
                                CustomElementList.add(banner_elem_item);
                                break;

                            case "list_element":
                                // Get list element

                                ElementList listItem = new ElementList();
                                listItem.setTextTitle(c.optString("list_text_title"));
                                // lastListTitle holds the title of the most recent list_element in
                                // array order. A random_element therefore skips that title only if
                                // the list_element comes before it in the JSON. If no list_element
                                // has appeared yet, lastListTitle keeps whatever value it had
                                // before.
                                Variables.lastListTitle=c.optString("list_text_title");
                                listItem.setTextDescription(c.optString("list_text_description"));
                                listItem.setTextButton(c.optString("list_text_button"));
                                listItem.setLinkPreviewImage(c.optString("list_link_preview_image"));
                                listItem.setLinkScreens(c.optString("list_link_screens"));
                                listItem.setLinkUrl(c.optString("list_link_url"));

                                listItem.setLinkFragment(c.optString("list_link_fragment"));

                                listItem.setLinkDownload(c.optString("list_download_link_file"));
                                listItem.setLinkDownloadOther(c.optString("list_download_link_file_other"));
                                listItem.setBlinkDownload(c.optString("list_download_blink_file"));
                                listItem.setPathSavedFile(c.optString("list_download_path_file"));
                                // An absent list_type gives layout type 0.
                                listItem.setLayoutType(c.optInt("list_type"));

                                // Absent list_is_ads and list_is_clear both read as false.
                                listItem.setAds(c.optBoolean("list_is_ads"));
                                listItem.setClear(c.optBoolean("list_is_clear"));

                                CustomElementList.add(listItem);
                                break;

                            case "menu_element":
                                // Get menu element

                                ElementMenu menu_item = new ElementMenu();
                                // Unlike list_element, a menu_element does not update
                                // lastListTitle, so its title never takes part in the random
                                // exclusion.
                                menu_item.setTextTitle(c.optString("menu_text_title"));
                                menu_item.setLinkPreviewImage(c.optString("menu_link_preview_image"));

                                menu_item.setLinkFragment(c.optString("menu_link_fragment"));

                                menu_item.setAds(c.optBoolean("menu_is_ads"));
                                CustomElementList.add(menu_item);
                                break;


                            case "free":
                                // Get free element

                                Element_free free_item = new Element_free();
                                // Element_free carries no fields, yet it still takes its slot in
                                // the list at its position in the array.
                                CustomElementList.add(free_item);
                                break;

                            case "menu_element_s":
                                // Get menu element with description

                                ElementMenu_S menu_item_s = new ElementMenu_S();
                                menu_item_s.setTextTitle(c.optString("menu_text_title"));
                                // The description comes from the list_text_description key, the
                                // same key list_element reads.
                                menu_item_s.setTextDescription(c.optString("list_text_description"));
                                menu_item_s.setLinkPreviewImage(c.optString("menu_link_preview_image"));
                                menu_item_s.setLinkFragment(c.optString("menu_link_fragment"));
                                menu_item_s.setAds(c.optBoolean("menu_is_ads"));
                                // menu_is_random is read as a string, not as a boolean.
                                menu_item_s.setRandom_categ(c.optString("menu_is_random"));
                                CustomElementList.add(menu_item_s);
                                break;

                            case "offer_element":
                                try {
                                    // Get a random offer
                                    OfferItem offerItem;
                                    // A null or empty offerItemList adds nothing. Each
                                    // offer_element draws on its own and records nothing, so two
                                    // offer entries can show the same offer.
                                    if (Variables.offerItemList != null && !Variables.offerItemList.isEmpty()) {
                                        // nextInt(size) is uniform over 0 to size minus 1; with
                                        // four offers each has a one-in-four chance.
                                        offerItem = Variables.offerItemList.get(new Random().nextInt(Variables.offerItemList.size()));
                                        CustomElementList.add(offerItem);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                            // Worked case: pool titles A, B and C, randomlist already [A],
                            // lastListTitle equal to C. hasFreeTitle finds B, a first draw of A or
                            // C is rejected, the loop redraws until B comes up, and B is appended,
                            // giving [A, B].
                            case "random_element_1":
                                Log.d(TAG, "random_element_1");
                                try {

                                // Pick a random element not yet shown
                                    ElementMenu_S randomItem;
                                    // The retry loop has no attempt limit, so the entry is
                                    // skipped unless RandomItemList keeps at least one title that
                                    // is neither in randomlist (as a substring) nor equal to
                                    // lastListTitle.
                                    if (Variables.RandomItemList != null && !Variables.RandomItemList.isEmpty() && hasFreeTitle(Variables.RandomItemList, Variables.randomlist)) {
                                        // A new Random is made for every draw and each draw is
                                        // uniform, so with k acceptable titles among n the loop
                                        // needs about n/k draws on average; one free title in a
                                        // pool of ten takes about ten.
                                        randomItem = Variables.RandomItemList.get(new Random().nextInt(Variables.RandomItemList.size()));
                                        Log.d(TAG, "Spisok modov = " + Variables.randomlist.toString());
                                        Log.d(TAG, "Vibranniy mod = " + randomItem.getTextTitle());
                                        // A candidate is rejected when its title occurs anywhere
                                        // in the string form of randomlist, so this is a substring
                                        // test, not an exact one. If "Big House" was already
                                        // picked, "House" is rejected too. A candidate is also
                                        // rejected when it equals lastListTitle.
                                        while (Variables.randomlist.toString().contains(randomItem.getTextTitle()) || (Variables.lastListTitle.equals(randomItem.getTextTitle()))) {
                                            randomItem = Variables.RandomItemList.get(new Random().nextInt(Variables.RandomItemList.size()));
                                            Log.d(TAG, "Noviy mod = " + randomItem.getTextTitle());
                                        }
                                        // The accepted title is recorded only after the loop, so a
                                        // later random_element_1 in the same array excludes it.
                                        Variables.randomlist.add(randomItem.getTextTitle());
                                        Log.d(TAG, "Noviy Spisok = " + Variables.randomlist.toString());
                                        // The pool's own ElementMenu_S object is added, so the
                                        // result list and RandomItemList hold the same instance.
                                        CustomElementList.add(randomItem);


                                    }
                                }catch (Exception e) {
                                    // An exception inside this case, for example from a null title
                                    // or a null lastListTitle reaching equals, is printed, and the
                                    // entry adds nothing to the result.
                                    e.printStackTrace();
                                }
                                break;

                            // Same steps as random_element_1, drawing from RandomItemList2 and
                            // recording in randomlist2; lastListTitle is the only exclusion shared
                            // with every other random case.
                            case "random_element_2":
                                Log.d(TAG, "random_element_2");
                                try {
                                    if (Variables.RandomItemList2 != null && !Variables.RandomItemList2.isEmpty() && hasFreeTitle(Variables.RandomItemList2, Variables.randomlist2)) {
                                        ElementMenu_S randomItem = Variables.RandomItemList2.get(new Random().nextInt(Variables.RandomItemList2.size()));
                                        Log.d(TAG, "Spisok modov = " + Variables.randomlist2.toString());
                                        Log.d(TAG, "Vibranniy mod = " + randomItem.getTextTitle());

                                        // Titles picked by random_element_1 are not excluded here,
                                        // since only randomlist2 is checked, so a title that sits
                                        // in several pools can appear once per pool.
                                        while (Variables.randomlist2.toString().contains(randomItem.getTextTitle()) || (Variables.lastListTitle.equals(randomItem.getTextTitle()))) {
                                            randomItem = Variables.RandomItemList2.get(new Random().nextInt(Variables.RandomItemList2.size()));
                                            Log.d(TAG, "Noviy mod = " + randomItem.getTextTitle());
                                        }
                                        Variables.randomlist2.add(randomItem.getTextTitle());
                                        Log.d(TAG, "Noviy Spisok = " + Variables.randomlist2.toString());
                                        CustomElementList.add(randomItem);


                                    }
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                            // Two random_element_3 entries in one array get different titles,
                            // because the first pick is already in randomlist3 when the second is
                            // drawn.
                            case "random_element_3":
                                Log.d(TAG, "random_element_3");
                                try {
                                // Once every title in RandomItemList3 is excluded, hasFreeTitle
                                // returns false and each further random_element_3 entry adds
                                // nothing.
                                if (Variables.RandomItemList3 != null && !Variables.RandomItemList3.isEmpty() && hasFreeTitle(Variables.RandomItemList3, Variables.randomlist3)) {
                                    ElementMenu_S randomItem = Variables.RandomItemList3.get(new Random().nextInt(Variables.RandomItemList3.size()));
                                    Log.d(TAG, "Spisok modov = " + Variables.randomlist3.toString());
                                    Log.d(TAG, "Vibranniy mod = " + randomItem.getTextTitle());
                                    while (Variables.randomlist3.toString().contains(randomItem.getTextTitle()) || (Variables.lastListTitle.equals(randomItem.getTextTitle()))) {
                                        randomItem = Variables.RandomItemList3.get(new Random().nextInt(Variables.RandomItemList3.size()));
                                        Log.d(TAG, "Noviy mod = " + randomItem.getTextTitle());
                                    }
                                    Variables.randomlist3.add(randomItem.getTextTitle());
                                    Log.d(TAG, "Noviy Spisok = " + Variables.randomlist3.toString());
                                    CustomElementList.add(randomItem);


                                }
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                            case "random_element_4":
                                Log.d(TAG, "random_element_4");
                                try {
                                // With a pool of three titles, none equal to lastListTitle and
                                // none contained in another, a fourth random_element_4 entry in
                                // one array finds nothing free and is dropped.
                                if (Variables.RandomItemList4 != null && !Variables.RandomItemList4.isEmpty() && hasFreeTitle(Variables.RandomItemList4, Variables.randomlist4)) {
                                    ElementMenu_S randomItem = Variables.RandomItemList4.get(new Random().nextInt(Variables.RandomItemList4.size()));
                                    Log.d(TAG, "Spisok modov = " + Variables.randomlist4.toString());
                                    Log.d(TAG, "Vibranniy mod = " + randomItem.getTextTitle());
                                    // randomlist4.toString() yields text such as "[Tree, Lake]",
                                    // so a candidate "Lake" is rejected, and so is "Tree, Lake",
                                    // since the joined text contains it.
                                    while (Variables.randomlist4.toString().contains(randomItem.getTextTitle()) || (Variables.lastListTitle.equals(randomItem.getTextTitle()))) {
                                        randomItem = Variables.RandomItemList4.get(new Random().nextInt(Variables.RandomItemList4.size()));
                                        Log.d(TAG, "Noviy mod = " + randomItem.getTextTitle());
                                    }
                                    Variables.randomlist4.add(randomItem.getTextTitle());
                                    Log.d(TAG, "Noviy Spisok = " + Variables.randomlist4.toString());
                                    CustomElementList.add(randomItem);


                                }
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                            case "random_element_5":
                                Log.d(TAG, "random_element_5");
                                try {
                                if (Variables.RandomItemList5 != null && !Variables.RandomItemList5.isEmpty() && hasFreeTitle(Variables.RandomItemList5, Variables.randomlist5)) {
                                    ElementMenu_S randomItem = Variables.RandomItemList5.get(new Random().nextInt(Variables.RandomItemList5.size()));
                                    Log.d(TAG, "Spisok modov = " + Variables.randomlist5.toString());
                                    Log.d(TAG, "Vibranniy mod = " + randomItem.getTextTitle());
                                    while (Variables.randomlist5.toString().contains(randomItem.getTextTitle()) || (Variables.lastListTitle.equals(randomItem.getTextTitle()))) {
                                        randomItem = Variables.RandomItemList5.get(new Random().nextInt(Variables.RandomItemList5.size()));
                                        Log.d(TAG, "Noviy mod = " + randomItem.getTextTitle());
                                    }
                                    Variables.randomlist5.add(randomItem.getTextTitle());
                                    Log.d(TAG, "Noviy Spisok = " + Variables.randomlist5.toString());
                                    CustomElementList.add(randomItem);


                                }
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                            case "random_element_6":
                                Log.d(TAG, "random_element_6");
                                try {
                                // From random_element_6 onward the pools are RandomItemList6 to
                                // RandomItemList12, and picks are remembered in randomlist6 to
                                // randomlist12.
                                // Each case uses only its own pool and its own list.
                                if (Variables.RandomItemList6 != null && !Variables.RandomItemList6.isEmpty() && hasFreeTitle(Variables.RandomItemList6, Variables.randomlist6)) {
                                    ElementMenu_S randomItem = Variables.RandomItemList6.get(new Random().nextInt(Variables.RandomItemList6.size()));
                                    Log.d(TAG, "Spisok modov = " + Variables.randomlist6.toString());
                                    Log.d(TAG, "Vibranniy mod = " + randomItem.getTextTitle());
                                    while (Variables.randomlist6.toString().contains(randomItem.getTextTitle()) || (Variables.lastListTitle.equals(randomItem.getTextTitle()))) {
                                        randomItem = Variables.RandomItemList6.get(new Random().nextInt(Variables.RandomItemList6.size()));
                                        Log.d(TAG, "Noviy mod = " + randomItem.getTextTitle());
                                    }
                                    Variables.randomlist6.add(randomItem.getTextTitle());
                                    Log.d(TAG, "Noviy Spisok = " + Variables.randomlist6.toString());
                                    CustomElementList.add(randomItem);


                                }
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                            case "random_element_7":
                                Log.d(TAG, "random_element_7");
                                try {
                                if (Variables.RandomItemList7 != null && !Variables.RandomItemList7.isEmpty() && hasFreeTitle(Variables.RandomItemList7, Variables.randomlist7)) {
                                    ElementMenu_S randomItem = Variables.RandomItemList7.get(new Random().nextInt(Variables.RandomItemList7.size()));
                                    Log.d(TAG, "Spisok modov = " + Variables.randomlist7.toString());
                                    Log.d(TAG, "Vibranniy mod = " + randomItem.getTextTitle());
                                    while (Variables.randomlist7.toString().contains(randomItem.getTextTitle()) || (Variables.lastListTitle.equals(randomItem.getTextTitle()))) {
                                        randomItem = Variables.RandomItemList7.get(new Random().nextInt(Variables.RandomItemList7.size()));
                                        Log.d(TAG, "Noviy mod = " + randomItem.getTextTitle());
                                    }
                                    Variables.randomlist7.add(randomItem.getTextTitle());
                                    Log.d(TAG, "Noviy Spisok = " + Variables.randomlist7.toString());
                                    // Appended at the point where its id occurs, so a random entry
                                    // keeps the position of its JSON entry among the other
                                    // elements.
                                    CustomElementList.add(randomItem);


                                }
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                            case "random_element_8":
                                Log.d(TAG, "random_element_8");
                                try {
                                if (Variables.RandomItemList8 != null && !Variables.RandomItemList8.isEmpty() && hasFreeTitle(Variables.RandomItemList8, Variables.randomlist8)) {
                                    ElementMenu_S randomItem = Variables.RandomItemList8.get(new Random().nextInt(Variables.RandomItemList8.size()));
                                    Log.d(TAG, "Spisok modov = " + Variables.randomlist8.toString());
                                    Log.d(TAG, "Vibranniy mod = " + randomItem.getTextTitle());
                                    // A title equal to lastListTitle is excluded even when the
                                    // pool holds nothing else; a pool holding only that title
                                    // makes the guard false and the entry is skipped.
                                    while (Variables.randomlist8.toString().contains(randomItem.getTextTitle()) || (Variables.lastListTitle.equals(randomItem.getTextTitle()))) {
                                        randomItem = Variables.RandomItemList8.get(new Random().nextInt(Variables.RandomItemList8.size()));
                                        Log.d(TAG, "Noviy mod = " + randomItem.getTextTitle());
                                    }
                                    Variables.randomlist8.add(randomItem.getTextTitle());
                                    Log.d(TAG, "Noviy Spisok = " + Variables.randomlist8.toString());
                                    CustomElementList.add(randomItem);


                                }
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                            case "random_element_9":
                                Log.d(TAG, "random_element_9");
                                try {
                                if (Variables.RandomItemList9 != null && !Variables.RandomItemList9.isEmpty() && hasFreeTitle(Variables.RandomItemList9, Variables.randomlist9)) {
                                    ElementMenu_S randomItem = Variables.RandomItemList9.get(new Random().nextInt(Variables.RandomItemList9.size()));
                                    Log.d(TAG, "Spisok modov = " + Variables.randomlist9.toString());
                                    Log.d(TAG, "Vibranniy mod = " + randomItem.getTextTitle());
                                    while (Variables.randomlist9.toString().contains(randomItem.getTextTitle()) || (Variables.lastListTitle.equals(randomItem.getTextTitle()))) {
                                        randomItem = Variables.RandomItemList9.get(new Random().nextInt(Variables.RandomItemList9.size()));
                                        Log.d(TAG, "Noviy mod = " + randomItem.getTextTitle());
                                    }
                                    // randomlist9 grows by exactly one title for each entry that
                                    // passes the guard and is emptied only in onCreateView.
                                    Variables.randomlist9.add(randomItem.getTextTitle());
                                    Log.d(TAG, "Noviy Spisok = " + Variables.randomlist9.toString());
                                    CustomElementList.add(randomItem);


                                }
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                            case "random_element_10":
                                Log.d(TAG, "random_element_10");
                                try {
                                if (Variables.RandomItemList10 != null && !Variables.RandomItemList10.isEmpty() && hasFreeTitle(Variables.RandomItemList10, Variables.randomlist10)) {
                                    ElementMenu_S randomItem = Variables.RandomItemList10.get(new Random().nextInt(Variables.RandomItemList10.size()));
                                    Log.d(TAG, "Spisok modov = " + Variables.randomlist10.toString());
                                    Log.d(TAG, "Vibranniy mod = " + randomItem.getTextTitle());
                                    while (Variables.randomlist10.toString().contains(randomItem.getTextTitle()) || (Variables.lastListTitle.equals(randomItem.getTextTitle()))) {
                                        randomItem = Variables.RandomItemList10.get(new Random().nextInt(Variables.RandomItemList10.size()));
                                        Log.d(TAG, "Noviy mod = " + randomItem.getTextTitle());
                                    }
                                    Variables.randomlist10.add(randomItem.getTextTitle());
                                    Log.d(TAG, "Noviy Spisok = " + Variables.randomlist10.toString());
                                    CustomElementList.add(randomItem);


                                }
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                            case "random_element_11":
                                Log.d(TAG, "random_element_11");
                                try {
                                if (Variables.RandomItemList11 != null && !Variables.RandomItemList11.isEmpty() && hasFreeTitle(Variables.RandomItemList11, Variables.randomlist11)) {
                                    ElementMenu_S randomItem = Variables.RandomItemList11.get(new Random().nextInt(Variables.RandomItemList11.size()));
                                    Log.d(TAG, "Spisok modov = " + Variables.randomlist11.toString());
                                    Log.d(TAG, "Vibranniy mod = " + randomItem.getTextTitle());
                                    while (Variables.randomlist11.toString().contains(randomItem.getTextTitle()) || (Variables.lastListTitle.equals(randomItem.getTextTitle()))) {
                                        randomItem = Variables.RandomItemList11.get(new Random().nextInt(Variables.RandomItemList11.size()));
                                        Log.d(TAG, "Noviy mod = " + randomItem.getTextTitle());
                                    }
                                    Variables.randomlist11.add(randomItem.getTextTitle());
                                    Log.d(TAG, "Noviy Spisok = " + Variables.randomlist11.toString());
                                    CustomElementList.add(randomItem);


                                }
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                            // This is the last random case, so an id such as random_element_13
                            // matches nothing and is ignored.
                            case "random_element_12":
                                Log.d(TAG, "random_element_12");
                                try {
                                if (Variables.RandomItemList12 != null && !Variables.RandomItemList12.isEmpty() && hasFreeTitle(Variables.RandomItemList12, Variables.randomlist12)) {
                                    ElementMenu_S randomItem = Variables.RandomItemList12.get(new Random().nextInt(Variables.RandomItemList12.size()));
                                    Log.d(TAG, "Spisok modov = " + Variables.randomlist12.toString());
                                    Log.d(TAG, "Vibranniy mod = " + randomItem.getTextTitle());
                                    while (Variables.randomlist12.toString().contains(randomItem.getTextTitle()) || (Variables.lastListTitle.equals(randomItem.getTextTitle()))) {
                                        randomItem = Variables.RandomItemList12.get(new Random().nextInt(Variables.RandomItemList12.size()));
                                        Log.d(TAG, "Noviy mod = " + randomItem.getTextTitle());
                                    }
                                    Variables.randomlist12.add(randomItem.getTextTitle());
                                    Log.d(TAG, "Noviy Spisok = " + Variables.randomlist12.toString());
                                    CustomElementList.add(randomItem);


                                }
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }

                    }
                }
            }
            // From here on timeout holds the elapsed milliseconds of parsing, not a start time.
            timeout = System.currentTimeMillis() - timeout;
            Log.d(TAG, "TimeOut: getCustomElementList " + timeout);
            Log.d(TAG, "ELEMENT NAME"+Variables.lastListTitle);
            return CustomElementList;
        }

        /**
         * Runs on the main thread with the list from doInBackground; by now columnLayoutNumber
         * holds the value from the last settings_element, or 1.
         */
        @Override
        protected void onPostExecute(List<Element> CustomElementList) {

            // Load animation
            LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_waterfall);

            // RecyclerView custom element
            RecyclerView custom_items = rootView.findViewById(R.id.recycleView);

            // Create adapter
            AdapterRecyclerViewCustom adapter = new AdapterRecyclerViewCustom(getContext(), FragmentCustom.this, CustomElementList);

            // Select layout manager
            switch (columnLayoutNumber) {
                // Only the value 1 gets a plain vertical list; columnLayoutNumber is never below 1
                // because of the Math.max applied while parsing.
                case 1:
                    custom_items.setLayoutManager(new LinearLayoutManager(getContext()));
                    break;
                // Three equal columns: every position takes one of the three spans, so items fill
                // three per row.
                case 5:
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (position == 6) {
                                Log.d(TAG, "ELEMENT ADDED");
                                return 1;
                            }
                            return 1;
                        }
                    });
                    custom_items.setLayoutManager(gridLayoutManager);
                    break;
                case 6:
                    // Gride layout manager create
                    GridLayoutManager grid2Manager = new GridLayoutManager(context, 12);
                    grid2Manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (position == 0 || position == 1 || position == 2) {
                                return 4;
                            }
                            return 6;
                        }
                    });

                    custom_items.setLayoutManager(grid2Manager);
                    break;
                case 7:
                    // Gride layout manager create
                    GridLayoutManager gridManager = new GridLayoutManager(context, 2);
                    gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (position == 0 || position == 1 || position == 2) {
                                return 2;
                            }
                            return 1;
                        }
                    });

                    custom_items.setLayoutManager(gridManager);
                    break;
                case 8:
                    // Gride layout manager create
                    GridLayoutManager grid4Manager = new GridLayoutManager(context, 12);
                    grid4Manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (position == 0 || position == 1 || position == 2) {
                                return 4;
                            } else if (position == 3) {
                                return 12;
                            }
                            return 6;
                        }
                    });

                    custom_items.setLayoutManager(grid4Manager);
                    break;
                case 9:
                    // Gride layout manager create
                    GridLayoutManager grid5Manager = new GridLayoutManager(context, 2);
                    grid5Manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (position == 0) {
                                return 2;
                            }
                            return 1;
                        }
                    });

                    custom_items.setLayoutManager(grid5Manager);
                    break;
                case 10:
                    // Gride layout manager create
                    GridLayoutManager grid6Manager = new GridLayoutManager(context, 12);
                    grid6Manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (position == 0) {
                                return 12;
                            } else if (position == 1 || position == 2 || position == 3) {
                                return 4;
                            }
                            return 6;
                        }
                    });

                    custom_items.setLayoutManager(grid6Manager);
                    break;
                default:
                    // Values 2, 3, 4 and anything above 10 land here and get a staggered grid with
                    // that many columns; 3 gives three staggered columns, 11 gives eleven.
                    custom_items.setLayoutManager(new StaggeredGridLayoutManager(columnLayoutNumber, StaggeredGridLayoutManager.VERTICAL));
                    break;
            }
            // Tells the RecyclerView that adapter changes do not change its own size, so it need
            // not re-measure itself for them.
            custom_items.setHasFixedSize(true);
            // Set before the adapter so the waterfall animation plays when the first items are
            // laid out.
            custom_items.setLayoutAnimation(animation);
            // Attached last so the layout manager and animation are already in place for the first
            // layout pass.
            custom_items.setAdapter(adapter);

            // Load interstitial
            try {
                // A load is requested only while InterstitialFlag.loadPending is false; exceptions
                // from the host call are printed and ignored.
                if (!InterstitialFlag.loadPending) {
                    Log.d(TAG, "isInter");
                    mFragmentInterface.onLoadInter();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "onPostExecute");
            try {
                // Only the false case calls the host, hiding the rectangle banner; when rec_banner
                // is true nothing is changed here.
                if (!rec_banner)
                    mFragmentInterface.onShowRectangleBanner(false, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Whether pool holds a title that the random retry loop accepts: not in picked (as a
     * substring) and not equal to lastListTitle.
     */
    private static boolean hasFreeTitle(List<ElementMenu_S> pool, List<String> picked) {
        // Returns on the first acceptable title, so at most one toString of picked is built per
        // pool item; an empty pool returns false.
        for (ElementMenu_S item : pool) {
            // This test must stay identical to the while conditions in every random case; if they
            // differ, the guard can pass while the loop finds nothing it accepts and never ends.
            if (!picked.toString().contains(item.getTextTitle()) && !Variables.lastListTitle.equals(item.getTextTitle())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 1 before any settings_element is parsed. After that it returns the last
     * column_layout read, which is 1 when that key was missing or not positive.
     */
    public int getColumnLayoutNumber() {
        return columnLayoutNumber;
    }
}
