package com.ralberel.packages.interfaces;

/**
 * A fragment that handles back itself returns true when it used the press.
 */
public interface InterfaceBackPress {
    boolean handleBackPress();
}
