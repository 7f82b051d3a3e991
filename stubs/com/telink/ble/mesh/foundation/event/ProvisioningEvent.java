// Stand-in for the vendor's Bluetooth SIG mesh SDK: the event of a scan, provisioning or key binding step
// (types and fields are listed at the top of MeshService).
package com.telink.ble.mesh.foundation.event;

import com.telink.ble.mesh.foundation.Event;

public class ProvisioningEvent extends Event<String> {
    /** The device's MAC and UUID (null when the device was not in range). */
    public final String mac;
    public final byte[] uuid;
    /** The unicast address asked for (0 for a found device) and the device's element count (0 unless provisioned). */
    public final int meshAddress, elementCount;
    /** The node's Composition Data page 0 (with BIND_SUCCESS only). */
    public byte[] compositionData;

    public ProvisioningEvent(Object sender, String type, String mac, byte[] uuid, int meshAddress, int elementCount) {
        super(sender, type);
        this.mac = mac;
        this.uuid = uuid;
        this.meshAddress = meshAddress;
        this.elementCount = elementCount;
    }
}
