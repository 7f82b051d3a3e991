package com.fenneto.out.lightcontrol.model.v2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络中的节点（灯）
 */
public class NodeInfo implements Serializable {

    /**
     * 主元素地址（unicast）
     */
    public int meshAddress;

    public String macAddress;

    public byte[] deviceUUID;

    public byte[] deviceKey;

    /**
     * 元素个数，节点占用 meshAddress .. meshAddress + elementCnt - 1
     */
    public int elementCnt = 1;

    /**
     * Composition Data page 0 as the Mesh Profile lays it out (CID, PID, VID, CRPL, features,
     * then per element: location, NumS, NumV, SIG model ids, vendor model ids; little endian).
     * null until the node has reported it.
     */
    public byte[] compositionData;

    /**
     * app key 是否已绑定
     */
    public boolean bound = false;

    /**
     * 订阅的组地址
     */
    public List<Integer> subList = new ArrayList<>();

    public int lum = 0;

    public int temp = 0;

    /**
     * -1 离线, 0 关, 1 开
     */
    private int onOff = -1;

    /**
     * 批量指令的结果：0 等待, 1 成功, -1 失败
     */
    public int status = 0;

    public boolean selected = false;

    /**
     * 已在别的组中
     */
    public boolean otherSelected = false;

    private PublishModel publishModel;

    public int getOnOff() {
        return onOff;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    public void setPublishModel(PublishModel publishModel) {
        this.publishModel = publishModel;
    }

    /**
     * 低功耗节点：composition data 的 features 第 3 位（Low Power）
     */
    public boolean isLpn() {
        return compositionData != null && compositionData.length >= 10 && (compositionData[8] & 0x08) != 0;
    }

    /**
     * @return 含有该 SIG model 的元素地址，没有则 -1
     */
    public int getTargetEleAdr(int modelId) {
        if (compositionData == null) return -1;
        int pos = 10;
        int element = 0;
        while (pos + 4 <= compositionData.length) {
            int numS = compositionData[pos + 2] & 0xFF;
            int numV = compositionData[pos + 3] & 0xFF;
            pos += 4;
            for (int i = 0; i < numS && pos + 2 <= compositionData.length; i++, pos += 2) {
                int id = (compositionData[pos] & 0xFF) | ((compositionData[pos + 1] & 0xFF) << 8);
                if (id == modelId) return meshAddress + element;
            }
            pos += numV * 4;
            element++;
        }
        return -1;
    }
}
