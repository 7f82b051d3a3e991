// Stand-in for the vendor's Bluetooth SIG mesh SDK: a message a node sent to the phone.
package com.telink.ble.mesh.core.message;

public class NotificationMessage {
    private final int src;
    private final int opcode;
    private final byte[] params;
    private final Object statusMessage;

    public NotificationMessage(int src, int opcode, byte[] params, Object statusMessage) {
        this.src = src;
        this.opcode = opcode;
        this.params = params;
        this.statusMessage = statusMessage;
    }

    public int getSrc() {
        return src;
    }

    public int getOpcode() {
        return opcode;
    }

    public byte[] getParams() {
        return params;
    }

    /** The parsed config status message (e.g. ModelSubscriptionStatusMessage), null for other opcodes. */
    public Object getStatusMessage() {
        return statusMessage;
    }
}
