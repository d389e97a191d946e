/*
 * Static helpers that stand in for Android around the app under Robolectric. bindFloatingServer
 * must come before startLauncher so the app's bind finds the service; runLooper and runUntil then
 * move the paused main looper while real threads, such as TestApi's server, reply; tapFloatingIcon
 * and touch send events to the service's windowView.
 */
package host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.melrevan.up7723.tools.floatserver.server.FloatingServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Android plays for the app under Robolectric, for AppLauncher and the tests.
 */
public final class AppHost {
    /** Creates FloatingServer and hands its binder to whoever binds it, as Android would. */
    public static FloatingServer bindFloatingServer() {
        Application app = RuntimeEnvironment.getApplication();
        FloatingServer service = Robolectric.buildService(FloatingServer.class).create().get();
        Intent bind = new Intent(app, FloatingServer.class);
        // Registers the binder for the component, so a bindService to FloatingServer connects to
        // this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatingServer.class), service.onBind(bind));
        return service;
    }

    /** Starts the manifest's launcher activity through created, started and resumed. */
    public static Activity startLauncher() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() moves the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /** Runs the main looper's clock for the given time, letting real replies arrive as it goes. */
    public static void runLooper(long millis) throws InterruptedException {
        // Runs in 100 ms steps, so a time that is not a multiple of 100 is rounded up: 150 runs
        // two steps, 200 ms, and 0 runs none. The 20 ms real sleep per step gives other threads
        // time to post their results.
        for (long step = 0; step < millis; step += 100) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds, for at most 10 s of real time. */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each step, so one that already holds returns at once.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle() runs only tasks already due and leaves the clock where it is, so delayed
            // tasks need runLooper.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A tap on the floating icon: down and up at one point. */
    public static void tapFloatingIcon(FloatingServer server) {
        touch(server, MotionEvent.ACTION_DOWN, 0);
        touch(server, MotionEvent.ACTION_UP, 0);
    }

    public static void touch(FloatingServer server, int action, float x) {
        // Time 0 and y 0 for every event, so a down then up at one x has no movement and no
        // duration.
        server.windowView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 0, 0));
    }

    /** The views that are in windows now. */
    public static List<View> windows() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Reads the views the shadow window manager holds.
        return ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews();
    }
}
