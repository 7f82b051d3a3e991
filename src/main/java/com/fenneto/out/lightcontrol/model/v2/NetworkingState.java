/*
 * Provisioning steps with display text; a device moves IDLE, PROVISIONING, BINDING, BIND_SUCCESS,
 * or stops in a fail state.
 */
package com.fenneto.out.lightcontrol.model.v2;

/**
 * 配网进度
 */
public enum NetworkingState {
    IDLE("Waiting"),
    PROVISIONING("Provisioning"),
    PROVISION_FAIL("Provision failed"),
    BINDING("Binding app key"),
    BIND_FAIL("Bind failed"),
    BIND_SUCCESS("Bound");

    public final String desc;

    NetworkingState(String desc) {
        this.desc = desc;
    }
}
