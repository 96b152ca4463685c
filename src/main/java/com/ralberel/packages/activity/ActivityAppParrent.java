package com.ralberel.packages.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.ralberel.packages.R;
import com.ralberel.packages.fragment.FragmentNavDrawer;
import com.ralberel.packages.fragment.FragmentTabAbstract;
import com.ralberel.packages.items.NavItem;
import com.ralberel.packages.util.Variables;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Map;

/**
 * Base of every screen: toolbar, drawer, tabs, colours, image loader and the fragment container.
 */
public abstract class ActivityAppParrent extends AppCompatActivity {
    private static final String TAG = "ActivityAppParrent";

    public static final String FRAGMENT_CLASS = "FRAGMENT_CLASS";
    public static final String FRAGMENT_DATA = "FRAGMENT_DATA";

    protected FragmentNavDrawer mNavigationDrawerFragment;
    protected Map<Integer, FragmentTabAbstract> tabs;
    protected boolean doubleBackToExitPressedOnce = false;
    protected Toolbar toolbar;

    protected void initHideStatusBar() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected void initializeImageLoader() {
        if (!ImageLoader.getInstance().isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .build());
        }
    }

    /**
     * Picture sizes for the small menu cards and the card text sizes (sp), from the screen width:
     * a 360 dp wide screen gives 18, 16 and 14 sp.
     */
    protected void getsize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Variables.width_pic = Math.max(1, metrics.widthPixels / 4);
        Variables.height_pic = Variables.width_pic;
        float scale = Math.min(metrics.widthPixels / metrics.density, 720f) / 360f;
        Variables.title_text_size = 18 * scale;
        Variables.title_menu_text_size = 16 * scale;
        Variables.description_text_size = 14 * scale;
        Log.d(TAG, "getsize: " + Variables.width_pic + "x" + Variables.height_pic);
    }

    /**
     * Sets the toolbar as the action bar; with showUp, its up arrow goes back.
     */
    protected void initToolbar(boolean showUp) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (showUp) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Sets the toolbar as the action bar; the drawer toggle puts its own button into it.
     */
    protected void initToolbar_for_main(boolean showHome) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showHome);
        getSupportActionBar().setHomeButtonEnabled(showHome);
    }

    protected void initNavigationDrawer() {
        mNavigationDrawerFragment = (FragmentNavDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
        mNavigationDrawerFragment.setup(R.id.fragment_drawer, findViewById(R.id.drawer), toolbar);
    }

    /**
     * Paints the toolbar and, on screens with tabs, the tab strip in Variables.mainColorStyle.
     */
    protected void initColorTheme(boolean colorToolbar, boolean colorTabs) {
        int color = Color.parseColor(Variables.mainColorStyle);
        if (colorToolbar && toolbar != null) {
            toolbar.setBackgroundColor(color);
        }
        if (colorTabs) {
            findViewById(R.id.tabLayout).setBackgroundColor(color);
        }
    }

    /**
     * One page per entry, keyed by position, each titled with its fragment's title.
     */
    protected void initTabs(final Map<Integer, FragmentTabAbstract> mTabs) {
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mTabs.get(position);
            }

            @Override
            public int getCount() {
                return mTabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTabs.get(position).getTitle();
            }
        });
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    }

    /**
     * Puts data under FRAGMENT_DATA in the fragment's arguments, shows it in R.id.container and
     * the title in the toolbar.
     */
    protected void showFragment(Fragment fragment, String[] data, String title) {
        Bundle arguments = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        arguments.putStringArray(FRAGMENT_DATA, data);
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
        setTitle(title);
    }

    /**
     * Records the item's title in the screen history and shows its fragment with its data.
     */
    protected void openNavigationItem(NavItem navItem) {
        Variables.fragment_name_list.add(navItem.getTitle());
        try {
            showFragment(navItem.getFragment().newInstance(), navItem.getData(), navItem.getTitle());
        } catch (InstantiationException | IllegalAccessException e) {
            Log.d(TAG, "openNavigationItem: " + navItem.getTitle(), e);
        }
    }
}
