/*
 * Decodes reply bytes as unsigned big-endian numbers, unsigned decimal text or single bits, and
 * totals the lit minutes of a Timing's four periods.
 */
package com.fenneto.out.lightcontrol.utils;

import com.fenneto.out.lightcontrol.utils.sql.model.Timing;

public class MathUtil {

    /**
     * 无符号大端整数，例如 (0x01, 0x2C) 为 300
     */
    public static int getInteger(byte... bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * 无符号十进制文本，例如 (byte) 0xFF 为 "255"
     */
    public static String getString(byte b) {
        return String.valueOf(b & 0xFF);
    }

    /**
     * 第 bit 位（0 为最低位）的值 0 或 1
     */
    public static int byteToBit(byte b, int bit) {
        return (b >> bit) & 1;
    }

    /**
     * 四个时间段的总亮灯时长（分钟）。结束早于开始表示到次日；全为 0 的时间段为 0。
     */
    public static int countTime(Timing t) {
        return span(t.getSh1(), t.getSm1(), t.getEh1(), t.getEm1()) + span(t.getSh2(), t.getSm2(), t.getEh2(), t.getEm2())
                + span(t.getSh3(), t.getSm3(), t.getEh3(), t.getEm3()) + span(t.getSh4(), t.getSm4(), t.getEh4(), t.getEm4());
    }

    private static int span(int sh, int sm, int eh, int em) {
        // Adding 1440 before % keeps a period past midnight positive: 22:00 to 06:00 gives (-960 +
        // 1440) % 1440 = 480, and a start equal to its end gives 0.
        return ((eh - sh) * 60 + em - sm + 1440) % 1440;
    }
}
