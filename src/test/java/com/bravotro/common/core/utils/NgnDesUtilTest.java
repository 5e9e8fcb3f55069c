/*
 * Checks that encoding a password containing a non-ASCII character changes it, that decoding with
 * "changeme" restores it, and that decoding with "otherkey" gives an empty string.
 */
package com.bravotro.common.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NgnDesUtilTest {
    @Test
    public void securePasswordDecodesWithTheSharedKey() {
        String sent = NgnDesUtil.encode("pässword-1");
        assertNotEquals("pässword-1", sent);
        assertEquals("pässword-1", NgnDesUtil.decodeValue("changeme", sent));
        assertEquals("", NgnDesUtil.decodeValue("otherkey", sent));
    }
}
