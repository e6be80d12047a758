/*
 * Null-safe emptiness test for strings; a whitespace-only string counts as not empty.
 */
package net.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
