/*
 * Drawer fragment that builds the navigation list, shows it in a RecyclerView and wires the
 * toolbar toggle. The item list is built once from Variables.navItemList and cached, so the
 * adapter, setup, loadInitialItem and selectItem all index the same list. Taps come back from the
 * adapter to onNavigationDrawerItemSelected, which calls selectItem. selectItem skips header rows,
 * records the position, closes the drawer, tells the host activity through its NavDrawerCallback
 * and highlights the row. selectItem needs the view to exist, because it reads the adapter from
 * mDrawerList. setup must run before openDrawer, closeDrawer or onConfigurationChanged use the
 * drawer and toggle.
 */
package com.ralberel.packages.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralberel.packages.R;
import com.ralberel.packages.adapter.AdapterNavDrawer;
import com.ralberel.packages.interfaces.NavDrawerCallback;
import com.ralberel.packages.items.NavItem;
import com.ralberel.packages.util.Variables;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Navigation Drawer Fragment
 *
 */

@SuppressWarnings({"Convert2Lambda", "Anonymous2MethodRef"})
public class FragmentNavDrawer extends Fragment implements NavDrawerCallback {

    private final boolean USE_NEW_DRAWER = false;
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    public ActionBarDrawerToggle mActionBarDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private RecyclerView mDrawerList;
    private View mFragmentContainerView;

    // Index into the cached list of the last selected non-header row. It is saved in
    // onSaveInstanceState and read back in onCreate, so loadInitialItem reopens the same row after
    // recreation. It starts at 0, a header row, which selectItem steps past.
    private int mCurrentSelectedPosition;

    // The host activity, which must implement NavDrawerCallback. It is cleared on detach, so
    // selectItem stops notifying it afterwards.
    private NavDrawerCallback mCallbacks;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.drawer_fragment, container, false);

        mDrawerList = view.findViewById(R.id.drawerList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDrawerList.setLayoutManager(layoutManager);
        mDrawerList.setHasFixedSize(true);
        mDrawerList.setItemAnimator(null);

        final List<NavItem> navDrawerItems = getConfiguration();
        AdapterNavDrawer adapter = new AdapterNavDrawer(navDrawerItems, this);
        // The adapter gets this fragment as its callback, so taps come back to
        // onNavigationDrawerItemSelected on this fragment.
        adapter.setNavigationDrawerCallbacks(this);
        mDrawerList.setAdapter(adapter);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Rethrown with a message that names the interface the host must implement.
            mCallbacks = (NavDrawerCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavDrawerCallback.");
        }
    }

    public ActionBarDrawerToggle getActionBarDrawerToggle() {
        return mActionBarDrawerToggle;
    }

    public void setActionBarDrawerToggle(ActionBarDrawerToggle actionBarDrawerToggle) {
        mActionBarDrawerToggle = actionBarDrawerToggle;
    }

    public void loadInitialItem() {
        //this must be called AFTER the activity has loaded.
        List<NavItem> navDrawerItems = getConfiguration();
        // On a fresh fragment the position is 0, which is always the first section header, so
        // selectItem moves on to index 1.
        selectItem(mCurrentSelectedPosition, navDrawerItems.get(mCurrentSelectedPosition));
    }

    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // Opening and closing both invalidate the options menu so the activity rebuilds it. The
        // isAdded check skips this once the fragment is detached and getActivity could be null.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                getActivity().invalidateOptionsMenu();
            }
        };

        // syncState is posted to run after the pending layout pass, so the toggle icon matches the
        // drawer's open or closed state at that point.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mActionBarDrawerToggle.syncState();
            }
        });

        mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);

        // With a one-entry list the toggle icon is hidden and the drawer is locked closed, so it
        // cannot be swiped open.
        if (getConfiguration().size() == 1) {
            mActionBarDrawerToggle.setDrawerIndicatorEnabled(false);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    // Header rows (SECTION or TOP) are not selectable, so the call recurses with position + 1
    // until it reaches another type. With rows [SECTION, SECTION, item], a call at 0 ends at 2.
    // The built list always ends with EXTRA rows, so the walk stops inside it.
    public void selectItem(int position, NavItem item) {
        if (item.getType() == NavItem.SECTION || item.getType() == NavItem.TOP) {
            int newPosition = position + 1;
            List<NavItem> navDrawerItems = getConfiguration();
            selectItem(newPosition, navDrawerItems.get(newPosition));
        } else {
            mCurrentSelectedPosition = position;

            //for when our view isn't created, but somebody calls selectitem
            if (mDrawerLayout != null)
                mDrawerLayout.closeDrawer(mFragmentContainerView);

            if (mCallbacks != null)
                mCallbacks.onNavigationDrawerItemSelected(position, item);

            // Depends on onCreateView having run, because mDrawerList is assigned there.
            AdapterNavDrawer adapter = (AdapterNavDrawer) mDrawerList.getAdapter();
            adapter.selectPosition(position);
        }
    }

    public boolean isDrawerOpen() {
        // Returns false until setup has supplied the drawer layout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mActionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position, NavItem item) {
        // Tapped section rows are ignored. Every other row, TOP included, goes to selectItem,
        // which steps TOP rows forward.
        if (item.getType() != NavItem.SECTION)
            selectItem(position, item);
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
    }

    private List<NavItem> mConfiguration;

    // Built on first use and then reused. Changes to Variables.navItemList or to premium status
    // after that point do not show until the fragment is recreated.
    private List<NavItem> getConfiguration() {
        if (mConfiguration == null) {
            mConfiguration = getNavFragment();
        }
        return mConfiguration;
    }

    // Order: a section header, rows whose isVisible is true, rows whose isMisible is true, a FAQ
    // header, rows whose isFisible is true, an extra header, then offer wall, remove ads, share,
    // rate and settings. A row that passes more than one test appears more than once. Remove ads
    // appears only for non-premium users with a non-empty product ID.
    private List<NavItem> getNavFragment() {
        List<NavItem> list = new ArrayList<>();

        list.add(new NavItem(getString(R.string.section), NavItem.SECTION));
        for (NavItem item : Variables.navItemList) {
            if (item.isVisible()) {
                list.add(item);
            }
        }

        for (NavItem item : Variables.navItemList) {
            if (item.isMisible()) {
                list.add(item);
            }
        }

        list.add(new NavItem(getString(R.string.faq), NavItem.SECTION));

        for(NavItem item : Variables.navItemList) {
            if (item.isFisible()) {
                list.add(item);
            }
        }

        list.add(new NavItem(getString(R.string.extra), NavItem.SECTION));
        list.add(new NavItem(getString(R.string.offerwal_activity), R.drawable.ic_apps, NavItem.EXTRA));

        if (Variables.isNotPremium) {

            if (!Variables.productId.equals("")) {
                list.add(new NavItem(getString(R.string.remove_ads), R.drawable.ic_removeads, NavItem.EXTRA));
            }
        }

        list.add(new NavItem(getString(R.string.share), R.drawable.ic_share, NavItem.EXTRA));
        list.add(new NavItem(getString(R.string.rate), R.drawable.ic_rate, NavItem.EXTRA));
        list.add(new NavItem(getString(R.string.settings), R.drawable.ic_settings, NavItem.EXTRA));
        return list;
    }

}
