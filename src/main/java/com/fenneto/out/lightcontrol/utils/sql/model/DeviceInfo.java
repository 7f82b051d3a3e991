/*
 * Maps one row of the ORMLite table device_info to a plain object keyed by a unique MAC string. It
 * holds mode, power and heartbeat settings, plus four numbered time/p/np slot triples and one
 * extra "m" triple. ORMLite builds instances through the no-argument constructor and then writes
 * each annotated field from its column, so the initializers below apply only to objects created
 * with new. State is changed only through the getter/setter pairs, and nothing is checked, so any
 * int, negatives included, is stored as given.
 */
package com.fenneto.out.lightcontrol.utils.sql.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The table name and each columnName below define the SQL schema, so renaming one stops stored
 * rows from mapping onto the field.
 */
@DatabaseTable(tableName = "device_info")
public class DeviceInfo implements Serializable {
    /**
     * The database assigns this value when ORMLite first creates the row; until then an unsaved
     * object reports 0.
     */
    @DatabaseField(generatedId = true, columnName = "id", unique = true)
    private int id;

    /**
     * The unique constraint makes the database reject a second insert carrying an equal MAC
     * instead of storing a duplicate row.
     */
    @DatabaseField(columnName = "mac", unique = true)
    private String mac;

    //时间节点模式
    @DatabaseField(columnName = "time_model")
    private int timeModel=0;
    //种类every
    @DatabaseField(columnName = "every")
    private int every=-1;
    @DatabaseField(columnName = "power")
    private int power=0;
    /**
     * A new object starts with v at 8 while power and hb start at 0; loaded rows overwrite all
     * three.
     */
    @DatabaseField(columnName = "v")
    private int v=8;
    @DatabaseField(columnName = "hb")
    private int hb=0;
    /**
     * The schema default and the initializer are both 0, so a row that never wrote sleep and a
     * freshly built object agree.
     */
    @DatabaseField(columnName = "sleep",defaultValue = "0")
    private int sleep=0;
    /**
     * A new object starts at 20; no bounds are enforced, so 0 or negative values pass through
     * unchanged.
     */
    @DatabaseField(columnName = "hb_time")
    private int hbTime=20;

    /**
     * Neither timestamp has an initializer, and no code here sets them, so both stay 0 unless a
     * caller sets them before saving.
     */
    @DatabaseField(columnName = "add_time")
    private long addTime;
    @DatabaseField(columnName = "update_time")
    private long updateTime;

    /**
     * Slots 1 to 4 and the m slot each start as time 0, p 100, np 50, and each has its own t/p/np
     * column trio, so adding a slot takes three fields, three column names and three accessor
     * pairs.
     */
    @DatabaseField(columnName = "t1")
    private int time1 =0;
    @DatabaseField(columnName = "p1")
    private int p1 =100;
    @DatabaseField(columnName = "np1")
    private int np1 =50;
    @DatabaseField(columnName = "t2")
    private int time2 =0;
    @DatabaseField(columnName = "p2")
    private int p2 =100;
    @DatabaseField(columnName = "np2")
    private int np2 =50;
    @DatabaseField(columnName = "t3")
    private int time3 =0;
    @DatabaseField(columnName = "p3")
    private int p3 =100;
    @DatabaseField(columnName = "np3")
    private int np3 =50;
    @DatabaseField(columnName = "t4")
    private int time4 =0;
    @DatabaseField(columnName = "p4")
    private int p4 =100;
    @DatabaseField(columnName = "np4")
    private int np4 =50;
    @DatabaseField(columnName = "tm")
    private int timem =0;
    @DatabaseField(columnName = "pm")
    private int pm =100;
    @DatabaseField(columnName = "npm")
    private int npm =50;

    /**
     * ORMLite calls this public no-argument constructor for each row it loads, so it must stay.
     */
    public DeviceInfo() {
    }

    public int getId() {
        return id;
    }

    /**
     * ORMLite's update locates the row by this id, so changing it on a loaded object redirects
     * which row an update writes.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getV() {
        return v;
    }

    public void setV(int v) {
        this.v = v;
    }

    public int getHb() {
        return hb;
    }

    public void setHb(int hb) {
        this.hb = hb;
    }

    public int getHbTime() {
        return hbTime;
    }

    public void setHbTime(int hbTime) {
        this.hbTime = hbTime;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getTimeModel() {
        return timeModel;
    }

    public void setTimeModel(int timeModel) {
        this.timeModel = timeModel;
    }

    public int getEvery() {
        return every;
    }

    public void setEvery(int every) {
        this.every = every;
    }

    public int getTime1() {
        return time1;
    }

    public void setTime1(int time1) {
        this.time1 = time1;
    }

    public int getP1() {
        return p1;
    }

    public void setP1(int p1) {
        this.p1 = p1;
    }

    public int getNp1() {
        return np1;
    }

    public void setNp1(int np1) {
        this.np1 = np1;
    }

    public int getTime2() {
        return time2;
    }

    public void setTime2(int time2) {
        this.time2 = time2;
    }

    public int getP2() {
        return p2;
    }

    public void setP2(int p2) {
        this.p2 = p2;
    }

    public int getNp2() {
        return np2;
    }

    public void setNp2(int np2) {
        this.np2 = np2;
    }

    public int getTime3() {
        return time3;
    }

    public void setTime3(int time3) {
        this.time3 = time3;
    }

    public int getP3() {
        return p3;
    }

    public void setP3(int p3) {
        this.p3 = p3;
    }

    public int getNp3() {
        return np3;
    }

    public void setNp3(int np3) {
        this.np3 = np3;
    }

    public int getTime4() {
        return time4;
    }

    public void setTime4(int time4) {
        this.time4 = time4;
    }

    public int getP4() {
        return p4;
    }

    public void setP4(int p4) {
        this.p4 = p4;
    }

    public int getNp4() {
        return np4;
    }

    public void setNp4(int np4) {
        this.np4 = np4;
    }

    public int getTimem() {
        return timem;
    }

    public void setTimem(int timem) {
        this.timem = timem;
    }

    public int getPm() {
        return pm;
    }

    public void setPm(int pm) {
        this.pm = pm;
    }

    public int getNpm() {
        return npm;
    }

    public void setNpm(int npm) {
        this.npm = npm;
    }

    public int getSleep() {
        return sleep;
    }

    public void setSleep(int sleep) {
        this.sleep = sleep;
    }

    /**
     * Prints every persisted field in declaration order with the MAC in single quotes, e.g. a new
     * object gives DeviceInfo{id=0, mac='null', timeModel=0, every=-1, power=0, v=8, ...}.
     */
    @Override
    public String toString() {
        return "DeviceInfo{" +
                "id=" + id +
                ", mac='" + mac + '\'' +
                ", timeModel=" + timeModel +
                ", every=" + every +
                ", power=" + power +
                ", v=" + v +
                ", hb=" + hb +
                ", sleep=" + sleep +
                ", hbTime=" + hbTime +
                ", addTime=" + addTime +
                ", updateTime=" + updateTime +
                ", time1=" + time1 +
                ", p1=" + p1 +
                ", np1=" + np1 +
                ", time2=" + time2 +
                ", p2=" + p2 +
                ", np2=" + np2 +
                ", time3=" + time3 +
                ", p3=" + p3 +
                ", np3=" + np3 +
                ", time4=" + time4 +
                ", p4=" + p4 +
                ", np4=" + np4 +
                ", timem=" + timem +
                ", pm=" + pm +
                ", npm=" + npm +
                '}';
    }
}
