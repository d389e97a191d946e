/*
 * Exposes the SDK's library loading as one static call with no arguments.
 */
package sdk;

import com.bun.miitmdid.core.MdidSdkHelper;

/**
 * Readies the device-identifier SDK; MdidSdkHelper.InitSdk refuses to run before this.
 */
public final class SdkInit {
    public static void init() {
        MdidSdkHelper.loadLibrary();
    }
}
