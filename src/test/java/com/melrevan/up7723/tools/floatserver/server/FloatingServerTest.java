/*
 * Checks FloatingServer's two overlay windows in a Robolectric app that starts in landscape with
 * overlay permission granted. Setup binds the service, starts the launcher and runs the looper 600
 * ms, past the 500 ms permission check, so both windows are shown before each test begins. The
 * tests cover the tap-versus-drag toggle, the panel's size and content per orientation, window
 * removal on destroy, and how the window type follows the SDK level and the ROM.
 */
package com.melrevan.up7723.tools.floatserver.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.melrevan.up7723.tools.painoscore.ymzx.R;

import host.AppHost;
import host.TestApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import util.RomUtils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class FloatingServerTest {
    private TestApi api;
    private FloatingServer server;

    @Before
    public void showTheWindows() throws Exception {
        api = new TestApi();
        ShadowSettings.setCanDrawOverlays(true);
        server = AppHost.bindFloatingServer();
        AppHost.startLauncher();
        AppHost.runLooper(600);
    }

    @After
    public void stopApi() {
        api.close();
    }

    @Test
    public void aTapTogglesThePanelSizedForLandscapeADragDoesNotAndDestroyRemovesBothWindows() {
        AppHost.tapFloatingIcon(server);
        assertEquals(View.VISIBLE, server.panelView.getVisibility());
        assertEquals(View.VISIBLE, server.panelView.findViewById(R.id.container).getVisibility());
        assertEquals(View.GONE, server.panelView.findViewById(R.id.tip).getVisibility());
        assertPanelSize(500, 150);

        // A press at 0 followed by moves to 40 and 80 makes a drag, so the release must not toggle
        // the panel, which stays visible.
        AppHost.touch(server, MotionEvent.ACTION_DOWN, 0);
        AppHost.touch(server, MotionEvent.ACTION_MOVE, 40);
        AppHost.touch(server, MotionEvent.ACTION_MOVE, 80);
        AppHost.touch(server, MotionEvent.ACTION_UP, 80);
        assertEquals(View.VISIBLE, server.panelView.getVisibility());
        AppHost.tapFloatingIcon(server);
        assertEquals(View.GONE, server.panelView.getVisibility());

        // Destroying must remove both windows from the window manager, not just hide them.
        server.onDestroy();
        assertFalse(AppHost.windows().contains(server.windowView));
        assertFalse(AppHost.windows().contains(server.panelView));
    }

    @Test
    public void portraitShowsTheTipAndRotatingResizesTheOpenPanel() {
        // Portrait is set before the tap, so the panel opens in its portrait layout.
        RuntimeEnvironment.setQualifiers("port");
        AppHost.tapFloatingIcon(server);
        assertEquals(View.VISIBLE, server.panelView.findViewById(R.id.tip).getVisibility());
        assertEquals(View.GONE, server.panelView.findViewById(R.id.container).getVisibility());
        assertPanelSize(300, 100);

        RuntimeEnvironment.setQualifiers("land");
        // The change is delivered by calling onConfigurationChanged directly. The open panel must
        // then resize to landscape and swap the tip for the container.
        server.onConfigurationChanged(server.getResources().getConfiguration());
        assertEquals(View.VISIBLE, server.panelView.findViewById(R.id.container).getVisibility());
        assertPanelSize(500, 150);
    }

    @Test
    public void theWindowTypeFollowsTheSdkLevelAndBelowNMr1TheRom() {
        LayoutParams params = new LayoutParams();
        server.applyLayoutParams(params);
        // With the SDK level unchanged, the overlay type is expected and the flags must be exactly
        // FLAG_NOT_FOCUSABLE, with no other bit set.
        assertEquals(LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(LayoutParams.FLAG_NOT_FOCUSABLE, params.flags);

        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so it is forced to N by reflection and restored in finally. N
        // is below N_MR1, where the ROM decides the type.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
        try {
            // Only the first ROM property is set, so detection names that ROM and the type becomes
            // TYPE_PHONE.
            ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
            server.applyLayoutParams(params);
            assertEquals("MIUI", RomUtils.romName);
            assertEquals(LayoutParams.TYPE_PHONE, params.type);

            // romName caches the first detection, so it must be cleared or the second call would
            // reuse the cached name.
            RomUtils.romName = null;
            // The first property is emptied so detection moves on to the second one.
            ShadowSystemProperties.override("ro.miui.ui.version.name", "");
            ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_9");
            server.applyLayoutParams(params);
            assertEquals("EMUI", RomUtils.romName);
            assertEquals(LayoutParams.TYPE_TOAST, params.type);
        } finally {
            // Both statics are restored so later tests see the real SDK level and a fresh
            // detection.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            RomUtils.romName = null;
        }
    }

    /** The panel's size in dp and its centring on the display. */
    private void assertPanelSize(int widthDp, int heightDp) {
        // Sizes are dp times density, truncated to int. At density 1.5 a 500 dp panel is 750 px,
        // and on a 1920 px display x is (1920 − 750) / 2 = 585.
        float density = server.getResources().getDisplayMetrics().density;
        assertEquals((int) (widthDp * density), server.wmPanelParams.width);
        assertEquals((int) (heightDp * density), server.wmPanelParams.height);
        int displayWidth = server.windowManager.getDefaultDisplay().getWidth();
        assertEquals((displayWidth - (int) (widthDp * density)) / 2, server.wmPanelParams.x);
    }
}
