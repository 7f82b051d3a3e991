/*
 * Stores and reads timing rows that are tied to a device through device_id and to a day value.
 * queryByDevice fetches all of a device's rows, and queryByDeviceId fetches the row for one day.
 * deleteByDeviceId removes all of a device's rows. The other methods are plain create, read,
 * update and delete calls on the Dao shared through DatabaseHelper. Each method catches
 * SQLException, so lookups return null on failure.
 */
package com.fenneto.out.lightcontrol.utils.sql.dao;

import android.content.Context;

import com.fenneto.out.lightcontrol.utils.sql.DatabaseHelper;
import com.fenneto.out.lightcontrol.utils.sql.model.DeviceTiming;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * 设备定时数据操作
 */
public class DeviceTimingDao {

    private Dao<DeviceTiming, Integer> dao;

    public DeviceTimingDao(Context context) {
        try {
            DatabaseHelper helper = DatabaseHelper.getInstance1(context);
            dao = helper.getDao(DeviceTiming.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * createOrUpdate inserts the item when its id is unknown; otherwise it overwrites the stored
     * row.
     */
    public void create(DeviceTiming item) {
        try {
            dao.createOrUpdate(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Inserts each item as a new row, rather than updating rows that already exist as create(item)
     * does.
     */
    public void createList(List<DeviceTiming> items) {
        try {
            dao.create(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts only when no row has this id; an existing row is left as stored.
     */
    public void insert(DeviceTiming item) {
        try {
            dao.createIfNotExists(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(int id) {
        try {
            dao.deleteById(id);
        } catch (SQLException e) {

        }
    }


    public void delete(DeviceTiming item) {
        try {
            dao.delete(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public void deleteList(List<DeviceTiming> items) {
        try {
            dao.delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads all rows and then deletes that list, so an empty table leads to an empty delete.
     */
    public void deleteAll() {
        try {
            List<DeviceTiming> items = dao.queryForAll();
            dao.delete(items);
        } catch (Exception e) {

        }
    }

    /**
     * 删除设备所对应的数据
     *
     * @param id
     */

    public void deleteByDeviceId(int id) {
        // Builds a delete filtered on device_id, removing that device's rows for every day at
        // once.
        try {
            DeleteBuilder<DeviceTiming, Integer> deleteBuilder = dao.deleteBuilder();
            Where<DeviceTiming, Integer> where = deleteBuilder.where();
            where.eq("device_id", id);
            deleteBuilder.setWhere(where);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(DeviceTiming item) {
        try {
            dao.update(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public List<DeviceTiming> queryAll() {
        List<DeviceTiming> items = null;
        try {
            // Null here means the query failed; an empty table yields an empty list.
            items = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return items;
    }

    public DeviceTiming queryById(int id) {
        DeviceTiming item = null;
        try {
            item = dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * and() joins the two eq clauses, so a row must match both device_id and day. For example, id
     * 3 and day 2 returns the first row for device 3 on day 2, or null when there is none or the
     * query fails.
     */
    public DeviceTiming queryByDeviceId(int id, int day) {
        try {

            QueryBuilder<DeviceTiming, Integer> queryBuilder = dao.queryBuilder();

            Where<DeviceTiming, Integer> where = queryBuilder.where();
            where.eq("device_id", id);
            where.and();
            where.eq("day", day);
            DeviceTiming item = queryBuilder.queryForFirst();
            return item;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns all rows for the device sorted by day ascending, so day 1 comes before day 5. A
     * device with no rows gives an empty list; null means the query failed.
     */
    public List<DeviceTiming> queryByDevice(int id) {
        try {

            QueryBuilder<DeviceTiming, Integer> queryBuilder = dao.queryBuilder();

            Where<DeviceTiming, Integer> where = queryBuilder.where();
            where.eq("device_id", id);

            queryBuilder.orderBy("day", true);

            List<DeviceTiming> list = queryBuilder.query();
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
