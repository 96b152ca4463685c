/*
 * Optional callback: onCallback does nothing unless a subclass overrides it.
 */
package com.ralberel.packages.interfaces;

public abstract class InterfaceCallback {

    public void onCallback(){}

}
