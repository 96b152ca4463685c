/*
 * Data holder for a list card with layout type 1. It carries a title, description, button text,
 * preview image, link targets, download links, saved-file path and name, screenshot URLs and two
 * flags. Every string starts empty except two: blinkDownload stays null until set, and the
 * screenshot array stays null until setLinkScreens gets text containing "http". Only
 * setLinkScreens does any work: it splits a comma-separated string into the array that
 * getLinkScreens returns.
 */
package com.ralberel.packages.elements;

import android.util.Log;

import java.util.Arrays;

/**
 * Elements for list cardviews
 */

@SuppressWarnings("unused")
public class ElementList extends Element {
    @SuppressWarnings("unused")
    public static final String TAG = "ElementList";

    private String textTitle;
    private String textDescription;
    private String textButton;
    private String linkPreviewImage;
    private String pathSavedFile;
    private String nameSavedFile;

    private String linkUrl;
    private String linkFragment;

    /**
     * Holds the last successful split from setLinkScreens; screens is copied from it on every
     * setLinkScreens call.
     */
    private String[] screenLinks;
    private String[] screens;

    private int mode;
    private String linkDownload;
    private String linkDownloadOther;
    private String blinkDownload;

    private boolean isAds;
    private boolean cacheclear;

    public ElementList() {
        this.layoutType = 1;
        this.textTitle = "";
        this.textDescription = "";
        this.textButton = "";
        this.linkPreviewImage = "";

        this.screens = null;

        this.linkUrl = "";
        this.linkFragment = "";

        this.linkDownload = "";
        this.linkDownloadOther = "";
        this.pathSavedFile = "";
        this.nameSavedFile = "";

        this.mode = 0;
        this.isAds = false;
        this.cacheclear = false;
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

    public String getTextButton() {
        return textButton;
    }

    public void setTextButton(String textButton) {
        this.textButton = textButton;
    }

    public String getLinkPreviewImage() {
        return linkPreviewImage;
    }

    public void setLinkPreviewImage(String linkPreviewImage) {
        this.linkPreviewImage = linkPreviewImage;
    }

    public String[] getLinkScreens() {
        return screens;
    }

    public void setLinkScreens(String linkScreens) {
        if (linkScreens.contains("http")) {
            this.screenLinks = linkScreens.split(",");
            Log.d(TAG, "LIST: " + Arrays.toString(screenLinks));
        }
        this.screens = this.screenLinks;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getLinkFragment() {
        return linkFragment;
    }

    public void setLinkFragment(String linkFragment) {
        this.linkFragment = linkFragment;
    }

    public String getLinkDownload() {
        return linkDownload;
    }

    public void setLinkDownload(String linkDownload) {
        this.linkDownload = linkDownload;
    }

    public String getLinkDownloadOther() {
        return linkDownloadOther;
    }

    public void setLinkDownloadOther(String linkDownloadOther) {
        this.linkDownloadOther = linkDownloadOther;
    }

    public String getBlinkDownload() {
        return blinkDownload;
    }

    public void setBlinkDownload(String blinkDownload) {
        this.blinkDownload = blinkDownload;
    }

    public String getPathSavedFile() {
        return pathSavedFile;
    }

    public void setPathSavedFile(String pathSavedFile) {
        this.pathSavedFile = pathSavedFile;
    }

    public String getNameSavedFile() {
        return nameSavedFile;
    }

    public void setNameSavedFile(String nameSavedFile) {
        this.nameSavedFile = nameSavedFile;
    }

    public boolean isAds() {
        return isAds;
    }

    /**
     * The cacheclear field is read through isClear and written through setClear; it starts false
     * and has no other effect in this class.
     */
    public boolean isClear() {
        return cacheclear;
    }

    public void setAds(boolean isAds) {
        this.isAds = isAds;
    }

    public void setClear(boolean cacheclear) {
        this.cacheclear = cacheclear;
    }

    /**
     * Stored as given with no range check; starts at 0.
     */
    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
