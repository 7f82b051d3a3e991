// Stand-in for the vendor's Bluetooth SIG mesh SDK (com.telink.ble.mesh), which no registry serves:
// the service the app talks to the mesh through. It reaches the lights through MeshLink, where the radio
// would be, and hands every event to the EventHandler given to init, as a later message on the main thread
// (a radio answers after the call that caused it has returned).
package com.telink.ble.mesh.foundation;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.core.message.config.ModelPublicationStatusMessage;
import com.telink.ble.mesh.core.message.config.ModelSubscriptionStatusMessage;
import com.telink.ble.mesh.core.message.config.NodeResetStatusMessage;
import com.telink.ble.mesh.foundation.event.ProvisioningEvent;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.foundation.parameter.AutoConnectParameters;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The mesh service. Events it reports (the type string, then what the event carries):
 * <ul>
 * <li>"com.telink.ble.mesh.EVENT_TYPE_AUTO_CONNECT_LOGIN": autoConnect reached a provisioned light in range
 * (plain Event). "com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED": that connection was lost (plain Event).</li>
 * <li>A message from a node comes as a StatusNotificationEvent whose NotificationMessage holds src, opcode,
 * params; its type is ModelSubscriptionStatusMessage / ModelPublicationStatusMessage / NodeResetStatusMessage
 * .class.getName() for those config status messages (getStatusMessage() gives the parsed one),
 * "com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED" for Generic OnOff Status (0x0482; opcodes are written as
 * MeshMessage says), and "com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN" for any other opcode (the
 * lights' replies 0x211C9).</li>
 * </ul>
 * Provisioning (adding a light to the mesh set up with setupMeshNetwork). Each step reports a ProvisioningEvent
 * with the device's mac, uuid, meshAddress and elementCount:
 * <ol>
 * <li>startScan(): one "com.telink.ble.mesh.EVENT_TYPE_DEVICE_FOUND" for each unprovisioned light in range
 * (mac, uuid; meshAddress and elementCount 0).</li>
 * <li>provision(uuid, meshAddress): gives the device that unicast address (its elements take the addresses
 * from meshAddress on). "com.telink.ble.mesh.EVENT_TYPE_PROVISION_SUCCESS" carries mac, uuid, meshAddress
 * and elementCount; "com.telink.ble.mesh.EVENT_TYPE_PROVISION_FAIL" (mac null) when no unprovisioned device
 * with that uuid is in range.</li>
 * <li>bindAppKey(meshAddress): gives the provisioned node the app key and binds its models to it.
 * "com.telink.ble.mesh.EVENT_TYPE_BIND_SUCCESS" (mac, uuid, meshAddress, elementCount, compositionData) or
 * "com.telink.ble.mesh.EVENT_TYPE_BIND_FAIL" (mac null) when no node with that address is in range.</li>
 * </ol>
 * Neither step needs the mesh connection. Once bound, the node is in the mesh: autoConnect may connect to it
 * and it answers from meshAddress.
 */
public class MeshService {
    private static final MeshService instance = new MeshService();
    private Context context;
    private EventHandler handler;
    private MeshConfiguration configuration;
    private int tid;

    public static MeshService getInstance() {
        return instance;
    }

    public void init(Context context, EventHandler handler) {
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    public void setupMeshNetwork(MeshConfiguration configuration) {
        this.configuration = configuration;
    }

    /** Nothing to check: the Bluetooth state is held at the link (MeshLink.bluetoothOn). */
    public void checkBluetoothState() {
    }

    /** Data length extension: no radio packets here, so nothing to change. */
    public void resetDELState(boolean enable) {
    }

    public boolean isBluetoothEnabled() {
        return MeshLink.bluetoothOn;
    }

    /** Turns Bluetooth on and, as the phone's radio would, sends the ACTION_STATE_CHANGED (STATE_ON) broadcast. */
    public void enableBluetooth() {
        if (MeshLink.bluetoothOn) return;
        MeshLink.bluetoothOn = true;
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
    }

    /** Whether the connected mesh reports online status (MeshLink.onlineStatus, false unless a test sets it). */
    public boolean getOnlineStatus() {
        return MeshLink.connected != 0 && MeshLink.onlineStatus;
    }

    /** The unicast address of the light the phone is connected to, 0 when not connected. */
    public int getDirectConnectedNodeAddress() {
        return MeshLink.connected;
    }

    /** Connects to the first provisioned light in range, if Bluetooth is on and no connection is up yet. */
    public void autoConnect(AutoConnectParameters parameters) {
        if (!MeshLink.bluetoothOn || MeshLink.connected != 0) return;
        for (MeshLink.Light light : MeshLink.lights) {
            if (light.address != 0) {
                MeshLink.connected = light.address;
                post("com.telink.ble.mesh.EVENT_TYPE_AUTO_CONNECT_LOGIN");
                return;
            }
        }
    }

    /** Stops what runs; with disconnect, the connection too (reported as DISCONNECTED). */
    public void idle(boolean disconnect) {
        if (disconnect) MeshLink.drop();
    }

    /** Drops the connection without an event and forgets the network, as on leaving the app. */
    public void clear() {
        MeshLink.connected = 0;
        configuration = null;
    }

    /** Sends the message into the mesh; false when not connected. */
    public boolean sendMeshMessage(MeshMessage message) {
        if (MeshLink.connected == 0) return false;
        if (message.getTidPosition() >= 0) message.getParams()[message.getTidPosition()] = (byte) ++tid;
        MeshLink.sent.add(message);
        return true;
    }

    /** Forgets the node's device key. */
    public void removeDevice(int meshAddress) {
        if (configuration != null && configuration.deviceKeyMap != null) configuration.deviceKeyMap.remove(meshAddress);
    }

    public void startScan() {
        for (MeshLink.Light light : new ArrayList<>(MeshLink.lights)) {
            if (MeshLink.bluetoothOn && light.address == 0) {
                post(new ProvisioningEvent(this, "com.telink.ble.mesh.EVENT_TYPE_DEVICE_FOUND", light.mac, light.uuid, 0, 0));
            }
        }
    }

    public void provision(byte[] uuid, int meshAddress) {
        MeshLink.Light light = null;
        for (MeshLink.Light l : MeshLink.lights) {
            if (l.address == 0 && Arrays.equals(l.uuid, uuid)) light = l;
        }
        if (light != null) light.address = meshAddress;
        report(light, "PROVISION", uuid, meshAddress);
    }

    public void bindAppKey(int meshAddress) {
        MeshLink.Light light = null;
        for (MeshLink.Light l : MeshLink.lights) {
            if (l.address == meshAddress) light = l;
        }
        report(light, "BIND", null, meshAddress);
    }

    private void report(MeshLink.Light light, String step, byte[] uuid, int meshAddress) {
        String type = "com.telink.ble.mesh.EVENT_TYPE_" + step + (light != null ? "_SUCCESS" : "_FAIL");
        ProvisioningEvent event = light != null ? new ProvisioningEvent(this, type, light.mac, light.uuid, meshAddress, 1)
                : new ProvisioningEvent(this, type, null, uuid, meshAddress, 0);
        if (light != null && step.equals("BIND")) event.compositionData = light.compositionData;
        post(event);
    }

    /** A message that the node at src sent (through MeshLink.reply), reported as the event of its opcode. */
    void onReply(int src, int opcode, byte[] params) {
        Object status = opcode == 0x1F80 ? new ModelSubscriptionStatusMessage(params)
                : opcode == 0x1980 ? new ModelPublicationStatusMessage(params)
                : opcode == 0x4A80 ? new NodeResetStatusMessage() : null;
        String type = status != null ? status.getClass().getName()
                : opcode == 0x0482 ? "com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED"
                : "com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN";
        post(new StatusNotificationEvent(this, type, new NotificationMessage(src, opcode, params, status)));
    }

    void post(String type) {
        post(new Event<String>(this, type) {
        });
    }

    private void post(Event<String> event) {
        final EventHandler target = handler;
        if (target != null) new Handler(Looper.getMainLooper()).post(() -> target.onEventHandle(event));
    }
}
