/*
 * Holds the four arguments that FontFetcher passes straight to FontRequest, in the same order.
 * certificates is a list of certificate sets, each set a list of byte arrays. The list is stored
 * as given.
 */
package font.loader;

import java.util.List;

/**
 * Names a font provider (its authority and package), the provider's query for a family, and the
 * signing certificates that the provider's package must have.
 */
public final class FontQuery {
    public final String authority;
    public final String packageName;
    public final String query;
    public final List<List<byte[]>> certificates;

    public FontQuery(String authority, String packageName, String query, List<List<byte[]>> certificates) {
        this.authority = authority;
        this.packageName = packageName;
        this.query = query;
        this.certificates = certificates;
    }
}
