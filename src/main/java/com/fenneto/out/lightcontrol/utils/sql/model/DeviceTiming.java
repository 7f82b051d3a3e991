/*
 * ORMLite maps the inherited Timing columns plus device_id to table device_timing, one Timing per
 * row.
 */
package com.fenneto.out.lightcontrol.utils.sql.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 设备某天的定时（模式1）：device_id 为 device_info 的 id。
 */
@DatabaseTable(tableName = "device_timing")
public class DeviceTiming extends Timing {
    @DatabaseField(columnName = "device_id")
    private int deviceId;

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }
}
