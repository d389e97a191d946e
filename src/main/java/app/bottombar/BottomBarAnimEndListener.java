package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * Clears the bar's menuAnimator when the animation ends. onAnimationEnd also runs after a cancel, so
 * it is cleared either way.
 */
public final class BottomBarAnimEndListener extends AnimatorListenerAdapter {
    public final BottomAppBar bottomBar;

    public BottomBarAnimEndListener(BottomAppBar bottomBar) {
        this.bottomBar = bottomBar;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
        // getClass() only forces a NullPointerException when bottomBar is null.
        this.bottomBar.getClass();
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        this.bottomBar.getClass();
        this.bottomBar.menuAnimator = null;
    }
}
