/*
 * Selectable group entry with a numeric id and a name, plus selected and hidden flags that start
 * false.
 */
package com.fenneto.out.lightcontrol.model;

public class DeviceGroup {
    public String name;
    public int id;
    public boolean isSelected = false;
    public boolean isHidden = false;

    public DeviceGroup(int id, String name) {
        this.name = name;
        this.id = id;
    }
}
