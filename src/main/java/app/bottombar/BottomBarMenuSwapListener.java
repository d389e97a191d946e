package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * Updates the bar's menu view once an animation ends, unless that animation was cancelled.
 */
public final class BottomBarMenuSwapListener extends AnimatorListenerAdapter {
    public final boolean animate;
    public final BottomAppBar bottomBar;
    public boolean cancelled;
    public final ActionMenuView menuView;

    public BottomBarMenuSwapListener(BottomAppBar bottomAppBar, ActionMenuView actionMenuView, int i, boolean z) {
        this.bottomBar = bottomAppBar;
        this.menuView = actionMenuView;
        this.menuId = i;
        this.animate = z;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationCancel(Animator animator) {
        // onAnimationEnd still fires after a cancel, so this flag is what skips the update.
        this.cancelled = true;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        if (!this.cancelled) {
            BottomAppBar bottomAppBar = this.bottomBar;
            int i = bottomAppBar.R;
            // Records whether a pending menu exists before R is reset, so v is told about it.
            boolean z2 = i != 0;
            // a pending menu replaces the current one before the menu view is updated
            if (i != 0) {
                // R is reset before inflating so the same pending menu is applied only once.
                bottomAppBar.R = 0;
                bottomAppBar.getMenu().clear();
                bottomAppBar.k(i);
            }
            bottomAppBar.v(this.menuView, this.menuId, this.animate, z2);
        }
    }

    public final int menuId;
}
