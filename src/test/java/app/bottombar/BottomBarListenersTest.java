/*
 * Checks the bottom bar's animator listeners against real ValueAnimators on Robolectric's paused
 * main looper. Each test starts a 300 ms animator with the listener under test. It then either
 * advances the looper 400 ms so the animator ends, or cancels it, and reads the bar's fields and
 * views afterwards.
 */
package app.bottombar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melrevan.up7723.tools.painoscore.ymzx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BottomBarListenersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final BottomAppBar bar = new BottomAppBar(context);

    /** A running 300 ms animator with the listener. */
    private static ValueAnimator running(Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(300);
        animator.addListener(listener);
        animator.start();
        return animator;
    }

    @Test
    public void theEndListenersClearTheirAnimatorWhenItEndsOrIsCancelled() {
        bar.menuAnimator = running(new BottomBarAnimEndListener(bar));
        bar.modeAnimator = running(new BottomBarFabAnimListener(bar));
        // Advancing 400 ms passes the 300 ms duration, so both animators end and their listeners
        // run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(bar.menuAnimator);
        assertNull(bar.modeAnimator);

        bar.menuAnimator = running(new BottomBarAnimEndListener(bar));
        bar.modeAnimator = running(new BottomBarFabAnimListener(bar));
        // cancel delivers the cancel and end callbacks at once, so the asserts below need no
        // looper advance.
        bar.menuAnimator.cancel();
        bar.modeAnimator.cancel();
        assertNull(bar.menuAnimator);
        assertNull(bar.modeAnimator);
    }

    @Test
    public void theMenuSwapAppliesThePendingMenuOnceThenPlacesTheMenuViewButNotAfterACancel() {
        bar.layout(0, 0, 400, 56);
        ActionMenuView menuView = new ActionMenuView(context);
        // The menu view's left edge sits at 300 inside the 400-wide bar.
        menuView.layout(300, 0, 400, 56);
        bar.pendingMenuResId = R.menu.bar_menu;
        running(new BottomBarMenuSwapListener(bar, menuView, 1, false));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        // R.menu.bar_menu inflates to 2 items, and the pending id resets to 0 so the menu is
        // applied once. A translation of -300 moves the view's left edge from 300 to 0.
        assertEquals(2, bar.getMenu().size());
        assertEquals(0, bar.pendingMenuResId);
        assertEquals(-300f, menuView.getTranslationX(), 0f);

        bar.pendingMenuResId = R.menu.bar_menu;
        menuView.setTranslationX(0);
        running(new BottomBarMenuSwapListener(bar, menuView, 1, false)).cancel();
        // After a cancel neither step runs: the pending id stays and the view is not moved.
        assertEquals(R.menu.bar_menu, bar.pendingMenuResId);
        assertEquals(0f, menuView.getTranslationX(), 0f);
    }

    @Test
    public void theFabTranslatorMovesTheFabToTheBarsOffsetAndShowsIt() {
        bar.layout(0, 0, 400, 56);
        FloatingActionButton fab = new FloatingActionButton(context);
        fab.setVisibility(View.INVISIBLE);
        new BottomBarFabTranslator(bar, 1).onHidden(fab);
        // (400 − 56) / 2 is 172 px. The fab began INVISIBLE, so VISIBLE shows that onHidden
        // revealed it.
        assertEquals((400 - 56) / 2f, fab.getTranslationX(), 0f);
        assertEquals(View.VISIBLE, fab.getVisibility());
    }
}
