package com.fenneto.out.lightcontrol.utils;

public class CRCUtil {

    /**
     * CRC-16/Modbus (poly 0xA001 reflected, init 0xFFFF). The frame carries the CRC low byte
     * first; the value returned has its bytes swapped so that writing it high byte first gives
     * that order (01 06 F0 1C 00 01 gives 0xBACC, frame ends BA CC).
     */
    public static int getCrc16Modbus(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return ((crc & 0xFF) << 8) | (crc >> 8);
    }
}
