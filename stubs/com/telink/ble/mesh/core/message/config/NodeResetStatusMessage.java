// Stand-in for the vendor's Bluetooth SIG mesh SDK: Config Node Reset Status (0x804A, no parameters).
package com.telink.ble.mesh.core.message.config;

public class NodeResetStatusMessage {
}
