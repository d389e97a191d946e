/*
 * Stand-in for Material Components' BottomAppBar: app.bottombar calls members that the served
 * Material library keeps private, so this holds just those, on appcompat's Toolbar.
 */
package com.google.android.material.bottomappbar;

import android.animation.Animator;
import android.content.Context;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

public class BottomAppBar extends Toolbar {
    /**
     * The running menu and FAB animators; the bottom bar listeners clear them as they end.
     */
    public Animator menuAnimator;
    public Animator modeAnimator;

    /**
     * A menu resource waiting to replace the current menu, 0 when none.
     */
    public int pendingMenuResId;

    public BottomAppBar(Context context) {
        super(context);
    }

    /**
     * The FAB's horizontal offset for an alignment: 0 centre, 1 end, where a FAB as wide as the bar
     * is high sits flush with the end (the left one in right-to-left layouts).
     */
    public float getFabTranslationX(int index) {
        if (index != 1) {
            return 0;
        }
        float offset = (getWidth() - getHeight()) / 2f;
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL ? -offset : offset;
    }

    /**
     * Inflates the menu resource into getMenu().
     */
    public void replaceMenu(int menuRes) {
        // Inflating without clearing first adds the resource's items to those already in the menu,
        // unlike Material's replaceMenu, which clears the menu before inflating.
        inflateMenu(menuRes);
    }

    /**
     * Places the menu view for the alignment: where it lies with the FAB centred, at the start edge
     * with the FAB at the end. It slides there when animate is set, unless its menu was just replaced.
     */
    public void translateActionMenuView(ActionMenuView menuView, int index, boolean animate, boolean replaced) {
        float x = 0;
        if (index == 1) {
            x = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? getWidth() - menuView.getRight() : -menuView.getLeft();
        }
        if (animate && !replaced) {
            menuView.animate().translationX(x);
        } else {
            menuView.setTranslationX(x);
        }
    }
}
