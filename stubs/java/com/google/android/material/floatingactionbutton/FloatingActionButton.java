/*
 * Stand-in for Material Components' FloatingActionButton: app.bottombar calls members that the
 * served Material library doesn't have, so this holds just those, on an ImageButton.
 */
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
    /**
     * Told when the button has been hidden (a) or shown (b).
     */
    public abstract static class a_2 {
        public void a(FloatingActionButton fab) {
        }

        public void b() {
        }
    }

    public FloatingActionButton(Context context) {
        super(context);
    }

    /**
     * Shows the button, then tells the listener.
     */
    public void k(a_2 listener, boolean fromUser) {
        setVisibility(VISIBLE);
        if (listener != null) {
            listener.b();
        }
    }
}
