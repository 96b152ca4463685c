package com.ralberel.packages.elements;

/**
 * Element for free card
 */

public class Element_free extends Element{

    public Element_free() {
        // Sets only the layout type; this card carries no other data.
        this.layoutType = 11;
    }
}
