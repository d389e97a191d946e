/*
 * Drives MainActivity's start through AppHost and TestApi. It checks what the app records, which
 * service it binds, the first list request and page, and how the float windows appear with
 * permission, without it, and after it is granted. assertOverlaySettingsAsked pops the next
 * started activity, so each call checks a new start rather than an earlier one.
 */
package com.melrevan.up7723.tools.pianoscore;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.floatwindow.FloatWindow;
import app.net.AppConfig;
import app.net.DeviceIdListener;
import app.overlay.OverlayPermissionTask;

import com.melrevan.up7723.tools.floatserver.server.FloatingServer;
import com.melrevan.up7723.tools.painoscore.ymzx.R;

import device.DeviceUtils;
import host.AppHost;
import host.TestApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestApi api;

    @Before
    public void startApi() throws Exception {
        api = new TestApi();
    }

    @After
    public void stopApi() {
        api.close();
    }

    @Test
    public void startRecordsTheIdsBindsTheServiceAndShowsPageOne() throws Exception {
        FloatingServer server = AppHost.bindFloatingServer();
        MainActivity activity = (MainActivity) AppHost.startLauncher();
        RecyclerView.Adapter adapter = activity.scoreList.getAdapter();
        // Waiting for 21 items means the first page has been fetched and bound.
        AppHost.runUntil(() -> adapter.getItemCount() == 21);

        assertEquals(1, AppConfig.versionCode);
        assertEquals("web", AppConfig.agentCode);
        // generateId returns its cached id, so this call gives the value the app already recorded
        // rather than a new one.
        assertEquals(DeviceUtils.generateId(), AppConfig.imei);
        assertNotNull(DeviceIdListener.oaid);
        // The bound service must be the very instance reached through the controller's chain of
        // fields.
        assertSame(server, activity.floatController.impl.manager.serviceBinder.service);
        Map<String, String> request = api.requests.get(0);
        assertEquals("1", request.get("page"));
        // The first request asks for page 1 with 21 rows, matching the 21 items above.
        assertEquals("21", request.get("list_rows"));
        RecyclerView.ViewHolder row = adapter.createViewHolder(activity.scoreList, 0);
        // Position 20 is the last of 21 rows, and its title counts from one, so it reads "score
        // 21".
        adapter.bindViewHolder(row, 20);
        assertEquals("score 21", ((TextView) row.itemView.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void withThePermissionTheWindowsShowAfter500msAndResumeGoesHome() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        FloatingServer server = AppHost.bindFloatingServer();
        AppHost.startLauncher();
        // With the permission, start sends the user home at once, before any window shows.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        AppHost.runLooper(400);
        // At 400 ms the 500 ms check hasn't fired, so no window exists yet; 200 ms more passes it.
        assertFalse(AppHost.windows().contains(server.windowView));
        AppHost.runLooper(200);
        assertTrue(AppHost.windows().containsAll(List.of(server.windowView, server.panelView)));
        // Both windows are added, but the panel starts hidden until the icon is tapped.
        assertEquals(View.GONE, server.panelView.getVisibility());
    }

    @Test
    public void withoutThePermissionItAsksAndShowsTheWindowsOnceGranted() throws Exception {
        FloatingServer server = AppHost.bindFloatingServer();
        MainActivity activity = (MainActivity) AppHost.startLauncher();
        // Without the permission, the tip image is set up at start.
        assertNotNull(activity.getTipImage().getDrawable());
        AppHost.runLooper(600);
        // After the check, the app opens the overlay settings screen for its own package.
        assertOverlaySettingsAsked();

        ShadowSettings.setCanDrawOverlays(true);
        // Once the permission is granted, the app notices within 1000 ms with no further action.
        AppHost.runLooper(1000);
        assertTrue(AppHost.windows().containsAll(List.of(server.windowView, server.panelView)));
        // Three more seconds of checking must not add either window a second time.
        AppHost.runLooper(3000);
        assertEquals(1, Collections.frequency(AppHost.windows(), server.windowView));
        assertEquals(1, Collections.frequency(AppHost.windows(), server.panelView));

        // Tapping the tip asks for the permission again.
        activity.getTipImage().performClick();
        assertOverlaySettingsAsked();
    }

    @Test
    public void thePermissionDialogToastsOnCancelAndAsksAndPollsOnOk() throws Exception {
        // The activity is built but not set up, so its own start logic doesn't run. A separate,
        // set-up Activity serves as the dialog's context.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        FloatingServer server = AppHost.bindFloatingServer();
        FloatWindow.FloatWindowBuilder builder = new FloatWindow.FloatWindowBuilder();
        builder.context = context;
        builder.panelView = View.inflate(context, R.layout.float_panel_view, null);
        builder.showPermissionDialog = true;
        activity.floatController = new FloatWindow(builder);
        shadowOf(getMainLooper()).idle();

        new OverlayPermissionTask(activity).run();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("你点击了取消", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // Each run shows a fresh dialog, so the second one is read back from ShadowAlertDialog
        // again.
        new OverlayPermissionTask(activity).run();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // OK opens the overlay settings and dismisses the dialog. Granting then lets the checks
        // show both windows within 1000 ms.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertOverlaySettingsAsked();
        assertFalse(dialog.isShowing());
        ShadowSettings.setCanDrawOverlays(true);
        AppHost.runLooper(1000);
        assertTrue(AppHost.windows().containsAll(List.of(server.windowView, server.panelView)));
    }

    private void assertOverlaySettingsAsked() {
        // getNextStartedActivity removes the intent it returns, so an earlier start can't satisfy
        // a later check.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
    }
}
