// The lights' stand-in link: it stands where the Bluetooth radio and the lights would be, behind the
// stand-in MeshService. Tests (and nothing else) use it to put lights in range, read what the app sent and
// give the lights' replies; it answers nothing by itself.
package com.telink.ble.mesh.foundation;

import com.telink.ble.mesh.core.message.MeshMessage;

import java.util.ArrayList;
import java.util.List;

public class MeshLink {

    /** A light in range: its MAC, its device UUID and its unicast address, 0 while unprovisioned. */
    public static class Light {
        public final String mac;
        public final byte[] uuid;
        public int address;
        /** Composition Data page 0 that the light reports once bound: one element with a Generic OnOff Server. */
        public byte[] compositionData = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0x00, 0x10};

        Light(String mac, byte[] uuid, int address) {
            this.mac = mac;
            this.uuid = uuid;
            this.address = address;
        }
    }

    /** The lights in range, in the order they were put there. */
    public static final List<Light> lights = new ArrayList<>();
    /** Every message that MeshService.sendMeshMessage accepted, oldest first (read getDestinationAddress(), getOpcode(), getParams()). */
    public static final List<MeshMessage> sent = new ArrayList<>();
    /** The phone's Bluetooth (on unless a test turns it off). */
    public static boolean bluetoothOn = true;
    /** Whether the connected mesh reports online status (see MeshService.getOnlineStatus). */
    public static boolean onlineStatus;
    /** The address of the light the phone is connected to, 0 when none. */
    static int connected;

    /** Empties the link: no lights, nothing sent, no connection, Bluetooth on, no online status. */
    public static void reset() {
        lights.clear();
        sent.clear();
        bluetoothOn = true;
        onlineStatus = false;
        connected = 0;
    }

    /** Puts a light in range; address 0 for an unprovisioned one, else its unicast address in the mesh. */
    public static void putInRange(String mac, byte[] uuid, int address) {
        lights.add(new Light(mac, uuid, address));
    }

    /** The node at src sends a message (opcode as the app writes it, e.g. 0x211C9) to the phone. */
    public static void reply(int src, int opcode, byte[] params) {
        MeshService.getInstance().onReply(src, opcode, params);
    }

    /** The connection drops (reported as DISCONNECTED when there was one). */
    public static void drop() {
        if (connected != 0) {
            connected = 0;
            MeshService.getInstance().post("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED");
        }
    }
}
