/*
 * Data holder for a menu entry card with layout type 6. It carries a title, preview image,
 * fragment link and ads flag; the strings start empty and the flag starts false.
 */
package com.ralberel.packages.elements;

/**
 * Elements for list menu. Menu need for some category list
 */
@SuppressWarnings("unused")
public class ElementMenu extends Element {

    private String textTitle;
    private String linkPreviewImage;
    private String linkFragment;
    /**
     * Boxed Boolean that isAds unboxes. Only the constructor and setAds(boolean) write it, so it
     * is never null here.
     */
    private Boolean isAds;

    public ElementMenu() {
        this.layoutType = 6;
        this.textTitle = "";
        this.linkPreviewImage = "";
        this.linkFragment = "";
        this.isAds = false;
    }

    public String getTextTitle() {
        return textTitle;
    }

    public void setTextTitle(String textTitle) {
        this.textTitle = textTitle;
    }

    public String getLinkPreviewImage() {
        return linkPreviewImage;
    }

    public void setLinkPreviewImage(String linkPreviewImage) {
        this.linkPreviewImage = linkPreviewImage;
    }

    public String getLinkFragment() {
        return linkFragment;
    }

    public void setLinkFragment(String linkFragment) {
        this.linkFragment = linkFragment;
    }

    public boolean isAds() {
        return isAds;
    }

    public void setAds(boolean isAds) {
        this.isAds = isAds;
    }
}
