/*
 * Holds one offer entry as an Element: name, thumbnail URL, rating, download URL, priority and
 * category. Each value is set once in the constructor and then only read.
 */
package com.ralberel.packages.items;

import com.ralberel.packages.elements.Element;

public class OfferItem extends Element {
    private static final String TAG = "OfferItem";
    private String name;
    private String thumbUrl;
    private Integer rating;
    private String downloadUrl;
    private Integer priority;
    private String category;

    public OfferItem(String name, String thumbUrl, Integer rating, String downloadUrl, int priority, String category) {
        // Sets the inherited layoutType to 7 for every offer.
        layoutType = 7;
        this.name = name;
        this.thumbUrl = thumbUrl;
        this.rating = rating;
        this.downloadUrl = downloadUrl;
        // The int parameter is boxed, so getPriority never returns null, while getRating can
        // return null if it is passed null.
        this.priority = priority;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public Integer getRating() {
        return rating;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public Integer getPriority() {
        return priority;
    }

    public String getCategory() {
        return category;
    }
}
