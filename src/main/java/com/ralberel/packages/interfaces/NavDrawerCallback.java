package com.ralberel.packages.interfaces;

import com.ralberel.packages.items.NavItem;

/**
 * Reports a tapped drawer row with its position in the drawer list.
 */
public interface NavDrawerCallback {
    void onNavigationDrawerItemSelected(int position, NavItem item);
}
