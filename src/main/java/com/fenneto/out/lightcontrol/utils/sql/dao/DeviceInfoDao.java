/*
 * Wraps the shared Dao for DeviceInfo rows with create, update, delete and query methods that
 * match rows by id, mac, task_id or probe_id. Each method catches SQLException instead of throwing
 * it. As a result, query methods return null on failure and void methods return normally. Every
 * instance gets its Dao from the single DatabaseHelper when it is constructed with a Context.
 */
package com.fenneto.out.lightcontrol.utils.sql.dao;

import android.content.Context;

import com.fenneto.out.lightcontrol.utils.sql.DatabaseHelper;
import com.fenneto.out.lightcontrol.utils.sql.model.DeviceInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * 设备数据操作
 */
public class DeviceInfoDao {

    /**
     * Integer is the primary key type. The field is set once in the constructor and stays null
     * only if getDao threw there.
     */
    private Dao<DeviceInfo, Integer> dao;

    public DeviceInfoDao(Context context) {
        try {
            DatabaseHelper helper = DatabaseHelper.getInstance1(context);
            dao = helper.getDao(DeviceInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * createOrUpdate inserts the item when no row has its id; otherwise it overwrites that row
     * with the item's fields.
     */
    public void create(DeviceInfo item) {
        try {
            dao.createOrUpdate(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike create, createIfNotExists inserts only when the id is new and leaves an existing row
     * with that id unchanged.
     */
    public void insert(DeviceInfo item) {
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

    /**
     * Deletes every row whose task_id column equals id. When no row matches, nothing is deleted.
     */
    public void deleteByTaskId(int id) {
        try {
            DeleteBuilder<DeviceInfo, Integer> deleteBuilder = dao.deleteBuilder();
            Where<DeviceInfo, Integer> where = deleteBuilder.where();
            where.eq("task_id", id);
            deleteBuilder.setWhere(where);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same pattern as deleteByTaskId, filtered on the probe_id column instead.
     */
    public void deleteByProbeId(int probeId) {
        try {
            DeleteBuilder<DeviceInfo, Integer> deleteBuilder = dao.deleteBuilder();
            Where<DeviceInfo, Integer> where = deleteBuilder.where();
            where.eq("probe_id", probeId);
            deleteBuilder.setWhere(where);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(DeviceInfo item) {
        try {
            dao.delete(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public void deleteList(List<DeviceInfo> items) {
        try {
            dao.delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every row first and then deletes that list by id, so the whole table is loaded before
     * the delete runs.
     */
    public void deleteAll() {
        try {
            List<DeviceInfo> items = dao.queryForAll();
            dao.delete(items);
        } catch (Exception e) {

        }
    }

    public void update(DeviceInfo item) {
        try {
            dao.update(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * A null result means the query failed. An empty table gives an empty list instead.
     */
    public List<DeviceInfo> queryAll() {
        List<DeviceInfo> items = null;
        try {
            items = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * queryForId returns null when no row has this id, which is the same result a failed query
     * gives.
     */
    public DeviceInfo queryById(int id) {
        DeviceInfo item = null;
        try {
            item = dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Returns the first row whose mac column equals mac, or null when none matches or the query
     * fails. If several rows match, the database's row order decides which one is returned.
     */
    public DeviceInfo queryByMac(String mac) {
        try {
            QueryBuilder<DeviceInfo, Integer> queryBuilder = dao.queryBuilder();
            Where<DeviceInfo, Integer> where = queryBuilder.where();
            where.eq("mac", mac);
            DeviceInfo item = queryBuilder.queryForFirst();
            return item;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns at most ten rows for the task, highest id first. For example, with ids 1 to 15 under
     * one task, the list runs 15, 14, … down to 6. Null means the query failed.
     */
    public List<DeviceInfo> queryByTask(int taskId) {
        try {
            QueryBuilder<DeviceInfo, Integer> queryBuilder = dao.queryBuilder();
            Where<DeviceInfo, Integer> where = queryBuilder.where();
            where.eq("task_id", taskId);
            queryBuilder.limit(10L);
            queryBuilder.orderBy("id", false);
            List<DeviceInfo> list = queryBuilder.query();
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
