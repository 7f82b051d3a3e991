// Stand-in for the vendor's Bluetooth SIG mesh SDK (com.telink.ble.mesh), which no registry serves:
// the network that MeshService is set up with (MeshInfo.convertToConfiguration fills it).
package com.telink.ble.mesh.foundation;

import android.util.SparseArray;

public class MeshConfiguration {
    public int netKeyIndex;
    public byte[] networkKey;
    /** App keys by key index. */
    public SparseArray<byte[]> appKeyMap;
    public int ivIndex;
    public int sequenceNumber;
    /** This phone's unicast address in the mesh. */
    public int localAddress;
    /** Device keys by node unicast address. */
    public SparseArray<byte[]> deviceKeyMap;
}
