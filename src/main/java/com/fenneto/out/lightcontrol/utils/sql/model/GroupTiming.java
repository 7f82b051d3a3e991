/*
 * ORMLite maps the inherited Timing columns plus group_mesh_id to table group_timing, so group and
 * device timings share one column layout.
 */
package com.fenneto.out.lightcontrol.utils.sql.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 分组某天的定时（模式1）：group_mesh_id 为组的 mesh 地址。
 */
@DatabaseTable(tableName = "group_timing")
public class GroupTiming extends Timing {
    @DatabaseField(columnName = "group_mesh_id")
    private int groupMeshId;

    public void setGroupMeshId(int groupMeshId) {
        this.groupMeshId = groupMeshId;
    }
}
