/*
 * Entry point for a floating window. The nested builder holds the views, context and flags. The
 * constructor rejects a missing context, then hands the builder to FloatWindowImpl, which creates
 * the manager.
 */
package app.floatwindow;

import android.content.Context;
import android.view.View;

public final class FloatWindow {
    public FloatWindowImpl impl;

    public static final class FloatWindowBuilder {
        public View anchorView;
        public View panelView;
        public Context context;
        public boolean draggable;
        public FloatToggleCallback toggleCallback;
        public boolean showPermissionDialog;
    }

    public FloatWindow(FloatWindowBuilder floatWindowBuilder) {
        // Checked before the manager exists, because the manager binds the service with this
        // context as soon as it is built.
        if (floatWindowBuilder.context == null) {
            throw new IllegalArgumentException("context should not be null....");
        }
        this.impl = new FloatWindowImpl(floatWindowBuilder);
    }
}
