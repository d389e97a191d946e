/*
 * Binds FloatingServer on construction and keeps its binder once FloatServiceConnection receives
 * it. show() then puts views into the service's windows. The optional panel view goes into a panel
 * window that starts hidden, with four controls wired to PanelClickListener. The icon, either the
 * builder's anchor view or a default logo, goes into the floating window. The binder arrives
 * asynchronously, so show() adds nothing until the connection completes. FloatShowTimer calls
 * show() again once permission is granted. A failure while adding either window is caught, and
 * that window is removed.
 */
package app.floatwindow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melrevan.up7723.tools.floatserver.server.FloatingServer;
import com.melrevan.up7723.tools.painoscore.ymzx.R;

import checks.ArgChecks;
import panel.PanelClickListener;

public final class FloatWindowManager {
    public final FloatWindow.FloatWindowBuilder builder;
    /**
     * Holds the current polling timer. DialogClickListener cancels the old one before storing a
     * new one here, and FloatShowTimer cancels it after showing.
     */
    public FloatShowTimer countdownTimer;
    /**
     * Stays null until onServiceConnected runs; show() checks it before each use.
     */
    public FloatingServer.LocalBinder serviceBinder;
    public final FloatServiceConnection connection;

    public final class FloatServiceConnection implements ServiceConnection {
        public FloatServiceConnection() {
        }

        @Override // android.content.ServiceConnection
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ArgChecks.checkNotNull("componentName", componentName);
            ArgChecks.checkNotNull("iBinder", iBinder);
            // The cast assumes the service returns its LocalBinder; any other binder type throws
            // ClassCastException here.
            FloatWindowManager.this.serviceBinder = (FloatingServer.LocalBinder) iBinder;
        }

        @Override // android.content.ServiceConnection
        public final void onServiceDisconnected(ComponentName componentName) {
            // The stored binder is not cleared on disconnect, so show() still reaches the earlier
            // service instance.
            ArgChecks.checkNotNull("componentName", componentName);
        }
    }

    public FloatWindowManager(FloatWindow.FloatWindowBuilder floatWindowBuilder) {
        ArgChecks.checkNotNull("builder", floatWindowBuilder);
        this.builder = floatWindowBuilder;
        connection = new FloatServiceConnection();
        Intent intent = new Intent(floatWindowBuilder.context, FloatingServer.class);
        Context context = floatWindowBuilder.context;
        if (context != null) {
            // Binding also starts the service. A null context skips binding, and the binder stays
            // null.
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public final void show() {
        View imageView;
        FloatWindow.FloatWindowBuilder floatWindowBuilder = this.builder;
        // A supplied anchor view becomes the icon. Otherwise a new ImageView with the logo is
        // built on each call.
        View anchorView = floatWindowBuilder.anchorView;
        if (anchorView != null) {
            imageView = anchorView;
        } else {
            ImageView logoView = new ImageView(floatWindowBuilder.context);
            logoView.setImageResource(R.mipmap.logo_float);
            imageView = logoView;
        }
        View panelView = floatWindowBuilder.panelView;
        // The panel is set up only when there is both a panel view and a connected service;
        // otherwise only the icon is handled.
        if (panelView != null) {
            FloatingServer.LocalBinder localBinder = this.serviceBinder;
            if (localBinder != null) {
                FloatingServer floatingServer = localBinder.service;
                // move the panel view into the panel window and hide it
                try {
                    // A view can have only one parent, so it is detached from a FrameLayout parent
                    // first. A parent of another type stays attached, and addView then throws into
                    // the catch.
                    ViewParent parent = panelView.getParent();
                    if (parent != null && parent instanceof FrameLayout) {
                        ((FrameLayout) parent).removeView(panelView);
                    }
                    panelView.setLayoutParams(floatingServer.containerParams);
                    floatingServer.panelContainer.addView(panelView);
                    // The panel window is added and then laid out with the same params. It is
                    // hidden with GONE right after, so it is in place but not visible.
                    floatingServer.windowManager.addView(floatingServer.panelView, floatingServer.wmPanelParams);
                    floatingServer.windowManager.updateViewLayout(floatingServer.panelView, floatingServer.wmPanelParams);
                    floatingServer.panelView.setVisibility(View.GONE);
                    // Each control gets its own PanelClickListener mode: 0 for tv_min, 1 for
                    // tv_share, 2 for tv_download and 3 for et_search.
                    floatingServer.panelView.findViewById(R.id.tv_min).setOnClickListener(new PanelClickListener(floatingServer, 0));
                    floatingServer.panelView.findViewById(R.id.tv_share).setOnClickListener(new PanelClickListener(floatingServer, 1));
                    floatingServer.panelView.findViewById(R.id.tv_download).setOnClickListener(new PanelClickListener(floatingServer, 2));
                    ((EditText) floatingServer.panelView.findViewById(R.id.et_search)).setOnClickListener(new PanelClickListener(floatingServer, 3));
                } catch (Exception e) {
                    // The panel window is removed on any failure. This removal throws if the
                    // window was never added, so its exception is swallowed.
                    try {
                        floatingServer.windowManager.removeView(floatingServer.panelView);
                    } catch (Exception e1) {
                    }
                }
            }
        }
        FloatingServer.LocalBinder localBinder = this.serviceBinder;
        if (localBinder != null) {
            FloatingServer floatingServer = localBinder.service;
            // dragging prevents windowView from being added twice. It becomes true only after
            // addView has succeeded.
            if (!floatingServer.dragging) {
                // add the floating icon at the right edge, vertically centred
                try {
                    ViewParent parent = imageView.getParent();
                    if (parent != null && parent instanceof FrameLayout) {
                        ((FrameLayout) parent).removeView(imageView);
                    }
                    imageView.setLayoutParams(floatingServer.containerParams);
                    floatingServer.containerLayout.addView(imageView);
                    floatingServer.windowManager.addView(floatingServer.windowView, floatingServer.wmParams);
                    // For example, a 1080 × 2340 display gives x = 1080 and y = 1170.
                    int width = floatingServer.windowManager.getDefaultDisplay().getWidth();
                    int height = floatingServer.windowManager.getDefaultDisplay().getHeight();
                    WindowManager.LayoutParams wmParams = floatingServer.wmParams;
                    wmParams.x = width;
                    wmParams.y = height / 2;
                    // Set before updateViewLayout, so if that call throws, the catch removes the
                    // window and resets the flag together.
                    floatingServer.dragging = true;
                    floatingServer.windowManager.updateViewLayout(floatingServer.windowView, wmParams);
                } catch (Exception e) {
                    try {
                        floatingServer.windowManager.removeView(floatingServer.windowView);
                    } catch (Exception e1) {
                    }
                    // Reset so that a later show() tries again to add the icon window.
                    floatingServer.dragging = false;
                }
            }
        }
    }
}
