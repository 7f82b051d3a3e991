/*
 * Timer day option, created once per week_days name in MeshApplication; status holds its selection
 * state.
 */
package com.fenneto.out.lightcontrol.model;

import com.fenneto.out.lightcontrol.MeshApplication;

/**
 * 定时的日期选项：0 每天，1~7 周一到周日
 */
public class Day {
    public String name;
    /**
     * 2 选中，1 单天模式下的其他天，0 未选
     */
    public int status;

    public Day(String name) {
        this.name = name;
    }

    /**
     * Reads the static list built in MeshApplication.onCreate; an index outside that list throws.
     */
    public static String getWeekDay(int day) {
        return MeshApplication.allDay.get(day).name;
    }
}
