/*
 * Holds the LoadCallback interface that TypefaceHelper's CallbackAdapter carries.
 */
package resources;

import android.graphics.Typeface;

public final class FontResources {
    /**
     * Told on the handler's thread how a typeface load ended: the typeface, or a nonzero result code.
     */
    public interface LoadCallback {
        void onLoaded(Typeface typeface);

        void onFailed(int reason);
    }
}
