/*
 * Serializable per-node record with MAC, mesh address, element count, bound models and last-known
 * lum, temp and onOff. onOff starts at -1, so a fresh record differs from one set to 0.
 */
package com.fenneto.out.lightcontrol.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfo implements Serializable {
    public int elementCnt = 0x00;
    public String macAddress;
    public int meshAddress;
    public List<Integer> subList = new ArrayList<>();
    public short[] boundModels;
    public int lum = 0;
    public int temp = 0;
    public int onOff = -1;
    public boolean selected = false;
    public byte status = 0;

    public int getOnOff() {
        return onOff;
    }

}
