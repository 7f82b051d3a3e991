// Stand-in for the vendor's Bluetooth SIG mesh SDK: where MeshService delivers every event
// (MeshApplication, handed in through MeshService.init).
package com.telink.ble.mesh.foundation;

public interface EventHandler {
    void onEventHandle(Event<String> event);
}
