/*
 * Repositions the floating action button while it is hidden. Once the hide finishes, the button is
 * moved to the bar's offset for the stored index and then shown again, so the move happens while
 * it is out of view.
 */
package app.bottombar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Sets the FAB's horizontal offset from bottomBar.getFabTranslationX(index), using the index fixed
 * at construction.
 */
public final class BottomBarFabTranslator extends FloatingActionButton.OnVisibilityChangedListener {
    public final BottomAppBar bottomBar;
    public final int index;

    public BottomBarFabTranslator(BottomAppBar bottomBar, int index) {
        this.bottomBar = bottomBar;
        this.index = index;
    }

    @Override // com.google.android.material.floatingactionbutton.FloatingActionButton.OnVisibilityChangedListener
    public final void onHidden(FloatingActionButton floatingActionButton) {
        // The offset is asked from the bar when the hide completes rather than at construction, so
        // it reflects the bar's layout at that moment; only the index is fixed.
        floatingActionButton.setTranslationX(this.bottomBar.getFabTranslationX(this.index));
        floatingActionButton.show(new FloatingActionButton.OnVisibilityChangedListener() {
            @Override // com.google.android.material.floatingactionbutton.FloatingActionButton.OnVisibilityChangedListener
            public final void onShown() {
                bottomBar.getClass();
            }
        }, true);
    }
}
