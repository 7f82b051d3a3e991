/*
 * Stores and reads timing rows for groups, looked up by group_mesh_id and day through the Dao
 * shared via DatabaseHelper. queryByGroup returns a group's rows sorted by day, and queryByGroupId
 * picks the row for one group and one day. Bulk removal goes through deleteByDeviceId, which
 * filters on device_id. Each method catches SQLException, so lookups return null on failure.
 */
package com.fenneto.out.lightcontrol.utils.sql.dao;

import android.content.Context;

import com.fenneto.out.lightcontrol.utils.sql.DatabaseHelper;
import com.fenneto.out.lightcontrol.utils.sql.model.GroupTiming;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * 分组定时数据操作
 */
public class GroupTimingDao {

    private Dao<GroupTiming, Integer> dao;

    public GroupTimingDao(Context context) {
        try {
            DatabaseHelper helper = DatabaseHelper.getInstance1(context);
            dao = helper.getDao(GroupTiming.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * createOrUpdate inserts the item when its id is unknown; otherwise it overwrites the existing
     * row.
     */
    public void create(GroupTiming item) {
        try {
            dao.createOrUpdate(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Inserts each item as a new row, without the update path that create(item) takes.
     */
    public void createList(List<GroupTiming> items) {
        try {
            dao.create(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts only when no row has this id; an existing row is kept unchanged.
     */
    public void insert(GroupTiming item) {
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


    public void delete(GroupTiming item) {
        try {
            dao.delete(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public void deleteList(List<GroupTiming> items) {
        try {
            dao.delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads every row and then deletes that list; an empty table leads to an empty delete.
     */
    public void deleteAll() {
        try {
            List<GroupTiming> items = dao.queryForAll();
            dao.delete(items);
        } catch (Exception e) {

        }
    }

    /**
     * Removes every row whose device_id column equals id. The lookups below select by
     * group_mesh_id instead.
     */
    public void deleteByDeviceId(int id) {
        try {
            DeleteBuilder<GroupTiming, Integer> deleteBuilder = dao.deleteBuilder();
            Where<GroupTiming, Integer> where = deleteBuilder.where();
            where.eq("device_id", id);
            deleteBuilder.setWhere(where);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(GroupTiming item) {
        try {
            dao.update(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public List<GroupTiming> queryAll() {
        List<GroupTiming> items = null;
        try {
            // Null here means the query failed; an empty table gives an empty list.
            items = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * queryForId gives null both when no row has this id and when the query fails.
     */
    public GroupTiming queryById(int id) {
        GroupTiming item = null;
        try {
            item = dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * and() requires both clauses to hold. For example, groupMeshId 5 and day 3 returns the first
     * row for mesh id 5 on day 3, or null when there is none.
     */
    public GroupTiming queryByGroupId(int groupMeshId, int day) {
        try {

            QueryBuilder<GroupTiming, Integer> queryBuilder = dao.queryBuilder();

            Where<GroupTiming, Integer> where = queryBuilder.where();
            where.eq("group_mesh_id", groupMeshId);
            where.and();
            where.eq("day", day);
            GroupTiming item = queryBuilder.queryForFirst();
            return item;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the group's rows sorted by day ascending. An unknown group gives an empty list; null
     * means the query failed.
     */
    public List<GroupTiming> queryByGroup(int groupMeshId) {
        try {

            QueryBuilder<GroupTiming, Integer> queryBuilder = dao.queryBuilder();

            Where<GroupTiming, Integer> where = queryBuilder.where();
            where.eq("group_mesh_id", groupMeshId);

            queryBuilder.orderBy("day", true);

            List<GroupTiming> list = queryBuilder.query();
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
