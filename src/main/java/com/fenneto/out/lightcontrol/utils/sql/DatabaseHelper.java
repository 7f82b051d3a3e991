/*
 * Opens the SQLite file device.db through ORMLite and hands out cached DAOs for four entity
 * classes, using one helper object held in a static field. Each DAO wrapper in this package gets
 * that helper from getInstance1 and then calls getDao, so wrappers for the same entity share one
 * Dao object. The four tables are created when the file is first opened. When an older schema
 * version is found, they are dropped and rebuilt empty.
 */
package com.fenneto.out.lightcontrol.utils.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.ArrayMap;

import com.fenneto.out.lightcontrol.utils.sql.model.DeviceInfo;
import com.fenneto.out.lightcontrol.utils.sql.model.DeviceTiming;
import com.fenneto.out.lightcontrol.utils.sql.model.GroupInfo;
import com.fenneto.out.lightcontrol.utils.sql.model.GroupTiming;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static final String DATABASE_NAME = "device.db";
    /**
     * Cache of DAOs keyed by each entity class's simple name, not its full name. It is read and
     * filled only inside the synchronized getDao.
     */
    private ArrayMap<String, Dao> daos = new ArrayMap<>();

    private static DatabaseHelper instance;

    /**
     * Returns the shared helper, building it from the context passed on the first call. Later
     * calls ignore their context argument and get that same object.
     */
    public static DatabaseHelper getInstance1(Context context) {

        synchronized (DatabaseHelper.class) {
            if (instance == null) {
                synchronized (DatabaseHelper.class) {
                    if (instance == null) {
                        instance = new DatabaseHelper(context);
                    }
                }
            }
            return instance;
        }
    }

    private DatabaseHelper(Context context) {
        // Schema version 2: opening a file stored at a lower version runs onUpgrade. Passing null
        // selects the default cursor factory.
        super(context, DATABASE_NAME, null, 2);
    }

    /**
     * Returns a cached DAO per entity class, creating it on first use.
     */
    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();

        // A key mapped to null counts as missing, so the second check asks ORMLite for a new DAO
        // and caches it. For example, the first getDao(DeviceInfo.class) stores the key
        // "DeviceInfo", and later calls return that entry.
        if (daos.containsKey(className)) {
            dao = daos.get(className);
        }
        if (dao == null) {
            dao = super.getDao(clazz);
            daos.put(className, dao);
        }
        return dao;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

        // The tables are created in this order inside one try block, so if one creation throws,
        // the tables after it are not attempted and the error is only printed.
        try {
            TableUtils.createTable(connectionSource, DeviceInfo.class);
            TableUtils.createTable(connectionSource, DeviceTiming.class);
            TableUtils.createTable(connectionSource, GroupInfo.class);
            TableUtils.createTable(connectionSource, GroupTiming.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
            int newVersion) {
        try {
            // The true flag makes each drop ignore errors such as a missing table. All rows are
            // lost, and onCreate then rebuilds the four tables empty.
            TableUtils.dropTable(connectionSource, DeviceInfo.class, true);
            TableUtils.dropTable(connectionSource, DeviceTiming.class, true);
            TableUtils.dropTable(connectionSource, GroupInfo.class, true);
            TableUtils.dropTable(connectionSource, GroupTiming.class, true);

            onCreate(database, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        super.close();
        for (String key : daos.keySet()) {
            Dao dao = daos.get(key);
        }
    }
}
