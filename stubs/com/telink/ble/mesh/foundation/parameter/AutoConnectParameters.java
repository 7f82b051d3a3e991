// Stand-in for the vendor's Bluetooth SIG mesh SDK: the parameters of MeshService.autoConnect
// (the app passes the defaults only).
package com.telink.ble.mesh.foundation.parameter;

public class AutoConnectParameters {
}
