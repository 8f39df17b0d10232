/*
 * Registers itself on the view's tree observer in start and compares the size on every global
 * layout pass; dispose unregisters it and drops the listener.
 */
package com.lanrato.riversdk.core.floatview.watcher;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports when the watched view's laid-out size changes.
 */
public class ViewSizeWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View view;

    private ViewSizeChangeListener listener;

    private int width;

    private int height;

    public ViewSizeWatcher(View view) {
        this.view = view;
    }

    public void setViewSizeChangeListener(ViewSizeChangeListener listener) {
        this.listener = listener;
    }

    public void start() {
        // The baseline is taken at start; before the first layout both are 0, so the first real
        // layout reports a change.
        width = view.getWidth();
        height = view.getHeight();
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void dispose() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Clearing the listener keeps a later layout pass from calling it even if the observer
        // still holds this watcher.
        listener = null;
    }

    @Override
    public void onGlobalLayout() {
        int newWidth = view.getWidth();
        int newHeight = view.getHeight();
        // Layout passes that keep the size are ignored; for example 100x50 to 100x60 is reported
        // once, and a further 100x60 pass is not.
        if (newWidth != width || newHeight != height) {
            width = newWidth;
            height = newHeight;
            if (listener != null) {
                listener.onViewSizeChanged(view, newWidth, newHeight);
            }
        }
    }
}
