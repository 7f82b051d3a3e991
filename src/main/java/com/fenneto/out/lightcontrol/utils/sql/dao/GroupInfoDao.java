/*
 * Wraps the shared Dao for GroupInfo rows with insert, update, delete and lookups by id or
 * address, plus bulk removal by probe_id. The constructor fetches the cached Dao from
 * DatabaseHelper. Each call catches SQLException, so callers receive null or nothing instead of an
 * exception.
 */
package com.fenneto.out.lightcontrol.utils.sql.dao;

import android.content.Context;

import com.fenneto.out.lightcontrol.utils.sql.DatabaseHelper;
import com.fenneto.out.lightcontrol.utils.sql.model.GroupInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * 分组数据操作
 */
public class GroupInfoDao {

    private Dao<GroupInfo, Integer> dao;

    public GroupInfoDao(Context context) {
        try {
            DatabaseHelper helper = DatabaseHelper.getInstance1(context);
            dao = helper.getDao(GroupInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * createOrUpdate inserts the item when no row has its id; otherwise it replaces that row's
     * values.
     */
    public void create(GroupInfo item) {
        try {
            dao.createOrUpdate(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Inserts every item as a new row; existing rows with the same id are not updated.
     */
    public void createList(List<GroupInfo> items) {
        try {
            dao.create(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * createIfNotExists inserts only for a new id and leaves a stored row with that id untouched.
     */
    public void insert(GroupInfo item) {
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


    public void delete(GroupInfo item) {
        try {
            dao.delete(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public void deleteList(List<GroupInfo> items) {
        try {
            dao.delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads all rows and then deletes them by id, so the whole table is loaded before the delete
     * runs.
     */
    public void deleteAll() {
        try {
            List<GroupInfo> items = dao.queryForAll();
            dao.delete(items);
        } catch (Exception e) {

        }
    }

    /**
     * Deletes every group row whose probe_id column equals probeId; when none match, nothing
     * changes.
     */
    public void deleteByProbeId(int probeId) {
        try {
            DeleteBuilder<GroupInfo, Integer> deleteBuilder = dao.deleteBuilder();
            Where<GroupInfo, Integer> where = deleteBuilder.where();
            where.eq("probe_id", probeId);
            deleteBuilder.setWhere(where);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public void update(GroupInfo item) {
        try {
            dao.update(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * A null list means the query failed, not that the table is empty.
     */
    public List<GroupInfo> queryAll() {
        List<GroupInfo> items = null;
        try {
            items = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return items;
    }

    public GroupInfo queryById(int id) {
        GroupInfo item = null;
        try {
            item = dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Returns the first row whose address column equals address, or null when none matches or the
     * query fails.
     */
    public GroupInfo queryByAddress(int address) {
        try {
            QueryBuilder<GroupInfo, Integer> queryBuilder = dao.queryBuilder();
            Where<GroupInfo, Integer> where = queryBuilder.where();
            where.eq("address", address);
            GroupInfo item = queryBuilder.queryForFirst();
            return item;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
