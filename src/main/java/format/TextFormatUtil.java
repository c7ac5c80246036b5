/*
 * Stateless string helpers that do no checks of their own.
 */
package format;

/** Small text helpers the adapters and the share screen call. */
public final class TextFormatUtil {
    /** The row type an adapter reports for its view type: the same number. */
    public static int typeIndex(int viewType) {
        return viewType;
    }

    public static String join(String a, String b) {
        // Plain concatenation, so a null part becomes the text null.
        return a + b;
    }

    public static StringBuilder toBuilder(String text) {
        // A null text throws NullPointerException.
        return new StringBuilder(text);
    }

    /** Appends both parts to sb and returns the whole text. */
    public static String buildPath(StringBuilder sb, String a, String b) {
        // sb is changed in place, so the caller's builder keeps both parts afterwards.
        return sb.append(a).append(b).toString();
    }
}
