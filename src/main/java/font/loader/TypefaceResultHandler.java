/*
 * Sends a load result back to one caller on this handler's thread. Code 0 posts a
 * TypefaceSuccessTask with the typeface; any other code posts a TypefaceErrorTask with that code.
 */
package font.loader;

import android.os.Handler;

import androidx.core.provider.FontsContractCompat;

import graphics.TypefaceHelper;

public final class TypefaceResultHandler {
    public final FontsContractCompat.FontRequestCallback callback;
    public final Handler handler;

    /**
     * Takes the adapter type, which both posted tasks later cast the callback back to.
     */
    public TypefaceResultHandler(TypefaceHelper.CallbackAdapter callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    public final void dispatchResult(TypefaceLoader.TypefaceResult result) {
        int resultCode = result.resultCode;
        boolean success = resultCode == 0;

        Handler handler = this.handler;
        final FontsContractCompat.FontRequestCallback callback = this.callback;
        if (success) {
            handler.post(new TypefaceSuccessTask(callback, result.typeface));
        } else {
            handler.post(new TypefaceErrorTask(callback, resultCode));
        }
    }
}
