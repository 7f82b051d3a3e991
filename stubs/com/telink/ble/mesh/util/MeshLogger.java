// Stand-in for the vendor's Bluetooth SIG mesh SDK: its log.
package com.telink.ble.mesh.util;

import android.util.Log;

public class MeshLogger {

    public static void log(String msg) {
        Log.d("MeshLogger", msg);
    }
}
