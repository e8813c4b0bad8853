/*
 * Plain JUnit tests, run without Robolectric, of the byte layouts sent to the band: BLEUserInfo's
 * record and DateUtils' date bytes.
 */
package ru.garlavex.mi.miband;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import ru.garlavex.mi.miband.BLEPrfoles.BLEUserInfo;
import ru.garlavex.mi.miband.utils.DateUtils;

public class RulesTest {

    @Test
    public void userInfoCutsTheAliasAndTiesTheCheckByteToTheMac() {
        BLEUserInfo info = new BLEUserInfo(0x01020304, 0, 25, 180, 75, "abcdefghijKLM", 1);
        byte[] a = info.getBytes("88:0F:10:00:00:00");
        byte[] b = info.getBytes("88:0F:10:00:00:FF");
        assertEquals(20, a.length);
        // Height 180 is stored as the byte -76, its low eight bits; the uid 0x01020304 comes out
        // reversed.
        assertArrayEquals(new byte[] {4, 3, 2, 1, 0, 25, -76, 75, 1}, Arrays.copyOf(a, 9));
        // The 13-character alias keeps only its first 10 bytes.
        assertEquals("abcdefghij", new String(a, 9, 10));
        // The two MACs differ only in the last octet, 00 against FF, so XOR with 255 must invert
        // every bit of the check byte.
        assertEquals((byte) ~a[19], b[19]);
        assertArrayEquals(Arrays.copyOf(a, 19), Arrays.copyOf(b, 19));
    }

    @Test
    public void dateBytesAreYearSince2000AndZeroBasedMonth() {
        Calendar c = new GregorianCalendar(2026, Calendar.JANUARY, 31, 23, 59, 58);
        assertArrayEquals(new byte[] {26, 0, 31, 23, 59, 58}, Arrays.copyOf(DateUtils.calendarToRawBytes(c), 6));
    }
}
