/*
 * Scans text for the score data's note separator.
 */
package text;

public final class TextUtil {
    /**
     * The character that the score data puts between notes.
     */
    public static final char SEPARATOR = '|';

    /**
     * Index of the next separator at or after start, -1 if there is none.
     */
    public static int indexOf(String text, int start, boolean ignoreCase) {
        // A negative start counts as 0, and a start at or past the end finds nothing. For
        // indexOf("C|D|E", 2, false), the loop checks 'D' at 2, then returns 3.
        for (int i = Math.max(start, 0); i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == SEPARATOR || ignoreCase && Character.toLowerCase(c) == Character.toLowerCase(SEPARATOR)) {
                return i;
            }
        }
        return -1;
    }
}
