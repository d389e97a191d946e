package app.bottombar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Sets the FAB's horizontal offset from bottomBar.t(index), using the index fixed at construction.
 */
public final class BottomBarFabTranslator extends FloatingActionButton.a_2 {
    public final BottomAppBar bottomBar;
    public final int index;

    public BottomBarFabTranslator(BottomAppBar bottomAppBar, int i) {
        this.bottomBar = bottomAppBar;
        this.index = i;
    }

    @Override // com.google.android.material.floatingactionbutton.FloatingActionButton.a_2
    public final void a(FloatingActionButton floatingActionButton) {
        floatingActionButton.setTranslationX(this.bottomBar.t(this.index));
        // The callback passed here only null-checks bottomBar and has no other effect.
        floatingActionButton.k(new FloatingActionButton.a_2() {
            @Override // com.google.android.material.floatingactionbutton.FloatingActionButton.a_2
            public final void b() {
                BottomBarFabTranslator bottomBarFabTranslator = BottomBarFabTranslator.this;
                int i = BottomAppBar.U;
                bottomBarFabTranslator.bottomBar.getClass();
            }
        }, true);
    }
}
