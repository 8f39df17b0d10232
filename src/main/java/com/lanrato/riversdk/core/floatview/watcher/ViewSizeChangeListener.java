/*
 * Receives the watched view with its new width and height in pixels.
 */
package com.lanrato.riversdk.core.floatview.watcher;

import android.view.View;

public interface ViewSizeChangeListener {

    void onViewSizeChanged(View view, int newWidth, int newHeight);
}
