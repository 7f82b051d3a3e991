// Stand-in for the vendor's Bluetooth SIG mesh SDK: a receiver of events of the types it was added for.
package com.telink.ble.mesh.foundation;

public interface EventListener<T> {
    void performed(Event<T> event);
}
