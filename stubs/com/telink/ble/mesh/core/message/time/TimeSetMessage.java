// Stand-in for the vendor's Bluetooth SIG mesh SDK: Time Set (0x5C); its acknowledgement is Time Status (0x5D).
package com.telink.ble.mesh.core.message.time;

import com.telink.ble.mesh.core.message.MeshMessage;

public class TimeSetMessage extends MeshMessage {

    /**
     * Parameters (10 bytes): TAI seconds (5), subsecond (1), uncertainty (1), time authority (bit 0; 0 here)
     * with TAI-UTC delta (bits 1-15, stored + 255; 0 here, see MeshUtils.getTaiTime) (2), time zone offset (1).
     */
    public static TimeSetMessage getSimple(int destinationAddress, int appKeyIndex, long taiSeconds, int zoneOffset,
                                           int rspMax) {
        TimeSetMessage message = new TimeSetMessage();
        message.destinationAddress = destinationAddress;
        message.appKeyIndex = appKeyIndex;
        message.opcode = 0x5C;
        message.responseOpcode = 0x5D;
        message.responseMax = rspMax;
        message.params = new byte[10];
        put(message.params, 0, taiSeconds, 5);
        put(message.params, 7, 255 << 1, 2);
        message.params[9] = (byte) zoneOffset;
        return message;
    }
}
