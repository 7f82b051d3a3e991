/*
 * Checks how reply bytes become numbers and text, and how countTime adds up a timing's lit
 * minutes. windows() fills the numbered setters by reflection, so each case is written as a plain
 * list of hours and minutes.
 */
package com.fenneto.out.lightcontrol.utils;

import static org.junit.Assert.assertEquals;

import com.fenneto.out.lightcontrol.utils.sql.model.DeviceTiming;
import com.fenneto.out.lightcontrol.utils.sql.model.GroupTiming;
import com.fenneto.out.lightcontrol.utils.sql.model.Timing;

import org.junit.Test;

/** Reading the lights' reply bytes, and the lit time of a day's four windows. */
public class MathUtilTest {

    @Test
    public void replyBytesReadUnsigned() {
        // Bytes are read high byte first and unsigned: 0x01 0x2C is 256 + 44 = 300, and FF FF is
        // 65535, not -1.
        assertEquals(300, MathUtil.getInteger((byte) 0x01, (byte) 0x2C));
        assertEquals(65535, MathUtil.getInteger((byte) 0xFF, (byte) 0xFF));
        assertEquals(12345, MathUtil.getInteger((byte) 0, (byte) 0, (byte) 0x30, (byte) 0x39));
        assertEquals("255", MathUtil.getString((byte) 0xFF));
        assertEquals("7", MathUtil.getString((byte) 7));
        // 0x90 is 1001 0000, so bits 7 and 4 are set, counting from the lowest bit as 0.
        assertEquals(1, MathUtil.byteToBit((byte) 0x90, 7));
        assertEquals(1, MathUtil.byteToBit((byte) 0x90, 4));
        assertEquals(0, MathUtil.byteToBit((byte) 0x90, 3));
        assertEquals(1, MathUtil.byteToBit((byte) 0x01, 0));
    }

    /** Sets windows 1, 2, ... from groups of start hour, start minute, end hour, end minute. */
    private static <T extends Timing> T windows(T timing, int... hm) throws Exception {
        String[] fields = {"Sh", "Sm", "Eh", "Em"};
        for (int i = 0; i < hm.length; i++) {
            // i % 4 picks the field and i / 4 + 1 the window, so the sixth value, at i = 5, goes
            // to setSm2.
            Timing.class.getMethod("set" + fields[i % 4] + (i / 4 + 1), int.class).invoke(timing, hm[i]);
        }
        return timing;
    }

    @Test
    public void countTimeAddsTheWindowsAcrossMidnight() throws Exception {
        // 18:00 to 06:00 wraps past midnight, giving 6 h + 6 h = 720 minutes, and the windows left
        // unset add nothing.
        assertEquals(720, MathUtil.countTime(windows(new DeviceTiming(), 18, 0, 6, 0)));
        // The four windows add up as 240 + 240 + 150 + 90 = 720.
        assertEquals(720, MathUtil.countTime(windows(new DeviceTiming(), 18, 0, 22, 0, 22, 0, 2, 0, 2, 0, 4, 30, 4, 30, 6, 0)));
        // An end one hour before the start counts as 23 h, 1380 minutes, and two such windows give
        // 2760.
        assertEquals(2760, MathUtil.countTime(windows(new DeviceTiming(), 12, 0, 11, 0, 12, 0, 11, 0)));
        // 19:30 to 05:15 is 270 + 315 = 585, and a group timing is summed the same way.
        assertEquals(585, MathUtil.countTime(windows(new GroupTiming(), 19, 30, 5, 15)));
    }
}
