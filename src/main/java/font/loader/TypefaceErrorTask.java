package font.loader;

import graphics.TypefaceHelper;
import jsonutil.JsonUtils;
import resources.FontResources;

/**
 * Carries a nonzero result code to onFailed on the handler's thread. The callback must be a
 * TypefaceHelper.CallbackAdapter.
 */
public final class TypefaceErrorTask implements Runnable {
    public final JsonUtils callback;
    public final int resultCode;

    public TypefaceErrorTask(JsonUtils callback, int resultCode) {
        this.callback = callback;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        FontResources.LoadCallback loadCallback = ((TypefaceHelper.CallbackAdapter) this.callback).fontCallback;
        // Without a font callback the failure is dropped.
        if (loadCallback != null) {
            loadCallback.onFailed(this.resultCode);
        }
    }
}
