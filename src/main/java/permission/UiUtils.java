/*
 * Checks and requests the overlay permission. Requesting only opens the settings screen, so
 * callers learn the answer only by checking again later.
 */
package permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The draw-over-other-apps permission that the float window needs.
 */
public final class UiUtils {
    public static boolean hasPermission(Context context) {
        // Settings.canDrawOverlays exists from API 23 on.
        return Settings.canDrawOverlays(context);
    }

    /**
     * Opens this package's draw-over-other-apps settings screen in a new task, so a service or
     * application context can open it too.
     */
    public static void requestPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
