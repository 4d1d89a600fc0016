/*
 * Opens the SQLite file autowifi.db through OrmLite, with the entity classes in TABLES as its
 * schema. Creation makes one table per entry. Any version change drops them all and recreates
 * them, so stored rows are lost on an upgrade. The getters hand out OrmLite DAOs with Integer ids.
 */
package com.evvetia.app.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/** The app's database: the carrier's remaining time, the scans seen and the offline passwords. */
public class DbHelper extends OrmLiteSqliteOpenHelper {
    private static final String NAME = "autowifi.db";
    private static final int VERSION = 1;
    /**
     * Tables are created and dropped in this order; an entity needs an entry here to get a table
     * at all.
     */
    private static final Class<?>[] TABLES = {RemainTime.class, ScanResultData.class, OfflineAp.class};

    public DbHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            // onCreate cannot declare SQLException, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
            int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The true argument ignores errors, so a table that is already missing does not
                // stop the rest from being dropped.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        onCreate(database, connectionSource);
    }

    public Dao<RemainTime, Integer> getRemainTimeDao() throws SQLException {
        return getDao(RemainTime.class);
    }

    public Dao<ScanResultData, Integer> getScanResultDataDao() throws SQLException {
        return getDao(ScanResultData.class);
    }

    public Dao<OfflineAp, Integer> getOfflineApDao() throws SQLException {
        return getDao(OfflineAp.class);
    }
}
