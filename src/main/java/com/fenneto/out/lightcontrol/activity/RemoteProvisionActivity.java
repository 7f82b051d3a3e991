package com.fenneto.out.lightcontrol.activity;

/**
 * 远程配网: the same scan, provision and bind flow, run while a node of the mesh is connected.
 */
public class RemoteProvisionActivity extends DeviceAutoProvisionActivity {
}
