/*
 * Serializable group record holding an int address and a name, plus selected and hidden flags that
 * both start false.
 */
package com.fenneto.out.lightcontrol.model.v2;

import java.io.Serializable;

/**
 * 组信息
 */
public class GroupInfo implements Serializable {

    public int address;

    public String name;

    /**
     * 是否选中
     */
    public boolean selected = false;

    /**
     * 是否隐藏
     */
    public boolean isHidden = false;

}
