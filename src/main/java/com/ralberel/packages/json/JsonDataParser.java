/*
 * Loads the app's JSON configuration and copies its sections into the shared static lists and
 * fields of Variables: navigation items, per-category random menu lists, parallel search lists,
 * offers, notification preferences, style colors, ad and settings IDs, and in-app values. A
 * typical flow is to construct with a Context, call registerCallback, pass the result of
 * getDataStorageContent to getJsonMainData, and get the registered callback once parsing ends.
 * getRemoteJsonOffers fetches a second offers document asynchronously through the Volley queue and
 * appends to the same offer list. The static URL helpers do blocking HTTP reads and are used when
 * a navigation entry names a "remote" element array. A single timeout field holds the start time
 * for whichever method is being timed.
 */
package com.ralberel.packages.json;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ralberel.packages.R;
import com.ralberel.packages.elements.ElementMenu_S;
import com.ralberel.packages.fragment.FragmentCustom;
import com.ralberel.packages.fragment.FragmentWebView;
import com.ralberel.packages.items.NavItem;
import com.ralberel.packages.items.OfferItem;
import com.ralberel.packages.util.Variables;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the counters and the timing field on the instance, so one parser object accumulates counts
 * over every getJsonMainData call made on it.
 */
public class JsonDataParser {

    /**
     * Log tag shared by the instance methods; getDataFromUrl logs under the same literal text.
     */
    private static final String TAG = "RemoteController";
    /**
     * Null until registerCallback runs; getJsonMainData and the Volley error listener call it
     * without a null check, so registering first is a precondition or a NullPointerException
     * follows.
     */
    CallbackJson callbackJson;
    /**
     * Created once per parser in the constructor; getRemoteJsonOffers only enqueues, and Volley by
     * default delivers listener calls on the main thread.
     */
    RequestQueue queue;
    /**
     * Source of assets, drawable identifiers, string resources, default preferences and the
     * package name used by the instance methods.
     */
    Context context;
    /**
     * Per-category counters for the random menu items, cat1 for "1" to cat12 for "12".
     * They live on the instance and are never reset, so totals add up across calls. They are only
     * read by the debug logs.
     */
    private int cat1 = 0;
    private int cat2 = 0;
    private int cat3 = 0;
    private int cat4 = 0;
    private int cat5 = 0;
    private int cat6 = 0;
    private int cat7 = 0;
    private int cat8 = 0;
    private int cat9 = 0;
    private int cat10 = 0;
    private int cat11 = 0;
    private int cat12 = 0;
    /**
     * Holds a start time in milliseconds, then is overwritten by the elapsed time just before it
     * is logged; each timed method reuses it.
     */
    private long timeout;

    /**
     * Builds a new Volley request queue per parser instance, so two parsers mean two queues.
     */
    public JsonDataParser(Context context){
        this.context = context;
        queue = Volley.newRequestQueue(context);
    }

    /**
     * Holds a single listener; a later registration replaces the earlier one.
     */
    public void registerCallback (CallbackJson callback){
        callbackJson = callback;
    }

    /**
     * Reads the named asset completely and parses it as one JSON object; a missing asset raises
     * IOException and text that is not an object raises JSONException.
     */
    public JSONObject getDataStorageContent(String DataFile) throws IOException, JSONException {
        timeout = System.currentTimeMillis();
        InputStream is = context.getAssets().open(DataFile);
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        // The String(byte[]) constructor decodes with the platform default charset.
        String local_json = new String(buffer);
        timeout = System.currentTimeMillis() - timeout;
        Log.d(TAG, "TimeOut: getDataStorageContent " + timeout );
        return new JSONObject(local_json);
    }

    /**
     * Each top-level section is optional because isNull is true for a missing key or a JSON null.
     * Results are appended to the Variables collections and never cleared here, so parsing the
     * same document twice doubles every list. A section of the wrong type makes getJSONArray or
     * getJSONObject throw JSONException, and an array entry that is not an object fails the cast
     * with ClassCastException; both leave the callback uncalled.
     */
    public void getJsonMainData(JSONObject jsonObject) throws JSONException {
        timeout =  System.currentTimeMillis();

        if (!jsonObject.isNull("navigation_items")) {
            JSONArray jsonArray = jsonObject.getJSONArray("navigation_items");
            // Entries are handled in array order, which becomes the order of navItemList.
            for (int i = 0; i != jsonArray.length(); i++) {
                int name_icon;
                String name_fragment;
                JSONObject jsonElements = (JSONObject) jsonArray.get(i);
                // A missing "icon" falls back to the default drawer icon; a name with no drawable
                // of that name makes getIdentifier return 0. For example "icon": "ic_home"
                // resolves to the id of R.drawable.ic_home.
                if (jsonElements.isNull("icon")) {
                    name_icon = R.drawable.ic_drawer_item;
                } else {
                    name_icon = context.getResources().getIdentifier(jsonElements.optString("icon"), "drawable", context.getPackageName());
                }
                // Only the fragment names "FragmentCustom" and "FragmentWebView" produce a
                // NavItem; any other name, or no "fragment" key, drops the entry.
                if (!jsonElements.isNull("fragment")) {
                    name_fragment = jsonElements.optString("fragment");
                    if (name_fragment.equals("FragmentCustom")) {
                        // "elements" must be present even when "remote" is given, because it is
                        // both the trigger for building the item and the fallback array.
                        if (!jsonElements.isNull("elements")) {
                            JSONArray jsonElement;

                            // With "remote" set, the inline elements are not scanned for random
                            // items. The array comes from a blocking HTTP call on the current
                            // thread, and the fragment gets that array instead of the inline one,
                            // unless the fetch fails or returns no array.
                            if (!jsonElements.isNull("remote")) {
                                String link_url = jsonElements.optString("remote");
                                jsonElement = getJSONArrayFromUrl(link_url);
                                // A null result covers both a failed connection (empty text) and a
                                // body that is not a JSON array.
                                if (jsonElement == null)
                                    jsonElement = jsonElements.getJSONArray("elements");

                            } else {
                                jsonElement = jsonElements.getJSONArray("elements");
                                JSONArray rndlistsJsonArray = jsonElements.getJSONArray("elements");
                                for (int j = 0; j != rndlistsJsonArray.length(); j++) {
                                    JSONObject rndlistJSONObject = (JSONObject) rndlistsJsonArray.get(j);
                                    // Elements without an "id" are skipped here but stay in the
                                    // array that the fragment receives.
                                    if (!rndlistJSONObject.isNull("id")) {

                                        // Only elements whose id is "menu_element_s" are
                                        // considered; every other id passes through this switch
                                        // doing nothing.
                                        switch (rndlistJSONObject.optString("id")) {

                                            case "menu_element_s":

                                                // The string "1" to "12" selects RandomItemList to
                                                // RandomItemList12 and counter cat1 to cat12.
                                                // optString turns a numeric 3 into
                                                // "3", so both forms match. Any other value,
                                                // including a missing key (read as ""), adds the
                                                // element to no list and leaves it out of search.
                                                switch (rndlistJSONObject.optString("menu_is_random")) {
                                                    case "1":
                                                        // Each numbered case builds the same ElementMenu_S
                                                        // from the same keys; the description comes from
                                                        // "list_text_description" while the other texts use
                                                        // the "menu_" keys. Missing keys give "" or false.
                                                        ElementMenu_S item = new ElementMenu_S();
                                                        item.setTextTitle(rndlistJSONObject.optString("menu_text_title"));
                                                        item.setTextDescription(rndlistJSONObject.optString("list_text_description"));
                                                        item.setLinkPreviewImage(rndlistJSONObject.optString("menu_link_preview_image"));
                                                        item.setLinkFragment(rndlistJSONObject.optString("menu_link_fragment"));
                                                        item.setAds(rndlistJSONObject.optBoolean("menu_is_ads"));
                                                        item.setRandom_categ(rndlistJSONObject.optString("menu_is_random"));
                                                        Variables.RandomItemList.add(item);

                                                        // Title and link are appended together, keeping
                                                        // name_for_search and link_for_search index-aligned:
                                                        // the link at position k belongs to the title at
                                                        // position k.
                                                        Variables.name_for_search.add(rndlistJSONObject.optString("menu_text_title"));
                                                        Variables.link_for_search.add(rndlistJSONObject.optString("menu_link_fragment"));
                                                        cat1 = cat1 + 1;
                                                        break;

                                                    // Same steps as case "1", with RandomItemList2 and
                                                    // cat2 as targets; cases "3" to "12" follow the
                                                    // pattern with their own list and counter.
                                                    case "2":
                                                        ElementMenu_S item2 = new ElementMenu_S();
                                                        item2.setTextTitle(rndlistJSONObject.optString("menu_text_title"));
                                                        item2.setTextDescription(rndlistJSONObject.optString("list_text_description"));
                                                        item2.setLinkPreviewImage(rndlistJSONObject.optString("menu_link_preview_image"));
                                                        item2.setLinkFragment(rndlistJSONObject.optString("menu_link_fragment"));
                                                        item2.setAds(rndlistJSONObject.optBoolean("menu_is_ads"));
                                                        item2.setRandom_categ(rndlistJSONObject.optString("menu_is_random"));
                                                        Variables.RandomItemList2.add(item2);

                                                        Variables.name_for_search.add(rndlistJSONObject.optString("menu_text_title"));
                                                        Variables.link_for_search.add(rndlistJSONObject.optString("menu_link_fragment"));
                                                        cat2 = cat2 + 1;
                                                        break;

                                                    case "3":
                                                        ElementMenu_S item3 = new ElementMenu_S();
                                                        item3.setTextTitle(rndlistJSONObject.optString("menu_text_title"));
                                                        item3.setTextDescription(rndlistJSONObject.optString("list_text_description"));
                                                        item3.setLinkPreviewImage(rndlistJSONObject.optString("menu_link_preview_image"));
                                                        item3.setLinkFragment(rndlistJSONObject.optString("menu_link_fragment"));
                                                        item3.setAds(rndlistJSONObject.optBoolean("menu_is_ads"));
                                                        item3.setRandom_categ(rndlistJSONObject.optString("menu_is_random"));
                                                        Variables.RandomItemList3.add(item3);

                                                        Variables.name_for_search.add(rndlistJSONObject.optString("menu_text_title"));
                                                        Variables.link_for_search.add(rndlistJSONObject.optString("menu_link_fragment"));
                                                        cat3 = cat3 + 1;
                                                        break;

                                                    case "4":

                                                        ElementMenu_S item4 = new ElementMenu_S();
                                                        item4.setTextTitle(rndlistJSONObject.optString("menu_text_title"));
                                                        item4.setTextDescription(rndlistJSONObject.optString("list_text_description"));
                                                        item4.setLinkPreviewImage(rndlistJSONObject.optString("menu_link_preview_image"));
                                                        item4.setLinkFragment(rndlistJSONObject.optString("menu_link_fragment"));
                                                        item4.setAds(rndlistJSONObject.optBoolean("menu_is_ads"));
                                                        item4.setRandom_categ(rndlistJSONObject.optString("menu_is_random"));
                                                        Variables.RandomItemList4.add(item4);

                                                        Variables.name_for_search.add(rndlistJSONObject.optString("menu_text_title"));
                                                        Variables.link_for_search.add(rndlistJSONObject.optString("menu_link_fragment"));
                                                        cat4 = cat4 + 1;
                                                        break;

                                                    case "5":

                                                        ElementMenu_S item5 = new ElementMenu_S();
                                                        item5.setTextTitle(rndlistJSONObject.optString("menu_text_title"));
                                                        item5.setTextDescription(rndlistJSONObject.optString("list_text_description"));
                                                        item5.setLinkPreviewImage(rndlistJSONObject.optString("menu_link_preview_image"));
                                                        item5.setLinkFragment(rndlistJSONObject.optString("menu_link_fragment"));
                                                        item5.setAds(rndlistJSONObject.optBoolean("menu_is_ads"));
                                                        item5.setRandom_categ(rndlistJSONObject.optString("menu_is_random"));
                                                        Variables.RandomItemList5.add(item5);

                                                        Variables.name_for_search.add(rndlistJSONObject.optString("menu_text_title"));
                                                        Variables.link_for_search.add(rndlistJSONObject.optString("menu_link_fragment"));
                                                        cat5 = cat5 + 1;
                                                        break;
                                                    // As in the cases above, an element with
                                                    // "menu_is_random": "6" lands in RandomItemList6 and
                                                    // also adds one title and one link to the search
                                                    // lists.
                                                    case "6":

                                                        ElementMenu_S item6 = new ElementMenu_S();
                                                        item6.setTextTitle(rndlistJSONObject.optString("menu_text_title"));
                                                        item6.setTextDescription(rndlistJSONObject.optString("list_text_description"));
                                                        item6.setLinkPreviewImage(rndlistJSONObject.optString("menu_link_preview_image"));
                                                        item6.setLinkFragment(rndlistJSONObject.optString("menu_link_fragment"));
                                                        item6.setAds(rndlistJSONObject.optBoolean("menu_is_ads"));
                                                        item6.setRandom_categ(rndlistJSONObject.optString("menu_is_random"));
                                                        Variables.RandomItemList6.add(item6);

                                                        Variables.name_for_search.add(rndlistJSONObject.optString("menu_text_title"));
                                                        Variables.link_for_search.add(rndlistJSONObject.optString("menu_link_fragment"));
                                                        cat6 = cat6 + 1;
                                                        break;
                                                    case "7":

                                                        ElementMenu_S item7 = new ElementMenu_S();
                                                        item7.setTextTitle(rndlistJSONObject.optString("menu_text_title"));
                                                        item7.setTextDescription(rndlistJSONObject.optString("list_text_description"));
                                                        item7.setLinkPreviewImage(rndlistJSONObject.optString("menu_link_preview_image"));
                                                        item7.setLinkFragment(rndlistJSONObject.optString("menu_link_fragment"));
                                                        item7.setAds(rndlistJSONObject.optBoolean("menu_is_ads"));
                                                        item7.setRandom_categ(rndlistJSONObject.optString("menu_is_random"));
                                                        Variables.RandomItemList7.add(item7);

                                                        Variables.name_for_search.add(rndlistJSONObject.optString("menu_text_title"));
                                                        Variables.link_for_search.add(rndlistJSONObject.optString("menu_link_fragment"));
                                                        cat7 = cat7 + 1;
                                                        break;
                                                    case "8":

                                                        ElementMenu_S item8 = new ElementMenu_S();
                                                        item8.setTextTitle(rndlistJSONObject.optString("menu_text_title"));
                                                        item8.setTextDescription(rndlistJSONObject.optString("list_text_description"));
                                                        item8.setLinkPreviewImage(rndlistJSONObject.optString("menu_link_preview_image"));
                                                        item8.setLinkFragment(rndlistJSONObject.optString("menu_link_fragment"));
                                                        item8.setAds(rndlistJSONObject.optBoolean("menu_is_ads"));
                                                        item8.setRandom_categ(rndlistJSONObject.optString("menu_is_random"));
                                                        Variables.RandomItemList8.add(item8);

                                                        Variables.name_for_search.add(rndlistJSONObject.optString("menu_text_title"));
                                                        Variables.link_for_search.add(rndlistJSONObject.optString("menu_link_fragment"));
                                                        cat8 = cat8 + 1;
                                                        break;
                                                    case "9":

                                                        ElementMenu_S item9 = new ElementMenu_S();
                                                        item9.setTextTitle(rndlistJSONObject.optString("menu_text_title"));
                                                        item9.setTextDescription(rndlistJSONObject.optString("list_text_description"));
                                                        item9.setLinkPreviewImage(rndlistJSONObject.optString("menu_link_preview_image"));
                                                        item9.setLinkFragment(rndlistJSONObject.optString("menu_link_fragment"));
                                                        item9.setAds(rndlistJSONObject.optBoolean("menu_is_ads"));
                                                        item9.setRandom_categ(rndlistJSONObject.optString("menu_is_random"));
                                                        Variables.RandomItemList9.add(item9);

                                                        Variables.name_for_search.add(rndlistJSONObject.optString("menu_text_title"));
                                                        Variables.link_for_search.add(rndlistJSONObject.optString("menu_link_fragment"));
                                                        cat9 = cat9 + 1;
                                                        break;
                                                    // Two-digit categories compare as whole strings, so
                                                    // "10" never matches case "1".
                                                    case "10":

                                                        ElementMenu_S item10 = new ElementMenu_S();
                                                        item10.setTextTitle(rndlistJSONObject.optString("menu_text_title"));
                                                        item10.setTextDescription(rndlistJSONObject.optString("list_text_description"));
                                                        item10.setLinkPreviewImage(rndlistJSONObject.optString("menu_link_preview_image"));
                                                        item10.setLinkFragment(rndlistJSONObject.optString("menu_link_fragment"));
                                                        item10.setAds(rndlistJSONObject.optBoolean("menu_is_ads"));
                                                        item10.setRandom_categ(rndlistJSONObject.optString("menu_is_random"));
                                                        Variables.RandomItemList10.add(item10);

                                                        Variables.name_for_search.add(rndlistJSONObject.optString("menu_text_title"));
                                                        Variables.link_for_search.add(rndlistJSONObject.optString("menu_link_fragment"));
                                                        cat10 = cat10 + 1;
                                                        break;
                                                    case "11":

                                                        ElementMenu_S item11 = new ElementMenu_S();
                                                        item11.setTextTitle(rndlistJSONObject.optString("menu_text_title"));
                                                        item11.setTextDescription(rndlistJSONObject.optString("list_text_description"));
                                                        item11.setLinkPreviewImage(rndlistJSONObject.optString("menu_link_preview_image"));
                                                        item11.setLinkFragment(rndlistJSONObject.optString("menu_link_fragment"));
                                                        item11.setAds(rndlistJSONObject.optBoolean("menu_is_ads"));
                                                        item11.setRandom_categ(rndlistJSONObject.optString("menu_is_random"));
                                                        Variables.RandomItemList11.add(item11);

                                                        Variables.name_for_search.add(rndlistJSONObject.optString("menu_text_title"));
                                                        Variables.link_for_search.add(rndlistJSONObject.optString("menu_link_fragment"));
                                                        cat11 = cat11 + 1;
                                                        break;
                                                    case "12":

                                                        ElementMenu_S item12 = new ElementMenu_S();
                                                        item12.setTextTitle(rndlistJSONObject.optString("menu_text_title"));
                                                        item12.setTextDescription(rndlistJSONObject.optString("list_text_description"));
                                                        item12.setLinkPreviewImage(rndlistJSONObject.optString("menu_link_preview_image"));
                                                        item12.setLinkFragment(rndlistJSONObject.optString("menu_link_fragment"));
                                                        item12.setAds(rndlistJSONObject.optBoolean("menu_is_ads"));
                                                        item12.setRandom_categ(rndlistJSONObject.optString("menu_is_random"));
                                                        Variables.RandomItemList12.add(item12);

                                                        Variables.name_for_search.add(rndlistJSONObject.optString("menu_text_title"));
                                                        Variables.link_for_search.add(rndlistJSONObject.optString("menu_link_fragment"));
                                                        cat12 = cat12 + 1;
                                                        break;

                                                }
                                                // Ends the "menu_element_s" case so the outer switch
                                                // stops after handling the category.
                                                break;
                                        }
                                    }
                                }
                            }
                            // The fragment receives the element array as JSON text inside a
                            // one-entry String array, not as a JSONArray. The four flags read
                            // "visible", "misible", "pisible" and "fisible" with optBoolean, which
                            // gives false when a key is absent.
                            NavItem navItem = new NavItem(jsonElements.optString("title"), name_icon, NavItem.ITEM, FragmentCustom.class, new String[]{jsonElement.toString()},
                                    jsonElements.optBoolean("visible"),
                                    jsonElements.optBoolean("misible"),
                                    jsonElements.optBoolean("pisible"),
                                    jsonElements.optBoolean("fisible"));
                            // navItemList keeps every item in order, while navItemMap is keyed by
                            // title, so a later item with the same title, or with no title (key
                            // ""), replaces the earlier one in the map only.
                            Variables.navItemList.add(navItem);
                            Variables.navItemMap.put(navItem.getTitle(), navItem);
                        }
                    }
                    // A separate if rather than else-if, but a name equal to "FragmentCustom"
                    // cannot also match here, so at most one item is built per entry.
                    if (name_fragment.equals("FragmentWebView")) {
                        if (!jsonElements.isNull("data")) {
                            String link_data = jsonElements.optString("data");
                            // The "data" string is passed unchanged as the fragment's single
                            // argument.
                            NavItem navItem = new NavItem(jsonElements.optString("title"), name_icon, NavItem.ITEM, FragmentWebView.class, new String[]{link_data},
                                    jsonElements.optBoolean("visible"),
                                    jsonElements.optBoolean("misible"),
                                    jsonElements.optBoolean("pisible"),
                                    jsonElements.optBoolean("fisible"));
                            Variables.navItemList.add(navItem);
                            Variables.navItemMap.put(navItem.getTitle(), navItem);
                        }
                    }
                }
            }
            // Logs cat6 to cat12 under the labels "c 1" to "c 7", then cat1 to cat5 under "1" to
            // "5"; these run only when navigation_items is present.
            Log.d(TAG, "Number of rndelements c 1= " + cat6);
            Log.d(TAG, "Number of rndelements c 2= " + cat7);
            Log.d(TAG, "Number of rndelements c 3= " + cat8);
            Log.d(TAG, "Number of rndelements c 4= " + cat9);
            Log.d(TAG, "Number of rndelements c 5= " + cat10);
            Log.d(TAG, "Number of rndelements c 6= " + cat11);
            Log.d(TAG, "Number of rndelements c 7= " + cat12);

            Log.d(TAG, "Number of rndelements 1= " + cat1);
            Log.d(TAG, "Number of rndelements 2= " + cat2);
            Log.d(TAG, "Number of rndelements 3= " + cat3);
            Log.d(TAG, "Number of rndelements 4= " + cat4);
            Log.d(TAG, "Number of rndelements 5= " + cat5);
        }
        // Offers from the local document get priority 0 and the fixed category "Apps"; a missing
        // or non-numeric "app_rating" becomes 0 through optInt.
        if (!jsonObject.isNull("apps")) {
            JSONArray jsonArray = jsonObject.getJSONArray("apps");

            for (int i = 0; i != jsonArray.length(); i++) {
                JSONObject jsonOffers = (JSONObject) jsonArray.get(i);
                OfferItem offerItem = new OfferItem(jsonOffers.optString("app_name"),
                        jsonOffers.optString("app_url_icon"),
                        jsonOffers.optInt("app_rating"),
                        jsonOffers.optString("app_download_link"),
                        0,
                        "Apps");
                Variables.offerItemList.add(offerItem);
            }
        }

        // Stores the message and hour in the default SharedPreferences under keys taken from
        // string resources; apply writes in the background, and a missing "hours" stores 0.
        if (!jsonObject.isNull("notification")) {
            JSONObject json_notif = jsonObject.getJSONObject("notification");
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString(context.getString(R.string.notif_message_pref), json_notif.optString("text"));
            editor.putInt(context.getString(R.string.notif_hour_pref), json_notif.optInt("hours"));
            editor.apply();
        }
        // Colors change only when the value is non-empty, so an absent or blank key keeps whatever
        // Variables already held.
        if (!jsonObject.isNull("style")) {
            JSONObject json_style = jsonObject.getJSONObject("style");
            if (!json_style.optString("main_color").equals("")) {
                Variables.mainColorStyle = json_style.optString("main_color");
            }
            if (!json_style.optString("fab_color").equals("")) {
                Variables.fabColorStyle = json_style.optString("fab_color");
            }
        }
        // Unlike style, every settings field is overwritten, so a missing key resets it to "", 0
        // or false.
        if (!jsonObject.isNull("settings")) {
            JSONObject json_settings = jsonObject.getJSONObject("settings");
            Variables.analyticsID = json_settings.optString("analytics_id");
            Variables.bannerID = json_settings.optString("admob_banner_id");
            Variables.banner_RECTANGLE_ID = json_settings.optString("admob_rectangle_banner_id");
            Variables.interstitialID = json_settings.optString("admob_interstitial_id");
            Variables.nativeID = json_settings.optString("admob_native_id");
            Variables.nativeHeight = json_settings.optInt("admob_native_height");
            Variables.isAdsLaunch = json_settings.optBoolean("is_ads_launch");
            Variables.menuOpenOnStart = json_settings.optBoolean("is_open_menu");

        }
        // Both values are overwritten, with "" for any missing key.
        if (!jsonObject.isNull("inapp")) {
            JSONObject json_inapp = jsonObject.getJSONObject("inapp");
            Variables.productId = json_inapp.optString("product_id");
            Variables.apiKey = json_inapp.optString("api_key");
        }
        Log.d(TAG, "callingBack_fragment");
        // The callback runs synchronously on the caller's thread, so the elapsed time logged next
        // includes the time the callback itself takes.
        this.callbackJson.callingBack();
        timeout = System.currentTimeMillis() - timeout;
        Log.d(TAG, "TimeOut: getJsonMainData " + timeout );
    }

    /**
     * Does nothing, not even calling the callback, when JSON_URL_APPS is null. Otherwise it
     * returns at once after enqueuing; the listener code runs later on Volley's delivery thread.
     */
    public void getRemoteJsonOffers () {
        if (Variables.JSON_URL_APPS != null) {
            // Measures from enqueue to the successful response; the error path logs no timing.
            timeout = System.currentTimeMillis();
            Log.d(TAG, "setPromoteOffers: getHost " + Variables.JSON_URL_APPS);
            StringRequest getRequest = new StringRequest(Request.Method.GET,
                    Variables.JSON_URL_APPS,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            try {
                                timeout = System.currentTimeMillis() - timeout;
                                Log.d(TAG, "TimeOut: getRemoteJsonOffers " + timeout );
                                // A body that is not a JSON object, or one without an "apps"
                                // array, throws JSONException, which is logged here and leaves the
                                // offer list unchanged.
                                JSONObject jsonObject = new JSONObject(response);
                                getJsonOffers(jsonObject);
                            } catch (JSONException e) {
                                Log.d(TAG, "JSON Exception", e);
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "Response Error", error);
                            Log.d(TAG, "callingBack_remote_offer");
                            // Lets the caller continue when the request fails, for instance on a
                            // connection error or an HTTP error status.
                            callbackJson.callingBack();
                        }
                    }
            );
            // Sends the GET through the shared queue; the result arrives only through the two
            // listeners above.
            queue.add(getRequest);
        }
    }

    /**
     * Appends remote offers to the same list as the local "apps" section, but takes "app_priority"
     * and "app_category" from the JSON instead of fixed values. An empty object only changes the
     * log message; the getJSONArray call then throws.
     */
    private void getJsonOffers(JSONObject jsonObject) throws JSONException {
        timeout = System.currentTimeMillis();
        int length = jsonObject.length();

        if (length < 1) {
            Log.d(TAG, "Object is null " );
        }
        else{
            Log.d(TAG, "Object is full " );
        }

        // Throws JSONException when "apps" is missing or not an array, and onResponse catches it.
        JSONArray jsonArray = jsonObject.getJSONArray("apps");
        for (int i = 0; i != jsonArray.length(); i++) {
            JSONObject jsonOffers = (JSONObject) jsonArray.get(i);

            OfferItem offerItem = new OfferItem(jsonOffers.optString("app_name"),
                    jsonOffers.optString("app_url_icon"),
                    jsonOffers.optInt("app_rating"),
                    jsonOffers.optString("app_download_link"),
                    jsonOffers.optInt("app_priority"),
                    jsonOffers.optString("app_category"));
            Variables.offerItemList.add(offerItem);
        }
        timeout = System.currentTimeMillis() - timeout;
        Log.d(TAG, "TimeOut: getJsonOffers " + timeout );
        Log.d(TAG, "callingBack_get_offer");
    }


    /**
     * Performs a blocking HTTP GET and returns the body as text. Android rejects network calls on
     * the main thread, so callers, including getJsonMainData when a "remote" link is present, must
     * run on a worker thread. On IOException it returns whatever was read before the failure,
     * which is "" when the connection fails outright.
     */
    public static String getDataFromUrl(String urlString) {
        String data = "";

        Log.v("INFO", "Requesting: " + urlString);

        // Accumulates the body; its contents at the time of failure become the return value.
        StringBuffer buffer = new StringBuffer("");
        try {

            URL url = new URL(urlString);


            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Every request carries this fixed User-Agent header.
            urlConnection.setRequestProperty ( "User-Agent", "Universal/2.0 (Android)");
            // Set up request
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();
            // HttpURLConnection throws IOException here for error status codes, so a 404 page
            // yields "" instead of its body.
            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // readLine strips line terminators and the loop appends no separator, so a body
            // "[1,\n2]" becomes "[1,2]"; JSON parsing is unaffected, but text values spanning
            // lines are joined.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            reader.close();
        } catch (IOException e) {
            Log.d("RemoteController", "getDataFromUrl: " + e);

        }
        data = buffer.toString();
        return data;
    }

    /**
     * Returns null when the body is not a JSON object, including the empty result of a failed
     * fetch; every exception from parsing is caught and logged without its stack trace.
     */
    public static JSONObject getJSONObjectFromUrl(String urlString) {
        JSONObject json = null;
        String json_string = "";
        json_string = getDataFromUrl(urlString);
        try {
            json = new JSONObject(json_string);
        } catch (Exception e) {
            Log.e("INFO", "Error parsing JSON. Printing stacktrace now");

        }
        return json;
    }

    /**
     * Same contract as getJSONObjectFromUrl for arrays; getJsonMainData relies on the null result
     * to fall back to the inline "elements".
     */
    public static JSONArray getJSONArrayFromUrl(String urlString) {
        JSONArray json = null;
        String json_string = "";
        json_string = getDataFromUrl(urlString);
        try {
            json = new JSONArray(json_string);
        } catch (Exception e) {
            Log.e("INFO", "Error parsing JSON. Printing stacktrace now");

        }
        return json;
    }

    /**
     * Single notification hook: getJsonMainData calls it after all sections are applied, and the
     * offers request calls it from its error listener.
     */
    public interface CallbackJson{
        void callingBack ();
    }
}
