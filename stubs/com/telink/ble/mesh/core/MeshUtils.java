// Stand-in for the vendor's Bluetooth SIG mesh SDK: time helper.
package com.telink.ble.mesh.core;

public class MeshUtils {

    /** Seconds since the mesh time epoch 2000-01-01 00:00, leap seconds not counted (TAI-UTC delta sent as 0). */
    public static long getTaiTime() {
        return System.currentTimeMillis() / 1000 - 946684800L;
    }
}
