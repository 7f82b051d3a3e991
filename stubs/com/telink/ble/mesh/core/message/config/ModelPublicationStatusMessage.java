// Stand-in for the vendor's Bluetooth SIG mesh SDK: Config Model Publication Status (0x8019).
package com.telink.ble.mesh.core.message.config;

public class ModelPublicationStatusMessage {
    private final int status;
    private final Publication publication = new Publication();

    /**
     * Parameters: status (1), element address (2), publish address (2), app key index and credential flag (2),
     * publish TTL (1), period (1), retransmit (1), model id (2 or 4).
     */
    public ModelPublicationStatusMessage(byte[] params) {
        status = params[0] & 0xFF;
        publication.publishAddress = (params[3] & 0xFF) | (params[4] & 0xFF) << 8;
    }

    public int getStatus() {
        return status;
    }

    public Publication getPublication() {
        return publication;
    }

    public static class Publication {
        /** 0 when the model publishes nowhere. */
        public int publishAddress;
    }
}
