// Stand-in for the vendor's Bluetooth SIG mesh SDK (com.telink.ble.mesh), which no registry serves:
// an access message to send. Opcodes are ints holding the opcode's bytes in the order they are sent, the
// first byte lowest, as the app's own ones are: spec opcode 0x8204 is 0x0482, vendor opcode C9 11 02 is 0x211C9.
// Parameters are little-endian, as the Bluetooth Mesh specifications give them.
package com.telink.ble.mesh.core.message;

public class MeshMessage {
    protected int destinationAddress;
    protected int opcode;
    protected byte[] params = new byte[0];
    /** The opcode of the awaited reply and how many replies are awaited. */
    protected int responseOpcode = -1;
    protected int responseMax;
    protected int retryCnt;
    protected int ttl;
    /** Index in params that MeshService fills with a fresh transaction id when sending, -1 for none. */
    protected int tidPosition = -1;
    protected int appKeyIndex;
    protected boolean ack = true;

    public int getDestinationAddress() {
        return destinationAddress;
    }

    public int getOpcode() {
        return opcode;
    }

    public byte[] getParams() {
        return params;
    }

    public int getTidPosition() {
        return tidPosition;
    }

    public void setDestinationAddress(int destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public void setOpcode(int opcode) {
        this.opcode = opcode;
    }

    public void setParams(byte[] params) {
        this.params = params;
    }

    public void setResponseOpcode(int responseOpcode) {
        this.responseOpcode = responseOpcode;
    }

    public void setResponseMax(int responseMax) {
        this.responseMax = responseMax;
    }

    public void setRetryCnt(int retryCnt) {
        this.retryCnt = retryCnt;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public void setTidPosition(int tidPosition) {
        this.tidPosition = tidPosition;
    }

    public void setAck(boolean ack) {
        this.ack = ack;
    }

    /** Writes the n low bytes of value into b from index at, low byte first. */
    protected static void put(byte[] b, int at, long value, int n) {
        for (int i = 0; i < n; i++) {
            b[at + i] = (byte) (value >> (8 * i));
        }
    }
}
