/*
 * Serializable bundle of four t, four p and four pn values (pn defaulting to 0) plus an on/off
 * flag.
 */
package com.fenneto.out.lightcontrol.model;

import java.io.Serializable;

public class TimeIntervalData implements Serializable {
    public int t1;
    public int t2;
    public int t3;
    public int t4;

    public int p1;
    public int p2;
    public int p3;
    public int p4;

    public int pn1 = 0;
    public int pn2 = 0;
    public int pn3 = 0;
    public int pn4 = 0;

    public boolean onOff;
}
