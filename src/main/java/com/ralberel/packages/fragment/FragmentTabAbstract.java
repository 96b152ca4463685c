package com.ralberel.packages.fragment;

import android.os.Bundle;

/**
 * A fragment shown as a tab. Its title is kept in the arguments, so it survives recreation.
 */
public class FragmentTabAbstract extends FragmentAbstract {
    private static final String KEY_TITLE = "title";

    public String getTitle() {
        return getArguments() == null ? null : getArguments().getString(KEY_TITLE);
    }

    public void setTitle(String title) {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        getArguments().putString(KEY_TITLE, title);
    }
}
