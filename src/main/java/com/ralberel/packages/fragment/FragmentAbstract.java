/*
 * Base fragment for list screens that shares the options menu and in-app navigation. On attach the
 * host context is cast to FragmentInterface; that host later receives remove-ads and navigation
 * requests. The menu handler and openNewFragment both check Variables.downloadRunning first and
 * refuse with a centered toast while it is above zero. Otherwise they route to offer wall, share,
 * rate, settings or remove ads through Helper and the host. Other targets are looked up by key in
 * Variables.navItemMap.
 */
package com.ralberel.packages.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.ralberel.packages.R;
import com.ralberel.packages.activity.ActivityOfferWall;
import com.ralberel.packages.activity.ActivitySettings;
import com.ralberel.packages.ads.InterstitialFlag;
import com.ralberel.packages.interfaces.FragmentInterface;
import com.ralberel.packages.util.Helper;
import com.ralberel.packages.util.Variables;

/**
 * Fragment for all lists
 */

@SuppressWarnings({"unused", "RedundantSuppression"})
public class FragmentAbstract extends Fragment {

    private static final String TAG = "Resume";

    public FragmentInterface mFragmentInterface;
    FragmentCustom fragmentCustom;
    public InterstitialFlag interstitialFlag;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the hosting context does not implement
        // FragmentInterface.
        mFragmentInterface = (FragmentInterface) context;
        Log.d(TAG, "onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.custom_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // The remove-ads entry is hidden when the user is premium or no product ID is set. The
        // drawer uses the same test to decide whether to list its own remove-ads row.
        final MenuItem menuItemRmAds = menu.findItem(R.id.removeads);

        if (!Variables.isNotPremium || Variables.productId.equals("")) {
            menuItemRmAds.setVisible(false);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // While Variables.downloadRunning is above zero, every menu item only shows the toast. The
        // selection is still consumed by the return true below.
        if (Variables.downloadRunning > 0) {
            Toast toast = Toast.makeText(getContext(), "Please wait. You are downloading file.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            switch (item.getItemId()) {
                case R.id.offerwall:
                    Helper.initOpenActivity(getContext(), ActivityOfferWall.class);
                    return true;
                case R.id.share:
                    Helper.initShareApplication(getContext());
                    return true;
                case R.id.rate:
                    Helper.initRateApplication(getContext());
                    return true;
                case R.id.settings:
                    Helper.initOpenActivity(getContext(), ActivitySettings.class);
                    return true;
                case R.id.removeads:
                    mFragmentInterface.onRemoveAds();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
        // Reached only from the download-wait branch, because every switch case returns.
        return true;
    }

    // Runs the URL through Helper.onVerificationUrl, then hands it to whatever app handles
    // ACTION_VIEW. startActivity throws ActivityNotFoundException if no app does.
    public void initOpenUrl(String url, boolean isBrowser) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Helper.onVerificationUrl(url))));
    }

    // Keys beginning with # trigger fixed actions that match the menu items. Any other key is
    // passed to the host as the NavItem stored under it in Variables.navItemMap. For example,
    // "#Rate" opens rating, while a key for a list screen opens that screen through
    // openNavigationFragment.
    protected void openNewFragment(String urlFragment) {
        if (Variables.downloadRunning > 0) {
            Toast toast = Toast.makeText(getContext(), "Please wait. You are downloading file.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            if (urlFragment.equals("#OfferWall")) {
                Helper.initOpenActivity(getContext(), ActivityOfferWall.class);
            } else if (urlFragment.equals("#Share")) {
                Helper.initShareApplication(getContext());
            } else if (urlFragment.equals("#Rate")) {
                Helper.initRateApplication(getContext());
            } else if (urlFragment.equals("#RemoveAds")) {
                mFragmentInterface.onRemoveAds();
            } else if (urlFragment.equals("#Settings")) {
                Helper.initOpenActivity(getContext(), ActivitySettings.class);
            } else {
                // mFragmentInterface is assigned in onAttach, so null here means the fragment has
                // not been attached; the request is then only logged.
                if (mFragmentInterface != null) {
                    Log.d(TAG, "Open 2");
                    mFragmentInterface.openNavigationFragment(Variables.navItemMap.get(urlFragment));
                } else {
                    Log.d(TAG, "error mFragmentInterface NULL");
                }
            }
        }
    }
}
