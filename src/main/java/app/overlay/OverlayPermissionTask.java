/*
 * Shows the activity's floating window when the overlay permission is held, and otherwise reports
 * the refusal or asks the user. It walks from activity.floatController through impl and manager to
 * the builder, and does nothing if the controller or impl is null. When the builder's toggle
 * callback is set, it hears true after show() or false on refusal. The permission dialog is built
 * only when no callback is set and showPermissionDialog is on.
 */
package app.overlay;

import app.floatwindow.DialogClickListener;
import app.floatwindow.FloatToggleCallback;
import app.floatwindow.FloatWindow;
import app.floatwindow.FloatWindowImpl;
import app.floatwindow.FloatWindowManager;

import android.app.AlertDialog;
import android.content.Context;

import permission.UiUtils;

import com.melrevan.up7723.tools.painoscore.ymzx.R;
import com.melrevan.up7723.tools.pianoscore.MainActivity;

public final class OverlayPermissionTask implements Runnable {
    public final MainActivity activity;

    public OverlayPermissionTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        FloatWindow floatWindow = this.activity.floatController;
        if (floatWindow != null) {
            FloatWindowImpl impl = floatWindow.impl;
            if (impl != null) {
                FloatWindowManager manager = impl.manager;
                FloatWindow.FloatWindowBuilder builder = manager.builder;
                Context context = builder.context;
                // The application context is checked rather than the builder's own context, and
                // null is passed when the builder holds no context.
                if (UiUtils.hasPermission(context != null ? context.getApplicationContext() : null)) {
                    // The window is shown before the callback runs, so the listener is told true
                    // only after show() has been called.
                    manager.show();
                    FloatToggleCallback callback = builder.toggleCallback;
                    if (callback != null) {
                        callback.onToggle(true);
                    }
                } else {
                    FloatToggleCallback callback = builder.toggleCallback;
                    if (callback != null) {
                        // A set callback takes precedence over the dialog, so no dialog appears
                        // when one is registered, whatever showPermissionDialog says.
                        callback.onToggle(false);
                    } else if (builder.showPermissionDialog) {
                        // Ask the user to grant the floating window permission
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(builder.context);
                        dialogBuilder.setTitle("提示");
                        dialogBuilder.setMessage("开启悬浮窗权限，");
                        dialogBuilder.setIcon(R.mipmap.logo_float);
                        dialogBuilder.setCancelable(true);
                        // The positive button gets the manager and the negative button gets the
                        // dialog builder; the first argument tells the two listener uses apart.
                        dialogBuilder.setPositiveButton("确定", new DialogClickListener(0, manager));
                        dialogBuilder.setNegativeButton("取消", new DialogClickListener(1, dialogBuilder));
                        dialogBuilder.show();
                    }
                }
            }
        }
    }
}
