/*
 * Pairs a name with a one-byte status; the no-arg constructor leaves name null and status 0.
 */
package com.fenneto.out.lightcontrol.model;

public class DeviceStatus {
    public String name;
    public byte status;

    public DeviceStatus() {
    }

    public DeviceStatus(String name, byte status) {
        this.name = name;
        this.status = status;
    }
}
