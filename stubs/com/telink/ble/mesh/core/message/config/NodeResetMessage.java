// Stand-in for the vendor's Bluetooth SIG mesh SDK: Config Node Reset (0x8049, no parameters); the node
// answers with Config Node Reset Status (0x804A) and leaves the mesh.
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.MeshMessage;

public class NodeResetMessage extends MeshMessage {

    public NodeResetMessage(int destinationAddress) {
        this.destinationAddress = destinationAddress;
        this.opcode = 0x4980;
        this.responseOpcode = 0x4A80;
        this.responseMax = 1;
    }
}
