/*
 * Pairs a scanned node with its provisioning progress; every new entry starts as IDLE.
 */
package com.fenneto.out.lightcontrol.model.v2;

/**
 * 配网列表中的设备
 */
public class NetworkingDevice {
    public NodeInfo nodeInfo;
    public NetworkingState state = NetworkingState.IDLE;

    public NetworkingDevice(NodeInfo nodeInfo) {
        this.nodeInfo = nodeInfo;
    }
}
