/*
 * Checks that FirstLetterUtil gives the upper-case pinyin initial of a Chinese name, the
 * upper-cased first letter of a Latin name, and "#" for a leading digit or for null.
 */
package com.bravotro.module.standard.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FirstLetterUtilTest {

    @Test
    public void pinyinInitialOfChineseLatinAndOther() {
        assertEquals("Z", FirstLetterUtil.getFirstLetter("张三"));
        assertEquals("L", FirstLetterUtil.getFirstLetter("李四"));
        assertEquals("W", FirstLetterUtil.getFirstLetter("王五"));
        assertEquals("A", FirstLetterUtil.getFirstLetter("阿明"));
        // Lower-case input still comes back in upper case.
        assertEquals("B", FirstLetterUtil.getFirstLetter("bob"));
        assertEquals("#", FirstLetterUtil.getFirstLetter("123"));
        assertEquals("#", FirstLetterUtil.getFirstLetter(null));
    }
}
