/*
 * Reports to the float window's owner whether the window opened or overlay permission blocked it.
 */
package app.floatwindow;

/**
 * Told after the 500 ms permission check: true once the float window is shown, false while overlay
 * permission is missing.
 */
public interface FloatToggleCallback {
    void onToggle(boolean open);
}
