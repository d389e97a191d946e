/*
 * Runnable that hands a loaded typeface to the fontCallback of a TypefaceHelper.CallbackAdapter,
 * on the handler thread it was posted to. It does nothing when that fontCallback is null.
 */
package font.loader;

import android.graphics.Typeface;

import androidx.core.provider.FontsContractCompat;

import graphics.TypefaceHelper;
import resources.FontResources;

public final class TypefaceSuccessTask implements Runnable {
    public final FontsContractCompat.FontRequestCallback callback;
    public final Typeface typeface;

    public TypefaceSuccessTask(FontsContractCompat.FontRequestCallback callback, Typeface typeface) {
        this.callback = callback;
        this.typeface = typeface;
    }

    @Override
    public final void run() {
        // The cast needs the callback to be that adapter, which TypefaceResultHandler's
        // constructor ensures.
        FontResources.LoadCallback loadCallback = ((TypefaceHelper.CallbackAdapter) this.callback).fontCallback;
        if (loadCallback != null) {
            loadCallback.onLoaded(this.typeface);
        }
    }
}
