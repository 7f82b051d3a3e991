// Stand-in for the vendor's Bluetooth SIG mesh SDK (com.telink.ble.mesh), which no registry serves:
// an event that the SDK hands to its EventHandler, told apart by its type.
package com.telink.ble.mesh.foundation;

public abstract class Event<T> {
    protected Object sender;
    protected T type;

    public Event(Object sender, T type) {
        this.sender = sender;
        this.type = type;
    }

    public T getType() {
        return type;
    }
}
