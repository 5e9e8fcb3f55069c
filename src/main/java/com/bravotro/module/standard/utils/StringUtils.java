package com.bravotro.module.standard.utils;

import com.bravotro.common.core.utils.NgnStringUtils;

import java.util.Collection;
import java.util.regex.Pattern;

/**
 * The module's string checks: equality and emptiness come from the core's NgnStringUtils; empty
 * collections and special characters are added here.
 */
public final class StringUtils {

    /**
     * Punctuation and symbols (ASCII and full-width) that a search text may not contain.
     */
    private static final Pattern SPECIAL_CHAR = Pattern.compile(
            "[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?\\\\\"！￥…（）—【】‘；：”“’。，、？]");

    private StringUtils() {
    }

    public static boolean equals(String a, String b) {
        return NgnStringUtils.equals(a, b);
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || NgnStringUtils.isNullOrEmpty(str.toString());
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isSpecialChar(String str) {
        return str != null && SPECIAL_CHAR.matcher(str).find();
    }
}
