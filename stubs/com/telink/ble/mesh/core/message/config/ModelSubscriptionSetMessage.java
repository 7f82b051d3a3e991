// Stand-in for the vendor's Bluetooth SIG mesh SDK: Config Model Subscription Add (0x801B) / Delete (0x801C).
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.MeshMessage;

public class ModelSubscriptionSetMessage extends MeshMessage {

    /**
     * Mode 0 adds, 1 deletes the group address at the model of the element. Parameters: element address (2),
     * address (2), model id (2 for a SIG model, 4 for a vendor one). The reply is Config Model Subscription
     * Status (0x801F).
     */
    public static ModelSubscriptionSetMessage getSimple(int destinationAddress, int mode, int elementAddress,
                                                        int address, int modelId, boolean isSig) {
        ModelSubscriptionSetMessage message = new ModelSubscriptionSetMessage();
        message.destinationAddress = destinationAddress;
        message.opcode = mode == 0 ? 0x1B80 : 0x1C80;
        message.responseOpcode = 0x1F80;
        message.responseMax = 1;
        message.params = new byte[isSig ? 6 : 8];
        put(message.params, 0, elementAddress, 2);
        put(message.params, 2, address, 2);
        put(message.params, 4, modelId, message.params.length - 4);
        return message;
    }
}
