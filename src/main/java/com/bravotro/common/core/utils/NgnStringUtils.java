/*
 * Static string checks that treat null as an ordinary value: emptiness, equality with optional
 * case folding, all-digit tests and prefix tests.
 */
package com.bravotro.common.core.utils;

/**
 * Null-tolerant string helpers; none of them throws on null.
 */
public final class NgnStringUtils {

    private NgnStringUtils() {
    }

    public static String emptyValue() {
        return "";
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Two nulls are equal; a null never equals a non-null.
     */
    public static boolean equals(String first, String second) {
        return equals(first, second, false);
    }

    public static boolean equals(String first, String second, boolean ignoreCase) {
        if (first == null || second == null) {
            // When one side is null, the identity comparison gives true only if both are null.
            return first == second;
        }
        return ignoreCase ? first.equalsIgnoreCase(second) : first.equals(second);
    }

    /**
     * Digits only: "123" is numeric, "", "-1" and "1.5" are not.
     */
    public static boolean isNumeric(String value) {
        if (isNullOrEmpty(value)) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            // Character.isDigit also accepts digits of other scripts, not only ASCII 0 to 9.
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean startsWith(String value, String prefix, boolean ignoreCase) {
        if (value == null || prefix == null) {
            return false;
        }
        // regionMatches returns false when the prefix is longer than the value, so no length check
        // is needed, and an empty prefix matches.
        return value.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }
}
