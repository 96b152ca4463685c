/*
 * Holds a banner card's ad unit ID and height under layout type 12. The ID starts empty and the
 * height zero until the setters run.
 */
package com.ralberel.packages.elements;

/**
 * Elements for banners cardview
 */

public class ElementBanner extends Element {

    private String bannerID;
    private int bannerHeight;

    public ElementBanner() {
        this.layoutType = 12;
        this.bannerID = "";
        this.bannerHeight = 0;
    }

    public String getBannerID() {
        return bannerID;
    }

    public void setBannerID(String bannerID) {
        this.bannerID = bannerID;
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    public void setBannerHeight(int bannerHeight) {
        this.bannerHeight = bannerHeight;
    }


}
