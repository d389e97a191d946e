/*
 * Stand-in for Material Components' FloatingActionButton: app.bottombar calls members that the
 * served Material library keeps private or declares otherwise, so this holds just those, on an
 * ImageButton.
 */
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
    /**
     * Told when the button has been hidden or shown.
     */
    public abstract static class OnVisibilityChangedListener {
        public void onHidden(FloatingActionButton fab) {
        }

        public void onShown() {
        }
    }

    public FloatingActionButton(Context context) {
        super(context);
    }

    /**
     * Shows the button, then tells the listener.
     */
    public void show(OnVisibilityChangedListener listener, boolean fromUser) {
        setVisibility(VISIBLE);
        if (listener != null) {
            listener.onShown();
        }
    }
}
