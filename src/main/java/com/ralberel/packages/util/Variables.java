/*
 * Holds app-wide state in public static fields that any class reads and writes directly, with no
 * locking or volatile, so values written on a background thread, such as download progress, are
 * shared without synchronization. Lists start empty and strings start empty, null or at fixed
 * defaults; nothing here validates or resets them.
 */
package com.ralberel.packages.util;

import com.ralberel.packages.elements.ElementMenu_S;
import com.ralberel.packages.items.NavItem;
import com.ralberel.packages.items.OfferItem;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class Variables {
    /**
     * Both search lists start empty, and nothing here keeps them the same length.
     */
    public static List<String> name_for_search = new ArrayList<>();
    public static List<String> link_for_search = new ArrayList<>();

    public static String name_for_search_memory;
    public static String link_for_search_memory;

    public static String openedMenuTitle;
    public static String lastListTitle;
    public static final String DEVICE_ID = "6FFC0A8D02D65EF3DABF47E3DDF7EFF2";
    public static final String DEVICE_ID_2 = "95C6A1C6B9C205DA4B6ACE780FD7C377";
    public static final String DEVICE_ID_3 = "A1EF7BCB5F3577810568423CFDA9199B";
    public static final String JSON_URL_APPS = null;


    public static boolean bannerShown = false;
    public static boolean titimer = false;
    public static List<OfferItem> offerItemList = new ArrayList<>();

    public static List<ElementMenu_S> RandomItemList = new ArrayList<>();
    public static List<ElementMenu_S> RandomItemList2 = new ArrayList<>();
    public static List<ElementMenu_S> RandomItemList3 = new ArrayList<>();
    public static List<ElementMenu_S> RandomItemList4 = new ArrayList<>();
    public static List<ElementMenu_S> RandomItemList5 = new ArrayList<>();

    public static List<ElementMenu_S> RandomItemList6 = new ArrayList<>();
    public static List<ElementMenu_S> RandomItemList7 = new ArrayList<>();
    public static List<ElementMenu_S> RandomItemList8 = new ArrayList<>();
    public static List<ElementMenu_S> RandomItemList9 = new ArrayList<>();
    public static List<ElementMenu_S> RandomItemList10 = new ArrayList<>();
    public static List<ElementMenu_S> RandomItemList11 = new ArrayList<>();
    public static List<ElementMenu_S> RandomItemList12 = new ArrayList<>();

    public static ArrayList<String> fragment_name_list = new ArrayList<>();
    public static String fragmentname_memory;
    public static String name_frgmnt_for_search;

    public static List<String> randomlist = new ArrayList<>();
    public static List<String> randomlist2 = new ArrayList<>();
    public static List<String> randomlist3 = new ArrayList<>();
    public static List<String> randomlist4 = new ArrayList<>();
    public static List<String> randomlist5 = new ArrayList<>();
    public static List<String> randomlist6 = new ArrayList<>();
    public static List<String> randomlist7 = new ArrayList<>();
    public static List<String> randomlist8 = new ArrayList<>();
    public static List<String> randomlist9 = new ArrayList<>();
    public static List<String> randomlist10 = new ArrayList<>();
    public static List<String> randomlist11 = new ArrayList<>();
    public static List<String> randomlist12 = new ArrayList<>();

    /**
     * FileManagerOther resets downloadRunning, otherAborted, otherRunning and otherProgress to 0
     * together whenever a download ends, fails, is cancelled or finds no network.
     */
    public static int downloadRunning = 0;
    /**
     * Starts as an empty array, so indexing it needs a length check until it is replaced.
     */
    public static String[] ranom_name = new String[0];
    /**
     * The download loop in FileManagerOther sets this to 1 for each chunk it writes, and every
     * exit path of that download puts it back to 0.
     */
    public static long otherRunning;
    public static long linkRunning;
    /**
     * Set to 1 after an HTTP status of 400 or more, until the failed download's onCancelled resets
     * the counters.
     */
    public static int otherAborted = 0;
    public static int width_pic;
    public static int height_pic;
    public static float title_text_size;
    public static float title_menu_text_size;
    public static float description_text_size;
    /**
     * Download percentage stored as a long, for example 50 after 512000 of 1024000 bytes, written
     * by the download loop and reset to 0 along with the other download counters.
     */
    public static long otherProgress;
    public static int linkAborted = 0;
    public static long linkProgress;
    public static int imgAborted = 0;
    public static long imgProgress;
    public static long imgRunning;
    public static String img = "Installed to a gta3.img";

    /**
     * The analytics and ad identifiers default to empty strings, and nativeHeight defaults to 0.
     */
    public static String analyticsID = "";
    public static String bannerID = "";
    public static String banner_RECTANGLE_ID = "";
    public static String bannerID_element = "";
    public static String interstitialID = "";
    public static String nativeID = "";
    public static int nativeHeight = 0;

    public static boolean isAdsLaunch = false;

    /**
     * TreeMap keeps entries ordered by their String keys, so iterating it follows natural string
     * order, not insertion order.
     */
    public static TreeMap<String, NavItem> navItemMap = new TreeMap<>();
    public static List<NavItem> navItemList = new ArrayList<>();

    public static String productId = "";
    public static String apiKey = "";
    /**
     * Defaults to true, so premium status has to be switched off explicitly.
     */
    public static boolean isNotPremium = true;


    public static boolean firstLaunch = true;
    public static boolean underAge = false;
    /**
     * Stop flag that the download loop polls after each written chunk; the download task resets it
     * to false in its finally block and in onCancelled, so it only takes effect if set while a
     * download is running.
     */
    public static boolean closer = false;
    public static boolean canceler = false;
    public static boolean menuOpenOnStart = false;
    /**
     * Both colors are #RRGGBB hex strings.
     */
    public static String mainColorStyle = "#52c4ed";
    public static String fabColorStyle = "#ed2d81";

    public static boolean isFirstFragment = true;
}
