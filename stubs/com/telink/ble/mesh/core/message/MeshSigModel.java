// Stand-in for the vendor's Bluetooth SIG mesh SDK: the Bluetooth SIG server models that the app names,
// with their model ids from the Mesh Model specification.
package com.telink.ble.mesh.core.message;

public enum MeshSigModel {
    SIG_MD_G_ONOFF_S(0x1000),
    SIG_MD_LIGHTNESS_S(0x1300),
    SIG_MD_LIGHT_CTL_S(0x1303),
    SIG_MD_LIGHT_HSL_S(0x1307);

    public final int modelId;

    MeshSigModel(int modelId) {
        this.modelId = modelId;
    }

    /**
     * The models that a node's group subscription covers: the Generic OnOff Server, which takes the app's
     * commands (they ride on Generic OnOff Set, CommandInfo.REQ_OPCODE).
     */
    public static MeshSigModel[] getDefaultSubList() {
        return new MeshSigModel[]{SIG_MD_G_ONOFF_S};
    }
}
