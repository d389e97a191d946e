/*
 * Reads Android system properties through reflection on the hidden SystemProperties class. It
 * keeps the detected ROM name so detection runs again only after romName is set back to null.
 */
package util;

/**
 * ROM detection for FloatingServer's window type.
 */
public final class RomUtils {
    /**
     * The ROM name, detected once by FloatingServer and then reused; null until then.
     */
    public static String romName;

    /**
     * The system property's value, empty when it is unset or can't be read.
     */
    public static String getSystemProperty(String name) {
        try {
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class)
                    .invoke(null, name);
            // A non-String value fails the cast and lands in the catch with every reflection
            // error, so callers always get a string, never null.
            return value != null ? (String) value : "";
        } catch (Exception e) {
            return "";
        }
    }
}
