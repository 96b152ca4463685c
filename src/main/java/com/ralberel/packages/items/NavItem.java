/*
 * Holds one navigation drawer entry: title, icon resource, type, fragment class, data strings and
 * four flags. The constructor used sets which fields hold values.
 */
package com.ralberel.packages.items;

import android.support.v4.app.Fragment;

public class NavItem {
    /**
     * Type codes for mType; these are mutable statics, not constants.
     */
    public static int ITEM = 1,SECTION = 2,EXTRA = 3,TOP = 4;
    private String title;
    private int mDrawableResourse;
    private int mType;
    private String[] mData;
    private Class<? extends Fragment> mFragment;
    private boolean visible,misible,pisible,fisible;

    /**
     * Stores handv, handm, pushp and pushf into visible, misible, pisible and fisible, in that
     * order.
     */
    public NavItem(String title, int mDrawableResourse,int type, Class<? extends Fragment> m,String[] data,boolean handv,boolean handm,boolean pushp,boolean pushf) {
        this.title = title;
        this.mDrawableResourse = mDrawableResourse;
        this.mFragment = m;
        this.mData = data;
        this.mType = type;
        this.visible = handv;
        this.misible = handm;
        this.pisible= pushp;
        this.fisible=pushf;
    }

    /**
     * Leaves fragment and data null and all four flags false.
     */
    public NavItem(String title, int mDrawableResourse, int type) {
        this.title = title;
        this.mDrawableResourse = mDrawableResourse;
        this.mType = type;
    }

    /**
     * Header-style entry with only title and type; the icon stays 0, fragment and data null, and
     * the flags false.
     */
    public NavItem(String header, int type) {
        title = header;
        mType = type;

    }

    public String getTitle() {
        return title;
    }

    public int getmDrawableInt() {
        return mDrawableResourse;
    }

    public Class<? extends Fragment> getFragment() {
        return mFragment;
    }

    /**
     * Returns the stored array itself, so changes by a caller also change this item.
     */
    public String[] getData() {
        return mData;
    }

    public int getType() {
        return mType;
    }
    public boolean isVisible(){
        return visible;
    }
    public boolean isMisible(){
        return misible;
    }

    public boolean isPisible() {
        return pisible;
    }
    public boolean isFisible() {
        return fisible;
    }
}
