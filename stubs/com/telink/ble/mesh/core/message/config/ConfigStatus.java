// Stand-in for the vendor's Bluetooth SIG mesh SDK: the status codes of config status messages (Mesh Profile).
package com.telink.ble.mesh.core.message.config;

public enum ConfigStatus {
    SUCCESS(0x00);

    public final int code;

    ConfigStatus(int code) {
        this.code = code;
    }
}
