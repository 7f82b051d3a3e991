/*
 * Abstract ORMLite entity with the columns that device and group timings share: a generated id,
 * the day, and four periods. Each period has a start hour and minute, an end hour and minute, and
 * a brightness. ORMLite reads annotated fields of superclasses, so each subclass table gets all of
 * these plus its own key column. MathUtil.countTime reads the periods through the getters to total
 * lit minutes.
 */
package com.fenneto.out.lightcontrol.utils.sql.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 某天的定时（模式1），设备与分组共用的列。
 * 第 n 个时间段: 开始 shn:smn, 结束 ehn:emn, 亮度 btn (%)。
 */
public abstract class Timing implements Serializable {
    /**
     * ORMLite fills this in when the row is created; it stays 0 on an object never saved.
     */
    @DatabaseField(generatedId = true, columnName = "id", unique = true)
    private int id;

    /**
     * 0 每天，1~7 周一到周日
     */
    @DatabaseField(columnName = "day")
    private int day;

    /**
     * Start hours of periods 1 to 4; countTime pairs each with the sm, eh and em fields of the
     * same number.
     */
    @DatabaseField(columnName = "sh1")
    private int sh1;
    @DatabaseField(columnName = "sh2")
    private int sh2;
    @DatabaseField(columnName = "sh3")
    private int sh3;
    @DatabaseField(columnName = "sh4")
    private int sh4;
    /**
     * Start minutes; a period whose start and end fields are all 0 counts as 0 minutes.
     */
    @DatabaseField(columnName = "sm1")
    private int sm1;
    @DatabaseField(columnName = "sm2")
    private int sm2;
    @DatabaseField(columnName = "sm3")
    private int sm3;
    @DatabaseField(columnName = "sm4")
    private int sm4;
    /**
     * End hours; in countTime an end earlier than the start runs into the next day, so 20:00 to
     * 02:00 is 360 minutes.
     */
    @DatabaseField(columnName = "eh1")
    private int eh1;
    @DatabaseField(columnName = "eh2")
    private int eh2;
    @DatabaseField(columnName = "eh3")
    private int eh3;
    @DatabaseField(columnName = "eh4")
    private int eh4;
    /**
     * End minutes; an end equal to its start gives 0 and not 1440, as (0 + 1440) % 1440 = 0.
     */
    @DatabaseField(columnName = "em1")
    private int em1;
    @DatabaseField(columnName = "em2")
    private int em2;
    @DatabaseField(columnName = "em3")
    private int em3;
    @DatabaseField(columnName = "em4")
    private int em4;
    /**
     * Brightness of each period; countTime does not read these fields.
     */
    @DatabaseField(columnName = "bt1")
    private int bt1;
    @DatabaseField(columnName = "bt2")
    private int bt2;
    @DatabaseField(columnName = "bt3")
    private int bt3;
    @DatabaseField(columnName = "bt4")
    private int bt4;

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getSh1() {
        return sh1;
    }

    public void setSh1(int sh1) {
        this.sh1 = sh1;
    }

    public int getSh2() {
        return sh2;
    }

    public void setSh2(int sh2) {
        this.sh2 = sh2;
    }

    public int getSh3() {
        return sh3;
    }

    public void setSh3(int sh3) {
        this.sh3 = sh3;
    }

    public int getSh4() {
        return sh4;
    }

    public void setSh4(int sh4) {
        this.sh4 = sh4;
    }

    public int getSm1() {
        return sm1;
    }

    public void setSm1(int sm1) {
        this.sm1 = sm1;
    }

    public int getSm2() {
        return sm2;
    }

    public void setSm2(int sm2) {
        this.sm2 = sm2;
    }

    public int getSm3() {
        return sm3;
    }

    public void setSm3(int sm3) {
        this.sm3 = sm3;
    }

    public int getSm4() {
        return sm4;
    }

    public void setSm4(int sm4) {
        this.sm4 = sm4;
    }

    public int getEh1() {
        return eh1;
    }

    public void setEh1(int eh1) {
        this.eh1 = eh1;
    }

    public int getEh2() {
        return eh2;
    }

    public void setEh2(int eh2) {
        this.eh2 = eh2;
    }

    public int getEh3() {
        return eh3;
    }

    public void setEh3(int eh3) {
        this.eh3 = eh3;
    }

    public int getEh4() {
        return eh4;
    }

    public void setEh4(int eh4) {
        this.eh4 = eh4;
    }

    public int getEm1() {
        return em1;
    }

    public void setEm1(int em1) {
        this.em1 = em1;
    }

    public int getEm2() {
        return em2;
    }

    public void setEm2(int em2) {
        this.em2 = em2;
    }

    public int getEm3() {
        return em3;
    }

    public void setEm3(int em3) {
        this.em3 = em3;
    }

    public int getEm4() {
        return em4;
    }

    public void setEm4(int em4) {
        this.em4 = em4;
    }

    public int getBt1() {
        return bt1;
    }

    public void setBt1(int bt1) {
        this.bt1 = bt1;
    }

    public int getBt2() {
        return bt2;
    }

    public void setBt2(int bt2) {
        this.bt2 = bt2;
    }

    public int getBt3() {
        return bt3;
    }

    public void setBt3(int bt3) {
        this.bt3 = bt3;
    }

    public int getBt4() {
        return bt4;
    }

    public void setBt4(int bt4) {
        this.bt4 = bt4;
    }
}
