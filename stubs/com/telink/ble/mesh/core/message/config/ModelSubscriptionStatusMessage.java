// Stand-in for the vendor's Bluetooth SIG mesh SDK: Config Model Subscription Status (0x801F).
package com.telink.ble.mesh.core.message.config;

public class ModelSubscriptionStatusMessage {
    private final int status;

    /** Parameters: status (1), element address (2), address (2), model id (2 or 4). */
    public ModelSubscriptionStatusMessage(byte[] params) {
        status = params[0] & 0xFF;
    }

    public int getStatus() {
        return status;
    }
}
