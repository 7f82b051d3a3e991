/*
 * A Serializable holder of one node's publication setting: element address, model id, address and
 * period in ms, all public and set together by the constructor.
 */
package com.fenneto.out.lightcontrol.model.v2;

import java.io.Serializable;

/**
 * 节点的发布设置
 */
public class PublishModel implements Serializable {
    public int elementAddress;
    public int modelId;
    public int address;
    /**
     * 发布周期 ms
     */
    public int period;

    public PublishModel(int elementAddress, int modelId, int address, int period) {
        this.elementAddress = elementAddress;
        this.modelId = modelId;
        this.address = address;
        this.period = period;
    }
}
