/*
 * Captures loadTypeface's four arguments so an executor can run the call later on its own thread.
 * call passes them through unchanged and returns the result to the Future.
 */
package font.loader;

import android.content.Context;

import java.util.concurrent.Callable;

/**
 * One loadTypeface call, for the executor.
 */
public final class LoadCallable implements Callable<TypefaceLoader.TypefaceResult> {
    public final String key;
    public final Context context;
    public final FontQuery query;
    public final int style;

    public LoadCallable(String key, Context context, FontQuery query, int style) {
        this.key = key;
        this.context = context;
        this.query = query;
        this.style = style;
    }

    @Override
    public final TypefaceLoader.TypefaceResult call() {
        return TypefaceLoader.loadTypeface(key, context, query, style);
    }
}
