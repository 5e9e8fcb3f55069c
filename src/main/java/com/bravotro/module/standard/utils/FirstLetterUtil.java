package com.bravotro.module.standard.utils;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * The index letter of a contact name: the Latin letter itself, or for a Chinese character the
 * initial of its pinyin; "#" for anything else.
 */
public final class FirstLetterUtil {

    /**
     * GB2312 orders its first-level characters by pinyin. Each entry is the area-position code of
     * the first character whose pinyin starts with the letter beside it; the last one closes the
     * range. No pinyin starts with I, U or V.
     */
    private static final int[] AREA_CODES = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
            3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final char[] LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L',
            'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};

    private static final Charset GB2312 = Charset.forName("GB2312");

    private FirstLetterUtil() {
    }

    public static String getFirstLetter(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "#";
        }
        char c = name.trim().charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(c).toUpperCase(Locale.ROOT);
        }
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        if (bytes.length == 2) {
            int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
            for (int i = 0; i < LETTERS.length; i++) {
                if (code >= AREA_CODES[i] && code < AREA_CODES[i + 1]) {
                    return String.valueOf(LETTERS[i]);
                }
            }
        }
        return "#";
    }
}
