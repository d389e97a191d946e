/*
 * Handles clicks on the float panel's buttons, each listener fixed to one mode at construction. It
 * acts only through the FloatingServer it was given: hiding its panel view, starting activities
 * through it, or changing its panel window's params. The share and more links are static, so every
 * listener reads the latest values MainActivity stored.
 */
package panel;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.melrevan.up7723.tools.floatserver.server.FloatingServer;

/**
 * The panel's buttons by mode: 0 hides the panel, 1 shares shareTool as text, 2 opens moreTool, 3 lets
 * the panel window take focus so the search box takes typing.
 */
public final class PanelClickListener implements View.OnClickListener {
    /**
     * The list reply's share_tool and more_tool, kept by MainActivity as each page arrives; null before.
     */
    public static String shareTool;
    public static String moreTool;

    public final FloatingServer server;
    public final int mode;

    public PanelClickListener(FloatingServer server, int mode) {
        this.server = server;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                server.panelView.setVisibility(View.GONE);
                return;
            case 1:
                // A null or empty link makes the click do nothing.
                if (!TextUtils.isEmpty(shareTool)) {
                    Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareTool);
                    // Starting an activity from a context that isn't an activity needs
                    // FLAG_ACTIVITY_NEW_TASK, so the chooser carries it.
                    server.startActivity(Intent.createChooser(share, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return;
            case 2:
                if (!TextUtils.isEmpty(moreTool)) {
                    server.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(moreTool)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return;
            // Any mode other than 0, 1 or 2 also lands here.
            default:
                // Both windows are made not focusable, so without this the box never gets the keyboard.
                WindowManager.LayoutParams params = server.wmPanelParams;
                // Only the not-focusable bit is cleared; the other flags stay. The change persists
                // in the server's wmPanelParams object.
                params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                server.windowManager.updateViewLayout(server.panelView, params);
        }
    }
}
