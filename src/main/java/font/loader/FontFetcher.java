/*
 * Turns a FontQuery into a blocking font-provider request and repackages the answer as a
 * FetchResult of FontEntry wrappers.
 */
package font.loader;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

public final class FontFetcher {
    /**
     * Asks the provider that the query names for the family's fonts. Throws NameNotFoundException
     * when no such provider is installed.
     */
    public static FetchResult fetch(Context context, FontQuery query) throws PackageManager.NameNotFoundException {
        // No cancellation signal is passed, so the request can't be cut short once it starts.
        FontsContractCompat.FontFamilyResult result = FontsContractCompat.fetchFonts(context, null,
                new FontRequest(query.authority, query.packageName, query.query, query.certificates));
        // A provider whose certificates don't match lists no fonts at all.
        FontsContractCompat.FontInfo[] infos = result.getFonts();
        if (infos == null) {
            return new FetchResult(result.getStatusCode(), null);
        }
        // Wrapping keeps the provider's order, so fonts[i] matches infos[i]. An empty list gives
        // an empty array, not null.
        FontEntry[] fonts = new FontEntry[infos.length];
        for (int i = 0; i < infos.length; i++) {
            fonts[i] = new FontEntry(infos[i]);
        }
        return new FetchResult(result.getStatusCode(), fonts);
    }
}
