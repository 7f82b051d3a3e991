package com.fenneto.out.lightcontrol.model.v2;

import java.util.TimeZone;

public class UnitConvert {

    /**
     * 本地时区（含夏令时）偏移，按 Mesh Time 的 Time Zone Offset 编码：以 15 分钟为单位加 0x40，
     * 例如 UTC 为 64，UTC+8 为 96
     */
    public static int getZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (15 * 60 * 1000) + 0x40;
    }
}
