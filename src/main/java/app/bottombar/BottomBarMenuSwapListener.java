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

    public BottomBarMenuSwapListener(BottomAppBar bottomBar, ActionMenuView menuView, int menuId, boolean animate) {
        this.bottomBar = bottomBar;
        this.menuView = menuView;
        this.menuId = menuId;
        this.animate = animate;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationCancel(Animator animator) {
        // onAnimationEnd still fires after a cancel, so this flag is what skips the update.
        this.cancelled = true;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        if (!this.cancelled) {
            int pendingMenuResId = this.bottomBar.pendingMenuResId;
            // Records whether a pending menu exists before it is reset, so translateActionMenuView
            // is told about it.
            boolean menuReplaced = pendingMenuResId != 0;
            // a pending menu replaces the current one before the menu view is updated
            if (pendingMenuResId != 0) {
                // The pending id is reset before inflating so the same menu is applied only once.
                this.bottomBar.pendingMenuResId = 0;
                this.bottomBar.getMenu().clear();
                this.bottomBar.replaceMenu(pendingMenuResId);
            }
            this.bottomBar.translateActionMenuView(this.menuView, this.menuId, this.animate, menuReplaced);
        }
    }

    public final int menuId;
}
