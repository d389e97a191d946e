/*
 * Runnable posted to a handler that reports a failed typeface load code to the font callback
 * inside a TypefaceHelper.CallbackAdapter. The callback must be that adapter or the cast throws,
 * and nothing happens when its fontCallback is null.
 */
package font.loader;

import androidx.core.provider.FontsContractCompat;

import graphics.TypefaceHelper;
import resources.FontResources;

public final class TypefaceErrorTask implements Runnable {
    public final FontsContractCompat.FontRequestCallback callback;
    public final int resultCode;

    public TypefaceErrorTask(FontsContractCompat.FontRequestCallback callback, int resultCode) {
        this.callback = callback;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        FontResources.LoadCallback loadCallback = ((TypefaceHelper.CallbackAdapter) this.callback).fontCallback;
        if (loadCallback != null) {
            loadCallback.onFailed(this.resultCode);
        }
    }
}
