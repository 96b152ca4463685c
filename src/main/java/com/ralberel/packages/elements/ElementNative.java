/*
 * Holds a native ad card's ID and height under layout type 10. The ID starts empty and the height
 * zero until the setters run.
 */
package com.ralberel.packages.elements;

/**
 * Elements for native cardview
 */

public class ElementNative extends Element{

    private String nativeID;
    private int nativeHeight;

    public ElementNative() {
        this.layoutType = 10;
        this.nativeID = "";
        this.nativeHeight = 0;
    }

    public String getNativeID() {
        return nativeID;
    }

    public void setNativeID(String nativeID) {
        this.nativeID = nativeID;
    }

    public int getNativeHeight() {
        return nativeHeight;
    }

    public void setNativeHeight(int nativeHeight) {
        this.nativeHeight = nativeHeight;
    }
}
