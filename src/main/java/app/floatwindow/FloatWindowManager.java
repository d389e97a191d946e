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

/**
 * Holds the builder, the permission-poll timer and the service binder. Nothing is added to the
 * screen until the service has connected.
 */
public final class FloatWindowManager {
    public final FloatWindow.FloatWindowBuilder builder;
    public FloatShowTimer countdownTimer;
    public FloatingServer.LocalBinder serviceBinder;
    public final FloatServiceConnection connection;

    public final class FloatServiceConnection implements ServiceConnection {
        public FloatServiceConnection() {
        }

        @Override // android.content.ServiceConnection
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ArgChecks.checkNotNull("componentName", componentName);
            ArgChecks.checkNotNull("iBinder", iBinder);
            // show() checks this binder. Before the connection arrives, show() adds no window.
            FloatWindowManager.this.serviceBinder = (FloatingServer.LocalBinder) iBinder;
        }

        @Override // android.content.ServiceConnection
        public final void onServiceDisconnected(ComponentName componentName) {
            ArgChecks.checkNotNull("componentName", componentName);
        }
    }

    public FloatWindowManager(FloatWindow.FloatWindowBuilder floatWindowBuilder) {
        ArgChecks.checkNotNull("builder", floatWindowBuilder);
        this.builder = floatWindowBuilder;
        connection = new FloatServiceConnection();
        Intent intent = new Intent(floatWindowBuilder.context, FloatingServer.class);
        Context context2 = floatWindowBuilder.context;
        if (context2 != null) {
            // Flag 1 is Context.BIND_AUTO_CREATE, so binding also starts the service. A null
            // context skips binding, and the binder stays null.
            context2.bindService(intent, connection, 1);
        }
    }

    /**
     * Adds the panel window hidden first, then the floating icon. Without an anchorView, the icon
     * falls back to the logo image.
     */
    public final void show() {
        View imageView;
        FloatWindow.FloatWindowBuilder floatWindowBuilder = this.builder;
        View view = floatWindowBuilder.anchorView;
        if (view != null) {
            imageView = view;
        } else {
            ImageView imageView2 = new ImageView(floatWindowBuilder.context);
            imageView2.setImageResource(R.mipmap.logo_float);
            imageView = imageView2;
        }
        View view2 = floatWindowBuilder.panelView;
        if (view2 != null) {
            FloatingServer.LocalBinder localBinder = this.serviceBinder;
            if (localBinder != null) {
                int state = FloatingServer.DEFAULT_STATE;
                FloatingServer floatingServer = localBinder.service;
                floatingServer.getClass();
                // move the panel view into the panel window and hide it
                try {
                    // A view already inside a FrameLayout is detached first, because adding a view
                    // that still has a parent throws IllegalStateException.
                    ViewParent parent = view2.getParent();
                    if (parent != null && parent instanceof FrameLayout) {
                        ((FrameLayout) parent).removeView(view2);
                    }
                    view2.setLayoutParams(floatingServer.containerParams);
                    floatingServer.panelContainer.addView(view2);
                    floatingServer.windowManager.addView(floatingServer.panelView, floatingServer.wmPanelParams);
                    floatingServer.windowManager.updateViewLayout(floatingServer.panelView, floatingServer.wmPanelParams);
                    // The panel is added but stays hidden until a later call changes its
                    // visibility.
                    floatingServer.panelView.setVisibility(View.GONE);
                    floatingServer.panelView.findViewById(R.id.tv_min).setOnClickListener(new PanelClickListener(floatingServer, 0));
                    floatingServer.panelView.findViewById(R.id.tv_share).setOnClickListener(new PanelClickListener(floatingServer, 1));
                    floatingServer.panelView.findViewById(R.id.tv_download).setOnClickListener(new PanelClickListener(floatingServer, 2));
                    ((EditText) floatingServer.panelView.findViewById(R.id.et_search)).setOnClickListener(new PanelClickListener(floatingServer, 3));
                } catch (Exception e) {
                    // On any failure the panel window is removed so no half-configured window
                    // stays on screen. A failure to remove is ignored.
                    try {
                        floatingServer.windowManager.removeView(floatingServer.panelView);
                    } catch (Exception e1) {
                    }
                }
            }
        }
        FloatingServer.LocalBinder localBinder3 = this.serviceBinder;
        if (localBinder3 != null) {
            FloatingServer floatingServer3 = localBinder3.service;
            // dragging prevents mWindowView from being added twice. It becomes true only after
            // addView has succeeded.
            if (!floatingServer3.dragging) {
                // add the floating icon at the right edge, vertically centred
                try {
                    ViewParent parent = imageView.getParent();
                    if (parent != null && parent instanceof FrameLayout) {
                        ((FrameLayout) parent).removeView(imageView);
                    }
                    imageView.setLayoutParams(floatingServer3.containerParams);
                    floatingServer3.containerLayout.addView(imageView);
                    floatingServer3.windowManager.addView(floatingServer3.windowView, floatingServer3.wmParams);
                    int width = floatingServer3.windowManager.getDefaultDisplay().getWidth();
                    int height = floatingServer3.windowManager.getDefaultDisplay().getHeight();
                    WindowManager.LayoutParams wmParams = floatingServer3.wmParams;
                    // x equals the full display width and y half its height. For example, a
                    // 1080x2340 display gives x=1080, y=1170.
                    wmParams.x = width;
                    wmParams.y = height / 2;
                    floatingServer3.dragging = true;
                    floatingServer3.windowManager.updateViewLayout(floatingServer3.windowView, wmParams);
                } catch (Exception e) {
                    try {
                        floatingServer3.windowManager.removeView(floatingServer3.windowView);
                    } catch (Exception e1) {
                    }
                    // Reset so a later show() can retry the add.
                    floatingServer3.dragging = false;
                }
            }
        }
        FloatingServer.LocalBinder localBinder5 = this.serviceBinder;
        if (localBinder5 != null) {
            // getClass() only forces a NullPointerException if the service is null.
            localBinder5.service.getClass();
        }
    }
}
