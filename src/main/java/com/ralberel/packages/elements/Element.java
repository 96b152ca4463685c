/*
 * Base for card elements; each subclass constructor sets layoutType to pick its card layout.
 */
package com.ralberel.packages.elements;

/**
 * Abstract class for main elements
 */
@SuppressWarnings("unused")
public abstract class Element {

    public int layoutType;

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }
}
