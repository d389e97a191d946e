/*
 * Unlike ScoreListTest, the launch starts without the overlay permission and grants it only in
 * answer to the settings intent the app starts, and it prints a tree per window instead of
 * asserting.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrevan.up7723.tools.floatserver.server.FloatingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

/**
 * Starts the app under Robolectric, its host, as Android would on a landscape device, and prints what
 * shows. The host's part only: it creates and binds FloatingServer when the app binds it, starts the
 * manifest's launcher activity, grants the draw-over-apps permission once the app opens that settings
 * screen, taps the floating icon once as a user would, and runs the main looper for the app's own
 * timers and replies. Run by start.sh, with the score API stand-in listening; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FloatingServer service = AppHost.bindFloatingServer();
        Activity activity = AppHost.startLauncher();
        // One second for the app to start and to start any activities.
        AppHost.runLooper(1000);
        // Reads started activities until none are left; only the overlay-permission screen gets an
        // answer, any other is dropped.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(started.getAction())) {
                System.out.println("settings screen opened: " + started.getData() + "; the user allows drawing over apps");
                ShadowSettings.setCanDrawOverlays(true);
            }
        }
        // Three seconds for the app to react to the granted permission before the icon is tapped.
        AppHost.runLooper(3000);
        AppHost.tapFloatingIcon(service);
        AppHost.runLooper(500);

        for (View window : AppHost.windows()) {
            // The activity's decor view is told apart from the rest; every other window is
            // labelled floating.
            boolean ofActivity = window == activity.getWindow().getDecorView();
            System.out.println(ofActivity ? activity.getClass().getSimpleName() + "'s window:" : "floating window:");
            print(window, "  ");
        }
    }

    /** Prints the shown views, with their ids and text; a list, with each of its rows as its adapter renders them. */
    private static void print(View view, String indent) {
        // Both invisible and gone views are skipped, with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view without an id has -1, View.NO_ID, so only positive ids are looked up.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String image = view instanceof ImageView && ((ImageView) view).getDrawable() != null ? " (image)" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + image);
        // A RecyclerView's children are only its attached rows, so every adapter position is
        // instead rendered into a fresh view holder, printing rows that are off screen too.
        if (view instanceof RecyclerView) {
            RecyclerView.Adapter adapter = ((RecyclerView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                // Each position's own view type, so the holder matches that row's layout.
                RecyclerView.ViewHolder row = adapter.createViewHolder((RecyclerView) view, adapter.getItemViewType(i));
                adapter.bindViewHolder(row, i);
                print(row.itemView, indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
