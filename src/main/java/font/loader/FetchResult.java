/*
 * Bundles a provider's status code with its listed fonts. FontFetcher leaves fonts null when the
 * provider returned no list.
 */
package font.loader;

/**
 * A provider's answer: status 0 when it answered, 1 when its certificates didn't match, and the
 * fonts it listed.
 */
public final class FetchResult {
    public final int status;
    public final FontEntry[] fonts;

    public FetchResult(int status, FontEntry[] fonts) {
        this.status = status;
        this.fonts = fonts;
    }
}
