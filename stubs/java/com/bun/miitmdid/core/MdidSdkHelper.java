/*
 * Stand-in for the device-identifier SDK that MainActivity starts, which no package registry serves.
 * Only what the app calls: InitSdk hands the listener an id that it computes on this device.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class MdidSdkHelper {
    public static final int INIT_OK = 0;
    public static final int INIT_ERROR_NOT_LOADED = -1;

    private static boolean loaded;

    /**
     * Told the device's identifier.
     */
    public interface IdListener {
        void onIdReady(String id);
    }

    /**
     * Readies the SDK; InitSdk refuses to run before this.
     */
    public static void loadLibrary() {
        loaded = true;
    }

    /**
     * Computes the device's identifier from its Android id, maker and model, and hands it to the
     * listener before returning INIT_OK.
     */
    public static int InitSdk(Context context, boolean log, IdListener listener) {
        if (!loaded) {
            return INIT_ERROR_NOT_LOADED;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = androidId + "/" + Build.MANUFACTURER + "/" + Build.MODEL;
        String id = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
        if (log) {
            Log.d("MdidSdkHelper", "device id ready");
        }
        listener.onIdReady(id);
        return INIT_OK;
    }
}
