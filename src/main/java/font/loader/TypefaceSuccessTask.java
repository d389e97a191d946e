package font.loader;

import android.graphics.Typeface;

import graphics.TypefaceHelper;
import jsonutil.JsonUtils;
import resources.FontResources;

/**
 * Posted to a Handler so onLoaded runs on that handler's thread. The callback must be a
 * TypefaceHelper.CallbackAdapter or the cast throws.
 */
public final class TypefaceSuccessTask implements Runnable {
    public final JsonUtils callback;
    public final Typeface typeface;

    public TypefaceSuccessTask(JsonUtils callback, Typeface typeface) {
        this.callback = callback;
        this.typeface = typeface;
    }

    @Override
    public final void run() {
        FontResources.LoadCallback loadCallback = ((TypefaceHelper.CallbackAdapter) this.callback).fontCallback;
        // Without a font callback the loaded typeface is dropped.
        if (loadCallback != null) {
            loadCallback.onLoaded(this.typeface);
        }
    }
}
