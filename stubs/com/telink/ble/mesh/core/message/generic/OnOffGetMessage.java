// Stand-in for the vendor's Bluetooth SIG mesh SDK: Generic OnOff Get (0x8201, no parameters); each node
// answers with Generic OnOff Status (0x8204: present on/off, ...).
package com.telink.ble.mesh.core.message.generic;

import com.telink.ble.mesh.core.message.MeshMessage;

public class OnOffGetMessage extends MeshMessage {

    /** rspMax: how many status replies are awaited. */
    public static OnOffGetMessage getSimple(int destinationAddress, int appKeyIndex, int rspMax) {
        OnOffGetMessage message = new OnOffGetMessage();
        message.destinationAddress = destinationAddress;
        message.appKeyIndex = appKeyIndex;
        message.opcode = 0x0182;
        message.responseOpcode = 0x0482;
        message.responseMax = rspMax;
        return message;
    }
}
