/*
 * Data holder for a small menu card with layout type 8. It carries a title, description, preview
 * image and fragment link, plus an ads flag and a random flag with a category string. Strings
 * start empty and both flags start false.
 */
package com.ralberel.packages.elements;

/**
 * Elements for small menu list
 */
@SuppressWarnings("unused")
public class ElementMenu_S extends Element {
    private String textTitle;
    private String textDescription;
    private String linkPreviewImage;
    private String linkFragment;
    private String randomCategory;
    /**
     * Both boxed flags are unboxed by their getters. Only the constructor and the primitive
     * setters write them, so neither can be null.
     */
    private Boolean isAds;
    private Boolean isRandom;

    public ElementMenu_S() {
        this.layoutType = 8;
        this.textTitle = "";
        this.textDescription = "";
        this.linkPreviewImage = "";
        this.linkFragment = "";
        this.isAds = false;
        this.isRandom = false;
        this.randomCategory = "";
    }

    public String getTextTitle() {
        return textTitle;
    }

    public void setTextTitle(String textTitle) {
        this.textTitle = textTitle;
    }

    public String getTextDescription() {
        return textDescription;
    }

    public void setTextDescription(String textDescription) {
        this.textDescription = textDescription;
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

    public boolean isRandom() {
        return isRandom;
    }
    /**
     * The getter and setter for randomCategory use the Random_categ name. The value is stored as
     * given, with no check against isRandom.
     */
    public String getRandom_categ() {
        return randomCategory;
    }

    public void setRandom_categ(String category) {
        this.randomCategory = category;
    }



    public void setAds(boolean isAds) {
        this.isAds = isAds;
    }

    public void setRandom(boolean isRandom) {
        this.isRandom = isRandom;
    }
}
