// Stand-in for the vendor's Bluetooth SIG mesh SDK (com.telink.ble.mesh), which no registry serves: byte helpers.
package com.telink.ble.mesh.util;

public class Arrays {

    /** Upper-case hex of each byte, joined by separator: {0x0A, 0xFF} with " " gives "0A FF". */
    public static String bytesToHexString(byte[] bytes, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(i == 0 ? "" : separator).append(String.format("%02X", bytes[i]));
        }
        return sb.toString();
    }
}
