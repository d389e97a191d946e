/*
 * Supplies a device id for the process. readImei first tries the telephony id and falls back to
 * generateId. generateId caches its result in cachedId, so the fallback stays the same for as long
 * as the process lives.
 */
package device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public final class DeviceUtils {
    /**
     * The generated id, empty until generateId() first runs and never null.
     */
    public static String cachedId = "";

    /**
     * A random id, made on the first call and returned again on every later one.
     */
    public static String generateId() {
        if (cachedId.isEmpty()) {
            // A UUID's 36 characters lose their four dashes, leaving 32 hex digits.
            cachedId = UUID.randomUUID().toString().replace("-", "");
        }
        return cachedId;
    }

    /**
     * The phone's device id when READ_PHONE_STATE is granted and the system hands it out, else the
     * generated id.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String readImei(Context context) {
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceId = telephony.getDeviceId();
                // A null or empty id also falls through to the generated one.
                if (!TextUtils.isEmpty(deviceId)) {
                    return deviceId;
                }
            } catch (SecurityException e) {
                // From Android 10 on, only privileged apps may read it.
            }
        }
        return generateId();
    }
}
