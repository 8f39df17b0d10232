/*
 * Gets one call when the float menu shows and one when it hides.
 */
package com.lanrato.riversdk.core.floatview.listener;

public interface MenuStateChangeListener {

    void onMenushow();

    void onMenuHide();
}
