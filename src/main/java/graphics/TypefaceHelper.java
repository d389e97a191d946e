/*
 * Builds typefaces from FontEntry arrays through one shared instance, impl. It also carries a
 * FontResources.LoadCallback inside a FontRequestCallback subtype.
 */
package graphics;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontsContractCompat;

import font.loader.FontEntry;
import resources.FontResources;

public class TypefaceHelper {
    public static final TypefaceHelper impl = new TypefaceHelper();

    /**
     * Makes a typeface in the given style from the provider's font files; null when it can't.
     */
    public Typeface createFromFonts(Context context, FontEntry[] fonts, int style) {
        // TypefaceCompat takes the raw FontInfo array, so each entry is unwrapped in order. An
        // empty fonts array yields an empty one.
        FontsContractCompat.FontInfo[] infos = new FontsContractCompat.FontInfo[fonts.length];
        for (int i = 0; i < fonts.length; i++) {
            infos[i] = fonts[i].info;
        }
        // The null argument is the cancellation signal, so this build can't be cancelled.
        return TypefaceCompat.createFromFontInfo(context, null, infos, style);
    }

    /**
     * Carries the LoadCallback that TypefaceResultHandler's tasks report to.
     */
    public static class CallbackAdapter extends FontsContractCompat.FontRequestCallback {
        public final FontResources.LoadCallback fontCallback;

        public CallbackAdapter(FontResources.LoadCallback fontCallback) {
            this.fontCallback = fontCallback;
        }
    }
}
