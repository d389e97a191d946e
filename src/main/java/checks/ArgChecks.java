/*
 * Fails fast on null arguments; checkNotNull("query", null) throws "query must not be null".
 */
package checks;

public final class ArgChecks {
    /**
     * Throws NullPointerException naming the argument when value is null.
     */
    public static void checkNotNull(String name, Object value) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
    }
}
