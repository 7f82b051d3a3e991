/*
 * Mutable holder pairing a device name and a one-byte type with a string data value; the fields
 * are public, so setData is optional.
 */
package com.fenneto.out.lightcontrol.model;

public class DeviceData {
    public DeviceData() {
    }

    public DeviceData(String name, byte type, String data) {
        this.name = name;
        this.type = type;
        this.data = data;
    }

    public void setData(String data) {
        this.data = data;
    }

    //Device Name
    public String name;
    public byte type;

    public String data;
}
