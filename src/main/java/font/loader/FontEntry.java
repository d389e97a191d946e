/*
 * Wraps one FontInfo and copies its result code once, at construction. TypefaceHelper later
 * unwraps info to build the typeface.
 */
package font.loader;

import androidx.core.provider.FontsContractCompat;

/**
 * One font that a provider listed: its own result code and the file, weight and style info that
 * making the typeface needs.
 */
public final class FontEntry {
    public final int resultCode;
    public final FontsContractCompat.FontInfo info;

    public FontEntry(FontsContractCompat.FontInfo info) {
        this.resultCode = info.getResultCode();
        this.info = info;
    }
}
