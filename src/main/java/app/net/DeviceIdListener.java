/*
 * Receives the device-identifier SDK's id report and keeps the id in a static field. Until the
 * report arrives, ApiRequester sends oaid as an empty field.
 */
package app.net;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.melrevan.up7723.tools.pianoscore.PianoScoreAdapter;

/**
 * Keeps the id that the device-identifier SDK reports, for the requests. As the adapter's listener it
 * carries the MainActivity that ScoreItemClickListener reaches through context.
 */
public final class DeviceIdListener implements MdidSdkHelper.IdListener, PianoScoreAdapter.ItemClickListener {
    /**
     * The last id the SDK reported, null until then; ApiRequester sends it as oaid.
     */
    public static String oaid;

    public final Context context;

    public DeviceIdListener(Context context) {
        this.context = context;
    }

    @Override
    public void onIdReady(String id) {
        // Each report replaces the previous id.
        oaid = id;
    }
}
